package com.lanvebex.infra.scrambling;

/**
 * class that represent any error that may happen in the scrambling process
 */
public final class ScramblingException extends RuntimeException
{
	/**
	 * Unchecked, so scrambling calls need no throws clause.
	 */
	private static final long serialVersionUID = -2694984486763998593L;
	
	/**
	 * constructor, create a exception with a complete message
	 * 
	 * @param pMessage exception message
	 */
	public ScramblingException(String pMessage)
	{
		super(pMessage);
	}
}
