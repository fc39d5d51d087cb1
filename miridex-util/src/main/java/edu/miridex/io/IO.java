package edu.miridex.io;

import java.io.Closeable;
import java.io.IOException;

/** Input and output helpers. */
public abstract class IO
{
    IO()
    {
    }

    /** Closes a reader or stream that may be null, ignoring any error. */
    public static void close(Closeable c)
    {
        if (c == null) return;
        try {
            // Only IOException is swallowed; unchecked exceptions thrown by close still propagate.
            c.close();
        } catch (IOException e) {
            // closing quietly: nothing is left to do with a stream that fails to close
        }
    }
}
