package edu.miridex.adapt.ca.servlet;

import edu.miridex.adapt.ca.CaContext;
import edu.miridex.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.security.cert.X509Certificate;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.bouncycastle.openssl.PEMReader;

/**
 * Handle adding,removal and verifying certificates once logged in
 */
public class ModifyKeys extends HttpServlet
{

    private static final Logger LOG = Logger.getLogger(ModifyKeys.class);
    public static final String PARAM_DELETE_CERT = "deletecert";
    public static final String PARAM_ALIAS = "alias";
    public static final String PARAM_CERT_TEXT = "certtext";
    
    public static final String PAGE_CERTS = "certs";

    /** 
     *
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {

        // Several deletecert values may be sent. Deletions run before any addition in the same
        // request.
        String[] deletes = request.getParameterValues(PARAM_DELETE_CERT);
        String alias = request.getParameter(PARAM_ALIAS);
        String certText = request.getParameter(PARAM_CERT_TEXT);
        
        if (deletes != null && deletes.length > 0)
        {
            for (String c : deletes)
            {
                // "ca" is never removed here; CreateKeystore uses that alias for the CA
                // certificate.
                if (!"ca".equals(c))
                {
                    // An unknown alias or a failed delete is ignored without an error.
                    CaContext.removeCert(c);
                }
            }
        }
        
        
        if (!StringUtil.isEmpty(alias) &&  !StringUtil.isEmpty(certText))
        {
            // Checked here so the user gets an error, because addCert itself ignores a duplicate
            // alias.
            if (CaContext.containsCert(alias))
            {
                CaContext.doError(request, response, "Certificate Exists",
                        "certificate with that alias already exists, please remove before adding one with the same name");
                return;
            }
            
            // Only the first PEM object is read. A key, a request, or text with no PEM object
            // fails the instanceof test.
            PEMReader pReader = new PEMReader(new StringReader(certText));
            Object o = pReader.readObject();
            if (!(o instanceof X509Certificate))
            {
                CaContext.doError(request, response, "Malformed Certificate",
                        "Could not read supplied certificate");
                return;
            }
            LOG.debug("Found x509certificate");
            // An alias that is not a plain file name makes addCert throw IOException, which
            // propagates out of this method.
            CaContext.addCert(alias, (X509Certificate) o);
        }
        // The list is built after the deletions and the addition, so the page shows both.
        request.setAttribute(PAGE_CERTS, CaContext.listCerts());
         RequestDispatcher dispatcher =
                        request.getRequestDispatcher("/modifykeys.jsp");
        dispatcher.forward(request, response);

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
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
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
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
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
