/*
 * A small demonstration program for the shell framework. main registers the Echo and Add command
 * classes with Command, then hands a new ExampleShell and the program arguments to ShellBootStrap.
 * ExampleShell gives its own command line null options and notes, and supplies the prompt and the
 * start and exit messages. Each command declares its options and arguments in its constructor,
 * then reads the parsed CommandLine in execute and prints to standard output.
 */
package edu.miridex.cli.example;

import edu.miridex.cli.Argument;
import edu.miridex.cli.Command;
import edu.miridex.cli.CommandLine;
import edu.miridex.cli.Constraint;
import edu.miridex.cli.Option;
import edu.miridex.cli.ShellBootStrap;
import edu.miridex.cli.ShellContext;
import edu.miridex.util.ParameterException;

/**
 * An example program built on the shell framework, with two commands: echo and add.
 */
public class ExampleShell extends ShellContext
{
    public ExampleShell()
    {
        super(new CommandLine("example", "An example shell with the commands echo and add.",
                null, null));
    }

    public static void main(String[] args)
    {
        Command.register(Echo.class);
        Command.register(Add.class);
        ShellBootStrap.start(new ExampleShell(), args);
    }

    /**
     * The program reads no options of its own here, so there is nothing to act on after parsing.
     */
    @Override
    public void onCommandLineParsed(CommandLine cmdLine)
    {
    }

    @Override
    public void onShellInitialize()
    {
        System.out.println("Example shell. Type 'help' for the commands.");
    }

    @Override
    public void onShellExit()
    {
        System.out.println("Bye.");
    }

    @Override
    public String getPrompt()
    {
        return "example> ";
    }

    /** Prints its words, in upper case with -u, N times with --times=N. */
    public static class Echo extends Command
    {
        public Echo()
        {
            // upper takes no value and times needs one value N. WORD is required and uses ELLIPSIS
            // mode, so echo needs at least one word and accepts any number after it.
            super(new CommandLine("echo", "Prints its words.", "Words in quotes are kept together.",
                    new Option[]{
                        new Option("upper", "u", Constraint.OPTIONAL, "Prints in upper case."),
                        new Option("times", "t", Constraint.OPTIONAL, "Prints N lines.",
                                new Argument("N", Constraint.REQUIRED))},
                    new Argument("WORD", Constraint.REQUIRED, Argument.Mode.ELLIPSIS)));
        }

        @Override
        protected void execute(ShellContext ctx, CommandLine cmdLine) throws ParameterException
        {
            StringBuilder sb = new StringBuilder();
            for (String word : cmdLine.getArguments())
            {
                // Words are joined with single spaces. A quoted phrase arrives as one word, so 'hi
                // "big world"' prints as "hi big world".
                sb.append(sb.length() == 0 ? "" : " ").append(word);
            }
            String text = cmdLine.exists("upper") ? sb.toString().toUpperCase() : sb.toString();
            // The default of 1 prints once when --times is absent; an N of zero or less prints
            // nothing.
            for (int i = cmdLine.getInt("times", 1); i > 0; i--)
            {
                System.out.println(text);
            }
        }
    }

    /** Prints the sum of two integers. */
    public static class Add extends Command
    {
        public Add()
        {
            super(new CommandLine("add", "Adds two integers.", null, null,
                    new Argument("A", Constraint.REQUIRED), new Argument("B", Constraint.REQUIRED)));
        }

        @Override
        protected void execute(ShellContext ctx, CommandLine cmdLine) throws ParameterException
        {
            // Both arguments must parse as integers; "add x 3" fails with a parameter error naming
            // __argv__, as the tests show.
            System.out.println(cmdLine.getRequiredInt(0, CommandLine.ARGUMENTS)
                    + cmdLine.getRequiredInt(1, CommandLine.ARGUMENTS));
        }
    }
}
