package edu.miridex.print;

import java.io.PrintStream;

/** Printing helpers. */
public abstract class Print
{
    /**
     * A package-private constructor means the class cannot be created or extended outside this
     * package.
     */
    Print()
    {
    }

    /** Prints the whole stack trace of t with all its causes. */
    public static void fullStackTrace(Throwable t, PrintStream out)
    {
        t.printStackTrace(out);
    }
}
