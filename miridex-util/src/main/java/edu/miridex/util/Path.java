package edu.miridex.util;

import java.util.Stack;

/** Used to keep track of a path. */
public class Path extends Stack<String>
{
    /*
     * text that is prefixed to the path
     */
    private String prefix="//";

    /** separator string */
    private String separator="/";

    /**
     * constructs path with // prefix and / separator
     */
    public Path( )
    {
    }
    
    /** create a path with the given prefix and separator strings */
    public Path( String prefix, String separator)
    {
        this.prefix=prefix;
        // The separator also goes before the first element, so "//" and "/" with ["a","b"] give
        // "///a/b".
        this.separator=separator;
    }

    /**
     * Return a string representation of this path. This string is formed
     * by first concating prefix to the path. Then each element of the path
     * is appended, separated by separator. Note that separator is set
     * in the constructor.
     * @return string representation of this path
     */
    @Override
    public String toString( )
    {
        StringBuilder sb;        

        // An empty path prints as "" with no prefix.
        if (empty()) return "";
        
        sb=new StringBuilder();
        sb.append(prefix);
        // Stack iterates from bottom to top, so the root comes first.
        for( String s: this)
        {
            sb.append(separator);
            sb.append(s);
        }
        
        return sb.toString();
    }
}
