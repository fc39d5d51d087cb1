package edu.miridex.cli;

import java.util.List;

/**
 * An argument is a command line parameter such as a filename or an option value.  An Argument
 * defined whether it should be optional or required, and whether it should have a fixed or
 * unbounded number of values.
 * <p><b>Optional or Required</b></p>
 * <p>
 * An argument can have a Constraint of either {@link edu.miridex.cli.Constraint#OPTIONAL} or
 * {@link edu.miridex.cli.Constraint#REQUIRED}.
 * </p>
 * <p><b>Fixed or Unbounded Arguments</b></p>
 * <p>
 * An Argument can also have a Mode of {@link edu.miridex.cli.Argument.Mode#STANDARD} or
 * {@link edu.miridex.cli.Argument.Mode#ELLIPSIS}.  When no mode is specified, {@link
 * edu.miridex.cli.Argument.Mode#STANDARD} is used.
 * </p>
 */
public class Argument
{

    /**
     * A Mode enumeration is used to restrict optional Arguments as fixed or unbounded in length. An
     * example of an unbounded optional Argument is <code>ls</code>.
     * <p>This following example shows how ls has zero or more files.</p>
     * <pre>Usage: ls [-l][-r] DIRECTORY...</pre>
     * <p>
     * However, when Mode is specified to be {@link edu.miridex.cli.Argument.Mode#STANDARD}, library
     * enforces that the Argument is a fixed size.
     * </p>
     * <pre>Usage: cd DIRECTORY</pre>
     */
    public static enum Mode
    {
        /**
         * Standard fixed length Argument.
         */
        STANDARD,

        /**
         * Argument that specifies an unbounded number of values.
         */
        ELLIPSIS
    };
    /**
     * The name is shown verbatim in usage text and in missing-argument errors, so it should read
     * as a placeholder such as FILE.
     */
    private String name;
    private Constraint constraint;
    private Mode mode;

    /**
     * Creates the Argument with the specified parameters.
     *
     * @param name the name of the Argument as it should appear in help messages
     * @param constraint the constraint for the Argument
     * @param mode the mode for the Argument
     * @throws IllegalArgumentException if either name, constraint or mode is null
     * @see Constraint
     * @see Mode
     */
    public Argument(String name, Constraint constraint, Mode mode)
    {
        // All three fields are checked here so the query methods can dereference constraint and
        // mode without null checks.
        if (name == null)
        {
            throw new IllegalArgumentException("name cannot be null");
        }
        if (constraint == null)
        {
            throw new IllegalArgumentException("constraint cannot be null");
        }
        if (mode == null)
        {
            throw new IllegalArgumentException("mode cannot be null");
        }
        this.name = name;
        this.constraint = constraint;
        this.mode = mode;
    }

    /**
     * Creates Argument which is {@link edu.miridex.cli.Argument.Mode#STANDARD}.
     *
     * @param name the name of the Argument as it should appear in help messages
     * @param constraint the constraint for the Argument
     * @throws IllegalArgumentException if either name, constraint is null
     * @see Constraint
     * @see Mode
     */
    public Argument(String name, Constraint constraint)
    {
        this(name, constraint, Mode.STANDARD);
    }

    /**
     * Gets the name of the argument.
     *
     * @return the name of the argument
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the debugging representation of this Argument.
     *
     * @return the debugging representation of this Argument.
     */
    @Override
    public String toString()
    {
        // Debug form only, e.g. "FILE(REQUIRED,STANDARD)"; the usage text is built separately in
        // CommandLine and Option.
        return name + "(" + constraint + "," + mode + ")";
    }

    /**
     * Determines whether this Argument is optional.
     *
     * @return true iff the Argument is optional
     * @see Constraint#OPTIONAL
     */
    public boolean isOptional()
    {
        return constraint.isOptional();
    }

    /**
     * Determines whether this Argument is required.
     *
     * @return true iff the Argument is required
     * @see Constraint#REQUIRED
     */
    public boolean isRequired()
    {
        return constraint.isRequired();
    }

    /**
     * Determines whether this Argument is of an indefinite number.
     *
     * @return true iff the Argument is of an indefinite number
     * @see Mode#ELLIPSIS
     */
    public boolean isEllipsis()
    {
        // Mode is independent of Constraint, so an argument can be both required and ellipsis.
        return (mode == Mode.ELLIPSIS);
    }

    /**
     * Determines whether all arguments in the list have a definite number, that is none of them
     * is OPTIONAL or ELLIPSIS.
     *
     * @param args the List containing Arguments being queried or null
     * @return true iff all Arguments are neither OPTIONAL nor ELLIPSIS or
     * if args is null.
     */
    public static boolean hasExactCount(List<Argument> args)
    {
        // A null list means no arguments at all, which counts as an exact count of zero.
        if (args == null)
        {
            return true;
        }
        for (Argument arg : args)
        {
            // A single optional or ellipsis argument makes the count variable, so the scan can
            // stop at the first one.
            if (arg.isOptional() || arg.isEllipsis())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines whether a List of arguments has one or more required arguments.
     *
     * @param args the arguments in the argument list or null
     * @return <b>true</b> iff args is not null and one or more arguments in
     * args is required.<br>
     * <b>false</b> iff args is null or no argument in args is required
     */
    public static boolean hasRequired(List<Argument> args)
    {
        // Null is treated as an empty list, so it has nothing required.
        if (args == null)
        {
            return false;
        }
        for (Argument arg : args)
        {
            if (arg.isRequired())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the minimum number of arguments.
     *
     * @param args a list of arguments or null
     * @return 0 if args is null or if there are no required arguments in args,<br>
     * greater than 0 if there are required arguments in args.
     */
    public static int countMinimum(List<Argument> args)
    {
        // Only required arguments count, e.g. [REQUIRED, REQUIRED, OPTIONAL] gives 2.
        int count = 0;
        if (args == null)
        {
            return 0;
        }
        for (Argument arg : args)
        {
            if (arg.isRequired())
            {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns the maximum number of arguments.
     *
     * @param args a list of arguments or null
     * @return 0 if args is null.<br>
     * the number of arguments iff args is not null and no argument in args has
     * Mode.ELLIPSIS.<br>
     * Integer.MAX_VALUE iff args is not null and one of the arguments
     * in args has Mode.ELLIPSIS<br>
     */
    public static int countMaximum(final List<Argument> args)
    {
        // For [REQUIRED, OPTIONAL] the result is 2; an ellipsis anywhere makes the maximum
        // unbounded.
        int count = 0;
        if (args == null)
        {
            return 0;
        }
        for (Argument arg : args)
        {
            if (!arg.isEllipsis())
            {
                ++count;
            }
            else
            {
                // Integer.MAX_VALUE stands for no upper limit, so callers comparing with ">" never
                // reject on count.
                return Integer.MAX_VALUE;
            }
        }
        return count;
    }

    /**
     * Validates that the arguments given to execute are in the correct order (eliminates
     * impossible to parse argument sequences).  The constraints are as follows:
     * <ul>
     * <li>After an ellipsis argument, no other arguments are permitted</li>
     * <li>All required arguments must be set before all optional arguments</li>
     * </ul>
     *
     * @param args the argument list to validate
     * @throws IllegalArgumentException if argument list is impossible to parse.
     */
    public static final void validate(List<Argument> args)
    {
        boolean optional = false;
        boolean ellipsis = false;

        // Null passes validation, the same as an empty list.
        if (args == null)
        {
            return;
        }

        for (Argument arg : args)
        {
            // Checked before the current argument is examined, so the ellipsis argument itself is
            // allowed and only a later one fails.
            if (ellipsis) // nothing can be validated after an ellipsis.
            {
                throw new IllegalArgumentException("No arguments allowed "
                        + "after an ellipsis argument: " + arg);
            }
            if (arg.isEllipsis())
            {
                ellipsis = true; // we won't allow additional arguments after
                // an ellipsis argument
            }
            // A required argument after an optional one could never be assigned by position, so
            // such a list is rejected.
            if (arg.isRequired() && optional)
            {
                throw new IllegalArgumentException("Required argument found "
                        + "after an optional argument: " + arg);
            }
            if (arg.isOptional())
            {
                optional = true;
            }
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
