/*
 * Holds one block's bytes, two per channel, plus a static table that Datagram checks before it
 * parses or writes.
 */
package app.codec;

public class Block {
 
  	private static int[] table = null;

  public byte[] bytes;
  
  	static{
  		
   		if(getTable()!=null)setTable(new int[2]);
  
  	}
 
 	public Block(int channelcount)
 	{
  		this.bytes = new byte[channelcount * 2];
 	}
 	
 	public static void setTable(int[] Table)
 	{
 		table = Table;
 	}
 	
 	public static int[] getTable()
 	{
 		return table;
 	}
}
