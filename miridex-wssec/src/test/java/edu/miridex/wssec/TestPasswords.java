/*
 * Sets Pki.PASSWORD on every WSS4J password callback, whatever key is asked for.
 */
package edu.miridex.wssec;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.ws.security.WSPasswordCallback;

/** Gives the test keystores' password for every key. */
public class TestPasswords implements CallbackHandler
{
    public void handle(Callback[] callbacks)
    {
        // Each callback is cast to WSPasswordCallback, so any other kind throws
        // ClassCastException.
        for (Callback c : callbacks)
        {
            ((WSPasswordCallback) c).setPassword(Pki.PASSWORD);
        }
    }
}
