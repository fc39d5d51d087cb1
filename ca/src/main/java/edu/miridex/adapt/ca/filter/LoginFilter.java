/*
 * Lets a request through only when its session holds the CA private key attribute; any other
 * request is redirected to the login servlet and the rest of the chain is skipped.
 */
package edu.miridex.adapt.ca.filter;

import edu.miridex.adapt.ca.SessionConstants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class LoginFilter
        implements Filter
{

    private FilterConfig filterConfig;
    private static final Logger LOG = Logger.getLogger(LoginFilter.class);

    @Override
    public void doFilter(ServletRequest servletRequest,
            ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException
    {
        // getSession() creates a session when none exists, so a first visit gets an empty session
        // and is redirected instead of failing on null.
        HttpSession sess = ((HttpServletRequest) servletRequest).getSession();
        if (sess.getAttribute(SessionConstants.SESSION_PRIV_KEY) == null)
        {
            // The relative target resolves against the current request's path, and the return
            // keeps the chain from running after the redirect.
            LOG.debug("Sending to login page");
            ((HttpServletResponse) servletResponse).sendRedirect("LoginServlet");
            return;
        }
        filterChain.doFilter(servletRequest, servletResponse);
    }

    @Override
    public void init(FilterConfig filterConfig)
            throws ServletException
    {
        this.filterConfig = filterConfig;
    }

    @Override
    public void destroy()
    {
    }
}
