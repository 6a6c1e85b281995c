package app.codec;

public class RecordHeader
{
 	public SampleTable info;
 	public RecordSet extra;
 	public byte[] id;
 	public byte[] name;
 	public byte kind;
 	public byte[] code;
 	public byte[] tag;
 	public byte[] checksum;
 
 	public RecordHeader()
 	{
  		id = new byte[4];
  		name = new byte[9];
  		kind = 00;
  		code = new byte[2];
  		tag = new byte[2];
  		checksum = new byte[3];
 	} 
}
