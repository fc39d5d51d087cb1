/*
 * Signals a parameter value that is present but not of the expected type, such as text where an
 * integer is needed.
 */
package edu.miridex.util;

public class InvalidParameterException extends ParameterException
{
	InvalidParameterException()
	{
	}
	
	public InvalidParameterException(String m)
	{
		super(m);
	}
	
	public InvalidParameterException(String name, String value, String expectedType)
	{
		super("Value for parameter (" + name + ") is not a valid " + expectedType + ": " + value);
	}
}
