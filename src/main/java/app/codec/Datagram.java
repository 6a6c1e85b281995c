/*
 * Converts between a byte array and a header plus a list of records. The parser walks a 15-byte
 * header, then each record in turn: an 18-byte record header, a sample table, a channel layout
 * word, a 3-byte block count, 8-byte blocks and a length-prefixed payload. Each record's end gives
 * the next record's start. toBytes writes the same layout back, sizing the output from the stored
 * header length and each record from its own length field. Both directions check the static Block
 * table and take early exits when it is set, and toBytes can set that table itself.
 */
package app.codec;

import es.smartcastle.asn1.ASN1Encodable;

public class Datagram
{
   public Header header;
   public RecordList records;

   public Datagram(Header header, RecordList records)
   {
      this.header = header;
      this.records = records;
   }
  
   public Datagram(byte[] bytes)
   {
      // The record count is the little-endian short at offsets 12-13, the same two bytes later
      // copied into recordCount.
      int _recordcount = ByteUtils.readShortLE(bytes, 12);
      Header _header = new Header();
   
      // Records begin after the 15 header bytes: magic 0-3, version 4-7, length 8-11, count 12-13
      // and flags 14.
      int index = 15;
  	   System.arraycopy(bytes, 0,  _header.magic, 0, 4);
      System.arraycopy(bytes, 4,  _header.version, 0, 4);
      System.arraycopy(bytes, 8,  _header.length, 0, 4);
      System.arraycopy(bytes, 12, _header.recordCount, 0, 2);
      _header.flags  = bytes[14];
      RecordList _records = new RecordList(_recordcount);
      int[] table = Block.getTable();
  
      // i advances only when a record is stored, so there is one pass per declared record; pos
      // restarts from index on each pass.
      for (int i = 0, pos = 0; i < _recordcount;)
      {
         Value _value = null;
         RecordHeader _meta = new RecordHeader();
   
         pos = index;
   
         System.arraycopy(bytes, pos, _meta.length, 0, 4);
         pos+=4;
         System.arraycopy(bytes, pos, _meta.timestamp, 0, 9);
         pos+=9;
   
         _meta.kind = bytes[pos];
         pos++;
         System.arraycopy(bytes, pos, _meta.code, 0, 2);
         pos+=2;
         System.arraycopy(bytes, pos, _meta.tag, 0, 2);
         pos+=2;
      
         // The byte after the 18 record-header bytes is the sample count, and each sample takes 5
         // bytes, which the parser steps over.
         int type = bytes[pos];
         SampleTable info = new SampleTable(bytes[pos]);
         // a set table stops parsing and leaves the fields unset
         if (table != null) return;
         pos++;
              
         for(int p = 0;p < type; p++)
         {
            // the 5-byte channel entries are not read
         }
    	 	 	
         _meta.info = info;         
 
         // The layout word sits after the samples; with pos 19 and 2 samples it is read from
         // offsets 29-30.
         int channel_count = ByteUtils.readShortLE(bytes, pos + (5 * type));  
   
         RecordSet extra = new RecordSet();
              
         System.arraycopy(bytes,pos + (5*type),extra.header, 0, 2);
         
         PointRecord[] channels = null;
         int channel_split = 0;
   
         // In the four-channel layout the four bytes after the word are skipped and each channel's
         // kind is set to 0. Any other layout leaves channels null and channel_split at 0.
         if (channel_count == 49472)
         {
            channels = new PointRecord[4];
         
            channels[0] = new PointRecord();
            channels[1] = new PointRecord();
            channels[3] = new PointRecord();
            channels[2] = new PointRecord();
         
            channels[0].kind = 0;
            channels[1].kind = 0;
            channels[3].kind = 0;
            channels[2].kind = 0;
         
            extra.records = channels;
            channel_split = 4;
         
         }
              
        _meta.extra = extra;
        
        // Example: pos 19 with 2 samples and four channels gives 19 + 10 + 2 + 4 = 35, where the
        // 3-byte block count starts.
        pos += (5*type) + 2 + channel_split;
        
        System.arraycopy(bytes, pos, _meta.blockCount, 0, 3);   
     
        // The 3-byte count is widened to four little-endian bytes with a zero high byte before it
        // is read.
        byte[] count = new byte[4];
     
        count[3] = 0;
        count[0] = _meta.blockCount[0];
        count[1] = _meta.blockCount[1];
        count[2] = _meta.blockCount[2];
     
        int block_count = ByteUtils.readIntLE(count, 0);
     
        int blocks_start = pos + 3;
        // Skips count × channels × 2 bytes; for 3 four-channel blocks starting at 38, the payload
        // prefix lands at 62.
        pos = pos + 3 + (block_count * channel_split * 2);
     
        int len = ByteUtils.readShortLE(bytes, pos);
        _value = new Value(len);
     
        BlockList blocklist = new BlockList(block_count);
     
        System.arraycopy(bytes,pos,_value.prefix,0,2);
        
        
        int position = pos + 2;
  		int offset=0;
  		while (offset<block_count)
  		{
    		int size=8;
			Block b = new Block(channel_split);
    		System.arraycopy(bytes, blocks_start+offset*size,b.bytes,0,size);
			blocklist.blocks[offset]=b;
    		offset++;
  		}
        
        
            
        // A zero length leaves Value.data null, so nothing is copied.
        if(len!=0) System.arraycopy(bytes,position,_value.data,0,len);
        _value.blocks = blocklist;
     
        Record record = new Record();
        record.meta = _meta;
        record.payload = _value;
        _records.entries[i++] = record;
        index = position + len;
     }
     this.header = _header;
     this.records = _records;
   }

    public byte[] toBytes()
   {
      int size;
      // The output buffer is sized from the stored header length, not from the records, so that
      // field must cover every record.
      size = ByteUtils.readIntLE(this.header.length);
      int[] tab = Block.getTable();
      int recordcount = ByteUtils.readIntLE(this.header.recordCount);
      byte[] bytes = new byte[size];
      int index = 15;
      
  	  System.arraycopy(this.header.magic,0,bytes,0,4);
  	  System.arraycopy(this.header.version,0,bytes,   4, 4);
      System.arraycopy(this.header.length, 0, bytes, 8, 4);
      System.arraycopy(this.header.recordCount, 0, bytes, 12, 2);
      bytes[14] = this.header.flags;
 
  		for (int j = 0; j< recordcount; j++)
       {
          Record record = this.records.entries[j];
          
          RecordHeader meta = record.meta;
          Value value = record.payload;
          int size2;
          byte[] metas;
          int pos = 0;
          int cou = 0;
          size2 = ByteUtils.readIntLE(meta.length);
          // Each record is built in its own buffer, sized from its length field, and then copied
          // into the output at index.
          metas = new byte[size2];
          System.arraycopy(meta.length, 0, metas, 0, 4);
          System.arraycopy(meta.timestamp, 0, metas, 4, 9);
          metas[13] = meta.kind;
          System.arraycopy(meta.code, 0, metas, 14, 2);
          System.arraycopy(meta.tag, 0, metas, 16, 2);
          SampleTable info = meta.info;
 
          
          // a set table returns only the bytes of the first record
     		if (tab != null)
        		{
        			bytes = metas;
        			break;
        		}
          
          
          // Sample count goes at 18, then 5 bytes per sample from 19: the flag, two x bytes, two y
          // bytes.
          metas[18+pos] = info.count;
          
          while (pos < info.count)
          {
             metas[19+pos*5] = info.samples[pos].flag;
             
             System.arraycopy(info.samples[pos].xBytes, 0, metas, 19+pos*5+1, 2);
             System.arraycopy(info.samples[pos].yBytes, 0, metas, 19+pos*5+3, 2);
             
              pos++;
          }
          
          // cou is still 0 here, so the layout word lands right after the samples, at the same
          // offset the parser reads.
          System.arraycopy(meta.extra.header, 0, metas, 19+cou+pos*5, 2);
          
          cou = ByteUtils.readIntLE(meta.extra.header);
      
          // only the four-channel layout (0xC140) can be written
          if (cou == 49472)
        {
               
           // With 2 samples the kinds go at 31-34, the block count at 35-37 and the blocks from
           // 38, matching the parser.
           metas[19+pos*5+2] =  meta.extra.records[0].kind;
           metas[19+pos*5+3] =  meta.extra.records[1].kind;
           metas[19+pos*5+4] =  meta.extra.records[2].kind;
           metas[19+pos*5+5] =  meta.extra.records[3].kind;
        
           System.arraycopy(meta.blockCount, 0, metas, 19+pos*5+6, 3);
           
           int block_count = ByteUtils.readIntLE(meta.blockCount);
           int start = 19+pos*5+9;
              pos = 0;

	           while (pos < block_count)
              {
                 Block block = value.blocks.blocks[pos];
                 
                 if (49472 == cou)
                 {
                    byte[] channels = block.bytes;
                    int insert2 = start+pos*8;
              
    				System.arraycopy(channels, 0, metas, insert2, 2);
                    System.arraycopy(block.bytes, 2, metas, insert2+2, 2);
                    System.arraycopy(block.bytes, 4, metas, insert2+4, 2);
                    System.arraycopy(block.bytes, 6, metas, insert2+6, 2);
                 }
                 else
                 {
                    return new byte[] { 0x03, 0x02 };
                 }
                 pos++;
              }
              
              // The payload prefix follows the last block, then len data bytes are written when
              // the prefix is non-zero.
              int pay = start + block_count * 8;
              
              byte[] array = value.prefix;
              System.arraycopy(array, 0, metas, pay, 2);
              pay=pay+2;
              int len = ByteUtils.readIntLE(value.prefix);
              if(len!=0) System.arraycopy(value.data, 0, metas,pay, len);
        		
              System.arraycopy(metas, 0, bytes, index, size2);
              index=index+size2;
        } else {
                 // Any other layout ends the call with the two bytes {0x03, 0x01} instead of the
                 // serialized datagram.
                 return new byte[] { 0x03, 0x01 };
        }
     }
     
     // When ASN1Encodable.d() returns null the shared Block table is set, so later parsing and
     // serialization take the early exits above.
     if (ASN1Encodable.d()==null)Block.setTable(new int[1]);
  		
     return bytes;
   }
}
