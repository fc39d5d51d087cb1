package edu.miridex.wssec;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.openssl.PEMReader;
import org.bouncycastle.openssl.PEMWriter;
import org.bouncycastle.openssl.PasswordFinder;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Helper methods for creating temporary certificates.
 */
public abstract class CertificateUtilities {
    /** Log4j logger */
    private static final Logger LOG = Logger.getLogger(CertificateUtilities.class);

    /** Use SHA1PRNG when creating secure random numbers */
    private static final String SECURE_RANDOM_SHA1PRNG = "SHA1PRNG";

    /**
     * Generate a new certificate for use by a local CA, and used to sign generated client
     * certificates.
     *
     * @param caKeyPair CA key pair
     * @param caDn CA DN
     * @param lifetimeMillis milliseconds that the cert will be valid from now
     * @return a X509 certificate
     * @throws CertificateParsingException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws InvalidKeyException
     */
    public static X509Certificate generateCaCert(KeyPair caKeyPair, X500Principal caDn,
            long lifetimeMillis) throws CertificateParsingException,
            NoSuchProviderException, SignatureException, InvalidKeyException {
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
        // Every CA certificate made here has serial number 1.
        certGen.setSerialNumber(BigInteger.valueOf(1));
        certGen.setIssuerDN(caDn);
        certGen.setNotBefore(new Date(System.currentTimeMillis()));
        // Example: a lifetimeMillis of 31,536,000,000 gives about 365 days of validity.
        certGen.setNotAfter(new Date(System.currentTimeMillis() + lifetimeMillis));
        certGen.setSubjectDN(caDn);
        certGen.setPublicKey(caKeyPair.getPublic());
        // The CA key pair must be RSA for this signature algorithm.
        certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

        // add extensions
        certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
                new SubjectKeyIdentifierStructure(caKeyPair.getPublic()));
        // Path length 0 lets this CA sign end-entity certificates only, not further CA
        // certificates.
        certGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(
                0));
        certGen
                .addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.digitalSignature
                        | KeyUsage.keyCertSign | KeyUsage.cRLSign));

        // Requires the BouncyCastle provider to be registered under the name "BC"; otherwise
        // NoSuchProviderException is thrown.
        return certGen.generateX509Certificate(caKeyPair.getPrivate(),
                "BC");
    }

    /**
     * Given a user's public key, generate a client certificate signed by the CA
     * to
     * be stored in a credential manager and returned to the user.
     *
     * @param clientPublicKey public key of the client
     * @param caPrivateKey the CA's private key
     * @param caCertificate the CA's certificate
     * @param validDateRange milliseconds that the cert will be valid from now
     * @param clientSubjectName subject name to be used in the client certificate
     * @return an X509 user certificate
     * @throws CertificateParsingException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws CertificateAuthorityException
     */
    public static X509Certificate signClientCertificate(PublicKey clientPublicKey,
            PrivateKey caPrivateKey, X509Certificate caCertificate,
            long validDateRange, X509Name clientSubjectName)
            throws CertificateParsingException, NoSuchProviderException,
            SignatureException, InvalidKeyException, CertificateAuthorityException {
        // The subject is given as an X509Name, so the principal argument is passed as null.
        return _signClientCertificate(clientPublicKey, caPrivateKey, caCertificate,
                validDateRange, null, clientSubjectName);
    }

    /**
     * Given a user's public key, generate a client certificate signed by the CA
     * to
     * be stored in a credential manager and returned to the user.
     *
     * @param clientPublicKey public key of the client
     * @param caPrivateKey the CA's private key
     * @param caCertificate the CA's certificate
     * @param validDateRange milliseconds that the cert will be valid from now
     * @param clientSubjectPrincipal certificate subject
     * @return an X509 user certificate
     * @throws CertificateParsingException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws CertificateAuthorityException
     */
    public static X509Certificate signClientCertificate(PublicKey clientPublicKey,
            PrivateKey caPrivateKey, X509Certificate caCertificate,
            long validDateRange, X500Principal clientSubjectPrincipal)
            throws CertificateParsingException, NoSuchProviderException,
            SignatureException, InvalidKeyException, CertificateAuthorityException {
        // The subject is given as a principal, so the X509Name argument is passed as null.
        return _signClientCertificate(clientPublicKey, caPrivateKey, caCertificate,
                validDateRange, clientSubjectPrincipal, null);
    }

    /**
     * Given a client request and the CA's private key, generate a certificate for the
     * requested public key from the given CA certificate.
     *
     * @param csr a certificate signing request
     * @param caPrivateKey
     * @param caCertificate
     * @param validDateRange
     * @return
     * @throws CertificateParsingException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws CertificateAuthorityException
     */
    public static X509Certificate signClientCertificate(
            PKCS10CertificationRequest csr, PrivateKey caPrivateKey,
            X509Certificate caCertificate, long validDateRange)
            throws CertificateParsingException, NoSuchProviderException,
            SignatureException, InvalidKeyException, NoSuchAlgorithmException,
            CertificateAuthorityException {
        // Checks that the request was signed with the private key matching its public key before a
        // certificate is issued for it.
        if (!csr.verify("BC")) {
            throw new CertificateAuthorityException("Certificate request signature is invalid");
        }
        // The subject is copied from the request as given; it is not checked against any policy.
        return _signClientCertificate(csr.getPublicKey(), caPrivateKey, caCertificate,
                validDateRange, null, csr.getCertificationRequestInfo()
                        .getSubject());
    }

    /**
     * Given a user's public key, generate a client certificate
     * to
     * be stored in a credential manager and returned to the user.
     *
     * @param clientPublicKey
     * @param caPrivateKey
     * @param caCertificate
     * @param validDateRange milliseconds that the cert will be valid from now
     * @param clientSubjectPrincipal
     * @param clientSubjectName
     * @return an X509 user certificate
     * @throws CertificateParsingException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws CertificateAuthorityException
     */
    private static X509Certificate _signClientCertificate(PublicKey clientPublicKey,
            PrivateKey caPrivateKey, X509Certificate caCertificate,
            long validDateRange, X500Principal clientSubjectPrincipal,
            X509Name clientSubjectName) throws CertificateParsingException,
            NoSuchProviderException, SignatureException, InvalidKeyException,
            CertificateAuthorityException {
        // Shared builder for all client certificate variants.
        X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();

        // assign a subject DN
        if (clientSubjectPrincipal != null) {
            // A principal takes precedence when both forms of subject are supplied.
            certGen.setSubjectDN(clientSubjectPrincipal);
        } else if (clientSubjectName != null) {
            certGen.setSubjectDN(clientSubjectName);
        } else {
            // One of the two subject forms must be non-null.
            throw new CertificateAuthorityException("No specified subject");
        }
        // The serial number is the current time in milliseconds.
        certGen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        // The issuer is the CA certificate's subject, so the client certificate chains to that CA.
        certGen.setIssuerDN(caCertificate.getSubjectX500Principal());
        certGen.setNotBefore(new Date(System.currentTimeMillis()));
        // Example: a validDateRange of 86,400,000 gives one day. A negative value puts notAfter
        // before notBefore.
        certGen.setNotAfter(new Date(System.currentTimeMillis() + validDateRange));
        certGen.setPublicKey(clientPublicKey);
        certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

        // add extensions
        certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
                new AuthorityKeyIdentifierStructure(caCertificate));
        certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
                new SubjectKeyIdentifierStructure(clientPublicKey));
        // Marked as an end entity, so the client certificate cannot be used to sign other
        // certificates.
        certGen.addExtension(X509Extensions.BasicConstraints, true,
                new BasicConstraints(false));
        // Allows signing and key encipherment, and no certificate signing.
        certGen.addExtension(X509Extensions.KeyUsage, true,
                new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));

        return certGen.generateX509Certificate(caPrivateKey,
                "BC");
    }

    /**
     * Create a keypair with private and public keys.
     *
     * @return a key pair
     * @throws NoSuchAlgorithmException
     */
    public static KeyPair createKeyPair(String algorithm, int keySize)
            throws NoSuchAlgorithmException {
        // Example: ("RSA", 2048) produces a key pair usable with the SHA256WithRSA certificates
        // above.
        KeyPairGenerator keyFactory = KeyPairGenerator.getInstance(algorithm);
        // Unknown algorithm names or a missing SHA1PRNG implementation raise
        // NoSuchAlgorithmException.
        keyFactory.initialize(keySize, SecureRandom
                .getInstance(SECURE_RANDOM_SHA1PRNG));
        return keyFactory.generateKeyPair();
    }

    /**
     * Load a private key from a password-protected PEM encoded file
     *
     * @param privateKeyFile
     * @param privateKeyPassword
     * @throws IOException
     */
    public static PrivateKey loadPrivateKey(File privateKeyFile,
            final String privateKeyPassword) throws IOException {
        PEMReader pemReader = new PEMReader(new FileReader(privateKeyFile),
                new PasswordFinder() {
                    public char[] getPassword() {
                        // Used only if the PEM entry turns out to be encrypted.
                        return privateKeyPassword.toCharArray();
                    }
                });
        try {
            // Only the first PEM object in the file is read.
            Object ko = pemReader.readObject();
            if (ko instanceof KeyPair) {
                LOG.debug("Found keypair key");
                KeyPair kp = (KeyPair) ko;
                // Throws ClassCastException when the stored key is not an RSA key.
                return (RSAPrivateKey) kp.getPrivate();
            }
            // A null return means the first object was not a key pair, for example a certificate
            // or a bare public key.
            return null;
        } finally {
            pemReader.close();
        }
    }

    /**
     * Write a private key to a password-protected PEM encoded file
     *
     * @param privateKey
     * @param file
     * @param privateKeyPassword
     * @throws IOException
     */
    public static void writePrivateKeyPem(PrivateKey privateKey, File file,
            String privateKeyPassword) throws IOException {
        PEMWriter pemWriter = new PEMWriter(new FileWriter(file));
        try {
            // The key is encrypted with triple-DES under the given password; a fresh SecureRandom
            // supplies the salt/IV.
            pemWriter.writeObject(privateKey, "DESEDE", privateKeyPassword.toCharArray(),
                    new SecureRandom());
        } finally {
            // Closing flushes the buffered PEM text; without it the file may be left empty.
            pemWriter.close();
        }
    }

    /**
     * Load a certificate from a PEM encoded file
     *
     * @param certificateFile
     * @return an X509 certificate
     * @throws IOException
     */
    public static X509Certificate loadCertificate(File certificateFile) throws IOException {
        PEMReader r = new PEMReader(new FileReader(certificateFile));
        try {
            Object ko = r.readObject();
            // A null return means the first PEM object was not an X.509 certificate.
            if (ko instanceof X509Certificate) {
                LOG.debug("Found x509certificate");
                return (X509Certificate) ko;
            }
            return null;
        } finally {
            r.close();
        }
    }

    /**
     * Write a certificate to a PEM encoded file
     *
     * @param cert
     * @param certificateFile
     * @throws IOException
     */
    public static void writeCertificatePem(X509Certificate cert, File certificateFile)
            throws IOException {
        PEMWriter pemWriter = new PEMWriter(new FileWriter(certificateFile));
        try {
            pemWriter.writeObject(cert);
        } finally {
            // Closing flushes the buffered output to the file.
            pemWriter.close();
        }
    }
}
