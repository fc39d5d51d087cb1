/*
 * Issues a client key pair and a certificate signed by the CA, and returns them to the browser as
 * a PKCS#12 keystore. The CA private key comes from the session attribute that LoginFilter checks
 * for, and the CA certificate and the included certificates come from CaContext. The CA must
 * therefore be set up and the user logged in first. A request with newkeys, all subject fields and
 * an alias produces the download; without newkeys, the form page is shown.
 */
package edu.miridex.adapt.ca.servlet;

import edu.miridex.adapt.ca.CaContext;
import edu.miridex.adapt.ca.SessionConstants;
import edu.miridex.util.StringUtil;
import edu.miridex.wssec.CertificateUtilities;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Handles creation of a keystore after a suscessful login
 */
public class CreateKeystore extends HttpServlet
{

    private static final Logger LOG = Logger.getLogger(CreateKeystore.class);
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_LOCALITY = "locality";
    public static final String PARAM_ORGANIZATION = "organization";
    public static final String PARAM_OU = "ou";
    public static final String PARAM_CN = "cn";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_NEW_KEY = "newkeys";
    public static final String PARAM_ALIAS = "alias";
    public static final String PARAM_ADD_CERT = "addcert";
    
    public static final String PAGE_COUNTRY = "country";
    public static final String PAGE_LOCALITY = "locality";
    public static final String PAGE_STATE = "state";
    private static final long DAY = 1000l * 60l * 60l * 24l;
    /**
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException
    {
        LOG.debug("Creating new keypair and certificates");
        HttpSession session = request.getSession();

        // Only a request carrying newkeys issues a certificate; any other request gets the form.
        if (!StringUtil.isEmpty(request.getParameter(PARAM_NEW_KEY)))
        {
            String c = request
                    .getParameter(PARAM_COUNTRY);
            String st = request
                    .getParameter(PARAM_STATE);
            String l = request
                    .getParameter(PARAM_LOCALITY);
            String o = request
                    .getParameter(PARAM_ORGANIZATION);
            String ou = request
                    .getParameter(PARAM_OU);
            String cn = request
                    .getParameter(PARAM_CN);
            String email = request
                    .getParameter(PARAM_EMAIL);
            String alias = request
                    .getParameter(PARAM_ALIAS);
            String passwd = request
                    .getParameter(PARAM_PASSWORD);
            // todo better error handling

            if (StringUtil.isEmpty(c)
                    || StringUtil.isEmpty(st)
                    || StringUtil.isEmpty(l)
                    || StringUtil.isEmpty(o)
                    || StringUtil.isEmpty(ou)
                    || StringUtil.isEmpty(cn)
                    || StringUtil.isEmpty(email)
                    || StringUtil.isEmpty(alias))
            {

                // Redirect

                RequestDispatcher dispatcher = request
                        .getRequestDispatcher("/failedcacreation.jsp");
                // The subject fields and the alias are required; a missing one goes to the
                // failedcacreation page.
                dispatcher.forward(request, response);
                return;

            }

            try
            {
                // Read under SESSION_PRIV_KEY, the same attribute LoginFilter tests, so a request
                // that passed that filter has the CA key here.
                PrivateKey caKey = (PrivateKey) session
                        .getAttribute(SessionConstants.SESSION_PRIV_KEY);

                // Client keys are 1024-bit RSA, and the certificate is valid for 365*DAY
                // milliseconds, one year.
                KeyPair clientKeys = CertificateUtilities.createKeyPair("RSA", 1024);
                // Values are escaped with Rdn.escapeValue as in CreateCa, so a comma or plus sign
                // inside a field cannot add attributes to the subject.
                X500Principal clientPrincipal = new X500Principal(String.format(
                            "C=%1$s, ST=%2$s, L=%3$s, O=%4$s, OU=%5$s, CN=%6$s, EMAILADDRESS=%7$s",
                            Rdn.escapeValue(c), Rdn.escapeValue(st), Rdn.escapeValue(l), Rdn.escapeValue(o),
                            Rdn.escapeValue(ou), Rdn.escapeValue(cn), Rdn.escapeValue(email)));
                X509Certificate clientCert = CertificateUtilities.signClientCertificate(clientKeys.getPublic(), caKey, 
                        CaContext.getCaCert(), 365*DAY, clientPrincipal);
                
                // The PKCS12 store comes from the provider named "BC", which CaContext registers
                // at context start.
                KeyStore newStore = KeyStore.getInstance("PKCS12", "BC");
                newStore.load(null, passwd.toCharArray());
                X509Certificate[] certPath = {clientCert};
                // The key entry's chain holds only the client certificate, stored under the chosen
                // alias with the same password as the store.
                newStore.setKeyEntry(alias, clientKeys.getPrivate(), 
                                    passwd.toCharArray(), certPath);
                // The CA certificate goes in as a trusted entry named "ca", then each included
                // certificate is added under its CaContext alias.
                newStore.setCertificateEntry("ca", CaContext.getCaCert());
                for (String certAlias: CaContext.listCerts())
                {
                    newStore.setCertificateEntry(certAlias, CaContext.getCert(certAlias));
                }
                // Sent inline as keystore.p12; store() writes the password-protected keystore
                // straight into the response body.
                response.setContentType("application/x-pkcs12");  
                response.setHeader("Content-Disposition", " inline; filename=keystore.p12");
                ServletOutputStream out = response.getOutputStream();
                newStore.store(out, passwd.toCharArray());
                out.close();

            }
            catch (Exception e)
            {
                // Any failure while issuing or storing shows the error page with the exception's
                // message.
                LOG.error("Could not create cert: ", e);
                CaContext.doError(request, response, "Could not create keystore", e.getMessage());
                return;
            }

            
        }
        else
        {
            CaContext.getCaCert().getSubjectX500Principal(); 

            // Without newkeys, the keystore form is shown.
            RequestDispatcher dispatcher =
                    request.getRequestDispatcher("/createkeystore.jsp");
            dispatcher.forward(request, response);
            return;
        }


    }

// <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException
    {
        processRequest(request, response);
    }

    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    @Override
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException
    {
        processRequest(request, response);
    }

    /** 
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    @Override
    public String getServletInfo()
    {
        return "Short description";
    }// </editor-fold>
}
