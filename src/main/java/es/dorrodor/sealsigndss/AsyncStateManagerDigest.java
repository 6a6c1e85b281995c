package es.dorrodor.sealsigndss;

import es.smartcastle.asn1.ASN1Encodable;

import java.io.ByteArrayOutputStream;

import org.spongycastle.crypto.Digest;
import org.spongycastle.util.Arrays;

public class AsyncStateManagerDigest implements Digest {

    private static final byte[] sha1Oid = {};
    private static final byte[] md5Oid = {};
    private static final byte[] sha256Oid = {};
    private static final byte[] sha384Oid = {};
    private static final byte[] sha512Oid = {};
    private static final String[] strings;
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private String algorithmName = strings[2];
    private int digestSize = 20;
    private static String[] sharedStrings = new String[4];

    //Descifrado de la tabla de cadenas
    static {
        String[] decoded = new String[6];
        int end = -1;
        char chunkLength = '\t';
        int index = 0;
        while (true) {
            int start = end + 1;
            end = chunkLength + start;
            char[] chars = ""
                    .substring(start, end).toCharArray();
            int count = chars.length;
            for (int pos = 0; count > pos; pos++) {
                char ch = chars[pos];
                int keyIndex = pos % 7;
                chars[pos] = (char) (0x6a ^ (keyIndex != 0
                        ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 185 : 104 : 19 : 187 : 184 : 190 : 116) ^ ch);
            }
            String value = new String(chars).intern();
            int nextIndex = index + 1;
            decoded[index] = value;
            if (end >= 27) {
                char tailLength = '\u0007';
                int tailEnd = -1;
                while (true) {
                    int tailStart = tailEnd + 1;
                    tailEnd = tailLength + tailStart;
                    char[] tailChars = "".substring(tailStart, tailEnd)
                            .toCharArray();
                    int tailCount = tailChars.length;
                    for (int pos = 0; tailCount > pos; pos++) {
                        char ch = tailChars[pos];
                        int keyIndex = pos % 7;
                        tailChars[pos] = (char) ((keyIndex != 0
                                ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 185 : 104 : 19 : 187 : 184 : 190
                                : 116) ^ 2 ^ ch);
                    }
                    String tailValue = new String(tailChars).intern();
                    int tailNextIndex = nextIndex + 1;
                    decoded[nextIndex] = tailValue;
                    if (tailEnd >= 15) {
                        strings = decoded;
                        break;
                    }
                    tailLength = "".charAt(tailEnd);
                    nextIndex = tailNextIndex;
                }
                break;
            }
            chunkLength = ""
                    .charAt(end);
            index = nextIndex;
        }
    }

    public static void setSharedStrings(String[] ss) {
        sharedStrings = ss;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }

    public AsyncStateManagerDigest(byte[] oid) {
        String[] shared = getSharedStrings();
        if (Arrays.areEqual(oid, sha1Oid)) {
            algorithmName = strings[0];
            digestSize = 20;
            if (shared != null) {
                return;
            }
            ASN1Encodable.b(new String[1]);
        }

        if (Arrays.areEqual(oid, md5Oid)) {
            algorithmName = strings[3];
            digestSize = 16;
            if (shared != null) {
                return;
            }
        }
        if (Arrays.areEqual(oid, sha256Oid)) {
            algorithmName = strings[4];
            digestSize = 32;
            if (shared != null) {
                return;
            }
        }
        if (Arrays.areEqual(oid, sha384Oid)) {
            algorithmName = strings[5];
            digestSize = 48;
            if (shared != null) {
                return;
            }
        }
        if (Arrays.areEqual(oid, sha512Oid)) {
            algorithmName = strings[1];
            digestSize = 64;
        }
    }

    public AsyncStateManagerDigest() {
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        byte[] bf = buffer.toByteArray();
        getSharedStrings();
        System.arraycopy(bf, 0, out, outOff, bf.length);
        reset();
        int result = bf.length;
        if (ASN1Encodable.d() == null) {
            setSharedStrings(new String[2]);
        }
        return result;
    }

    @Override
    public String getAlgorithmName() {
        return algorithmName;
    }

    @Override
    public int getDigestSize() {
        return digestSize;
    }

    @Override
    public void reset() {
        buffer.reset();
    }

    @Override
    public void update(byte in) {
        buffer.write(in);
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        buffer.write(in, inOff, len);
    }
}
