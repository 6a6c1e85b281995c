/*
 * Groups point records under a two-byte header, which encodeSignature sets to intToBytes(0xc140,
 * 2).
 */
package app.codec;

public class RecordSet {
    public PointRecord[] records;
    public byte[] header = new byte[2];
}
