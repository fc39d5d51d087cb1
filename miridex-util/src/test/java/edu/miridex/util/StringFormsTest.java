/*
 * Checks the toString output of Path, with its default and with a custom prefix and separator, and
 * of StringListBuilder, which skips empty entries.
 */
package edu.miridex.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The string forms of Path and StringListBuilder. */
public class StringFormsTest
{
    @Test
    public void pathJoinsItsElementsAfterThePrefix()
    {
        Path p = new Path();
        assertEquals("", p.toString());
        p.push("a");
        p.push("b");
        assertEquals("///a/b", p.toString());
        // Prefix "root:" and separator "." with the single element x give "root:.x".
        Path q = new Path("root:", ".");
        q.push("x");
        assertEquals("root:.x", q.toString());
    }

    @Test
    public void listBuilderSkipsEmptyValues()
    {
        StringListBuilder b = new StringListBuilder();
        b.append("a");
        b.append(null);
        b.append("");
        // The two-argument append adds "b" only because its second argument is non-empty, so "c"
        // is dropped.
        b.append("b", "yes");
        b.append("c", "");
        assertEquals("a,b", b.toString());
        StringListBuilder s = new StringListBuilder("start");
        s.append(1);
        assertEquals("start,1", s.toString());
    }
}
