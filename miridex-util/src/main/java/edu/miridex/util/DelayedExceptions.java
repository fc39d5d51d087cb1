/*
 * Carries a list of throwables, so several failures can be gathered with add() and reported as one
 * exception; getExceptionList returns the live list.
 */
package edu.miridex.util;

import java.util.ArrayList;
import java.util.List;

/** Used to throw delayed exceptions. */
public class DelayedExceptions extends Exception
{
	private ArrayList<Throwable> exceptions=new ArrayList<Throwable>();
			
	public DelayedExceptions()
	{
	}
	
	public DelayedExceptions(String m)
	{
		super(m);
	}
	
	public DelayedExceptions(String m, Throwable c)
	{
		super(m);
		// The cause goes into the list rather than becoming getCause().
		exceptions.add(c);
	}
	
	public DelayedExceptions(Throwable c)
	{
		super(c.getMessage());
		exceptions.add(c);
	}
	
	/** Add a throwable to the list of exceptions. */
	public void add(Throwable c)
	{
		exceptions.add(c);
	}
	
	public List<Throwable> getExceptionList()
	{
		return exceptions;
	}
	
	public int getExceptionCount()
	{
		return exceptions.size();
	}
}
