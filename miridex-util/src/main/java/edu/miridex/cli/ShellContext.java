/*
 * Holds the per-shell state that ShellBootStrap, Shell and Command share: the command line, the
 * stack trace flag and the batch file name. Subclasses supply the prompt and the hooks called
 * after parsing, at shell start and at exit.
 */
package edu.miridex.cli;

import edu.miridex.util.ParameterException;

public abstract class ShellContext {
    private CommandLine cmdLine;
    private boolean printStackTrace = false;
    private String batchFileName = null;
    
    /**
     * This constructor leaves cmdLine null.
     */
    ShellContext() {
        
    }
    
    protected ShellContext(CommandLine cmdLine) {
        if(cmdLine == null) {
            throw new IllegalArgumentException("cmdLine cannot be null");
        }
        this.cmdLine = cmdLine;        
    }
    
    public abstract void onCommandLineParsed(CommandLine cmdLine) throws ParameterException, ShellException;
    
    public abstract void onShellInitialize() throws ParameterException, ShellException;
    
    /**
     * This hook runs on quit, exit or logout, at the end of interactive input, and after a batch
     * file. If it throws, the process exits with status 1.
     */
    public abstract void onShellExit() throws ShellException;
    
    public abstract String getPrompt();

    final CommandLine getCommandLine() {
        return cmdLine;
    }

    final void setPrintStackTrace(boolean printStackTrace) {
        this.printStackTrace = printStackTrace;
    }

    final boolean isPrintStackTraceSet() {
        return printStackTrace;
    }

    final void setBatchFileName(String batchFileName) {
        this.batchFileName = batchFileName;
    }

    final String getBatchFileName() {
        return batchFileName;
    }
}
