package edu.miridex.wssec;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;

import org.apache.axis.MessageContext;
import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSecurityEngineResult;
import org.apache.ws.security.handler.WSHandlerResult;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLException;
import org.opensaml.SAMLStatement;
import org.opensaml.SAMLSubject;
import org.opensaml.SAMLSubjectStatement;

/**
 * This class creates an concurrent cache for storing trusted SAML assertion
 * issuers.  By adding an certificate to a validator instance, any
 * SAML assertions signed by this issuer will be validated.
 */
public class SAMLValidator {
	
	//the schema for trusted SAML certificates
	private ConcurrentHashMap<X500Principal, X509Certificate> samlAuthorities = new ConcurrentHashMap<X500Principal, X509Certificate>();
	
	//the schema for trusted SAML issuer
	private ConcurrentHashMap<X500Principal, String> samlIssuers = new ConcurrentHashMap<X500Principal, String>();
	
	/**
	 * Put a new trusted certificate into the cache
	 * @param theCertificate
	 * @param theIssuer
	 */
	public void putCertificate(X509Certificate theCertificate, String theIssuer) {
		// Both maps are keyed by the certificate's subject, so a later certificate with the same
		// subject replaces the earlier one and its issuer name.
		samlAuthorities.put(theCertificate.getSubjectX500Principal(), theCertificate);
		samlIssuers.put(theCertificate.getSubjectX500Principal(), theIssuer);
	}
	
	/**
	 * Return the certificate associated with the give Principal name.
	 * @param thePrincipal
	 * @return
	 */
	public X509Certificate getCertificate(X500Principal thePrincipal) {
		return samlAuthorities.get(thePrincipal);
	}
	
	/**
	 * True if the cache contains the specified certificate
	 * @param thePrincipal
	 * @return
	 */
	public boolean containsCertificate(X500Principal thePrincipal) {
		return samlAuthorities.containsKey(thePrincipal);
	}
	
	/**
	 * Validate a SAML assertion for the given subject certificate and trusted issuer
	 * @param theSubject
	 * @param theAssertion
	 * @param theTrusted
	 * @return
	 */
	public boolean validateSAMLAssertion(X509Certificate theSubject, SAMLAssertion theAssertion, X509Certificate theTrusted) {
		// Stays null unless some attribute statement carries a certificate equal to theSubject;
		// null means the assertion is refused.
		X509Certificate assertionSubject = null;
		
		try {
			//verify the assertion's signature
			theAssertion.verify();
			// Used only when no certificate is required: it must equal the issuer name stored with
			// the cached signing certificate.
			String assertionIssuerName = theAssertion.getIssuer();

			//make sure the assertion subject is the same as the provided subject
			Iterator iterator = theAssertion.getStatements();
			while (iterator.hasNext()) {
				SAMLStatement statement = (SAMLStatement) iterator.next();
				// Only attribute statements are looked at; other statement types never set the
				// subject.
				if (statement instanceof SAMLAttributeStatement) {
					SAMLAttributeStatement attributeStatement = (SAMLAttributeStatement) statement;
					SAMLSubject subject = ((SAMLSubjectStatement) attributeStatement).getSubject();
					KeyInfo keyinfo = new KeyInfo(subject.getKeyInfo(), null);
					if (keyinfo != null) {
						X509Certificate newSubjectCert = keyinfo.getX509Certificate();
						// Whole-certificate equality, so another certificate with the same subject
						// name does not match.
						if (theSubject.equals(newSubjectCert)) {
							assertionSubject = newSubjectCert;
						}
					}
				}
			}
			if (assertionSubject == null) return false;
			
			//verify the issuing certificate
			Iterator certs = theAssertion.getX509Certificates();
			while (certs.hasNext()) {
				X509Certificate cert = (X509Certificate) certs.next();
				X500Principal subject = cert.getSubjectX500Principal();
				
				// With a required certificate, only the first certificate of the signature
				// decides, and the cache and issuer name are not consulted.
				if (theTrusted != null) {
					if (theTrusted.equals(cert)) {
						return true;
					} else {
						return false;
					}
				} else {
					// Without one, the certificate must be the cached one for its subject and the
					// issuer name must match; if not, the next certificate is tried.
					if (samlAuthorities.containsKey(subject) && samlAuthorities.get(subject).equals(cert) && assertionIssuerName.equals(samlIssuers.get(subject))) {
						return true;
					}
				}
			}
			//no trusted issuing certificate was found
			return false;
		} catch (SAMLException e) {
			// A bad signature or unreadable key info ends as a plain refusal instead of an
			// exception.
			e.printStackTrace();
			return false;
		} catch (XMLSecurityException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	/**
	 * Extract the subject and issuer certificates from a MessageContext and
	 * verify that the subject's assertion is signed by a trusted entity.
	 * 
	 * If you are verifying a MessageContext that was created by Apache Wss4j,
	 * you don't need to specify a required certificate.
	 * @param theContext
	 * @return
	 */
	public boolean validateMessageContext(MessageContext theContext) {
		return validateMessageContext(theContext, null);
	}
	
	public boolean validateMessageContext(MessageContext theContext, X509Certificate theRequired) {
		SAMLAssertion assertion = null;
				
		Vector results = null;
		// Without the WSS4J receive results no security processing happened, so the message is
		// refused.
		if ((results = (Vector) theContext.getProperty(org.apache.ws.security.handler.WSHandlerConstants.RECV_RESULTS)) == null) {
			System.err.println("No security results!!");
			return false;
		}
		for (int i = 0; i < results.size(); i++) {
			WSHandlerResult rResult = (WSHandlerResult) results.get(i);
			Vector wsSecEngineResults = rResult.getResults();
	
			// Reset for each handler result so a signature and an assertion from different results
			// are never paired.
			X509Certificate signCert = null;
			assertion = null;
			for (int j = 0; j < wsSecEngineResults.size(); j++) {
				WSSecurityEngineResult wser = (WSSecurityEngineResult) wsSecEngineResults.get(j);
				// If a result holds several signatures, the last one is the one checked.
				if (wser.getAction() == WSConstants.SIGN) {
					signCert = wser.getCertificate();
				} else if (wser.getAction() == WSConstants.ST_UNSIGNED) {
					assertion = wser.getAssertion();
				}
			}
			if (signCert != null && assertion != null) {
				// The certificate that signed the message must be the subject named inside the
				// assertion.
				if (validateSAMLAssertion(signCert, assertion, theRequired)) {
					// Only an assertion that passed validation is stored under this property.
					theContext.setProperty(Wss4jConstants.WSS4J_SAMLTOKEN_PROPERTY, assertion);
					return true;
				}
			}
		}
		return false;
	}
}
