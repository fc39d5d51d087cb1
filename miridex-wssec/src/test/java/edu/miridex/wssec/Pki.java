package edu.miridex.wssec;

import edu.miridex.util.Parameters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Keys, certificates and keystores that the tests make with CertificateUtilities. */
public class Pki
{
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Every keystore and key entry made here uses this password.
     */
    static final String PASSWORD = "changeit";

    static
    {
        // Registered only once, since the keystores are requested from the "BC" provider.
        if (Security.getProvider("BC") == null)
        {
            Security.addProvider(new BouncyCastleProvider());
        }
        // Sets up the XML Security library before any signing or verifying.
        org.apache.xml.security.Init.init();
    }

    final KeyPair caKeys;
    final X509Certificate caCert;

    /** A new CA with the given name. */
    Pki(String name) throws Exception
    {
        caKeys = CertificateUtilities.createKeyPair("RSA", 1024);
        caCert = CertificateUtilities.generateCaCert(caKeys, new X500Principal("CN=" + name), DAY);
    }

    /** A key pair with a certificate for CN=name signed by this CA, valid for the given time. */
    Entity issue(String name, long validity) throws Exception
    {
        KeyPair keys = CertificateUtilities.createKeyPair("RSA", 1024);
        X509Certificate cert = CertificateUtilities.signClientCertificate(keys.getPublic(),
                caKeys.getPrivate(), caCert, validity, new X500Principal("CN=" + name));
        return new Entity(keys, cert);
    }

    /** A key pair and its certificate. */
    static class Entity
    {
        final KeyPair keys;
        final X509Certificate cert;

        Entity(KeyPair keys, X509Certificate cert)
        {
            this.keys = keys;
            this.cert = cert;
        }
    }

    /** A PKCS12 keystore with an entity's key under alias and the given trusted certificates. */
    KeyStore keystore(Entity entity, String alias, X509Certificate... trusted) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        // Loading from a null stream gives an empty keystore.
        ks.load(null, PASSWORD.toCharArray());
        if (entity != null)
        {
            // The chain stores the entity certificate first, then the CA certificate.
            ks.setKeyEntry(alias, entity.keys.getPrivate(), PASSWORD.toCharArray(),
                    new Certificate[]{entity.cert, caCert});
        }
        for (int i = 0; i < trusted.length; i++)
        {
            // Aliases are trusted0, trusted1 and so on, in argument order.
            ks.setCertificateEntry("trusted" + i, trusted[i]);
        }
        return ks;
    }

    static byte[] bytes(KeyStore ks) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, PASSWORD.toCharArray());
        return out.toByteArray();
    }

    /** A SAML issuer with a key signed by this CA, trusting this CA. */
    SAMLIssuer samlIssuer(String issuerName) throws Exception
    {
        Parameters p = new Parameters();
        p.set(SAMLIssuer.PARAMETER_ISSUER, issuerName);
        p.set(SAMLIssuer.PARAMETER_KEYSTORE_PASSWORD, PASSWORD);
        // The issuer key goes under alias "server" with the CA as trusted certificate, and
        // SAMLIssuer reads it back with PASSWORD.
        KeyStore ks = keystore(issue("issuer", DAY), "server", caCert);
        return new SAMLIssuer(p, new ByteArrayInputStream(bytes(ks)));
    }
}
