/*
 * Serves the login form on GET. On POST it tries to open the CA private key PEM from CaContext
 * with the submitted password. On success the decrypted key is stored in the HTTP session under
 * SessionConstants.SESSION_PRIV_KEY and the main page is shown. If the parameter is missing, the
 * password is wrong or the load throws, CaContext.doError answers with a failure page instead.
 */
package edu.miridex.adapt.ca.servlet;

import edu.miridex.adapt.ca.CaContext;
import edu.miridex.adapt.ca.SessionConstants;
import edu.miridex.wssec.CertificateUtilities;

import java.io.IOException;
import java.security.PrivateKey;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Logs in with the CA password: the CA private key is loaded with it and kept in the session,
 * where the other servlets read it.
 */
public class LoginServlet extends HttpServlet
{

    private static final Logger LOG = Logger.getLogger(LoginServlet.class);
    public static final String PARAM_PASSWORD = "password";

    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException
    {
        request.getRequestDispatcher("/login.jsp").forward(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException
    {
        String password = request.getParameter(PARAM_PASSWORD);
        PrivateKey key = null;
        // A request with no password field skips the load, so the key stays null and login fails.
        // An empty string is still tried, which is how a CA created with an empty password can be
        // opened.
        if (password != null)
        {
            try
            {
                key = CertificateUtilities.loadPrivateKey(CaContext.getPrivatePem(), password);
            }
            catch (Exception e)
            {
                // Every load failure, a wrong password included, is only logged here; the null key
                // check below decides the response.
                LOG.error("Could not load the CA key: ", e);
            }
        }
        if (key == null)
        {
            CaContext.doError(request, response, "Login failed",
                    "The password does not open the CA private key");
            // Returning here keeps a failed login from putting anything in the session or
            // forwarding a second time.
            return;
        }
        // The session attribute is what marks the session as logged in; a failed attempt never
        // overwrites a key stored earlier.
        request.getSession().setAttribute(SessionConstants.SESSION_PRIV_KEY, key);
        request.getRequestDispatcher("/main.jsp").forward(request, response);
    }
}
