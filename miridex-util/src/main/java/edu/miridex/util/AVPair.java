package edu.miridex.util;

/**
 * Ordering uses only the attribute's string form; the value is ignored, so pairs differing only in
 * value compare as equal.
 */
public class AVPair<A,V> implements Comparable
{
	private A attribute;
	private V value;
	
	public AVPair()
	{
		
	}
	
	public AVPair(A a, V v)
	{
		attribute=a;
		value = v;
	}
	
	public A getAttribute()
	{
		return attribute;
	}
	
	public V getValue()
	{
		return value;
	}

	// compares the attribute's string form against the other pair's attribute string form
	public int compareTo(Object o) 
	{
		// A null attribute throws NullPointerException here.
		return attribute.toString().compareTo(((AVPair) o).attribute.toString());
	}
}
