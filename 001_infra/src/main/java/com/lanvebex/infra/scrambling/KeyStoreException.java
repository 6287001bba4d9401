package com.lanvebex.infra.scrambling;

/**
 * cla ss that represent the kind of exception that may be thrown if any problem occurs during key store handling
 */
public class KeyStoreException extends Exception
{
	/**
	 * Checked exception for key store loading and merging. The second constructor keeps the cause.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * contructor with a message
	 * 
	 * @param pMessage exeception message
	 */
	public KeyStoreException(String pMessage)
	{
		super(pMessage);
	}
	
	/**
	 * constructor with instaed an exception +added message
	 * 
	 * @param pMessage message
	 * @param pOther other exception
	 */
	public KeyStoreException(String pMessage, Exception pOther)
	{
		super(pMessage, pOther);
	}
	
}
