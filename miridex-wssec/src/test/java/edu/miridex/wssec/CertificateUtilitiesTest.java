/*
 * Checks CertificateUtilities against a test CA. It issues client certificates from a public key
 * with an X500Principal or an X509Name subject, and from a PKCS#10 request, and it refuses bad
 * requests. It also writes and reads PEM files. Each issued certificate is verified with the CA's
 * public key and checked for subject, issuer, CA flag and public key. The PEM test then uses
 * Linux's /proc to check that no file handles were left open.
 */
package edu.miridex.wssec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.Test;

public class CertificateUtilitiesTest
{
    @Test
    public void makesACaAndSignsClientCertificates() throws Exception
    {
        Pki pki = new Pki("Test CA");
        // A value of 0 from getBasicConstraints marks a CA certificate that allows no intermediate
        // CAs below it. Index 5 of the key usage bits is keyCertSign.
        assertEquals(0, pki.caCert.getBasicConstraints());
        assertTrue(pki.caCert.getKeyUsage()[5]);
        // The CA certificate is self-signed, so its own public key verifies it.
        pki.caCert.verify(pki.caKeys.getPublic());

        // All three certificates certify this one key pair, so they differ only in subject.
        KeyPair keys = CertificateUtilities.createKeyPair("RSA", 1024);
        X509Certificate byPrincipal = CertificateUtilities.signClientCertificate(keys.getPublic(),
                pki.caKeys.getPrivate(), pki.caCert, Pki.DAY, new X500Principal("CN=one, O=Org"));
        X509Certificate byName = CertificateUtilities.signClientCertificate(keys.getPublic(),
                pki.caKeys.getPrivate(), pki.caCert, Pki.DAY, new X509Name("CN=two"));
        // Signed with the private key that matches the public key it carries, as a valid request
        // must be.
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest("SHA256withRSA",
                new X500Principal("CN=three"), keys.getPublic(), null, keys.getPrivate());
        X509Certificate byRequest = CertificateUtilities.signClientCertificate(csr,
                pki.caKeys.getPrivate(), pki.caCert, Pki.DAY);

        // getName returns the RFC 2253 form, so "CN=one, O=Org" comes back without the space after
        // the comma.
        String[] subjects = {"CN=one,O=Org", "CN=two", "CN=three"};
        X509Certificate[] certs = {byPrincipal, byName, byRequest};
        for (int i = 0; i < certs.length; i++)
        {
            certs[i].verify(pki.caKeys.getPublic());
            assertEquals(subjects[i], certs[i].getSubjectX500Principal().getName());
            assertEquals(pki.caCert.getSubjectX500Principal(), certs[i].getIssuerX500Principal());
            // A value of -1 marks an end-entity certificate that is not a CA.
            assertEquals(-1, certs[i].getBasicConstraints());
            assertEquals(keys.getPublic(), certs[i].getPublicKey());
        }
    }

    @Test
    public void refusesBadRequestsAndMissingSubjects() throws Exception
    {
        Pki pki = new Pki("Test CA");
        KeyPair keys = CertificateUtilities.createKeyPair("RSA", 1024);
        // Carries the new public key but is signed with the CA's private key, so its signature
        // cannot verify against the key it carries.
        PKCS10CertificationRequest forged = new PKCS10CertificationRequest("SHA256withRSA",
                new X500Principal("CN=forged"), keys.getPublic(), null, pki.caKeys.getPrivate());
        try
        {
            CertificateUtilities.signClientCertificate(forged, pki.caKeys.getPrivate(),
                    pki.caCert, Pki.DAY);
            fail();
        }
        catch (CertificateAuthorityException e)
        {
            assertEquals("Certificate request signature is invalid", e.getMessage());
        }
        try
        {
            // The cast picks the X500Principal overload for the null subject.
            CertificateUtilities.signClientCertificate(keys.getPublic(), pki.caKeys.getPrivate(),
                    pki.caCert, Pki.DAY, (X500Principal) null);
            fail();
        }
        catch (CertificateAuthorityException e)
        {
            assertEquals("No specified subject", e.getMessage());
        }
    }

    @Test
    public void writesAndLoadsPemFiles() throws Exception
    {
        Pki pki = new Pki("Test CA");
        File key = File.createTempFile("key", ".pem");
        File cert = File.createTempFile("cert", ".pem");
        key.deleteOnExit();
        cert.deleteOnExit();
        // The key is written encrypted under a password, and loadPrivateKey needs that same
        // password to read it back.
        CertificateUtilities.writePrivateKeyPem(pki.caKeys.getPrivate(), key, "secret");
        CertificateUtilities.writeCertificatePem(pki.caCert, cert);

        PrivateKey loaded = CertificateUtilities.loadPrivateKey(key, "secret");
        // Compares encoded bytes, so the check depends only on the key's content.
        assertArrayEquals(pki.caKeys.getPrivate().getEncoded(), loaded.getEncoded());
        assertEquals(pki.caCert, CertificateUtilities.loadCertificate(cert));
        try
        {
            CertificateUtilities.loadPrivateKey(key, "wrong");
            fail();
        }
        catch (Exception e)
        {
            // a wrong password does not open the key
        }
        // Any handle left open by the four PEM calls would show up here.
        assertFalse(heldOpen(key) || heldOpen(cert));
    }

    /** Whether this process still has the file open, as /proc/self/fd lists it. */
    private static boolean heldOpen(File file) throws Exception
    {
        // Each entry in /proc/self/fd is a symbolic link to whatever that descriptor has open.
        for (File fd : new File("/proc/self/fd").listFiles())
        {
            try
            {
                // toRealPath resolves any links in the temp file's path before it is compared with
                // the link target.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()))
                    return true;
            }
            catch (IOException e)
            {
                // closed while the folder was read
            }
        }
        return false;
    }
}
