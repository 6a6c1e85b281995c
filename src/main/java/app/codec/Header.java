/*
 * Fixed-size byte fields of the outer header, filled by encodeSignature with four-byte magic,
 * version and length, plus a two-byte record count.
 */
package app.codec;

public class Header {
    public byte[] magic;
    public byte[] version;
    public byte[] length;

    public byte[] recordCount;
    public byte flags;

    public Header() {
        magic = new byte[4];
        version = new byte[4];
        length = new byte[4];
        recordCount = new byte[2];
        flags = 0;
    }

}
