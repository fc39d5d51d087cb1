/*
 * Checks that AVPair orders pairs by attribute alone, both under Collections.sort and through
 * compareTo directly.
 */
package edu.miridex.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AVPairTest
{
    @Test
    @SuppressWarnings("unchecked")
    public void pairsSortByTheirAttributesAlone()
    {
        List<AVPair<String, Integer>> pairs = new ArrayList<AVPair<String, Integer>>(Arrays.asList(
                new AVPair<String, Integer>("b", 1), new AVPair<String, Integer>("c", 2),
                new AVPair<String, Integer>("a", 3)));
        // The raw cast lets Collections.sort accept the list. The attributes "b", "c", "a" sort to
        // "a", "b", "c" whatever their values.
        Collections.sort((List) pairs);
        assertEquals("a", pairs.get(0).getAttribute());
        assertEquals("c", pairs.get(2).getAttribute());
        // Pairs with the same attribute and values 1 and 2 compare as 0.
        assertEquals(0, new AVPair<String, Integer>("a", 1).compareTo(
                new AVPair<String, Integer>("a", 2)));
    }
}
