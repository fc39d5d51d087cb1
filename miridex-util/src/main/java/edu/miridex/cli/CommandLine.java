package edu.miridex.cli;

import edu.miridex.print.Align;
import edu.miridex.print.ColumnFormat;
import edu.miridex.print.Fit;
import edu.miridex.print.PrintTable;
import edu.miridex.util.InvalidParameterException;
import edu.miridex.util.MissingParameterException;
import edu.miridex.util.ParameterException;
import edu.miridex.util.Parameters;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A CommandLine parses command line arguments. The constructor takes the option and argument
 * specifications and parse checks that the parameters are valid and correspond to the constructed
 * CommandLine. A CommandLine also generates help information for display to the user.
 */
public class CommandLine extends Parameters
{
    /**
     * Key used for arguments not expressed as an option
     */
    public final static String ARGUMENTS = "__argv__";

    /**
     * Matches a word starting with one or two dashes and captures the option name.
     */
    private static Pattern optionPattern = Pattern.compile(
            "\\-\\-?([\\w\\-]+).*");

    /**
     * Options may appear in any order. However, arguments for an option must appear in the order
     * specified at construction time. Each option may be specified by a short name (-) or a long
     * name (--).
     */
    private TreeMap<String, Option> optionsMap;
    /**
     * The list keeps the declared order for usage output, while optionsMap gives lookup by either
     * name.
     */
    private ArrayList<Option> optionsList;

    /**
     * Arguments must appear after all options and must appear in the order specified at
     * construction time (position dependent).
     */
    private ArrayList<Argument> arguments;
    private String programName;
    private String description;
    /**
     * Null notes leave out the Notes section in printUsage.
     */
    private String notes = null;

    /**
     * Empty constructor.
     */
    CommandLine()
    {
    }

    /**
     * Construct a CommandLine with programName, description, notes, options and arguments. This
     * method makes a shallow copy of the options and arguments.
     * <p>
     * No required argument is allowed to appear after an optional Argument. No argument is allowed
     * to appear after an ellipsis argument. See {@link edu.miridex.cli.Argument#validate} for
     * validation criteria.
     * </p>
     *
     * @param programName the name of the program displayed to the terminal as part of the usage
     * string.<br>
     * @param description the description of the program displayed to the terminal in the usage
     * string.<br>
     * @param notes notes that should be displayed on the command line if usage is invoked
     * (optional)
     * @param options an array of Option objects or null
     * @param arguments an array of Argument objects or null
     * @throws IllegalArgumentException thrown iff programName or description is null or the
     * arguments are invalid
     * @see edu.miridex.cli.Argument#validate
     */
    public CommandLine(String programName, String description,
            String notes, Option[] options,
            Argument... arguments)
    {
        if (programName == null)
        {
            throw new IllegalArgumentException("programName cannot be null");
        }
        if (description == null)
        {
            throw new IllegalArgumentException("description cannot be null");
        }
        this.programName = programName;
        this.description = description;
        this.notes = notes;

        if (arguments != null)
        {
            // The arguments are copied into a new list, so later changes to the caller's array do
            // not affect this CommandLine.
            this.arguments = new ArrayList<Argument>(arguments.length);
            Collections.addAll(this.arguments, arguments);
        }
        else
        {
            this.arguments = new ArrayList<Argument>(0);
        }
        // This rejects impossible orders, such as a required argument after an optional one, at
        // construction time.
        Argument.validate(this.arguments);
        this.optionsList = new ArrayList<Option>(0);
        this.optionsMap = new TreeMap<String, Option>();
        if (options != null)
        {
            this.optionsList = new ArrayList<Option>(options.length);
            Collections.addAll(this.optionsList, options);

            this.optionsMap = new TreeMap<String, Option>();
            // An option is stored under its short and its long name, so the two names share one
            // keyspace and a later option with the same name replaces the earlier one.
            for (Option o : options)
            {
                if (o.getShortForm() != null)
                {
                    this.optionsMap.put(o.getShortForm(), o);
                }
                if (o.getLongForm() != null)
                {
                    this.optionsMap.put(o.getLongForm(), o);
                }
            }
        }
    }

    /**
     * Gets the name of the program.
     *
     * @return the name of the program
     */
    public String getProgramName()
    {
        return programName;
    }

    /**
     * Gets a description of the program (used as help).
     *
     * @return a description of the program (used as help)
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Parses the arguments and checks the order and type against the pre-defined option and
     * argument list. This method parses the Option and Arguments and place the associated names and
     * values into the hash table. Any previously parsed values are cleared first.
     * <p>
     * Note that among other things, this method places all command line arguments found after the
     * options as Strings into a list which the object holds. These argument Strings can be
     * retrieved using {@link CommandLine#ARGUMENTS} as the key.
     * </p>
     * <p>
     * To skip the program name, this method is called as:
     * </p>
     * <pre>
     * myCommandLine.parse (1, args);</pre>
     *
     * @param first the index of the first argument to parse
     * @param args the command line arguments
     * @throws ParameterException if there is a problem with the parameter
     * @throws IllegalArgumentException if first is negative
     */
    @SuppressWarnings("unchecked")
    public void parse(int first, String[] args) throws ParameterException
    {
        ArrayList<String> argv = new ArrayList<String>();

        // Values from the previous parse are cleared first, because a Command reuses its
        // CommandLine for each line.
        clear();

        if (first < 0)
        {
            throw new IllegalArgumentException("startIndex must be positive");
        }
        //
        // Process all words beginning with the specified start index.
        //

        for (int i = first; i < args.length; i++)
        {
            // Quote state is reset for each word, but it only matters inside the argument loop
            // below, which consumes the rest of args.
            int openQuotes = 0;
            StringBuilder sb = new StringBuilder();
            Option opt;

            // The first word that does not start with a dash begins the argument list; every later
            // word, even one starting with a dash, is taken as an argument.
            if (!args[i].startsWith("-")) // parse all arguments
            {
                //
                // Every word beginning with the first argument is added
                // to the argument list.
                //
                for (int j = i; j < args.length; ++j)
                {
                    if (openQuotes == 0)
                    {
                        //
                        // If a word starts with a quote and does not end with
                        // one, we consider this to be an opening quote and
                        // collect all subsequent words up to the closing quote.
                        // In all other cases, the word is added as is.
                        //

                        if ((args[j].startsWith("\"")) && (!args[j].endsWith("\"")))
                        {
                            // A word such as "\"a" starts a quoted group, which is joined with
                            // single spaces until a word ending in a quote, e.g. "\"a", "b\""
                            // gives "a b".
                            openQuotes = 1; // collect all subsequent words
                            sb = new StringBuilder();
                            sb.append(args[j].substring(1));
                        }
                        else
                        {
                            argv.add(args[j]);
                        }
                    }
                    else // if openQuotes != 0
                    {
                        if (args[j].endsWith("\"")) // last word
                        {
                            sb.append(" " + args[j].substring(0,
                                    args[j].length() - 1));
                            argv.add(sb.toString());
                            openQuotes = 0; // no open quotes
                        }
                        else
                        {
                            sb.append(" " + args[j]);
                        }
                    }
                }

                // A quote that is never closed is rejected.
                if (openQuotes != 0) // if there were unbalance quotes
                {
                    throw new ParameterException("Unbalanced quotes");
                }

                set(ARGUMENTS, argv);
                // Setting i past the end stops the outer loop, because every remaining word has
                // been consumed.
                i = args.length; // break out of loop
            }
            else // parse a specific option
            {
                String[] arg = null;
                int numVal = 0;

                //
                // Parse the option name. The argument may be prefixed with
                // one or two dashes (1 for short name and 2 for long name).
                // Check that the hash table contains the argument. If not
                // found, the option is rejected.
                //

                Matcher m = optionPattern.matcher(args[i]);
                // Words here start with "-", but a word such as "-" or "-=x" fails the pattern and
                // is refused as an invalid option.
                if (!m.matches())
                {
                    throw new InvalidParameterException("Invalid option: "
                            + args[i]);
                }
                String name = m.group(1);

                // The dash count must match the form used: "--x" works only for a long name x, and
                // "-x" only for a short name x.
                if (((opt = optionsMap.get(name)) == null)
                        || (args[i].startsWith("--")
                        && !name.equals(opt.getLongForm()))
                        || (!args[i].startsWith("--")
                        && !name.equals(opt.getShortForm())))
                {
                    //
                    // Let us assume an invalid option has been entered.
                    //
                    throw new InvalidParameterException("Invalid option: " + name);
                }

                // The option's constraint is never checked here, so a required option that is
                // absent is not reported by this parse.
                List<Argument> optArgument = opt.getArguments();

                //
                // Values are taken either from name=value or, if all the
                // option's arguments are required and fixed in number, from
                // the following words.
                //

                if (args[i].indexOf('=') > 0) // option and value specified as name=value
                {
                    //
                    // If values are specified as
                    //      name=value
                    // or
                    //      name=value1,value2,value3
                    //

                    arg = args[i].substring(args[i].indexOf('=') + 1).split(",");
                }
                else if (Argument.hasExactCount(optArgument)
                        && Argument.hasRequired(optArgument)
                        && optArgument.size() > 0) // Use option value(s) if supplied
                {
                    //
                    // Here we are guaranteed (by previous checks) that all
                    // optArgument are required and that they are all fixed
                    // in number.
                    //
                    // If values are specified as
                    //      name value
                    // or
                    //      name value1 value2 value3

                    // Set these arguments in the hash table
                    ++i;
                    // The following words are taken as values even when they start with a dash.
                    arg = new String[optArgument.size()];
                    for (int j = 0; j < optArgument.size(); j++)
                    {
                        if (i >= args.length)
                        {
                            throw new MissingParameterException("option " + name);
                        }
                        else
                        {
                            arg[j] = args[i];
                        }
                        ++i;
                    }
                    // This undoes the last increment, so the outer loop's i++ lands on the word
                    // after the values.
                    --i;
                }
                //
                // Check the number of values against the limits of the
                // option's arguments.
                //

                numVal = (arg == null ? 0 : arg.length);
                // Options without "=" and without an exact required count get arg == null, so they
                // pass here only when none of their arguments are required.
                if (numVal < Argument.countMinimum(optArgument))
                {
                    throw new MissingParameterException("option " + name);
                }
                if (numVal > Argument.countMaximum(optArgument))
                {
                    throw new InvalidParameterException(
                            "Too many arguments specified for option " + name);
                }
                //
                // Place all found options into hash table for later
                // retrieval. This is done for both names in case the option
                // named in the command line was either short or long name.
                //
                if (opt.getShortForm() != null)
                {
                    set(opt.getShortForm(), arg);
                }
                // With no values, null is stored under both names; callers test for presence with
                // exists().
                if (opt.getLongForm() != null)
                {
                    set(opt.getLongForm(), arg);
                }
            }
        }

        //
        // Final check for all Argument. Since all Argument must appear
        // after any Option and since all required parameters must appear
        // first and only one ellipsis parameter can appear at the end of
        // the list, this shortcut works.
        //
        if (Argument.hasRequired(this.arguments)
                && Argument.hasExactCount(this.arguments)
                && argv.size() < this.arguments.size())
        {
            int index;

            //
            // Here we are guaranteed that items at the front of the list
            // are all required and none or optional, so the first missing
            // one follows the ones given.
            //
            index = argv.size();
            if (index >= this.arguments.size())
            {
                index = this.arguments.size() - 1;
            }
            throw new MissingParameterException(this.arguments.get(index).getName());
        }
        if (argv.size() < Argument.countMinimum(arguments))
        {
            // The "?" is the message when the exact-count check above did not apply.
            throw new MissingParameterException("?");
        }
        if (argv.size() > Argument.countMaximum(arguments))
        {
            throw new InvalidParameterException("Too many arguments");
        }
    }

    /**
     * Parses the arguments starting at index 0 and sets the parameters in the hash table. All
     * remaining arguments after the last option are combined into a list of Strings which is
     * named {@link CommandLine#ARGUMENTS}.
     *
     * @param args the command line arguments
     * @throws ParameterException if an there is a problem with the parameter
     */
    public void parse(String args[]) throws ParameterException
    {
        parse(0, args);
    }

    /**
     * Parses a single command line string. The string is split into words on spaces and the words
     * are parsed with {@link #parse(String[])}.
     *
     * @param line the command line for parsing
     * @throws ParameterException thrown iff there are any problems with the parameters.
     */
    public void parse(String line) throws ParameterException
    {
        String[] arg;

        // Lines are split on spaces only, after the surrounding spaces are trimmed; an empty line
        // gives no words.
        arg = line.trim().isEmpty() ? new String[0] : line.trim().split(" +");
        parse(arg);
    }

    /**
     * Gets the argument list that was specified on the command line. Note that this list should be
     * preceeded by all the known options.
     *
     * @return the argument list
     * @see #ARGUMENTS
     */
    public List<String> getArguments()
    {
        return this.getStringList(ARGUMENTS);
    }

    /**
     * Prints help information to an output stream. The help format looks for form as follows but
     * could look different depending on the layout process and modifications:
     * <pre>
     * Usage: <i>programName</i> [options] [arguments]...
     *
     * Description:
     * <i>[outputEachStringWordWrapping]</i>
     *
     * Options:
     * (<i>shortName</i>|)(--<i>longName</i>|) [<i>Constraint.OPTIONAL</i>|<i>Constraint.REQUIRED</i>]
     *         arguments[<i>Constraint.OPTIONAL</i>|<i>Constraint.REQUIRED</i>]...
     *     <i>[outputEachStringwordWrapping]</i>
     *
     * Notes:
     * <i>[outputEachStringWordWrapping]</i>
     * </pre>
     *
     * @param output the stream to print the help information to
     */
    @SuppressWarnings("unchecked")
    public void printUsage(PrintStream output)
    {
        // The table is 79 wide with one 77-column column plus 2 spaces of padding.
        PrintTable table = new PrintTable(output, 79, new ColumnFormat[]{
                new ColumnFormat(77, 2, Fit.WRAP_HARD, Align.LEFT)});

        output.println("Usage: ");
        StringBuilder usage = new StringBuilder();
        usage.append(programName + " ");

        if ((optionsList != null) && (optionsList.size() > 0))
        {
            usage.append("[options] ");
        }

        if (arguments != null)
        {
            for (Argument arg : arguments)
            {
                // Optional arguments print as [NAME], required ones as <NAME>, and an ellipsis
                // adds "..." inside the brackets.
                if (arg.isOptional())
                {
                    usage.append("[");
                }
                else
                {
                    usage.append("<");
                }
                usage.append(arg.getName());
                if (arg.isEllipsis())
                {
                    usage.append("...");
                }
                if (arg.isOptional())
                {
                    usage.append("]");
                }
                else
                {
                    usage.append(">");
                }
                usage.append(" ");
            }
        }
        table.print(usage);

        // Description is never null after the public constructor, but it can be null after the
        // package-private no-argument constructor.
        if (description != null)
        {
            output.println();
            output.println("Description:");
            table.print(description);
        }

        if ((optionsList != null) && (optionsList.size() > 0))
        {
            // Left column for "-h,--help"-style names, right column for descriptions wrapped at 56
            // characters.
            PrintTable optionTable = new PrintTable(output, 80, new ColumnFormat[]{
                    new ColumnFormat(20, 2, Fit.BREAK_LINE, Align.LEFT),
                    new ColumnFormat(56, 2, Fit.WRAP_HARD, Align.LEFT, 2)});
            output.println();
            output.println("Options:");
            for (Option o: optionsList)
            {
                optionTable.print(o.toString(), o.getDescription());
            }
        }

        if (notes != null)
        {
            output.println();
            output.println("Notes:");
            table.print(notes);
        }
        output.println();
    }

    /**
     * Prints help information to System.out.
     */
    public void printUsage()
    {
        printUsage(System.out);
    }

    /**
     * Adds an option to this command line.
     *
     * @param option the option to add
     */
    public void add(Option option)
    {
        // A long or short name used earlier is overwritten in optionsMap, while the old option
        // stays in optionsList and still shows in usage.
        optionsList.add(option);
        if (option.getShortForm() != null)
        {
            optionsMap.put(option.getShortForm(), option);
        }
        if (option.getLongForm() != null)
        {
            optionsMap.put(option.getLongForm(), option);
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
