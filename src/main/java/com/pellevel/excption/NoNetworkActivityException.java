/*
 * Checked exception adding nothing to Exception; callers may give an optional detail message.
 */
package com.pellevel.excption;

public class NoNetworkActivityException extends Exception 
{
	private static final long serialVersionUID = 1L;
	
	public NoNetworkActivityException()
	{
        super();
    }
	
	public NoNetworkActivityException(String detailMessage) 
	{
		super(detailMessage);
	}

}
