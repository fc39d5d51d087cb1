/*
 * Signals a required parameter whose value is absent or empty.
 */
package edu.miridex.util;

public class MissingParameterException extends ParameterException
{
	MissingParameterException()
	{
	}
	
	public MissingParameterException(String name)
	{
		super("Value for parameter (" + name + ") is missing or " + "empty");
	}
}
