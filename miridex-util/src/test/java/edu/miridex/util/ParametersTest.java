/*
 * Checks Parameters' typed getters on values taken from a properties file, a Properties object, a
 * copied Parameters and set calls. A getter with a default returns that default when the key is
 * absent or empty. Plain getters return 0 or false for an absent key. Required getters and failed
 * parsing throw exceptions whose messages are checked word for word.
 */
package edu.miridex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class ParametersTest
{
    @Test
    public void loadsTypedValuesFromAPropertiesFileAndSavesThem() throws Exception
    {
        File f = File.createTempFile("params", ".properties");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f))
        {
            // TRUE in capitals should read as true, and "empty=" creates a key whose value is
            // empty.
            w.write("port=8080\nratio=0.5\nflag=TRUE\nname=ca\nempty=\n");
        }
        Parameters p = new Parameters(f);
        assertEquals(8080, p.getRequiredInt("port"));
        assertEquals(0.5, p.getDouble("ratio"), 0);
        assertTrue(p.getBoolean("flag"));
        assertEquals("ca", p.getRequiredString("name"));
        // An empty value counts as missing, so the default is returned.
        assertEquals("dflt", p.getString("empty", "dflt"));
        assertEquals(7, p.getInt("absent", 7));
        assertEquals(0, p.getInt("absent"));
        assertFalse(p.getBoolean("absent"));

        File g = File.createTempFile("saved", ".properties");
        g.deleteOnExit();
        p.saveAsProperties(g.getPath());
        // Saving and reloading should give an equal Parameters, so every value survives the round
        // trip.
        assertEquals(p, new Parameters(g.getPath()));
    }

    @Test
    public void copiesAndListValues() throws Exception
    {
        Properties props = new Properties();
        props.setProperty("a", "1");
        // Built from Properties and then copied, so the copy constructor is exercised too.
        Parameters p = new Parameters(new Parameters(props));
        p.set("list", new Object[]{"1", null, "3"});
        assertEquals("1", p.getString("a"));
        // The array is read element by element, and its null element stays null in both the
        // integer and the string list.
        assertEquals(Arrays.asList(1, null, 3), p.getIntList("list"));
        assertEquals(Arrays.asList("1", null, "3"), p.getStringList("list"));
        // Element 1 of "list" is null, so it counts as empty.
        assertTrue(p.isEmpty(1, "list"));
        assertNull(p.getStringList("none"));
    }

    @Test
    public void requiredAndTypedGettersReportBadValues() throws Exception
    {
        Parameters p = new Parameters();
        p.set("word", "abc");
        // A null value still creates the key, and the Properties copy holds it as an empty string.
        p.set("nothing", (Object) null);
        assertTrue(p.exists("nothing"));
        assertEquals("", p.cloneAsProperties().getProperty("nothing"));
        // A key set to null and a key never set give the same message.
        String[][] cases = {
            {"nothing", "Value for parameter (nothing) is missing or empty"},
            {"absent", "Value for parameter (absent) is missing or empty"}};
        for (String[] c : cases)
        {
            try
            {
                p.getRequiredString(c[0]);
                fail();
            }
            catch (MissingParameterException e)
            {
                assertEquals(c[1], e.getMessage());
            }
        }
        try
        {
            // A default does not cover an unparsable value: "abc" throws instead of returning 1.
            p.getInt("word", 1);
            fail();
        }
        catch (InvalidParameterException e)
        {
            assertEquals("Value for parameter (word) is not a valid integer: abc", e.getMessage());
        }
        try
        {
            p.getRequiredDouble("word");
            fail();
        }
        catch (InvalidParameterException e)
        {
            assertTrue(e.getMessage().endsWith("not a valid real number (double): abc"));
        }
    }
}
