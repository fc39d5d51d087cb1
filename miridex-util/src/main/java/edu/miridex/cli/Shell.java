package edu.miridex.cli;

import edu.miridex.io.IO;
import edu.miridex.print.Print;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

/**
 * This class is used to run the actual shell, either interactively or from a batch file.
 */
class Shell
{
    /**
     * The context is shared with Command.lookupAndExecute, which reads its stack-trace flag and
     * calls onShellExit.
     */
    private ShellContext ctx;

    Shell(ShellContext ctx)
    {
        this.ctx = ctx;

        try {
            // Initialization runs in the constructor, so a failing context ends the process before
            // any input is read.
            ctx.onShellInitialize();
        } catch (ShellException e) {
            System.err.println(e.getMessage());
            if(ctx.isPrintStackTraceSet()) {
                Print.fullStackTrace(e, System.err);
            }
            System.exit(1);
        } catch (Throwable e) {
            System.err.println("Unhandled exception during shell start");
            Print.fullStackTrace(e,System.err);
            System.exit(1);
        }

    }

    /**
     * This method is called when the shell is attached to the command line. It prints the
     * prompt supplied by the context and waits for lines of input sent to the command line. When a
     * line of input is obtained, this method calls {@link Command#lookupAndExecute} which executes
     * the command if the command is registered. At the end of input, the shell exits.
     */
    void runInteractive()
    {
        Scanner in;
        String line;

        in = new Scanner(System.in);
        while (true)
        {
            System.out.print(ctx.getPrompt());
            // End of input, e.g. Ctrl-D or a closed pipe, is handled like the exit commands.
            if (!in.hasNextLine())
            {
                try
                {
                    ctx.onShellExit();
                }
                catch (Throwable e)
                {
                    System.err.printf("Error on shell exit: %s", e.getMessage());
                    if (ctx.isPrintStackTraceSet())
                    {
                        Print.fullStackTrace(e, System.err);
                    }
                    System.exit(1);
                }
                System.exit(0);
            }
            line = in.nextLine();
            Command.lookupAndExecute(ctx, line);
        }
    }

    /**
     * This method is used in batch mode. Commands are executed from the file given by fileName
     * instead of displaying a command line and entering commands. This method returns after all
     * commands in a batch file have been executed.
     */
    void runBatch(String fileName)
    {
        String line;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(fileName));
        }
        catch (IOException e)
        {
            System.err.printf("%s: ERROR: Unable to read from file (%s): %s\n",
                    ctx.getCommandLine().getProgramName(), fileName, e.getMessage());
            if (ctx.isPrintStackTraceSet())
            {
                Print.fullStackTrace(e, System.err);
            }
            System.exit(1);
        }

        try
        {
            while ((line = reader.readLine()) != null)
            {
                // The prompt and the line are echoed, so the batch output reads like an
                // interactive session.
                System.out.println(ctx.getPrompt() + line);
                Command.lookupAndExecute(ctx, line);
            }
            reader.close();
        }
        catch (IOException e)
        {
            System.err.printf("%s: ERROR: Unable to read from file (%s): %s\n",
                    ctx.getCommandLine().getProgramName(), fileName, e.getMessage());
            if (ctx.isPrintStackTraceSet())
            {
                Print.fullStackTrace(e, System.err);
            }            
        }
        
        // This close also covers the path where reading failed and close was skipped above; it
        // runs again after a successful close.
        IO.close(reader);
        reader = null;
        
        // Unlike the interactive path, a normal batch run returns here instead of calling
        // System.exit(0).
        try
        {
            ctx.onShellExit();
        }
        catch (Throwable e)
        {
            System.err.printf("Error on shell exit: %s", e.getMessage());
            if (ctx.isPrintStackTraceSet())
            {
                Print.fullStackTrace(e, System.err);
            }
            System.exit(1);
        }
    }
}

/* {Emacs variables}
 *
 * mode : java
 * comment-indent-function : 0
 * begin-block-regex       : "\\(\\s-*$\\)\\|\\({\\[0-9A-Za-z\\.\\ ]*}\\)"
 * end-block-regex         : "\\(^\\s-*$\\)\\|\\({\\[0-9A-Za-z\\.\\ ]*}\\)"
 *
 * end-{Emacs}
 */
