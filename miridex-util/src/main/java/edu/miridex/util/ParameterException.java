/*
 * Checked base exception for parameter lookup errors; its subclasses cover missing values and
 * invalid values.
 */
package edu.miridex.util;

public class ParameterException extends Exception
{
	public ParameterException()
	{
	}
	
	public ParameterException(String m)
	{
		super(m);
	}
	
	public ParameterException(Throwable c)
	{
		super(c);
	}
	
	public ParameterException(String m, Throwable c)
	{
		super(m,c);
	}
}
