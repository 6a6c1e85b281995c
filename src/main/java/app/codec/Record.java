/*
 * One parsed record: its header fields and its payload with blocks.
 */
package app.codec;

public class Record
{
 	public RecordHeader meta;
 	public Value payload;
}
