package edu.miridex.wssec;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.content.X509Data;
import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLAttribute;
import org.opensaml.SAMLAttributeStatement;
import org.opensaml.SAMLException;
import org.opensaml.SAMLNameIdentifier;
import org.opensaml.SAMLStatement;
import org.opensaml.SAMLSubject;
import org.opensaml.SAMLSubjectStatement;
import org.w3c.dom.Document;

/**
 * This class is used to floating data in static methods, such as creating SAMLAttributes
 * and SAMLAssertions
 */
public abstract class SAMLUtilities {
	
	/**
	 * True when the assertion carries at least one of the given roles; a null or empty role list
	 * gives false.
	 */
	public static boolean hasRoles(SAMLAssertion theAssertion, String... theRoles) {
		Collection<String> roles = extractRoles(theAssertion);
		if (theRoles != null && 
				theRoles.length > 0) {
			for (String role : theRoles) {
				if (roles.contains(role)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when any value of the named attribute in SAMLNamespace.NAMESPACE equals
	 * theAttributeValue.
	 */
	public static boolean hasPolicy(SAMLAssertion theAssertion, String theAttribute, String theAttributeValue) {
		Collection<String> policy = extractAttributes(theAssertion, theAttribute, SAMLNamespace.NAMESPACE);
		if (policy.contains(theAttributeValue)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static Collection<String> extractRoles(SAMLAssertion theAssertion) {
		return extractAttributes(theAssertion, SAMLNamespace.ROLE, SAMLNamespace.NAMESPACE);
	}

	public static Collection<String> extractFilePlans(SAMLAssertion theAssertion) {
		return extractAttributes(theAssertion, SAMLNamespace.FILE_PLAN, SAMLNamespace.NAMESPACE);
	}

	
	/**
	 * Extract the values of the named attribute in the given name space from an assertion.
	 * @param theAssertion
	 * @param theAttribute
	 * @param theNamespace
	 * @return
	 */
	public static Collection<String> extractAttributes(SAMLAssertion theAssertion, String theAttribute, String theNamespace) {
		// Values from every matching attribute in every attribute statement are collected in
		// order, with duplicates kept. With no match the result is an empty collection, never
		// null.
		Vector<String> roles = new Vector<String>();
		Iterator iterator = theAssertion.getStatements();
		while (iterator.hasNext()) {
			SAMLStatement statement = (SAMLStatement) iterator.next();
			if (statement instanceof SAMLAttributeStatement) {
				SAMLAttributeStatement attributeStatement = (SAMLAttributeStatement) statement;
				Iterator attributes = attributeStatement.getAttributes();
				while (attributes.hasNext()) {
					SAMLAttribute attribute = (SAMLAttribute) attributes.next();
					// Namespace and name must both match exactly, including case.
					if (attribute.getNamespace().equals(theNamespace) && attribute.getName().equals(theAttribute)) {
						// Each value is cast to String, so a non-string value throws
						// ClassCastException.
						Iterator roleIterator = attribute.getValues();
						while (roleIterator.hasNext()) roles.add((String) roleIterator.next());
					}
				}
			}
		}
		return roles;
	}
	
	/**
	 * Collect copies of the subject names of all subject statements in an assertion
	 * @param theAssertion
	 * @return
	 */
	public static Collection<SAMLNameIdentifier> extractNameIdentifiers(SAMLAssertion theAssertion) {
		// Holds one entry for each subject statement whose name identifier could be cloned.
		Vector<SAMLNameIdentifier> samlNames = new Vector<SAMLNameIdentifier>();
		Iterator iterator = theAssertion.getStatements();
		while (iterator.hasNext()) {
			SAMLStatement statement = (SAMLStatement) iterator.next();
			if (statement instanceof SAMLSubjectStatement) {
				SAMLSubject sub = ((SAMLSubjectStatement) statement).getSubject();
				try {
					samlNames.add((SAMLNameIdentifier) sub.getNameIdentifier().clone());
				} catch (CloneNotSupportedException e) {
					//name is skipped if it cannot be copied
				}
			}
		}
		return samlNames;
	}
	
	
	/**
	 * Creat a signed SAMLAssertion
	 * 
	 * @param theSubjectName
	 * @param theAttributes
	 * @param theNameQualifier
	 * @param theIssuer
	 * @param theIssuingKey
	 * @param theIssuingCertificates
	 * @param theSubjectCertificate
	 * @return
	 * @throws SAMLException
	 * @throws ParserConfigurationException
	 * @throws XMLSecurityException
	 */
	public static SAMLAssertion createAssertion(String theSubjectName, Collection<SAMLAttribute> theAttributes, String theNameQualifier, String theIssuer, java.security.Key theIssuingKey, java.security.cert.Certificate[] theIssuingCertificates, java.security.cert.Certificate theSubjectCertificate) throws SAMLException, ParserConfigurationException, XMLSecurityException {
		
		SAMLNameIdentifier subjectName = new SAMLNameIdentifier(theSubjectName, theNameQualifier, "");
		
		//create the subject
		SAMLSubject subject = new SAMLSubject();
		subject.setNameIdentifier(subjectName);
		// Holder-of-key means the presenter must prove possession of the key in the certificate
		// placed in KeyInfo below.
		subject.addConfirmationMethod("urn:oasis:names:tc:SAML:1.0:cm:holder-of-key");
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		//create an empty key info and add our certificate
		KeyInfo keyInfo = new KeyInfo(doc);
		X509Data certData = new X509Data(doc);
		// A certificate that is not X.509 throws ClassCastException here.
		certData.addCertificate((X509Certificate) theSubjectCertificate);
		keyInfo.add(certData);
		
		subject.setKeyInfo(keyInfo);
		
		//put our attributes in a statement
		SAMLAttributeStatement attributeStatement = new SAMLAttributeStatement();
		attributeStatement.setSubject(subject);
		attributeStatement.setAttributes(theAttributes);
		
		//create a new assertion with the issuer, valid as long as the subject certificate
		SAMLAssertion assertion = new SAMLAssertion(theIssuer, new Date(System.currentTimeMillis()), ((X509Certificate) theSubjectCertificate).getNotAfter(), null, null, null);
		// The statement is added before signing so that the signature covers it.
		assertion.addStatement(attributeStatement);

		//sign
		assertion.sign("http://www.w3.org/2000/09/xmldsig#rsa-sha1", theIssuingKey, Arrays.asList(theIssuingCertificates));
	
		
		return assertion;
	}

	/**
	 * Convenience method for creating simple assertions. The names and namespace are
	 * determined by the SAMLNamespace interface.
	 * @param theSubject
	 * @param theRole
	 * @param theSenderQualifier
	 * @param theIssuer
	 * @param theSigningKey
	 * @param theSigningCertificates
	 * @param theSubjectCertificate
	 * @param theFilePlans
	 * @return
	 * @throws SAMLException
	 * @throws ParserConfigurationException
	 * @throws XMLSecurityException
	 */
	public static SAMLAssertion createAssertion(String theSubject, String theRole, String theSenderQualifier, String theIssuer, java.security.Key theSigningKey, java.security.cert.Certificate[] theSigningCertificates, java.security.cert.Certificate theSubjectCertificate, String... theFilePlans) throws SAMLException, ParserConfigurationException, XMLSecurityException {
		// The role attribute is added first, but a HashSet does not keep that order in the
		// statement.
		Set<SAMLAttribute> attributes = new HashSet<SAMLAttribute>();
		SAMLAttribute role = new SAMLAttribute();
		role.addValue(theRole);
		role.setName(SAMLNamespace.ROLE);
		role.setNamespace(SAMLNamespace.NAMESPACE);
		attributes.add(role);
		// A null list adds no file plans. Each plan becomes its own single-valued FILE_PLAN
		// attribute, and extractFilePlans returns them all.
		if (theFilePlans != null) {
			for (String filePlan : theFilePlans) {
				attributes.add(createAttribute(SAMLNamespace.FILE_PLAN, filePlan));
			}
		}
		return createAssertion(theSubject, attributes, theSenderQualifier, theIssuer, theSigningKey, theSigningCertificates, theSubjectCertificate);
	}
	
	public static SAMLAttribute createAttribute(String theName, String... theValues) throws SAMLException { 
		SAMLAttribute attribute = new SAMLAttribute();
		// A null array throws NullPointerException here. An empty one gives an attribute with a
		// name and namespace but no values.
		for (String value : theValues) {
			attribute.addValue(value);
		}
		attribute.setName(theName);
		attribute.setNamespace(SAMLNamespace.NAMESPACE);
		return attribute;
	}
}
