package edu.miridex.cli;

import edu.miridex.print.Align;
import edu.miridex.print.ColumnFormat;
import edu.miridex.print.Fit;
import edu.miridex.print.Print;
import edu.miridex.print.PrintTable;
import edu.miridex.util.ParameterException;

import java.util.TreeMap;

/**
 * Command represents a command entered on the command line which has zero or more arguments.
 */
public abstract class Command
{

    /**
     * These words are handled by lookupAndExecute before the registry lookup, so a registered
     * command with one of these names is never reached.
     */
    private static final String COMMAND_HELP = "help";
    private static final String COMMAND_EXIT = "exit";
    private static final String COMMAND_QUIT = "quit";
    private static final String COMMAND_LOGOUT = "logout";
    /**
     * The registry is static and shared by every shell in the JVM; TreeMap keeps the help listing
     * sorted by name.
     */
    private static TreeMap<String, Command> commands =
            new TreeMap<String, Command>();
    private CommandLine commandLine;

    /**
     * This method is used to register a command during shell initialization. This method attempts
     * to instantiate a command and to add this instantiated command to a globally shared collection
     * of executable commands. If the instantiated command has the same name as a previous
     * instantiated command, this new command replaces the previous one.
     *
     * @param commandClass the subclass of command to instantiate
     */
    public static final void register(
            final Class<? extends Command> commandClass)
    {
        try
        {
            Command command;

            // The subclass needs a public no-argument constructor, because newInstance calls it
            // reflectively.
            command = commandClass.newInstance();
            // The key is the program name of the command's own CommandLine, so a later
            // registration under the same name replaces the earlier one.
            commands.put(command.commandLine.getProgramName(), command);
        }
        catch (Throwable e)
        {
            System.err.println("ERROR: Unable to register command ("
                    + commandClass.getName() + ":" + e.getMessage());
            Print.fullStackTrace(e, System.err);
            System.exit(1);
        }
    }

    /**
     * Each Command owns one CommandLine and reuses it for every call; parse clears the earlier
     * values first.
     */
    protected Command(CommandLine commandLine)
    {
        if (commandLine == null)
        {
            throw new IllegalArgumentException("cmdLine cannot be null");
        }
        this.commandLine = commandLine;
    }

    /**
     * Method is implemented by a subclass to execute this command.
     *
     * @param ctx the current context
     * @param cmdLine the parsed command line
     * @throws ParameterException thrown if the parameters of the command are invalid
     * @throws ShellException thrown by the method to indicate a runtime error has occurred
     */
    protected abstract void execute(ShellContext ctx, CommandLine cmdLine)
            throws ParameterException, ShellException;

    /**
     * This method is called when a line is read from the command line or from a batch file. If the
     * line is not one of the shell commands (help, quit, exit, logout), the line is searched against
     * the list of commands registered. If the command is not found, an error is printed.
     *
     * @param ctx the current execution context
     * @param line the line to parse and execute
     */
    static final void lookupAndExecute(ShellContext ctx, String line)
    {
        String[] words;

        // Null and blank lines are skipped silently, so empty input in batch files is harmless.
        if ((line == null) || ((line.trim()).length() == 0))
        {
            return;
        }

        // Words are split only on spaces, so tabs stay inside a word; quoted arguments are
        // rejoined later by CommandLine.parse.
        words = line.trim().split(" +");

        if (words[0].equals(COMMAND_HELP))
        {
            printHelp(words);
            return;
        }

        if (words[0].equals(COMMAND_QUIT)
                || words[0].equals(COMMAND_EXIT)
                || words[0].equals(COMMAND_LOGOUT))
        {
            try
            {
                // onShellExit runs before the process exits, whether the exit comes from these
                // commands or from end of input.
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

        Command command = commands.get(words[0]);
        if (command == null)
        {
            System.err.printf("Invalid command (%s). "
                    + "Type '%s' for a list of all commands.\n",
                    words[0], COMMAND_HELP);
            return;
        }

        try
        {
            // Index 1 skips the command name itself.
            command.commandLine.parse(1, words);
            command.execute(ctx, command.commandLine);
        }
        catch (ParameterException e)
        {
            System.err.println("**** " + e.getMessage());
            if (ctx.isPrintStackTraceSet())
            {
                Print.fullStackTrace(e, System.err);
            }
            // Only parameter errors print the usage; ShellException and other failures just report
            // the message.
            command.commandLine.printUsage();
        }
        catch (ShellException e)
        {
            System.err.printf("**** Error: %s\n", e.getMessage());
            if (ctx.isPrintStackTraceSet())
            {
                Print.fullStackTrace(e, System.err);
            }
        }
        catch (Throwable e)
        {
            System.err.printf("**** Unhandled exception: %s\n",
                    e.getMessage());
            if (ctx.isPrintStackTraceSet())
            {
                Print.fullStackTrace(e, System.err);
            }
        }
    }

    /**
     * Prints the list of registered commands.
     */
    private static final void printCommandList()
    {
        System.out.printf(
                "\nType '%s <NAME>' for more information about a command.\n\n",
                COMMAND_HELP);

        // The widths 16 + 62 plus the column spacing fit an 80-column terminal.
        PrintTable table = new PrintTable(80, new ColumnFormat[]{
                new ColumnFormat(16, 0, Fit.GROW, Align.LEFT),
                new ColumnFormat(62, 2, Fit.GROW, Align.NONE)});
        Command c;

        table.print("Name");
        table.print("Description");
        table.hr();

        for (String name : commands.keySet())
        {
            c = commands.get(name);
            table.print(c.commandLine.getProgramName());
            table.print(c.commandLine.getDescription());
        }

        // The built-in exit words are not in the registry, so they are listed by hand.
        table.print("quit,exit,logout");
        table.print("Exit application (no help available).");
        System.out.println();
    }

    /**
     * Prints help for a single command.
     *
     * @param name the command about which to print help
     */
    private static final void printCommandHelp(String name)
    {
        Command cmd = commands.get(name);
        if (cmd == null)
        {
            System.err.printf("No such command (%s)\n", name);
        }
        else
        {
            System.out.println();
            cmd.commandLine.printUsage();
        }
    }

    /**
     * This method prints either the command list or help for a command based on the input
     * parameters. If the words parameter has only one word - "help" - the command list is printed.
     * If it contains "help" and a second word, the usage of the command with that name is printed.
     *
     * @param words the command line words starting with the help command
     */
    private static final void printHelp(String[] words)
    {
        // With nothing registered, even "help" is reported as an unknown command.
        if ((commands == null) || (commands.size() == 0))
        {
            System.err.printf("No such command (%s)\n", words[0]);
            return;
        }

        if (words.length == 1)
        {
            printCommandList();
        }
        else if (words.length == 2)
        {
            printCommandHelp(words[1]);
        }
        else
        {
            System.err.printf("Type either '%s' or '%s <COMMAND_NAME>'\n",
                    COMMAND_HELP, COMMAND_HELP);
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
