/*
 * Checks that ClassPreloader gathers class names from a reader, a file and a classpath resource,
 * and reports each load attempt plus a final tally to a listener. The recorder keeps names and
 * errors in parallel lists and opens a latch on completion. The test waits on that latch instead
 * of assuming load has finished when it returns.
 */
package edu.miridex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ClassPreloaderTest
{
    /** Records what a listener hears. */
    static class Recorder implements PreloadListener
    {
        /**
         * events and errors share an index for each class, so errors.get(1) belongs to
         * events.get(1).
         */
        List<String> events = new ArrayList<String>();
        List<Throwable> errors = new ArrayList<Throwable>();
        CountDownLatch done = new CountDownLatch(1);

        public void classLoaded(String className, Throwable error)
        {
            events.add(className);
            errors.add(error);
        }

        public void preloadComplete(int classCount, int loadedClasses)
        {
            events.add("complete " + classCount + " " + loadedClasses);
            done.countDown();
        }
    }

    @Test
    public void loadsNamesFromStreamFileAndResourceAndReportsEach() throws Exception
    {
        File f = File.createTempFile("classes", ".txt");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f))
        {
            w.write("# from a file\njava.util.ArrayList\n");
        }
        ClassPreloader loader = new ClassPreloader();
        // The comment line should be dropped and the space after java.lang.String trimmed.
        loader.addClassesFromStream(new StringReader("# comment\njava.lang.String \nno.such.Clazz\n"));
        loader.addClassesFromFile(f);
        loader.addClassesFromResource(ClassPreloaderTest.class, "preload.txt");
        Recorder r = new Recorder();
        loader.addPreloadListener(r);
        loader.load();
        // Fails instead of hanging if completion does not arrive within ten seconds.
        assertTrue(r.done.await(10, TimeUnit.SECONDS));

        // Names arrive in the order their sources were added. The tally expects four names and
        // four loaded, the failed class included.
        assertEquals(List.of("java.lang.String", "no.such.Clazz", "java.util.ArrayList",
                "edu.miridex.util.Path", "complete 4 4"), r.events);
        assertNull(r.errors.get(0));
        // An unknown class is reported to the listener as a ClassNotFoundException rather than
        // thrown.
        assertTrue(r.errors.get(1) instanceof ClassNotFoundException);
        assertNull(r.errors.get(3));
    }

    @Test(expected = IOException.class)
    public void missingResourceIsAnError() throws Exception
    {
        new ClassPreloader().addClassesFromResource(ClassPreloaderTest.class, "/no/such.txt");
    }
}
