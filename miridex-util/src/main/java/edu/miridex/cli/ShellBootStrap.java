/*
 * Adds the help, print-stack-trace and batch options to the context's command line and parses the
 * program arguments. It copies the results into the context, then runs a Shell either
 * interactively or on the batch file. A ParameterException prints the message and the usage and
 * exits with status 1. Any other throwable is treated as fatal and also exits with status 1.
 */
package edu.miridex.cli;

import edu.miridex.print.Print;
import edu.miridex.util.ParameterException;

public class ShellBootStrap
{

    //
    // Command line options
    static final String OPTION_HELP = "help";
    static final String OPTION_PRINT_STACK_TRACE = "print-stack-trace";
    static final String OPTION_BATCH = "batch";
    /**
     * The help option
     */
    static final Option optionHelp = new Option(OPTION_HELP, "h", Constraint.OPTIONAL,
            "Prints out this help message.", (Argument[]) null);
    /**
     * The print stack trace option
     */
    static final Option optionPrintStackTrace = new Option(OPTION_PRINT_STACK_TRACE, null,
            Constraint.OPTIONAL,
            "Prints out a stack trace on any exception thrown.", (Argument[]) null);

    /**
     * The batch option
     */
    static final Option optionBatch = new Option(OPTION_BATCH, null,
            Constraint.OPTIONAL,
            "Executes commands from FILE instead of reading commands from standard input.",
            new Argument("FILE", Constraint.REQUIRED));

    ShellBootStrap()
    {
    }

    public static final void start(ShellContext ctx, String[] args)
    {
        CommandLine cmdLine = ctx.getCommandLine();

        // The options must be added before parse, because parse looks option names up in the map
        // that add fills.
        cmdLine.add(optionHelp);
        cmdLine.add(optionPrintStackTrace);
        cmdLine.add(optionBatch);

        try
        {
            // This overload starts at index 0, so args must not include the program name.
            cmdLine.parse(args);

            if (cmdLine.exists(OPTION_HELP))
            {
                cmdLine.printUsage();
                // Help exits right after printing the usage, before the shell is created or
                // initialized.
                System.exit(1);
            }

            if (cmdLine.exists(OPTION_PRINT_STACK_TRACE))
            {
                ctx.setPrintStackTrace(true);
            }
            
            // The batch option has one required fixed argument, so both "--batch FILE" and
            // "--batch=FILE" supply the name.
            ctx.setBatchFileName(cmdLine.getString(OPTION_BATCH));

            // This runs after the stack trace flag and the batch name are stored, so the hook can
            // read them. It also runs before the Shell constructor calls onShellInitialize.
            ctx.onCommandLineParsed(cmdLine);

            if (ctx.getBatchFileName() == null) // we have interactive
            {
                new Shell(ctx).runInteractive();
            }
            else // we have batch mode
            {
                new Shell(ctx).runBatch(ctx.getBatchFileName());
            }
        }
        catch (ParameterException e)
        {
            System.err.printf("%s: ERROR: %s\n", cmdLine.getProgramName(), e.getMessage());
            if (ctx.isPrintStackTraceSet())
            {
                Print.fullStackTrace(e, System.err);
            }
            System.err.println();
            cmdLine.printUsage();
            System.exit(1);
        }
        catch (Throwable e)
        {
            // Any other throwable, including one from the running shell, always prints a full
            // stack trace regardless of the flag.
            System.err.println("Unhandled exception (FATAL): " + e.getMessage());
            Print.fullStackTrace(e, System.err);            
            System.exit(1);
        }
    }
}
