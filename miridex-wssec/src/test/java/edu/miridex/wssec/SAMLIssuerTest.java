/*
 * Checks that SAMLIssuer signs assertions only for subjects whose certificates chain to the CA in
 * its keystore, and that it fails to start on a bad keystore. Each test makes a fresh Pki.
 * fileParameters writes a keystore to a file so that the one-argument constructor reads it from
 * disk, while Pki.samlIssuer passes the same kind of keystore as a stream. Failures are checked by
 * exception type and message.
 */
package edu.miridex.wssec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.miridex.util.Parameters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateException;
import java.util.Collections;

import org.junit.Test;
import org.opensaml.SAMLAssertion;

public class SAMLIssuerTest
{
    private static Parameters fileParameters(Pki pki, String password) throws Exception
    {
        // Each call writes a new temporary file, which is removed when the JVM exits.
        File f = File.createTempFile("issuer", ".p12");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f))
        {
            // The keystore is always stored with Pki.PASSWORD, so a different password argument
            // builds the wrong-password case.
            out.write(Pki.bytes(pki.keystore(pki.issue("issuer", Pki.DAY), "server",
                    pki.caCert)));
        }
        Parameters p = new Parameters();
        p.set(SAMLIssuer.PARAMETER_KEYSTORE_FILENAME, f.getPath());
        p.set(SAMLIssuer.PARAMETER_KEYSTORE_PASSWORD, password);
        p.set(SAMLIssuer.PARAMETER_ISSUER, "urn:test:issuer");
        return p;
    }

    @Test
    public void signsAssertionsForTrustedSubjects() throws Exception
    {
        Pki pki = new Pki("Test CA");
        // The one-argument constructor loads the keystore from the filename parameter.
        SAMLIssuer issuer = new SAMLIssuer(fileParameters(pki, Pki.PASSWORD));
        Pki.Entity client = pki.issue("client", Pki.DAY);
        SAMLAssertion a = issuer.createAssertion("client", Collections.singleton(
                SAMLUtilities.createAttribute(SAMLNamespace.ROLE, "reader")), "q", client.cert);
        assertEquals("urn:test:issuer", a.getIssuer());
        assertTrue(a.isSigned());
        // The assertion goes out as XML text and is parsed back, so verify checks the signature on
        // the form a receiver gets.
        SAMLAssertion received = new SAMLAssertion(new ByteArrayInputStream(a.toString()
                .getBytes("UTF-8")));
        // verify throws on a signature that does not match this certificate, which fails the test.
        received.verify(issuer.getSigningCertificate());
        assertEquals("CN=issuer", issuer.getSigningCertificate().getSubjectX500Principal()
                .getName());
    }

    @Test
    public void refusesExpiredAndUntrustedSubjects() throws Exception
    {
        Pki pki = new Pki("Test CA");
        SAMLIssuer issuer = pki.samlIssuer("urn:test:issuer");
        // Signed by the trusted CA but with a negative validity period, so it differs from a good
        // subject only in its dates.
        Pki.Entity expired = pki.issue("old", -Pki.DAY);
        // Signed by a second CA that the issuer's keystore does not hold.
        Pki.Entity stranger = new Pki("Other CA").issue("stranger", Pki.DAY);
        for (Pki.Entity e : new Pki.Entity[]{expired, stranger})
        {
            // Both subjects must fail the check alone and make createAssertion throw with the same
            // message.
            assertTrue(!issuer.validateCertificate(e.cert));
            try
            {
                issuer.createAssertion("x", Collections.emptySet(), "q", e.cert);
                fail();
            }
            catch (CertificateException ex)
            {
                assertEquals("Unable to validate cert path", ex.getMessage());
            }
        }
    }

    @Test
    public void missingKeystoreOrWrongPasswordFail() throws Exception
    {
        Pki pki = new Pki("Test CA");
        Parameters missing = fileParameters(pki, Pki.PASSWORD);
        // Only the filename is replaced, so a missing file is the only fault in this case.
        missing.set(SAMLIssuer.PARAMETER_KEYSTORE_FILENAME, "/no/such/keystore.p12");
        for (Parameters p : new Parameters[]{missing, fileParameters(pki, "wrong")})
        {
            try
            {
                new SAMLIssuer(p);
                fail();
            }
            catch (SAMLIssuerException e)
            {
                // Only the message prefix is checked, so the missing-file and wrong-password cases
                // can word their errors differently.
                assertTrue(e.getMessage().startsWith("Cannot"));
            }
        }
    }
}
