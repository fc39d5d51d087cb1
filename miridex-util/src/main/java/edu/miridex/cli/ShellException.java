/*
 * Checked exception for runtime errors from commands and context hooks; the shell prints its
 * message.
 */
package edu.miridex.cli;

public class ShellException extends Exception {
    public ShellException() {
        
    }
    
    public ShellException(String msg) {
        super(msg);
    }
    
    public ShellException(Throwable cause) {
        super(cause);
    }
    
    public ShellException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
