/*
 * Checked exception that SocialCore hands to callbacks when VK is not logged in; each constructor
 * forwards its arguments unchanged to Exception.
 */
package com.torromex.rupee.model.socialCore;

public class NotLoggedInException extends Exception
{
	public NotLoggedInException()
	{
		super();
	}

	public NotLoggedInException(String detailMessage)
	{
		super(detailMessage);
	}

	public NotLoggedInException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NotLoggedInException(Throwable cause)
	{
		super(cause);
	}
}
