/*
 * Fixed-size array holding the blocks of one record, filled by Datagram's parser.
 */
package app.codec;

public class BlockList
{
 	public Block[] blocks;

 	public BlockList(int count)
 	{
  		this.blocks = new Block[count];
 	}
}
