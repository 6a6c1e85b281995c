package es.dorrodor.sealsignbss;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;

import app.codec.Block;
import app.codec.Datagram;
import app.codec.SignatureActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

import org.spongycastle.crypto.digests.SHA1Digest;

public class SealSignBSSPanel extends SignatureActivity
{
	private static final String[] strings;

	static
	{
		// Decodes the string table from its XOR-encoded segments
		String[] decoded = new String[20];
		char segmentLength = '!';
		int segmentEnd = -1;
		int count = 0;
		while (true)
		{
			int segmentStart = segmentEnd + 1;
			segmentEnd = segmentLength + segmentStart;
			char[] chars = ""
					.substring(segmentStart, segmentEnd).toCharArray();
			int length = chars.length;
			for (int pos = 0; length > pos; pos++)
			{
				char ch = chars[pos];
				int keyIndex = pos % 7;
				chars[pos] = (char) (ch ^ (0x63 ^ (keyIndex != 0
						? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 57 : 217 : 102 : 251 : 54 : 145 : 49)));
			}
			String value = new String(chars).intern();
			int next = count + 1;
			decoded[count] = value;
			if (segmentEnd >= 408)
			{
				char tailLength = '\u0005';
				int tailEnd = -1;
				while (true)
				{
					int tailStart = tailEnd + 1;
					tailEnd = tailLength + tailStart;
					char[] tailChars = ""
							.substring(tailStart, tailEnd).toCharArray();
					int tailCharCount = tailChars.length;
					for (int pos = 0; tailCharCount > pos; pos++)
					{
						char ch = tailChars[pos];
						int keyIndex = pos % 7;
						tailChars[pos] = (char) (0xaf ^ (keyIndex != 0
								? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? keyIndex != 4 ? keyIndex != 5 ? 57 : 217 : 102 : 251 : 54 : 145 : 49)
								^ ch);
					}
					String tailValue = new String(tailChars).intern();
					int afterTail = next + 1;
					decoded[next] = tailValue;
					if (tailEnd >= 21)
					{
						strings = decoded;
						break;
					}
					tailLength = ""
							.charAt(tailEnd);
					next = afterTail;
				}
				break;
			}
			segmentLength = ""
					.charAt(segmentEnd);
			count = next;
		}
	}

	private String androidId = null;
	private String callingPackage = null;
	private boolean rawOutput = true;
	
	private String sessionId = null;
	private byte[] sealData = null;
	SealSignDocument session = null;
	
	private boolean drawHexText = false;

	@Override
	protected void onSignatureCaptured(byte[] imageBytes, byte[] encodedS7DatagramBytes)
	{
	  
		final String sessionKey = SealSignBSSView.getSessionKey();
		
		try
		{
			try
			{
				Datagram datagram = new Datagram(encodedS7DatagramBytes);

				if(datagram.records.entries.length == 0)
				{
					throw new NegativeArraySizeException(strings[13]);
				}

				boolean blocksAreEmpty = true;
				Block[] blocks = datagram.records.entries[0].payload.blocks.blocks;

				for(int blockIdx = 0; blockIdx < blocks.length; ++blockIdx)
				{
					Block block = blocks[blockIdx];

					if ( sessionKey != null )
					{
						break;
					}

					if(block.bytes.length > 0 && block.bytes[0] != 0)
					{
						blocksAreEmpty = false;
						break;
					}
				}

				if(blocksAreEmpty)
				{
					throw new NegativeArraySizeException(strings[3]);
				}
			}
			catch (NegativeArraySizeException ex)
			{
				ex.printStackTrace();
				throw new Exception(strings[10]);
			}

			byte[] encodedAndSignedXmlBytes = SealSignDocument.buildSignedXml(
					this.session,
					this.sessionId,
					0,
					0,
					this.callingPackage,
					this.androidId,
					encodedS7DatagramBytes,
					imageBytes);

			Intent resultData = new Intent();
			resultData.putExtra(strings[6], this.sessionId);
			resultData.putExtra(strings[19], encodedAndSignedXmlBytes);

			if(this.drawHexText)
			{
				try
				{
					if(!this.rawOutput)
					{
						resultData.putExtra(strings[14], imageBytes);
					}

					if(this.rawOutput || sessionKey != null)
					{
						Bitmap image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
						Bitmap mutableBitmapImage = image.copy(Bitmap.Config.ARGB_8888, true);
						image.recycle();

						StringBuffer tbs = new StringBuffer();

						hexText:
						{
							for (int currentByte = 0; currentByte < SealSignDocument.getPayload(this.session).length; currentByte++)
							{
								tbs.append((Integer.toHexString(SealSignDocument.getPayload(this.session)[currentByte] & 0xFF).toUpperCase()));

								if ( sessionKey != null )
								{
									break hexText;
								}
							}

							// Draw the payload as hex text centred over the signature image
							Paint p2 = new Paint();
							p2.setColor(Color.parseColor(strings[16]));
							p2.setTextSize(mutableBitmapImage.getHeight() / 25);

							float xPos = (mutableBitmapImage.getWidth() - p2.measureText(tbs.toString())) / 2;
							float yPos = mutableBitmapImage.getHeight()/2;

							Canvas canvas = new Canvas(mutableBitmapImage);
							canvas.drawText(tbs.toString(), xPos, yPos, p2);

							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							mutableBitmapImage.compress(Bitmap.CompressFormat.PNG, 0, stream);

							resultData.putExtra(strings[14], stream.toByteArray());
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			this.setResult(Activity.RESULT_OK, resultData);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();

			Intent resultData = new Intent();
			this.setResult(Activity.RESULT_CANCELED, resultData);
		}
		finally
		{
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		final String sessionKey = SealSignBSSView.getSessionKey();
		
    	Intent intent = this.getIntent();

    	if ( intent != null )
    	{
    		intent.putExtra(strings[9], strings[12]);
    	}


    	this.drawHexText = intent.getBooleanExtra(strings[8], false);
    	this.rawOutput   = intent.getBooleanExtra(strings[4], true);
      super.onCreate(savedInstanceState);

        
      try
      {
            this.androidId = Settings.Secure.getString(this.getContentResolver(), strings[2]);
            this.callingPackage = this.getCallingPackage();
      }
      catch (Exception ex)
      {
            Log.w(strings[15], strings[1]);
            ex.printStackTrace();
      }
        
      
        try
        {
        	this.sessionId = intent.getStringExtra(strings[6]);
        	this.sealData = intent.getByteArrayExtra(strings[19]);

            
            if( ( this.sessionId == null ) )
            {
                throw new Exception(strings[0]);
            }
            
            if( this.sessionId.equals(strings[17]) )
            {
                if( this.sealData != null )
                {
                    throw new Exception(strings[11]);
                }
                
                byte[] imageBytes = intent.getByteArrayExtra(strings[5]);
                
                if(imageBytes == null)
                {
                    //Check from intent data if no image bytes are set
                    Uri uri = intent.getData();
                    
                    if(uri != null)
                    {
                        Cursor c = this.getContentResolver().query(uri, null, null, null, null);
                        try {
                            int lengthColumn = c.getColumnIndex(strings[18]);
                            c.moveToFirst();
                            imageBytes = new byte[(int) c.getLong(lengthColumn)];
                        } finally {
                            c.close();
                        }
                        ParcelFileDescriptor pfd = this.getContentResolver().openFileDescriptor(uri, "");
                        InputStream fileStream = new FileInputStream(pfd.getFileDescriptor());
                        try {
                            // The whole declared size is read, however the provider splits it.
                            new DataInputStream(fileStream).readFully(imageBytes);
                        } finally {
                            fileStream.close();
                            pfd.close();
                        }
                    }
                }
                
                if( imageBytes == null )
                {
                    
                        this.session = new SealSignDocument(
                    		this, 
                    		this.sessionId, 
                    		this.sealData, 
                    		null);
                        if ( sessionKey == null )
                        {
                        	return;
                        }
                        
                }
                
                this.sessionId = UUID.randomUUID().toString();
                SHA1Digest digest = new SHA1Digest();
                byte[] digestBytes = new byte[digest.getDigestSize()];
                
                digest.update(imageBytes, 0, imageBytes.length);
                digest.doFinal(digestBytes, 0);

                this.session = new SealSignDocument(
                		this, 
                		digestBytes, 
                		null);
                
                if ( sessionKey == null )
                {
                	return;
                }
            }
            
            if( this.sealData == null )
            {
                throw new Exception(strings[7]);
            }
            
            this.session = new SealSignDocument(
        		this, 
        		this.sessionId, 
        		this.sealData, 
        		null);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            
            Intent resultData = new Intent();
            this.setResult(Activity.RESULT_CANCELED, resultData);
            finish();
        }
    }

}
