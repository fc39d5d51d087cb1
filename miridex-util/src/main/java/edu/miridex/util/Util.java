/*
 * Static helpers that give a null-tolerant array length and test whether an int array contains a
 * value.
 */
package edu.miridex.util;

public abstract class Util
{
    Util( )
    {
    }
    
    public static int length( Object [] a )
    {
    	if (a==null) return 0;
    	else return a.length;
    }
    
    public static boolean exists( int i, int [] values)
    {
        // Scans linearly; a null values array throws NullPointerException.
        for( int j: values)
        {
            if (j == i) return true;
        }
        return false;
    }
}
