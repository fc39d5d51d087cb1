/*
 * Integration tests that boot the web application from src/main/webapp in an embedded Jetty server
 * on a free port. An override descriptor points the ca.directory context parameter at a fresh
 * temporary directory. Requests go through an HttpClient whose CookieManager keeps the session
 * cookie, so a login carries over into later requests. The tests cover creating a CA from a form
 * or from uploaded PEM files, login, keystore creation, managing included certificates across a
 * restart, and refusing to start without the directory. setUp starts the server and tearDown stops
 * it.
 */
package edu.miridex.adapt.ca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.miridex.wssec.CertificateUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The application as web.xml joins it, in Jetty on a free localhost port, over HTTP. */
public class CaWebAppTest
{
    private static final String SUBJECT = "country=US&state=MD&locality=Town&organization=Example%2C+Inc."
            + "&ou=Unit&email=ca%40example.org";
    /**
     * Expected start of the principal text for that subject. The organization is quoted because it
     * holds a comma, and each test appends its own CN and EMAILADDRESS parts.
     */
    private static final String NAME = "C=US, ST=MD, L=Town, O=\"Example, Inc.\", OU=Unit, ";
    private File dir;
    private Server server;
    private HttpClient http;
    private String base;

    @Before
    public void setUp() throws Exception
    {
        // A new empty directory for each test, so no test sees a CA left by another.
        dir = Files.createTempDirectory("ca").toFile();
        start(dir);
    }

    @After
    public void tearDown() throws Exception
    {
        server.stop();
    }

    private void start(File caDir) throws Exception
    {
        // The override descriptor sets only the ca.directory context parameter.
        // setOverrideDescriptor layers it on top of the webapp's own web.xml, so the rest of that
        // descriptor still applies.
        File override = File.createTempFile("override-web", ".xml");
        override.deleteOnExit();
        try (FileWriter w = new FileWriter(override))
        {
            w.write("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"2.5\">"
                    + "<context-param><param-name>ca.directory</param-name><param-value>"
                    + caDir.getPath() + "</param-value></context-param></web-app>");
        }
        // Port 0 lets the system choose a free port; the real port is read back from the first
        // connector once the server has started.
        server = new Server(0);
        // Adds annotation scanning before the jetty-web.xml step, so annotated classes in the
        // webapp are configured too.
        Configuration.ClassList.setServerDefault(server).addBefore(
                "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                AnnotationConfiguration.class.getName());
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        app.setOverrideDescriptor(override.getPath());
        // Parent-first loading makes the webapp use classes from the test classpath, so CaContext
        // as called by the tests shares its static state with the servlets.
        app.setParentLoaderPriority(true);
        // Makes a failure during webapp startup propagate out of server.start(), which
        // doesNotStartWithoutItsDirectory relies on.
        app.setThrowUnavailableOnStartupException(true);
        server.setHandler(app);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/";
        // Each start gets a fresh client with an empty cookie store, so after a restart the old
        // session is gone and a new login is needed.
        http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    private HttpResponse<String> get(String path) throws Exception
    {
        return http.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Returns raw bytes because the keystore response is binary PKCS12; page decodes the same
     * bytes as UTF-8 when text is checked.
     */
    private HttpResponse<byte[]> post(String path, String form) throws Exception
    {
        return http.send(HttpRequest.newBuilder(URI.create(base + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    private String page(String path, String form) throws Exception
    {
        return new String(post(path, form).body(), StandardCharsets.UTF_8);
    }

    private static String enc(String s)
    {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /**
     * Creates a CA with the password "secret", then logs in. A link to CreateKeystore on the
     * returned page shows that the login succeeded.
     */
    private void createCaAndLogIn() throws Exception
    {
        assertTrue(page("CreateCa", SUBJECT + "&cn=Test+CA&password=secret&newkeys=Create")
                .contains("CA created"));
        assertTrue(page("LoginServlet", "password=secret").contains("href=\"CreateKeystore\""));
    }

    @Test
    public void firstVisitGoesToCreation() throws Exception
    {
        // With an empty directory the root redirects to CreateCa, and so does LoginServlet, since
        // there is no CA key to log in with yet.
        HttpResponse<String> r = get("");
        assertEquals(302, r.statusCode());
        assertEquals(base + "CreateCa", r.headers().firstValue("Location").get());
        assertTrue(get("CreateCa").body().contains("name=\"newkeys\""));
        assertEquals(base + "CreateCa", get("LoginServlet").headers().firstValue("Location")
                .get());
    }

    @Test
    public void createsANewCaOnlyFromAFullForm() throws Exception
    {
        // An empty cn must be refused, leaving no certificate file behind and offering a link back
        // to the form.
        assertTrue(page("CreateCa", SUBJECT + "&cn=&password=secret&newkeys=Create")
                .contains("href=\"./CreateCa\""));
        assertFalse(new File(dir, "ca-public.pem").exists());
        createCaAndLogIn();
        X509Certificate cert = CertificateUtilities.loadCertificate(new File(dir,
                "ca-public.pem"));
        assertEquals(NAME + "CN=Test CA, EMAILADDRESS=ca@example.org",
                cert.getSubjectX500Principal().toString());
        // The created CA key is expected to be RSA with a 2048-bit modulus.
        assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());
        PrivateKey key = CertificateUtilities.loadPrivateKey(new File(dir, "ca-private.pem"),
                "secret");
        assertEquals(cert.getPublicKey().getAlgorithm(), key.getAlgorithm());
        // Once a CA exists, any further creation request is refused.
        assertTrue(page("CreateCa", SUBJECT + "&cn=x&password=y&newkeys=1")
                .contains("CA Already configured"));
    }

    /**
     * Builds a multipart/form-data body by hand. Each PEM file becomes one part (pubkey, then
     * privkey), followed by a password part. Lines end in CRLF, and the closing boundary ends with
     * "--".
     */
    private String upload(byte[] cert, byte[] key, String password) throws Exception
    {
        String b = "----boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[] names = {"pubkey", "privkey"};
        byte[][] files = {cert, key};
        for (int i = 0; i < 2; i++)
        {
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + names[i]
                    + "\"; filename=\"" + names[i] + ".pem\"\r\nContent-Type: text/plain\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(files[i]);
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"password\"\r\n\r\n"
                + password + "\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return http.send(HttpRequest.newBuilder(URI.create(base + "CreateCa"))
                .header("Content-Type", "multipart/form-data; boundary=" + b)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Makes a CA certificate from a 1024-bit RSA pair and returns its PEM bytes and the
     * password-protected key PEM bytes, deleting the temporary files. 24L * 3600 * 1000 is the
     * number of milliseconds in a day.
     */
    private static byte[][] makeCa(String name, String password) throws Exception
    {
        KeyPair keys = CertificateUtilities.createKeyPair("RSA", 1024);
        X509Certificate cert = CertificateUtilities.generateCaCert(keys,
                new X500Principal("CN=" + name), 24L * 3600 * 1000);
        File c = File.createTempFile("cert", ".pem");
        File k = File.createTempFile("key", ".pem");
        CertificateUtilities.writeCertificatePem(cert, c);
        CertificateUtilities.writePrivateKeyPem(keys.getPrivate(), k, password);
        byte[][] result = {Files.readAllBytes(c.toPath()), Files.readAllBytes(k.toPath())};
        c.delete();
        k.delete();
        return result;
    }

    @Test
    public void uploadsAnExistingCaOnlyWhenKeyAndCertificateMatch() throws Exception
    {
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        byte[][] mine = makeCa("Uploaded CA", "pw");
        byte[][] other = makeCa("Other CA", "pw");
        // A certificate paired with another CA's key must be refused. Only the matching pair is
        // accepted, after which the root answers 200 instead of redirecting.
        assertTrue(upload(mine[0], other[1], "pw").contains("Creation failed"));
        assertTrue(upload(mine[0], mine[1], "pw").contains("CA created"));
        assertEquals(200, get("").statusCode());
        assertTrue(page("LoginServlet", "password=pw").contains("CreateKeystore"));
    }

    @Test
    public void loginIsRequiredAndChecksThePassword() throws Exception
    {
        assertTrue(page("CreateCa", SUBJECT + "&cn=Test+CA&password=secret&newkeys=Create")
                .contains("CA created"));
        // Without a key in the session, each protected page redirects to LoginServlet.
        for (String path : new String[]{"CreateKeystore", "ModifyKeys", "main.jsp"})
        {
            assertEquals(base + "LoginServlet", get(path).headers().firstValue("Location").get());
        }
        assertTrue(get("LoginServlet").body().contains("name=\"password\""));
        assertTrue(page("LoginServlet", "password=wrong").contains("Login failed"));
        // An empty password field fails for a CA made with "secret".
        assertTrue(page("LoginServlet", "password=").contains("Login failed"));
        // After the failed logins ModifyKeys still redirects, showing that a failure leaves no key
        // in the session.
        assertEquals(302, get("ModifyKeys").statusCode());
        assertTrue(page("LoginServlet", "password=secret").contains("href=\"ModifyKeys\""));
        assertEquals(200, get("ModifyKeys").statusCode());
    }

    @Test
    public void aCaMadeWithAnEmptyPasswordLogsInWithIt() throws Exception
    {
        assertTrue(page("CreateCa", SUBJECT + "&cn=Test+CA&password=&newkeys=Create")
                .contains("CA created"));
        // A POST with no password field fails even though the CA password is empty; only an
        // explicit empty field logs in.
        assertTrue(page("LoginServlet", "").contains("Login failed"));
        assertTrue(page("LoginServlet", "password=").contains("href=\"CreateKeystore\""));
    }

    @Test
    public void createsAKeystoreSignedByTheCa() throws Exception
    {
        createCaAndLogIn();
        String pem = new String(Files.readAllBytes(new File(dir, "ca-public.pem").toPath()),
                StandardCharsets.UTF_8);
        // The CA certificate is also added as an included certificate under the alias "partner".
        // The keystore is therefore expected to carry it under that alias as well as under "ca".
        page("ModifyKeys", "alias=partner&certtext=" + enc(pem));
        HttpResponse<byte[]> r = post("CreateKeystore", SUBJECT
                + "&cn=Client&alias=me&password=kspass&newkeys=Create");
        // The keystore is returned directly as the response body, typed application/x-pkcs12, and
        // is opened with the password sent in the form.
        assertEquals("application/x-pkcs12", r.headers().firstValue("Content-Type").get());
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(new ByteArrayInputStream(r.body()), "kspass".toCharArray());
        X509Certificate ca = CaContext.getCaCert();
        X509Certificate mine = (X509Certificate) ks.getCertificate("me");
        // verify throws if the client certificate was not signed with the CA key, which fails the
        // test.
        mine.verify(ca.getPublicKey());
        assertEquals(NAME + "CN=Client, EMAILADDRESS=ca@example.org",
                mine.getSubjectX500Principal().toString());
        assertTrue(ks.getKey("me", "kspass".toCharArray()) instanceof PrivateKey);
        assertEquals(ca, ks.getCertificate("ca"));
        assertEquals(ca, ks.getCertificate("partner"));
        // An empty alias makes keystore creation fail with a link back to its form.
        String failed = page("CreateKeystore", SUBJECT + "&cn=Client&alias=&password=p&newkeys=1");
        assertTrue(failed.contains("Creation failed"));
        assertTrue(failed.contains("href=\"./CreateKeystore\""));
    }

    @Test
    public void managesIncludedCertificatesAndKeepsThemOverARestart() throws Exception
    {
        createCaAndLogIn();
        String pem = new String(Files.readAllBytes(new File(dir, "ca-public.pem").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(page("ModifyKeys", "alias=one&certtext=" + enc(pem))
                .contains("value=\"one\""));
        // Each included certificate is stored as a file named by its alias under certs in the CA
        // directory.
        assertTrue(new File(dir, "certs/one").isFile());
        assertTrue(page("ModifyKeys", "alias=two&certtext=" + enc(pem)).contains("value=\"two\""));
        assertTrue(page("ModifyKeys", "alias=one&certtext=" + enc(pem))
                .contains("Certificate Exists"));
        // Text that is not a PEM certificate is reported as malformed.
        assertTrue(page("ModifyKeys", "alias=bad&certtext=hello").contains("Malformed Certificate"));
        // Two deletecert values are sent in one form; only the removal of "one" is checked.
        String list = page("ModifyKeys", "deletecert=one&deletecert=ca");
        assertFalse(list.contains("value=\"one\""));
        assertFalse(new File(dir, "certs/one").exists());

        // Restarting on the same directory checks that the CA and the certificate "two" are read
        // back from disk. The new client has no session, so the login is repeated.
        server.stop();
        start(dir);
        HttpResponse<String> welcome = get("");
        assertEquals(200, welcome.statusCode());
        assertTrue(welcome.body().contains("LoginServlet"));
        assertTrue(page("LoginServlet", "password=secret").contains("ModifyKeys"));
        assertTrue(get("ModifyKeys").body().contains("value=\"two\""));
    }

    /**
     * The missing directory must make start() throw, which needs the
     * setThrowUnavailableOnStartupException setting.
     */
    @Test(expected = Exception.class)
    public void doesNotStartWithoutItsDirectory() throws Exception
    {
        server.stop();
        start(new File(dir, "missing"));
    }
}
