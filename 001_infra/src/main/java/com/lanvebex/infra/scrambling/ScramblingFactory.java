package com.lanvebex.infra.scrambling;

/**
 * factory in charge of giving instence of scramblingImplementation
 * 
 */
public final class ScramblingFactory
{
	/** version for current implementation */
	private final static String S_Version = "1";
	
	/** current instance */
	private static IScrambling _instance = null;
	/**
	 * One ScramblingV1 instance is shared by all callers.
	 */
	static
	{
		_instance = new ScramblingV1();
	}
	
	/**
	 * 
	 * @return the current version implementation of the scrambling algorithm by default
	 */
	public final static IScrambling getInstance()
	{
		return _instance;
	}
	
	/**
	 * 
	 * @param pVersion scrambling algorithm version
	 * @return the instance of the algorithm specified
	 * @throws ScramblingException if version is invalid
	 */
	public final static IScrambling getInstance(String pVersion) throws ScramblingException
	{
		IScrambling retour = null;
		// Only version "1" is known. Null or any other version throws.
		if ((pVersion != null) && pVersion.equals(S_Version))
		{
			retour = _instance;
		} 
		else
		{
			throw new ScramblingException("there is no scrambling algorithm of version: " + pVersion);
		}
		
		return retour;
	}
	/**
	 * 
	 * @return the current version of scrambling implementation
	 */
	public final static String getCurrentVersion()
	{
		return S_Version;
	}
}
