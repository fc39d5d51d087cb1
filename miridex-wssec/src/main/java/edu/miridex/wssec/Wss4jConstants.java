/*
 * Holds string constants: keystore type and provider choices with their defaults, WSS4J class
 * names and confirmation-method values, property keys under this package's own namespace, and the
 * WSS4J crypto and Merlin property keys. Each default is defined by reference to another constant,
 * so changing one base value changes every default that points at it. SAMLValidator stores an
 * accepted assertion in the message context under WSS4J_SAMLTOKEN_PROPERTY.
 */
package edu.miridex.wssec;

/**
 * This code is used to define some of the property values used by the
 * properties version of the security sender/receiver classes.  They
 * are derivative of parameters defined in other apache classes.
 */
public interface Wss4jConstants {
	
	//some possibel values for keystore type
	public static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";
	public static final String KEYSTORE_TYPE_JKS = "JKS";
	/**
	 * Resolves to PKCS12, the same keystore type that SAMLIssuer uses through its
	 * DEFAULT_KEYSTORE_TYPE.
	 */
	public static final String KEYSTORE_TYPE_DEFAULT = KEYSTORE_TYPE_PKCS12;
	public static final String KEYSTORE_PROVIDER_BC = "BC";
	/**
	 * Resolves to BC, the provider name that SAMLIssuer passes when it loads the keystore and
	 * checks certificate paths.
	 */
	public static final String KEYSTORE_PROVIDER_DEFAULT = KEYSTORE_PROVIDER_BC;
	public static final String WSS4J_MERLIN_CRYPTO = "org.apache.ws.security.components.crypto.Merlin";
	public static final String WSS4J_DEFAULT_CRYPTO = WSS4J_MERLIN_CRYPTO;
	public static final String WSS4J_DEFAULT_PROVIDER = KEYSTORE_PROVIDER_DEFAULT;
	/**
	 * Follows the chain WSS4J_DEFAULT_KEYSTORE_TYPE to KEYSTORE_TYPE_DEFAULT to
	 * KEYSTORE_TYPE_PKCS12, which gives PKCS12.
	 */
	public static final String WSS4J_DEFAULT_KEYSTORE_TYPE = KEYSTORE_TYPE_DEFAULT;
	public static final String WSS4J_DEFAULT_SAML = "org.apache.ws.security.saml.SAMLIssuerImpl";
	public static final String WSS4J_SAML_CONFIRMATION_METHOD_SENDER_VOUCHES = "senderVouches";
	public static final String WSS4j_SAML_CONFIRMATION_METHOD_HOLDER_KEY = "keyHolder";
	/**
	 * Holder-of-key is the default, which matches the holder-of-key confirmation method that
	 * SAMLUtilities.createAssertion adds to each subject.
	 */
	public static final String WSS4J_SAML_DEFAULT_CONFIRMATION_METHOD = WSS4j_SAML_CONFIRMATION_METHOD_HOLDER_KEY;
	
	//properties keys for springing a receiver
	public static final String WSS4J_RECEIVER_CRYPTO_PROPERTY = "edu.miridex.wssec.PropertiesCryptoReceiver";

	//properties keys for springing a sender
	public static final String WSS4J_SENDER_CRYPTO_PROPERTY = "edu.miridex.wssec.PropertiesCryptoReceiver";
	public static final String WSS4J_SENDER_SAML_PROPERTY = "edu.miridex.wssec.PropertiesSAMLSender";
	public static final String WSS4J_CERTIFICATE_PROPERTY = "edu.miridex.wssec.CertificateChain";
	public static final String WSS4J_PRIVATEKEY_PROPERTY = "edu.miridex.wssec.PrivateKey";

	/**
	 * SAMLValidator.validateMessageContext sets this property to the assertion it accepted, so
	 * later code can read the validated assertion from the context.
	 */
	public static final String WSS4J_SAMLTOKEN_PROPERTY = "edu.miridex.wssec.SAMLToken";
	public static final String WSS4J_SAMLIDENTIFIER_PROPERTY = "edu.miridex.wssec.SAMLNameIdentifier";
	

	//general properties
	public static final String WSS4J_CRYPTO_PROVIDER = "org.apache.ws.security.crypto.provider";
	public static final String WSS4J_SAML_PROVIDER = "org.apache.ws.security.saml.issuerClass";

	//merlin properties
	public static final String WSS4J_MERLIN_KEYSTORE_TYPE = "org.apache.ws.security.crypto.merlin.keystore.type";
	public static final String WSS4J_MERLIN_KEYSTORE_PASSWORD = "org.apache.ws.security.crypto.merlin.keystore.password";
	public static final String WSS4J_MERLIN_KEYSTORE_ALIAS = "org.apache.ws.security.crypto.merlin.keystore.alias";
	public static final String WSS4J_MERLIN_ALIAS_PASSWORD = "org.apache.ws.security.crypto.merlin.alias.password";
	public static final String WSS4J_MERLIN_KEYSTORE_PROVIDER = "org.apache.ws.security.crypto.merlin.keystore.provider";
	public static final String WSS4J_MERLIN_KEYSTORE_FILE = "org.apache.ws.security.crypto.merlin.file";
	public static final String WSS4J_MERLIN_CERT_PROVIDER = "org.apache.ws.security.crypto.merlin.cert.provider";
	public static final String WSS4J_SAML_CONFIRMATION_METHOD = "org.apache.ws.security.saml.confirmationMethod";
}
