/*
 * A kind byte and five two-byte fields, all starting at zero; encodeSignature builds four, each
 * with kind 0.
 */
package app.codec;

public class PointRecord {
            public byte kind = 0;
            public byte[] xBytes = new byte[2];
            public byte[] yBytes = new byte[2];
            public byte[] pressure = new byte[2];
            public byte[] size = new byte[2];
            public byte[] time = new byte[2];
        }
