package edu.miridex.cli;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An Option begins with a dash (-). An Option may be short (-x) or long (--longOption).
 */
public class Option
{

    /**
     * The shortname name for this Option.
     */
    private String shortName;
    /**
     * The longname name for this Option.
     */
    private String longName;
    /**
     * The Constraint applied to this Option.
     *
     * @see Constraint
     */
    private Constraint constraint;
    /**
     * The list of arguments.
     *
     * @see Argument
     */
    private List<Argument> arguments;
    /**
     * The description of this Option or null for no description.
     */
    private String description;

    /**
     * Creates an Option with both a short and long form. Note that longName may be null for a short
     * form only and shortName may be null for long form only.
     *
     * @param longName the long form of the option name (may not start with dash (-))
     * @param shortName the short form of the option name (may not start with dash (-))
     * @param constraint the constraint for the option (cannot be null)
     * @param description the description of the option or null for no description
     * @param arguments a display list of option arguments
     * @throws IllegalArgumentException if constraint is null or if both longForm and shortForm are
     * null
     * @throws IllegalArgumentException if either longForm and shortForm start with a dash (-) or if
     * any Argument is invalid.
     * @see Constraint
     * @see Argument#validate
     */
    public Option(String longName, String shortName,
            Constraint constraint, String description,
            Argument... arguments)
    {
        // Leading dashes are rejected because CommandLine adds "-" or "--" itself when it matches
        // or prints an option.
        if (constraint == null)
        {
            throw new IllegalArgumentException("constraint cannot be null");
        }
        if (longName == null && shortName == null)
        {
            throw new IllegalArgumentException(
                    "longForm and shortForm cannot both be null");
        }
        if (longName != null && longName.startsWith("-"))
        {
            throw new IllegalArgumentException(
                    "longForm cannot start with a dash (-)");
        }
        if (shortName != null && shortName.startsWith("-"))
        {
            throw new IllegalArgumentException(
                    "shortForm cannot start with a dash (-)");
        }
        // The list is always non-null, even for a null varargs array, so the callers can iterate
        // over it directly.
        this.arguments = new ArrayList<Argument>();
        if (arguments != null)
        {
            Collections.addAll(this.arguments, arguments);
        }
        // Validation runs before any field is set, so an invalid argument list leaves no partly
        // built Option.
        Argument.validate(this.arguments);
        this.longName = longName;
        this.shortName = shortName;
        this.constraint = constraint;
        this.description = description;
    }

    /**
     * Gets the short form of the Option.
     *
     * @return the short form of the Option or null if the Option has no short form.
     */
    public String getShortForm()
    {
        return shortName;
    }

    /**
     * Gets the long form of the Option.
     *
     * @return the long form of the Option or null if the Option has no long form.
     */
    public String getLongForm()
    {
        return longName;
    }

    /**
     * Determines whether this Option is optional.
     *
     * @return true iff the Option is optional.
     * @see Constraint#OPTIONAL
     */
    public boolean isOptional()
    {
        return constraint.isOptional();
    }

    /**
     * Determines whether this Option is required.
     *
     * @return true iff the Option is required.
     * @see Constraint#REQUIRED
     */
    public boolean isRequired()
    {
        return constraint.isRequired();
    }

    /**
     * Gets the list of arguments.
     *
     * @return the list of arguments
     */
    public List<Argument> getArguments()
    {
        return arguments;
    }

    /**
     * Gets the description of this Option.
     * 
     * @return null or the description of this Option
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Gets the command line representation of this option with shortname, longname, and arguments.
     *
     * @return the command line representation of this option with shortname, longname, and arguments
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        if (shortName != null)
        {
            sb.append("-" + shortName);
        }
        if (longName != null)
        {
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append("--" + longName);
        }

        // Produces, e.g., "-b,--batch=FILE" or "--x=A[,B]"; the bracket opens once, at the first
        // optional argument, and closes at the end.
        if (arguments.size() > 0)
        {
            boolean optional = false;
            boolean comma = false;

            for (Argument arg : arguments)
            {
                if (arg.isOptional() && !optional)
                {
                    sb.append("[");
                    optional = true;
                }

                if (comma)
                {
                    sb.append(",");
                }
                else
                {
                    // The first argument is joined with "=" and later ones with ",", which matches
                    // the name=v1,v2 form that parse accepts.
                    sb.append("=");
                }
                comma = true;

                sb.append(arg.getName());
                if (arg.isEllipsis())
                {
                    sb.append("...");
                }
            }
            if (optional)
            {
                sb.append("]");
            }
        }

        return sb.toString();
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
