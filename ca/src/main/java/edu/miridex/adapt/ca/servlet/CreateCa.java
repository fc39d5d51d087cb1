/*
 * Sets up the certificate authority while CaContext is in creation mode, and answers with an error
 * page once it is not. A request with the newkeys parameter generates a 2048-bit RSA key pair and
 * a CA certificate from the submitted subject fields and writes both to the configured PEM files.
 * A multipart request instead writes uploaded key and certificate files to those paths and accepts
 * them only if the key can sign a certificate that the uploaded certificate verifies. Any other
 * request gets the creation form. Only a successful path clears creation mode, after which
 * InitFilter stops redirecting here.
 */
package edu.miridex.adapt.ca.servlet;

import edu.miridex.adapt.ca.CaContext;
import edu.miridex.util.StringUtil;
import edu.miridex.wssec.CertificateUtilities;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

/**
 * Servlet that handles certificate authority creation and loading of certs
 *
 * In certificate creation mode, user either uploads an existing CA key and
 * certificate, or creates a new CA key pair and certificate from the
 * supplied subject information
 */
public class CreateCa extends HttpServlet
{

    private static final Logger LOG = Logger.getLogger(CreateCa.class);
    /**
     * Milliseconds per day, 86,400,000, built from long literals so that 365*DAY stays in long
     * arithmetic: 31,536,000,000 ms, which would overflow an int.
     */
    private static final long DAY = 1000l * 60l * 60l * 24l;
    public static final String PARAM_LOAD_KEY = "loadkeys";
    public static final String PARAM_NEW_KEY = "newkeys";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_STATE = "state";
    public static final String PARAM_LOCALITY = "locality";
    public static final String PARAM_ORGANIZATION = "organization";
    public static final String PARAM_OU = "ou";
    public static final String PARAM_CN = "cn";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_PUB_FILE = "pubkey";
    public static final String PARAM_PRIV_FILE = "privkey";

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
        boolean isMultipart = ServletFileUpload
                .isMultipartContent(request);

        // Checked before anything else, so once creation mode has ended, neither path below writes
        // to the PEM files.
        if (!CaContext.isCreationOnly())
        {
            LOG.error("Cannot create keystore, files already exist");
            CaContext.doError(request, response,
                    "CA Already configured",
                    "Certificate Authority is already "
                            + "configured. Please remove keys from ca directory"
                            + " to re-initialize");
            return;
        }

        // The newkeys check comes before the multipart check, so a request with that parameter
        // always takes the generation path.
        if (!StringUtil.isEmpty(request.getParameter(PARAM_NEW_KEY)))
        {
            LOG.debug("Creating new keypair and certificates");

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
            String passwd = request
                    .getParameter(PARAM_PASSWORD);

            // todo better error handling

            if (StringUtil.isEmpty(c)
                    || StringUtil.isEmpty(st)
                    || StringUtil.isEmpty(l)
                    || StringUtil.isEmpty(o)
                    || StringUtil.isEmpty(ou)
                    || StringUtil.isEmpty(cn)
                    || StringUtil.isEmpty(email))
            {

                // Redirect

                RequestDispatcher dispatcher = request
                        .getRequestDispatcher("/failedcacreation.jsp");
                // All seven subject fields are required; a missing one leads to the same failure
                // page as any other creation error.
                dispatcher.forward(request, response);
                return;

            }

            try
            {
                KeyPair caKeys = CertificateUtilities.createKeyPair("RSA", 2048);
                // Each value is escaped with Rdn.escapeValue before formatting, so a comma or plus
                // sign stays inside its attribute: O = "Research, Dept" becomes O=Research\, Dept
                // instead of starting a new RDN.
                X500Principal caPrincipal = new X500Principal(String.format(
                            "C=%1$s, ST=%2$s, L=%3$s, O=%4$s, OU=%5$s, CN=%6$s, EMAILADDRESS=%7$s",
                            Rdn.escapeValue(c), Rdn.escapeValue(st), Rdn.escapeValue(l), Rdn.escapeValue(o),
                            Rdn.escapeValue(ou), Rdn.escapeValue(cn), Rdn.escapeValue(email)));
                X509Certificate caCert = CertificateUtilities.generateCaCert(caKeys, caPrincipal, 365*DAY);
                
                // The private key is written with the submitted password, then the certificate;
                // the cached certificate is set only after both writes. Any exception in this
                // block sends the user to the failure page with creation mode still on.
                CertificateUtilities.writePrivateKeyPem(caKeys.getPrivate(), CaContext.getPrivatePem(), passwd);
                CertificateUtilities.writeCertificatePem(caCert, CaContext.getPublicPem());
                CaContext.setCaCert(caCert);
            }
            catch (Exception e)
            {
                LOG.error("Could not create cert: ", e);
                RequestDispatcher dispatcher = request
                        .getRequestDispatcher("/failedcacreation.jsp");
                dispatcher.forward(request, response);
                return;
            }

            // Clearing the flag here lets InitFilter pass requests through without restarting the
            // context.
            CaContext.unsetCreationOnly();
            // Direct user to login page
            RequestDispatcher dispatcher =
                    request.getRequestDispatcher("/createdca.jsp");
            dispatcher.forward(request, response);

        }
        // set up files from upload
        else if (isMultipart)
        {
            // DiskFileItemFactory keeps small uploads in memory and spools larger ones to
            // temporary files.
            FileItemFactory factory = new DiskFileItemFactory();
            boolean isGoodKeyPair = false;
            ServletFileUpload upload = new ServletFileUpload(factory);
            // Upload a private key and cert file, set a flag,
            // if the flag true, the reload page and let the user login
            LOG.debug("Initializing with uploaded keys");
            try
            {
                List<FileItem> items = upload.parseRequest(request);
                String password = null;
                // Files are written as their parts are reached, and the password is only needed
                // after the loop, so the order of the form fields does not matter.
                for (FileItem file : items)
                {
                    if (file.isFormField())
                    {
                        if (PARAM_PASSWORD.equals(file.getFieldName()))
                        {
                            password = file.getString();

                        }
                    }
                    else
                    {
                        // Parts are matched by field name, and parts with other names are ignored.
                        // An empty part (size 0) is skipped, which leaves any file already at that
                        // PEM path in place.
                        if ((file.getFieldName().equals(PARAM_PUB_FILE))
                                && file.getSize() > 0)
                        {
                            LOG.debug("Writing public key");
                            file.write(CaContext.getPublicPem());
                        }
                        else if ((file.getFieldName()
                                .equals(PARAM_PRIV_FILE)) && file.getSize() > 0)
                        {

                            LOG.debug("Writing private key");
                            file.write(CaContext.getPrivatePem());

                        }
                    }
                }

                // Both files are read back from disk, not from the upload, so a part that was
                // skipped is replaced by whatever file is already at that path.
                PrivateKey pKey =
                        CertificateUtilities.loadPrivateKey(CaContext.getPrivatePem(), password);
                X509Certificate caCert =
                        CertificateUtilities.loadCertificate(CaContext.getPublicPem());

                if (pKey != null && caCert != null)
                {
                    try
                    {
                        // validate certs here
                        KeyPair testPair = CertificateUtilities.createKeyPair("RSA", 1024);
                        // Key and certificate are checked as a pair: the uploaded private key
                        // signs a one-day test certificate for a new 1024-bit key, and verify()
                        // with the uploaded certificate's public key throws unless that private
                        // key belongs to it.
                        X509Certificate testCert = CertificateUtilities
                                .signClientCertificate(testPair.getPublic(), pKey, caCert, DAY,
                                new X500Principal("CN=Duke, OU=JavaSoft, O=Sun Microsystems, C=US"));


                        testCert.verify(caCert.getPublicKey());
                        // Any exception while signing or verifying is caught just below, so a
                        // mismatched pair leaves isGoodKeyPair false instead of reaching the outer
                        // catches.
                        isGoodKeyPair = true;
                    }
                    catch (Exception e)
                    {
                        LOG.error("Could not validate certificate: ", e);
                    }
                }

                CaContext.setCaCert(caCert);
                if (!isGoodKeyPair)
                {
                    LOG.error("Could not load keys");
                    RequestDispatcher dispatcher = request
                            .getRequestDispatcher("/failedcacreation.jsp");
                    dispatcher.forward(request, response);
                    return;

                }

            }
            catch (FileUploadException fe)
            {
                // Upload parsing, file I/O and any other failure all end on the failure page; the
                // separate catches only change the log message.
                LOG.error("Error uploading file: ", fe);
                RequestDispatcher dispatcher = request
                        .getRequestDispatcher("/failedcacreation.jsp");
                dispatcher.forward(request, response);
                return;
            }
            catch (IOException ie)
            {
                LOG.error("Cannot read uploaded file: ", ie);

                RequestDispatcher dispatcher = request
                        .getRequestDispatcher("/failedcacreation.jsp");
                dispatcher.forward(request, response);
                return;
            }
            catch (Exception e)
            {
                LOG.error("Cannot save uploaded file: ", e);

                RequestDispatcher dispatcher = request
                        .getRequestDispatcher("/failedcacreation.jsp");
                dispatcher.forward(request, response);
                return;
            }
            // Reached only when the pair validated; as on the generation path, creation mode ends
            // and the confirmation page follows.
            CaContext.unsetCreationOnly();
            // Direct user to login page
            RequestDispatcher dispatcher =
                    request.getRequestDispatcher("/createdca.jsp");
            dispatcher.forward(request, response);


        }
        else
        {
            // Neither newkeys nor a multipart body was sent, so the creation form is shown.
            RequestDispatcher dispatcher =
                    request.getRequestDispatcher("/createca.jsp");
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
        // GET and POST are handled alike, so a GET carrying newkeys also generates a CA.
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
