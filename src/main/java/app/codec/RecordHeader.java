/*
 * Per-record header. length, timestamp, kind, code and tag total 18 bytes, matching the offsets
 * Datagram reads and writes, and blockCount holds the 3-byte block count.
 */
package app.codec;

public class RecordHeader
{
 	public SampleTable info;
 	public RecordSet extra;
 	public byte[] length;
 	public byte[] timestamp;
 	public byte kind;
 	public byte[] code;
 	public byte[] tag;
 	public byte[] blockCount;
 
 	public RecordHeader()
 	{
  		length = new byte[4];
  		timestamp = new byte[9];
  		kind = 00;
  		code = new byte[2];
  		tag = new byte[2];
  		blockCount = new byte[3];
 	} 
}
