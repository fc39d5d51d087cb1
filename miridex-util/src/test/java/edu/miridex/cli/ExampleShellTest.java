/*
 * End-to-end tests of the example shell. runProcess starts ExampleShell in a child JVM on the test
 * classpath, writes the given input to its standard input and closes it, then collects its output,
 * error output and exit code. runBatch writes the lines to a temporary file and calls
 * ExampleShell.main in this JVM with --batch, capturing System.out and System.err. The tests check
 * help listings, command output, errors on standard error, exit codes for program options, how
 * batch lines are echoed, and that stack traces appear only with --print-stack-trace.
 */
package edu.miridex.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.miridex.cli.example.ExampleShell;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Runs the example program interactively (in its own process) and in batch mode. */
public class ExampleShellTest
{
    /** Output, error output and exit code of a run. */
    static class Run
    {
        String out;
        String err;
        int code;
    }

    static Run runProcess(String input, String... args) throws Exception
    {
        // Uses the java launcher of the running JVM, so the child runs on the same runtime.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java";
        String[] cmd = new String[args.length + 4];
        cmd[0] = java;
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = ExampleShell.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).start();
        // Closing the child's input after writing gives it end of input, which
        // endOfInputExitsTheShell expects to end the shell.
        try (OutputStream in = p.getOutputStream())
        {
            in.write(input.getBytes(StandardCharsets.UTF_8));
        }
        Run r = new Run();
        r.out = read(p.getInputStream());
        r.err = read(p.getErrorStream());
        // The exit code is read only after both streams have been read to their end.
        r.code = p.waitFor();
        return r;
    }

    private static String read(InputStream is) throws Exception
    {
        return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the example in this JVM on a batch file; a batch run returns. */
    static Run runBatch(String lines, String... options) throws Exception
    {
        File f = File.createTempFile("batch", ".txt");
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f))
        {
            w.write(lines);
        }
        // The caller's options come first and --batch FILE last, so options such as
        // --print-stack-trace are parsed with it.
        String[] args = new String[options.length + 2];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--batch";
        args[options.length + 1] = f.getPath();
        // The original streams are restored in finally, so later tests print normally even when
        // main throws.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        ByteArrayOutputStream berr = new ByteArrayOutputStream();
        try
        {
            System.setOut(new PrintStream(bout, true));
            System.setErr(new PrintStream(berr, true));
            ExampleShell.main(args);
        }
        finally
        {
            System.setOut(out);
            System.setErr(err);
        }
        Run r = new Run();
        // toString decodes the captured bytes with the platform default charset.
        r.out = bout.toString();
        r.err = berr.toString();
        return r;
    }

    @Test
    public void interactiveShellRunsCommandsHelpAndQuit() throws Exception
    {
        // After quit, "echo never" must not run. "add 1" reports the missing B on standard error
        // and prints add's usage, and the unknown "foo" gets an error message.
        Run r = runProcess("help\nhelp echo\necho -u --times=2 hi \"big world\"\nadd 1\nfoo\n"
                + "quit\necho never\n");
        assertEquals(0, r.code);
        assertTrue(r.out.startsWith("Example shell."));
        assertTrue(r.out.contains("example> "));
        // Names in the help list are padded to 18 characters: "quit,exit,logout" is 16 plus 2
        // blanks, and "echo" is 4 plus 14.
        assertTrue(r.out.contains("Name              Description\n" + "-".repeat(80)));
        assertTrue(r.out.contains("echo              Prints its words.\n"));
        assertTrue(r.out.contains("quit,exit,logout  Exit application (no help available).\n"));
        assertTrue(r.out.contains("Usage: \n  echo [options] <WORD...>"));
        assertTrue(r.out.contains("Options:\n  -u,--upper            Prints in upper case."));
        assertTrue(r.out.contains("Notes:\n  Words in quotes are kept together."));
        assertTrue(r.out.contains("HI BIG WORLD\nHI BIG WORLD\n"));
        assertTrue(r.err.contains("**** Value for parameter (B) is missing or empty"));
        assertTrue(r.out.contains("Usage: \n  add <A> <B>"));
        assertTrue(r.err.contains("Invalid command (foo). Type 'help' for a list of all commands."));
        assertTrue(r.out.endsWith("Bye.\n"));
        assertTrue(!r.out.contains("never"));
    }

    @Test
    public void endOfInputExitsTheShell() throws Exception
    {
        // There is no quit here; end of input alone ends the shell with exit code 0 and the
        // closing message.
        Run r = runProcess("add 2 3\n");
        assertEquals(0, r.code);
        assertTrue(r.out.contains("example> 5\nexample> Bye.\n"));
    }

    @Test
    public void programOptionsHelpAndUnknown() throws Exception
    {
        Run help = runProcess("", "--help");
        // Both --help and an unknown option exit with code 1 and print the program usage. The
        // error names the option without its dashes.
        assertEquals(1, help.code);
        assertTrue(help.out.contains("Usage: \n  example [options]"));
        assertTrue(help.out.contains("--batch=FILE          Executes commands from FILE instead of"
                + " reading commands \n                          from standard input."));

        Run bad = runProcess("", "--nope");
        assertEquals(1, bad.code);
        assertTrue(bad.err.startsWith("example: ERROR: Invalid option: nope"));
        assertTrue(bad.out.contains("Usage: \n  example [options]"));
    }

    @Test
    public void batchFileRunsItsLinesAndReturns() throws Exception
    {
        Run r = runBatch("add 2 3\n\necho --times 2 a b\n");
        // In batch mode each line is echoed after the prompt, before its output, and a blank line
        // gives a bare prompt line.
        assertEquals("Example shell. Type 'help' for the commands.\nexample> add 2 3\n5\n"
                + "example> \nexample> echo --times 2 a b\na b\na b\nBye.\n", r.out);
        assertEquals("", r.err);
    }

    @Test
    public void stackTracesOnlyWhenAsked() throws Exception
    {
        Run plain = runBatch("add x 3\n");
        // Without --print-stack-trace only the message appears, with no "\tat" frame lines; the
        // failing value is reported under the name __argv__.
        assertTrue(plain.err.contains("**** Value for parameter (__argv__) is not a valid integer: x"));
        assertTrue(!plain.err.contains("\tat "));

        Run traced = runBatch("add x 3\n", "--print-stack-trace");
        assertTrue(traced.err.contains("InvalidParameterException"));
        assertTrue(traced.err.contains("\tat edu.miridex.util.Parameters"));
    }
}
