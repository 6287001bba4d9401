package com.lanvebex.infra.scrambling;

/**
 * algorithm implmentation version 1
 * 
 */
public class ScramblingV1 implements IScrambling
{
	/** current implementation version */
	private final static String _version = "1";
	
	/** allowed range for key */
	private final int rangeKey = 16;

	public final String getVersion()
	{
		return _version;
	}

	/**
	 * The key must parse as an int, or NumberFormatException is thrown. Its remainder by 17 is the
	 * shift, 1 to 16. A multiple of 17 or a negative key throws.
	 */
	public void scramble(byte[] destination, int position, int finalPosition, String key) throws ScramblingException
	{
		// calculate, from key, the shift to apply
		int shift = HashToKey(Integer.parseInt(key));
		if (shift > 0)
		{
			int i = position;
			while (i < finalPosition)
			{
				// get unsigned value of the byte
		        int value = destination[i] & 0xFF;
		        // Bytes that would pass 255 are mirrored instead, e.g. shift 10 turns 250 into 5.
		        // Mirrored outputs are below the shift and shifted ones are not, so the two ranges
		        // never collide.
		        int coef = ( (value + shift > 255) ? 255 - value : (value + shift));
		        destination[i] = (byte)coef;
				i++;
			}
		} else {
			throw new ScramblingException("Invalid key because internal value is less than 1: " + shift);
		}
	}

	public void unscramble(byte[] source, int position, int finalPosition, String key) throws ScramblingException
	{
		// calculate, from key, the shift to remove
		int shift = HashToKey(Integer.parseInt(key));
		if (shift > 0)
		{
			int i = position;
			while (i < finalPosition)
			{
				// get unsigned value of the byte
		        int value = source[i] & 0xFF;
		        // Inverts scramble: values below the shift were mirrored. E.g. shift 10 turns 5
		        // back into 250, and 15 into 5.
		        int coef = ((value - shift < 0)?255 - value: value - shift);
		        source[i] = (byte)coef;
				i++;
			}
		} else {
			throw new ScramblingException("Invalid key because internal value is less than 1: " + shift);
		}
	}
	
	/**
	 * The key value is 1 to 16, hidden in a random multiple of 17.
	 */
	public String getNewKey()
	{
		// generate a random number within the range
		return (KeyToHash((int)(Math.random() * rangeKey + 1)) + "");
	}
	
	/**
	 * compute the numeric key
	 * 
	 * @param key the key value to hide
	 * @return the key (random multiple of 17 + the key value)
	 */
	private int KeyToHash(int key)
	{
		int min = 1;
		int max = 0x7FFF;
		// E.g. multiplier 3 and key 5 give 56, and 56 % 17 = 5. The largest result is 32767 * 17 +
		// 16 = 557055, well inside int.
		return ((int)(Math.random() * (max + 1 - min) + min) * 17 + key);
	}
	
	/**
	 * get the key from the hash code
	 * 
	 * @param pHash the hash code
	 * @return the key value
	 */
	private int HashToKey(int pHash)
	{
		return pHash % 17;
	}
}
