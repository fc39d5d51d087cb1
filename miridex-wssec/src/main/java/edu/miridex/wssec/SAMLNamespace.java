package edu.miridex.wssec;

/**
 * This is the default SAML namesapce and attribute usualy used for passing
 * user roles.
 * @see org.opensaml.SAMLAttribute
 */
public interface SAMLNamespace {
	public static final String NAMESPACE = "http://miridex.umd.edu/adapt/saml";
	/**
	 * Attribute names to pair with NAMESPACE; both share the urn:pawn:attribute: prefix.
	 */
	public static final String ROLE = "urn:pawn:attribute:role";
	public static final String FILE_PLAN = "urn:pawn:attribute:fileplan";
}
