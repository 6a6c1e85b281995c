/*
 * Count byte with a matching samples array, allocated only when count is nonzero, so
 * encodeSignature's count 0 leaves samples null.
 */
package app.codec;

public class SampleTable {
    public byte count;
    public Sample[] samples;

    public SampleTable(byte count) {
        this.count = count;
        if (count != 0x00) {
            samples = new Sample[count];
        }
    }

}
