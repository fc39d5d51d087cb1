/*
 * Adapts the servlet container's context and session callbacks to four abstract hooks. At context
 * start it copies every init parameter into a Properties, wraps it in Parameters and passes that
 * to the subclass. Each callback catches any exception from its hook, logs it to the servlet
 * context and throws it again wrapped in a RuntimeException.
 */
package edu.miridex.servlet;

import edu.miridex.util.ParameterException;
import edu.miridex.util.Parameters;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Context and session listener that hands the servlet context's init parameters to its subclass
 * as Parameters. A failure at context start stops the application from starting.
 */
public abstract class StandardContextListener implements ServletContextListener,
        HttpSessionListener
{
    /**
     * Receives the context's init parameters. Any exception thrown here, a ParameterException
     * included, makes contextInitialized fail.
     */
    public abstract void onContextStart(ServletContext ctx, Parameters param)
            throws ServletException, ParameterException;

    public abstract void onContextStop(ServletContext ctx) throws ServletException;

    public abstract void onSessionCreate(HttpSession session) throws ServletException;

    public abstract void onSessionDestroy(HttpSession session) throws ServletException;

    public void contextInitialized(ServletContextEvent event)
    {
        ServletContext ctx = event.getServletContext();
        Properties p = new Properties();
        Enumeration<?> names = ctx.getInitParameterNames();
        // Reads each name the container lists, then fetches its value by that name.
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            p.setProperty(name, ctx.getInitParameter(name));
        }
        try
        {
            onContextStart(ctx, new Parameters(p));
        }
        catch (Exception e)
        {
            // Runtime exceptions from the hook are caught here along with the declared ones, so
            // every failure goes through the same log-and-rethrow path.
            fail(ctx, "Context start failed", e);
        }
    }

    public void contextDestroyed(ServletContextEvent event)
    {
        try
        {
            onContextStop(event.getServletContext());
        }
        catch (Exception e)
        {
            fail(event.getServletContext(), "Context stop failed", e);
        }
    }

    public void sessionCreated(HttpSessionEvent event)
    {
        try
        {
            onSessionCreate(event.getSession());
        }
        catch (Exception e)
        {
            // Session failures are logged through the session's servlet context, because the
            // session event carries no context of its own.
            fail(event.getSession().getServletContext(), "Session creation failed", e);
        }
    }

    public void sessionDestroyed(HttpSessionEvent event)
    {
        try
        {
            onSessionDestroy(event.getSession());
        }
        catch (Exception e)
        {
            fail(event.getSession().getServletContext(), "Session destruction failed", e);
        }
    }

    /** Logs the error and rethrows it, so the container sees the failure. */
    private static void fail(ServletContext ctx, String message, Exception e)
    {
        // The message joins the step name and the cause's message, for example "Context start
        // failed: " followed by that message. The cause stays attached, so the log keeps its stack
        // trace.
        ctx.log(message + ": " + e.getMessage(), e);
        // Wrapping in a RuntimeException lets these unchecked listener methods pass a checked
        // ServletException or ParameterException on to the container.
        throw new RuntimeException(message + ": " + e.getMessage(), e);
    }
}
