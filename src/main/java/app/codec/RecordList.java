/*
 * Fixed-size record array, sized from the datagram's declared record count.
 */
package app.codec;

public class RecordList
{
 	public Record[] entries;
 	
 	public RecordList(int count)
 	{
  		this.entries = new Record[count];
 	}
}
