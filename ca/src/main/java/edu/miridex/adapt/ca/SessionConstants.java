/*
 * Names of the session and servlet-context attributes shared between filters and servlets.
 */
package edu.miridex.adapt.ca;

public class SessionConstants
{
    public static final String SESSION_PRIV_KEY = "PRIV_KEY";
    public static final String SESSION_LOGIN = "login";
    public static final String CONTEXT_TITLE = "pagetitle";
}
