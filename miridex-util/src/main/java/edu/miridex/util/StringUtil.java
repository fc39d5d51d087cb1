package edu.miridex.util;

/** String helpers. */
public abstract class StringUtil
{
    /**
     * A package-private constructor keeps the class from being created or extended outside the
     * package.
     */
    StringUtil()
    {
    }

    /** True if the text is null or empty. */
    public static boolean isEmpty(String s)
    {
        return (s == null) || (s.length() == 0);
    }

    /** True if the object is null or its text is empty. */
    public static boolean isEmpty(Object o)
    {
        return (o == null) || isEmpty(o.toString());
    }
}
