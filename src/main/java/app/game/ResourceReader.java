package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader extends DataInputStream
{
	public ResourceReader(InputStream inputStream)
	{
		super(inputStream);
	}
	
	/**
	 * Reads frame block metadata from stream.
	 */
	public final int[] readFrames(int unused) throws IOException
	{
		// Skip the first field; the second is kept as the first result entry
		
		this.readInt();
		int headerValue = this.readInt();
		int numBlocks = this.readInt();
		int tag = 0;
		int offset = 0;
		int skipBytes = 0;
		int blockId = 0;
		int blockSize = 0;
		int skipBack = 0;
		boolean found = false;
		
		// Search for matching block type (10)
		
		for (int i = 0; i < numBlocks; i++)
		{
			tag = this.readInt();
			
			if (tag == 10)
			{
				// This count sets how many 7-int entries follow.
				offset = this.readInt();
				blockId = this.readInt();
				blockSize = this.readInt();
				skipBytes = this.readInt();
				skipBack = skipBytes;
				found = true;
				break;
			}
			
			// Skip non-matching block headers (4 bytes * 4)
			
			this.skip(0x10);
		}
		
		int[] result = null;
		if (found)
		{
			if (offset > 0)
			{
				result = new int[7 * (offset + 1)];
				result[0] = headerValue;
				result[1] = tag;
				result[2] = offset;
				result[3] = blockId;
				result[4] = blockSize;
				result[5] = skipBack;
				// Skips the given byte count before reading entries; result[5] keeps a copy of it.
				this.skip(skipBytes);
				int j = 7;
				int size7 = offset * 7;
				for (int k = 0; k < size7; k++)
				{
					result[j] = this.readInt();
					j++;
				}
				
				// Starts with the first entry's own value, so that entry's sixth value becomes 0.
				// Example: 100, 130, 170 become 0, 30, 40.
				int decodedVal = result[12];
				int limit = size7 + 7;
				
				// Turn the sixth value of each entry into the difference from the previous entry's
				
				int l = 7;
				while (l < limit)
				{
					int swap = decodedVal;
					decodedVal = result[l + 5];
					result[l + 5] -= swap;
					l += 7;
				}
			}
		}
		
		return result;
	}
	
	public final String[] readStrings(int[] header) throws IOException
	{
		// header[3] gives the string count; each string is read with readUTF.
		String s[] = new String[header[3]];
		
		for (int i = 0; i < s.length; i++)
		{
			s[i] = this.readUTF();
		}
		
		return s;
	}
	
	public final int[] readIntArray(int[] header) throws IOException
	{
		// Reads header[3] pairs, e.g. 5 gives 10 ints.
		int i[] = new int[header[3] << 1];
		
		for (int j = 0; j < i.length; j++)
		{
			i[j] = this.readInt();
		}
		
		return i;
	}
}
