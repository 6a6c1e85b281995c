/*
 * A flag byte plus two-byte x and y fields, all zero after construction.
 */
package app.codec;

public class Sample {
    public byte flag;
    public byte[] xBytes = new byte[2];
    public byte[] yBytes = new byte[2];

    public Sample() {
        flag = 0;
    }
}
