package edu.miridex.wssec;

import edu.miridex.io.IO;
import edu.miridex.util.ParameterException;
import edu.miridex.util.Parameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLException;

/**
 * This class is used to manage some of the SAML related operations
 * by wrapping up some of the SAMLUtility functions.  It holds the
 * server's keystore information.  You can use either the SAMLIssuer(Parameters)
 * or SAMLIssuer(Parameters, InputStream) constructor, depending
 * on whether you want the load the keystore from file or from a stream.
 */
public class SAMLIssuer {
	/**
	 * Of these keys, init requires the issuer and the keystore password; the file constructor also
	 * requires the file name.
	 */
	public static final String PARAMETER_KEYSTORE_FILENAME = "edu.miridex.wssec.keystore.file";
	public static final String PARAMETER_KEYSTORE_PASSWORD = "edu.miridex.wssec.keystore.passwd";
	public static final String PARAMETER_KEYSTORE_ALIAS_PASS = "edu.miridex.wssec.keystore.aliaspasswd";
	public static final String PARAMETER_ISSUER = "edu.miridex.wssec.issuer";
	public static final String PARAMETER_KEYSTORE_ALIAS_PRIV = "edu.miridex.wssec.keystore.privkeyalias";
	public static final String PARAMETER_KEYSTORE_CA_ALIAS = "edu.miridex.wssec.keystore.caalias";
	public static final String PARAMETER_KEYSTORE_TYPE = "edu.miridex.wssec.keystore.type";
	public static final String PARAMETER_PROVIDER_DEFAULT = "edu.miridex.wssec.provider";
	/**
	 * Alias used for both the signing key and its certificate chain when none is configured.
	 */
	public static final String DEFAULT_KEYSTORE_ALIAS_PRIV = "server";
	/**
	 * init always loads the keystore with this type and this provider.
	 */
	public static final String DEFAULT_KEYSTORE_TYPE = "PKCS12";
	public static final String DEFAULT_PROVIDER_DEFAULT = "BC";
	private String samlIssuer;
	private java.security.Key samlSigningKey;
	private java.security.cert.Certificate[] samlCertificateChain;
	private java.security.cert.Certificate caCertificate = null;
	private java.security.KeyStore samlKeyStore;
	
	private static final Logger LOG = Logger.getLogger(SAMLIssuer.class);
	
	
	/**
	 * Initialize SAMLIssuer from a stream
	 * @param theConfig
	 * @param theStream
	 * @throws ParameterException
	 * @throws SAMLIssuerException
	 */
	public SAMLIssuer(Parameters theConfig, InputStream theStream) throws ParameterException, SAMLIssuerException {
		// Checked here because KeyStore.load treats a null stream as a request for an empty
		// keystore.
		if (theStream == null) {
			throw new SAMLIssuerException("Inputstream is null");
		}
		// The stream is not closed here; it stays with the caller.
		init(theConfig, theStream);
	}
	
	/**
	 * Initialize SAMLIssuer from a file
	 * @param theConfig
	 * @throws ParameterException
	 * @throws SAMLIssuerException
	 */
	public SAMLIssuer(Parameters theConfig) throws ParameterException, SAMLIssuerException {
		
		File f = null;
		InputStream in = null;
		try {
			f = new File(theConfig.getRequiredString(PARAMETER_KEYSTORE_FILENAME));
			in = new FileInputStream(f);
			init(theConfig, in);
		} catch (FileNotFoundException e) {
			// f is always set here, because only the FileInputStream constructor, called after f
			// is assigned, can throw FileNotFoundException.
			LOG.error("Cannot find keystore file: " + f.getAbsolutePath());
			throw new SAMLIssuerException("Cannot find keystoreFile" + f.getAbsolutePath());
		} finally {
			// Runs whether or not init succeeded; in is still null if the file could not be
			// opened.
			IO.close(in);
		}
	}
	
	/**
	 * Initialize SAMLIssuer from an input stream
	 * @param theConfig
	 * @param theStream
	 * @throws ParameterException
	 * @throws SAMLIssuerException
	 */
	private void init(Parameters theConfig, InputStream theStream) throws ParameterException, SAMLIssuerException {
		//load parameters
		samlIssuer = theConfig.getRequiredString(PARAMETER_ISSUER);
		
		//load keystore and signing key
		try {
			samlKeyStore = java.security.KeyStore.getInstance(DEFAULT_KEYSTORE_TYPE, DEFAULT_PROVIDER_DEFAULT);
			samlKeyStore.load(theStream, theConfig.getRequiredString(PARAMETER_KEYSTORE_PASSWORD).toCharArray());
			
			// The key password defaults to the keystore password. getKey returns null for an
			// unknown alias, which leaves samlSigningKey null.
			samlSigningKey = samlKeyStore.getKey(theConfig.getString(PARAMETER_KEYSTORE_ALIAS_PRIV, DEFAULT_KEYSTORE_ALIAS_PRIV), theConfig.getString(PARAMETER_KEYSTORE_ALIAS_PASS, theConfig.getRequiredString(PARAMETER_KEYSTORE_PASSWORD)).toCharArray());
			
			// Null for an unknown alias, in which case getSigningCertificate throws
			// NullPointerException.
			samlCertificateChain = samlKeyStore.getCertificateChain(theConfig.getString(PARAMETER_KEYSTORE_ALIAS_PRIV, DEFAULT_KEYSTORE_ALIAS_PRIV));
			
			//if available, load a ca certificate
			String ksCa = theConfig.getString(PARAMETER_KEYSTORE_CA_ALIAS);
			// An empty alias counts as unset and leaves caCertificate null.
			if (ksCa != null && ksCa.length() != 0) {
				LOG.debug("Found ca, setting ca");
				caCertificate = samlKeyStore.getCertificate(ksCa);
				if (caCertificate == null) {
					LOG.debug("Null certificate speficied for keystore CA");
				}
			}
			LOG.debug("Finished loading SAML issuer");
		} catch (KeyStoreException e) {
			LOG.error(e);
			throw new SAMLIssuerException("Cannot load signature keystore", e);
		} catch (NoSuchProviderException e) {
			LOG.error(e);
			throw new SAMLIssuerException("Cannot load signature keystore", e);
		} catch (IOException e) {
			LOG.error("ioexception", e);
			throw new SAMLIssuerException("Cannot load signature keystore", e);
		} catch (NoSuchAlgorithmException e) {
			LOG.error(e);
			throw new SAMLIssuerException("Cannot load signature keystore", e);
		} catch (CertificateException e) {
			LOG.error(e);
			throw new SAMLIssuerException("Cannot load signature keystore", e);
		} catch (UnrecoverableKeyException e) {
			LOG.error(e);
			throw new SAMLIssuerException("Cannot load signing key", e);
		} catch (Exception e) {
			LOG.error(e);
			throw new SAMLIssuerException("unknown error", e);
		}
	}

	
	/**
	 * Return the name of the SAMLAssertion issuer
	 */
	public String getIssuer() {
		return samlIssuer;
	}
	
	public boolean validateCertificate(X509Certificate theCertificate) {
		try {
			// Dates are checked against the current time before the path check.
			theCertificate.checkValidity();
			if (checkCertPath(theCertificate)) {
				return true;
			}
			return false;
		} catch (CertificateExpiredException e) {
			LOG.error("Certificate expired: " + e.getMessage(), e);
			return false;
		} catch (CertificateNotYetValidException e) {
			LOG.error("Certificate not valid: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Create a SAMLAssertion using the SAMLAttribues, SAMLIssueName, and subject certificate.
	 * @param theSubject
	 * @param theAttributes
	 * @param theSenderQualifier
	 * @param theSubjectCertificate
	 * @return
	 * @throws CertificateException
	 * @throws SAMLException
	 * @throws ParserConfigurationException
	 * @throws XMLSecurityException
	 */
	public SAMLAssertion createAssertion(String theSubject, Collection<SAMLAttribute> theAttributes, String theSenderQualifier, X509Certificate theSubjectCertificate) throws CertificateException, SAMLException, ParserConfigurationException, XMLSecurityException {

		// No assertion is created unless the subject certificate passes both the date check and
		// the path check.
		if (!validateCertificate(theSubjectCertificate)) {
			throw new CertificateException("Unable to validate cert path");
		}
		return SAMLUtilities.createAssertion(
				theSubject, 
				theAttributes,
				theSenderQualifier, 
				samlIssuer, 
				samlSigningKey, 
				samlCertificateChain, 
				theSubjectCertificate);
	}
	
	/**
	 * Return the first certificate of the signing key's chain.
	 * @return
	 */
	public X509Certificate getSigningCertificate() {
		// Index 0 of a keystore chain is the entry's own certificate.
		return (X509Certificate) samlCertificateChain[0];
	}

	/**
	 * Return the CA certificate loaded from the keystore, or null if none was configured.
	 * @return
	 */
	public X509Certificate getCACertificate() {
		return (X509Certificate) caCertificate;
	}
	
	/**
	 * Validate the certificate against the trusted certificates of the keystore.
	 * @param theCert
	 * @return
	 */
	private boolean checkCertPath(X509Certificate theCert) {
		// Trust anchors are the trusted-certificate entries of samlKeyStore. A keystore with none
		// makes PKIXParameters throw InvalidAlgorithmParameterException, which gives false.
		try {
			//wrap certificate into path
			CertPath certPath = CertificateFactory.getInstance("X.509", "BC").generateCertPath(Arrays.asList(theCert));
			
			//validate the path
			PKIXParameters params = new PKIXParameters(samlKeyStore);
			// Revocation is not checked, so a revoked certificate still passes if it chains to a
			// trust anchor.
			params.setRevocationEnabled(false);
			
			// The path holds only the given certificate, so it passes only if a trust anchor
			// issued it directly.
			CertPathValidator verifier = CertPathValidator.getInstance("PKIX", "BC");
			verifier.validate(certPath, params);
			return true;
		} catch (NoSuchProviderException e) {
			LOG.error("No such provider: " + e.getMessage(), e);
			return false;
		} catch (NoSuchAlgorithmException e) {
			LOG.error("No such alg: " + e.getMessage(), e);
			return false;
		} catch (KeyStoreException e) {
			LOG.error("Key store error: " + e.getMessage(), e);
			return false;
		} catch (InvalidAlgorithmParameterException e) {
			LOG.error("Invalid param: " + e.getMessage(), e);
			return false;
		} catch (CertPathValidatorException e) {
			LOG.error("Cert path validtor: " + e.getMessage(), e);
			return false;
		} catch (CertificateException e) {
			LOG.error("Cert exception", e);
			return false;
		}
	}
}
