/*
 * Holds the certificate authority's process-wide state in static fields and exposes it to the
 * filters and servlets through static methods. At context start, onContextStart configures
 * logging, registers the Bouncy Castle provider and resolves the CA directory, the certificate
 * directory and both PEM paths. It then loads every readable file in the certificate directory
 * into an alias map, and loads the CA certificate when both PEM files are readable. caCreationOnly
 * stays true until a CA certificate is loaded or created; InitFilter and CreateCa act on that
 * flag. The alias map and its files on disk are changed together under the class lock.
 */
package edu.miridex.adapt.ca;

import edu.miridex.servlet.StandardContextListener;
import edu.miridex.util.ParameterException;
import edu.miridex.util.Parameters;
import edu.miridex.wssec.CertificateUtilities;

import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Main Context that that memory stores certificates
 * includes a number of static methods that other contexts
 * can use.  Also handles initialization of ca directory and
 * general configuration information
 */
public class CaContext extends StandardContextListener
{

    private static final Logger LOG = Logger.getLogger(CaContext.class);
    public static final String PARAM_DIRECTORY = "ca.directory";
    public static final String PARAM_CA_PRIVATE = "ca.private";
    public static final String PARAM_CA_PUBLIC = "ca.public";
    public static final String PARAM_CERT_DIR = "cert.dir";
    public static final String PARAM_PAGE_TITLE = "page.title";
    public static final String DEFAULT_PAGE_TITLE = "Certificate Authority";
    public static final String DEFAULT_CA_PUBLIC = "ca-public.pem";
    public static final String DEFAULT_CA_PRIVATE = "ca-private.pem";
    public static final String DEFAULT_CERT_DIR = "certs";


    private static File caDirectory;
    private static File caPrivatePem;
    private static File caPublicPem;
    private static File certDir;
    /**
     * Null until loadCa reads the CA certificate at startup or a servlet stores one through
     * setCaCert.
     */
    private static X509Certificate caCert = null;
    /**
     * Maps each alias to its certificate, where the alias is the file name under certDir: a file
     * partner.pem gives the alias "partner.pem". After startup it is read and changed only through
     * the static synchronized methods below.
     */
    private static Map<String, X509Certificate> includedCerts;
    private static boolean caCreationOnly = true;

    public CaContext()
    {
    }

    @Override
    public void onSessionDestroy(HttpSession session) throws ServletException
    {
    }

    @Override
    public void onSessionCreate(HttpSession session) throws ServletException
    {
    }

    @Override
    public void onContextStart(ServletContext ctx, Parameters param)
            throws ServletException, ParameterException
    {
        // assume creation only until otherwise
        caCreationOnly = true;

        Properties prop = param.cloneAsProperties();
        PropertyConfigurator.configure(prop);

        // Beginning of context routine, check bouncy castle
        if (Security.getProvider("BC") != null)
        {
            LOG.info("Resintalling BC provider");
            Security.removeProvider("BC");
        }
        else
        {
            LOG.info("Installing BC provider");
        }
        // addProvider does not add a provider whose name is already installed, so any existing
        // "BC" entry is removed first to make this instance the one in use; CreateKeystore looks
        // the provider up by that name.
        Security.addProvider(new BouncyCastleProvider());
        ctx.setAttribute("pagetitle", param.getString(PARAM_PAGE_TITLE,
                DEFAULT_PAGE_TITLE));


        // verify the existence of our directories, create if necessary

        caDirectory = new File(param.getRequiredString(PARAM_DIRECTORY));
        // The CA directory must already exist; unlike the default certificate directory, it is
        // never created here.
        if (!caDirectory.isDirectory())
        {
            throw new ServletException(
                    "Certificate Authority directory does not exist");
        }

        // An explicitly configured certificate directory is used as given, not resolved against
        // the CA directory, and is not created; if it is missing, loadCerts fails startup.
        if (param.exists(PARAM_CERT_DIR))
        {
            certDir = new File(param.getString(PARAM_CERT_DIR));
        }
        else
        {
            certDir = new File(caDirectory, DEFAULT_CERT_DIR);
            if (!certDir.exists())
            {
                certDir.mkdir();
            }
        }

        includedCerts = loadCerts(certDir);

        caPrivatePem = new File(caDirectory, param.getString(PARAM_CA_PRIVATE,
                DEFAULT_CA_PRIVATE));

        caPublicPem = new File(caDirectory, param.getString(PARAM_CA_PUBLIC,
                DEFAULT_CA_PUBLIC));

        // load the ca keys and cert if it exists, check to make sure they can
        // be read
        if (caPrivatePem.canRead() && caPublicPem.canRead())
        {
            // Only the certificate is parsed at startup; the private key file is only checked for
            // readability. If either file is unreadable, the context stays in creation mode.
            LOG.debug("Have CA Files, attempting load");
            loadCa(caPrivatePem, caPublicPem);
            caCreationOnly = false;

        }


    }

    /**
     * Parses each readable regular file in the directory as a certificate, keyed by its file name;
     * subdirectories and unreadable files are skipped. A null listing, from a missing path or one
     * that is not a directory, fails startup, and one unparsable file aborts the whole load.
     */
    private static Map<String, X509Certificate> loadCerts(File directory)
            throws ServletException
    {
        HashMap<String, X509Certificate> retMap =
                new HashMap<String, X509Certificate>();

        File[] files = directory.listFiles();
        if (files == null)
        {
            throw new ServletException(
                    "Certificate directory does not exist: " + directory);
        }

        for (File f : files)
        {
            if (f.isFile() && f.canRead())
            {
                try
                {
                    X509Certificate newCert = CertificateUtilities
                            .loadCertificate(f);
                    retMap.put(f.getName(), newCert);
                }
                catch (IOException e)
                {
                    LOG.error("Error loading certs: ", e);
                    throw new ServletException(e);
                }
            }
        }

        return retMap;
    }

    /**
     * Publishes the certificate in caCert only when it is non-null. A null result and any
     * exception both surface as a ServletException, so a corrupt certificate stops the context
     * from starting instead of falling back to creation mode.
     */
    private static void loadCa(File privatePem, File publicPem)
            throws ServletException
    {
        try
        {
            X509Certificate caCert =
                    CertificateUtilities.loadCertificate(publicPem);
            if (caCert == null)
            {
                throw new ServletException("Could not load ca certificate");
            }
            CaContext.caCert = caCert;

        }
        catch (Exception e)
        {
            LOG.error(e);
            throw new ServletException(e);
        }
    }

    @Override
    public void onContextStop(ServletContext ctx) throws ServletException
    {
    }

    public static File getDirectory()
    {
        return caDirectory;
    }

    public static boolean isCreationOnly()
    {
        return caCreationOnly;
    }

    public static void unsetCreationOnly()
    {
        caCreationOnly = false;
    }

    public static File getPublicPem()
    {
        return caPublicPem;
    }

    public static File getPrivatePem()
    {
        return caPrivatePem;
    }
    
    public static X509Certificate getCaCert() {
        return caCert;
    }
    
    public static synchronized boolean containsCert(String alias)
    {
        return includedCerts.containsKey(alias);
    }
    
    public static void setCaCert(X509Certificate cert) {
        caCert = cert;
    }
    
    public static synchronized X509Certificate getCert(String alias)
    {
        return includedCerts.get(alias);
    }
    
    /**
     * An alias that is already present is left as it is, without error. The file is written before
     * the map is updated, so if the write throws, the map does not gain the entry; an alias
     * rejected by resolveCertFile raises IOException.
     */
    public static synchronized void addCert(String alias, X509Certificate cert) throws IOException
    {
        if (includedCerts.containsKey(alias))
            return;
        
        File certFile = resolveCertFile(alias);
        if (certFile == null)
        {
            throw new IOException("Invalid certificate alias: " + alias);
        }
        
        CertificateUtilities.writeCertificatePem(cert, certFile);
        
        includedCerts.put(alias, cert);
       
    }
    
    /**
     * Does nothing for an unknown or rejected alias. The map entry is dropped only when the file
     * is gone afterwards: a failed delete of a file that no longer exists still removes the entry,
     * while a file that survives keeps it.
     */
    public static synchronized void removeCert(String alias)
    {
        if (!includedCerts.containsKey(alias))
            return;
        
        File certFile = resolveCertFile(alias);
        if (certFile == null)
            return;
        
        if (!certFile.delete() && certFile.exists())
            return;
        
        includedCerts.remove(alias);
    }
    
    /**
     * Acts only when oldAlias exists and newAlias is free. The map changes only if renameTo
     * succeeds, which keeps the map and the directory in step, and the same certificate object
     * moves to the new key.
     */
    public static synchronized void renameCert(String oldAlias, String newAlias)
    {
        if (includedCerts.containsKey(newAlias) || !includedCerts.containsKey(oldAlias))
            return;
        
        File certFile = resolveCertFile(oldAlias);
        
        File newFile = resolveCertFile(newAlias);
        
        if (certFile == null || newFile == null || !certFile.renameTo(newFile))
            return;
        
        X509Certificate old = includedCerts.remove(oldAlias);
        
        includedCerts.put(newAlias, old);
    }
    
    /**
     * Limits aliases to plain file names directly inside certDir. Null, "." and ".." are rejected
     * outright. An alias with a path separator fails the name check: "sub/x.pem" gives a File
     * named "x.pem", which differs from the alias, so null is returned.
     */
    private static File resolveCertFile(String alias)
    {
        if (alias == null || ".".equals(alias) || "..".equals(alias))
            return null;
        File f = new File(certDir, alias);
        if (!alias.equals(f.getName()))
            return null;
        return f;
    }
    
    /**
     * Returns a copy, so callers such as CreateKeystore can iterate without holding the lock while
     * others add or remove certificates.
     */
    public static synchronized List<String> listCerts()
    {
        return new ArrayList<String>(includedCerts.keySet());
    }

    /**
     * Passes the title and messages to the shared error page as request attributes; like any
     * forward, it needs an uncommitted response, and callers return right after it.
     */
    public static void doError(HttpServletRequest request,
            HttpServletResponse response, String errorTitle,
            String... errors) throws ServletException, IOException
    {
        request.setAttribute("errortitle", errorTitle);
        request.setAttribute("errorlist", errors);
        RequestDispatcher dispatcher =
                request.getRequestDispatcher("/errorpage.jsp");
        dispatcher.forward(request, response);

    }

}
