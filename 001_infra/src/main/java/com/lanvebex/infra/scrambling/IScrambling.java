package com.lanvebex.infra.scrambling;

/**
 * the interface that must implement all scrambling algorithm
 */
public interface IScrambling
{
	/**
	 * scramble a byte value
	 * @param pToScramble to scrambled
	 * @param position location where to start
	 * @param toPosition location where to end
	 * @param pKey the key to encrypt with
	 * @throws ScramblingException
	 */
	public void scramble(byte[] pToScramble, int position, int toPosition, String pKey) throws ScramblingException;

	/**
	 * unscramble a byte value in place
	 * @param pScrambled the scrambled data
	 * @param position location where to start
	 * @param toPosition location where to end
	 * @param pKey the key to decrypt with
	 * @throws ScramblingException
	 */
	public void unscramble(byte[] pScrambled, int position, int toPosition, String pKey) throws ScramblingException;

	/**
	 * to generate a new key for each new encryption
	 * @return the new key
	 */
	public String getNewKey();

	/**
	 * get the scrambling algorithm unique version identifier
	 * @return the version identifying this algorithm -> must be constant!!
	 */
	public String getVersion();
}
