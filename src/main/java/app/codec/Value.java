/*
 * Record payload: a 2-byte length prefix, the data bytes and the record's blocks.
 */
package app.codec;

public class Value
{
 	public BlockList blocks;
 	private final int size = 2;
 	public byte[] prefix;
 	public byte[] data;
 	
 	public Value(int length)
 	{
  		this.prefix = new byte[size];
  		// Only lengths 1 to 65535 allocate data and encode the prefix; any other length leaves
  		// data null and the prefix as two zero bytes.
  		if ((length > 0) && (length < 65536))
  		{
   			this.data = new byte[length];
   			this.prefix = ByteUtils.intToBytes(length, size);
  		}
 	}
}
