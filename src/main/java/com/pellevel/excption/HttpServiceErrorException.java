/*
 * Checked exception with no state of its own, built with or without a detail message.
 */
package com.pellevel.excption;

public class HttpServiceErrorException extends Exception 
{
	private static final long serialVersionUID = 1L;
	
	public HttpServiceErrorException()
	{
        super();
    }
	
	public HttpServiceErrorException(String detailMessage) 
	{
		super(detailMessage);
	}

}
