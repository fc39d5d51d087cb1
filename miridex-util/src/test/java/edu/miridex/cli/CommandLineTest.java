/*
 * Unit tests of the command line parser. A "copy" command with a flag, a two-value option, an
 * option taking a list and two required arguments is parsed in several forms, and the stored
 * values are read back. The error helper runs a parse that must fail and returns the exception's
 * simple class name and message, so each expected error is checked as one string. Other tests
 * cover quoted words, argument counts, and the constructor check that refuses an impossible order
 * of argument definitions. One CommandLine is parsed several times, and each parse is expected to
 * replace the values of the last.
 */
package edu.miridex.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.miridex.util.InvalidParameterException;
import edu.miridex.util.MissingParameterException;
import edu.miridex.util.ParameterException;

import java.util.Arrays;

import org.junit.Test;

/** The parsing rules of CommandLine, Option and Argument. */
public class CommandLineTest
{
    private static CommandLine copy()
    {
        // size needs two values, W and H. tags has no short name and takes any number of optional
        // TAG values.
        return new CommandLine("copy", "Copies.", null, new Option[]{
            new Option("verbose", "v", Constraint.OPTIONAL, "Talks."),
            new Option("size", "s", Constraint.OPTIONAL, "Two sizes.",
                    new Argument("W", Constraint.REQUIRED), new Argument("H", Constraint.REQUIRED)),
            new Option("tags", null, Constraint.OPTIONAL, "Tags.",
                    new Argument("TAG", Constraint.OPTIONAL, Argument.Mode.ELLIPSIS))},
                new Argument("FROM", Constraint.REQUIRED), new Argument("TO", Constraint.REQUIRED));
    }

    private static String error(CommandLine cl, String... words)
    {
        try
        {
            cl.parse(words);
        }
        catch (ParameterException e)
        {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        fail("no error for " + Arrays.toString(words));
        return null;
    }

    @Test
    public void shortAndLongFormsWithValues() throws Exception
    {
        CommandLine cl = copy();
        // Option values may follow as separate words or come after "=" split on commas. The long
        // and the short name read the same option.
        cl.parse(new String[]{"-v", "--size", "3", "4", "--tags=a,b", "x", "y"});
        assertTrue(cl.exists("verbose") && cl.exists("v"));
        assertEquals(Arrays.asList("3", "4"), cl.getStringList("s"));
        assertEquals(Arrays.asList("a", "b"), cl.getStringList("tags"));
        assertEquals(Arrays.asList("x", "y"), cl.getArguments());

        // A single string is split into words, and this parse clears the verbose flag set by the
        // one before.
        cl.parse("-s=5,6 p q");
        assertFalse(cl.exists("verbose"));
        // Index 1 reads the second size value, 6.
        assertEquals(6, cl.getInt(1, "size"));

        // Only the first "=" separates name from value, so "a=b" stays one tag. "--tags=" gives an
        // empty list and leaves both arguments in place.
        cl.parse(new String[]{"--tags=a=b", "x", "y"});
        assertEquals(Arrays.asList("a=b"), cl.getStringList("tags"));
        cl.parse(new String[]{"--tags=", "x", "y"});
        assertTrue(cl.isEmpty("tags"));
        assertEquals(Arrays.asList("x", "y"), cl.getArguments());
    }

    @Test
    public void quotedArgumentsAreJoined() throws Exception
    {
        CommandLine cl = copy();
        // The leading 1 skips the command name. Quoted words are joined without their quotes, but
        // a single word wrapped in quotes keeps them.
        cl.parse(1, new String[]{"copy", "\"my", "old", "file\"", "\"new\""});
        assertEquals(Arrays.asList("my old file", "\"new\""), cl.getArguments());
        assertEquals("ParameterException: Unbalanced quotes", error(cl, "\"a", "b"));
    }

    @Test
    public void missingAndSurplusValuesAndArguments()
    {
        CommandLine cl = copy();
        assertEquals("MissingParameterException: Value for parameter (FROM) is missing or empty",
                error(cl));
        assertEquals("MissingParameterException: Value for parameter (TO) is missing or empty",
                error(cl, "x"));
        assertEquals("InvalidParameterException: Too many arguments", error(cl, "x", "y", "z"));
        // Too few values for an option fail, whether they are given as words or after "=".
        assertEquals("MissingParameterException: Value for parameter (option size) is missing or "
                + "empty", error(cl, "--size", "3"));
        assertEquals("MissingParameterException: Value for parameter (option size) is missing or "
                + "empty", error(cl, "--size=3", "x", "y"));
        assertEquals("InvalidParameterException: Too many arguments specified for option verbose",
                error(cl, "--verbose=1", "x", "y"));
        // A long name after one dash, a short name after two dashes and a lone dash are all
        // invalid options.
        assertEquals("InvalidParameterException: Invalid option: q", error(cl, "-q"));
        assertEquals("InvalidParameterException: Invalid option: v", error(cl, "--v", "x", "y"));
        assertEquals("InvalidParameterException: Invalid option: verbose", error(cl, "-verbose"));
        assertEquals("InvalidParameterException: Invalid option: -", error(cl, "-"));
    }

    @Test
    public void optionalAndEllipsisArgumentCounts() throws Exception
    {
        CommandLine cl = new CommandLine("ls", "Lists.", null, null,
                new Argument("DIR", Constraint.REQUIRED),
                new Argument("MORE", Constraint.OPTIONAL, Argument.Mode.ELLIPSIS));
        // Here "-x" is kept as one of the arguments rather than read as an option.
        cl.parse(new String[]{"a", "b", "c", "-x"});
        assertEquals(Arrays.asList("a", "b", "c", "-x"), cl.getArguments());
        // With no words the missing first argument is reported with the name "?".
        assertEquals("MissingParameterException: Value for parameter (?) is missing or empty",
                error(cl));
        cl.parse(new String[]{"a"});
        // An optional argument that was not given reads as null.
        assertNull(cl.getString(1, CommandLine.ARGUMENTS));
    }

    @Test
    public void impossibleArgumentListsAreRefused()
    {
        Argument req = new Argument("R", Constraint.REQUIRED);
        Argument opt = new Argument("O", Constraint.OPTIONAL);
        Argument all = new Argument("A", Constraint.OPTIONAL, Argument.Mode.ELLIPSIS);
        // Required, then optional, then an ellipsis is an accepted order.
        Argument.validate(Arrays.asList(req, opt, all));
        // An optional before a required argument, or an argument after an ellipsis, must be
        // refused by the constructor with a message containing "after".
        for (Argument[] bad : new Argument[][]{{opt, req}, {all, opt}})
        {
            try
            {
                new CommandLine("c", "d", null, null, bad);
                fail("accepted " + Arrays.toString(bad));
            }
            catch (IllegalArgumentException e)
            {
                assertTrue(e.getMessage().contains("after"));
            }
        }
        // Two required arguments give an exact count, required plus optional has a minimum of 1,
        // and an ellipsis makes the maximum Integer.MAX_VALUE.
        assertTrue(Argument.hasExactCount(Arrays.asList(req, req)));
        assertEquals(1, Argument.countMinimum(Arrays.asList(req, opt)));
        assertEquals(Integer.MAX_VALUE, Argument.countMaximum(Arrays.asList(req, all)));
    }
}
