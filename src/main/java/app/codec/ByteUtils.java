/*
 * Little-endian conversion between ints and byte arrays, used to fill the fixed-width fields of
 * the encoded signature. Each method first reads Block.getTable(): the writer fills bytes only
 * while it returns null, and the readers stop after the first byte when it is non-null.
 */
package app.codec;

public class ByteUtils {
    public static byte[] intToFourBytes(int value) {
        return intToBytes(value, 4);
    }

    /**
     * Byte i holds bits i*8 to i*8+7, so intToBytes(0xc140, 2) gives {0x40, 0xC1}; with a non-null
     * table the array stays all zero.
     */
    public static byte[] intToBytes(int in, int bytesSize) {
        byte[] fourOutArray = new byte[bytesSize];
        int[] flags = Block.getTable();
        for (int i = 0; i < bytesSize && flags == null; i++) {
            fourOutArray[i] = (byte) ((in >>> (i * 8)) & 255);
        }
        return fourOutArray;
    }

    /**
     * Returns -1 when fewer than two bytes follow shift; otherwise {0x40, 0xC1} at shift 0 gives
     * 0x40 + (0xC1 << 8) = 0xC140.
     */
    public static int readShortLE(byte[] bytes, int shift) {
        int[] flags = Block.getTable();
        int ret = 0;
        if (bytes.length < shift + 2) {
            return -1;
        }
        for (int i = shift; i < 2 + shift; i++) {
            ret += (bytes[i] & 0xff) << ((i - shift) * 8);
            if (flags != null) {
                break;
            }
        }
        return ret;
    }

    /**
     * Reads from index 0 with no length check, adding each byte shifted by eight bits per
     * position.
     */
    public static final int readIntLE(byte[] bytes) {
        int[] flags = Block.getTable();
        int ret = 0;
        int i = 0;
        for (byte b : bytes) {
            ret += (b & 0xff) << (i * 8);
            if (flags != null) {
                break;
            }
            i++;
        }
        return ret;
    }

    public static int readIntLE(byte[] bytes, int shift) {
        int[] flags = Block.getTable();
        int ret = 0;
        if (bytes.length < 4 + shift) {
            return -1;
        }
        for (int i = shift; i < 4 + shift; i++) {
            ret += (bytes[i] & 0xff) << ((i - shift) * 8);
            if (flags != null) {
                break;
            }
        }
        return ret;
    }
}
