package edu.miridex.adapt.ca.filter;

import edu.miridex.adapt.ca.CaContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Filter that redirects to a CreateCa servlet if
 * CaContext.isCreationOnly returns true.  In other words
 * if the fales for the ca are not created or loaded, ends up with
 * user redirect to certificatio creation page if no ca exist
 *
 * This filter is placed in front of the initial pages for the index page
 * and loginpage, all other pages should access require
 * a log in filter which will redirect to creation page for first time
 * certificate setup
 */
public class InitFilter
        implements Filter
{

    private FilterConfig filterConfig;
    private static final Logger LOG = Logger.getLogger(LoginFilter.class);

    @Override
    public void doFilter(ServletRequest servletRequest,
            ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException
    {
        // Checked on every request, so once isCreationOnly turns false the normal pages are served
        // without a restart.
        if (CaContext.isCreationOnly())
        {
            // The redirect target CreateCa is relative, so it resolves against the directory of
            // the requested URL.
            LOG.debug("Sending to creation page");
            ((HttpServletResponse) servletResponse).sendRedirect("CreateCa");
            // Return without calling the chain, so the requested page never writes to the already
            // committed redirect response.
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
