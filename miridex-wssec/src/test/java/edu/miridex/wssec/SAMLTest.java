/*
 * Builds signed assertions with SAMLUtilities and parses them back from their XML text. It then
 * checks the helpers that read roles, file plans, attributes and names, and SAMLValidator's checks
 * of issuer, subject and signature. One CA issues an issuer certificate and a client certificate.
 * create signs an assertion about "client" with role "admin" and issuer name "urn:issuer", as
 * whichever entity is given.
 */
package edu.miridex.wssec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.opensaml.SAMLAssertion;

/** Assertions built by SAMLUtilities, read back, and validated by SAMLValidator. */
public class SAMLTest
{
    /**
     * JUnit builds a new instance for each test method, so each test gets its own CA and keys.
     */
    private final Pki pki;
    private final Pki.Entity issuer;
    private final Pki.Entity client;

    public SAMLTest() throws Exception
    {
        pki = new Pki("Test CA");
        issuer = pki.issue("issuer", Pki.DAY);
        client = pki.issue("client", Pki.DAY);
    }

    /**
     * The signer's chain holds only its own certificate. The subject certificate is always the
     * client's.
     */
    private SAMLAssertion create(Pki.Entity signer, String... plans) throws Exception
    {
        return SAMLUtilities.createAssertion("client", "admin", "q", "urn:issuer",
                signer.keys.getPrivate(), new Certificate[]{signer.cert}, client.cert, plans);
    }

    private static SAMLAssertion received(String xml) throws Exception
    {
        return new SAMLAssertion(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void readsRolesFilePlansAttributesAndNames() throws Exception
    {
        SAMLAssertion a = received(create(issuer, "plan1", "plan2").toString());
        assertTrue(a.getNotOnOrAfter().after(new Date()));
        assertEquals(Arrays.asList("admin"), SAMLUtilities.extractRoles(a));
        assertEquals(2, SAMLUtilities.extractFilePlans(a).size());
        assertTrue(SAMLUtilities.extractFilePlans(a).containsAll(Arrays.asList("plan1", "plan2")));
        // True when any listed role is present: "guest" or "admin" matches, while "guest" alone
        // does not.
        assertTrue(SAMLUtilities.hasRoles(a, "guest", "admin"));
        assertFalse(SAMLUtilities.hasRoles(a, "guest"));
        assertTrue(SAMLUtilities.hasPolicy(a, SAMLNamespace.FILE_PLAN, "plan2"));
        assertFalse(SAMLUtilities.hasPolicy(a, SAMLNamespace.FILE_PLAN, "plan3"));
        assertEquals("client", SAMLUtilities.extractNameIdentifiers(a).iterator().next()
                .getName());

        // The general form takes any attributes and no file plans. It carries no role, so
        // extractRoles is empty.
        SAMLAssertion any = received(SAMLUtilities.createAssertion("client", Arrays.asList(
                SAMLUtilities.createAttribute("color", "red", "blue")), "q", "urn:issuer",
                issuer.keys.getPrivate(), new Certificate[]{issuer.cert}, client.cert).toString());
        assertEquals(Arrays.asList("red", "blue"), SAMLUtilities.extractAttributes(any, "color",
                SAMLNamespace.NAMESPACE));
        assertTrue(SAMLUtilities.extractRoles(any).isEmpty());
    }

    @Test
    public void validatorAcceptsOnlyTrustedIssuersForTheirSubject() throws Exception
    {
        SAMLValidator v = new SAMLValidator();
        SAMLAssertion a = received(create(issuer).toString());
        // A new validator trusts no issuer, so the assertion is refused.
        assertFalse(v.validateSAMLAssertion(client.cert, a, null));
        // The name given must match the issuer name "urn:issuer" written into the assertion.
        v.putCertificate(issuer.cert, "urn:issuer");
        assertTrue(v.validateSAMLAssertion(client.cert, a, null));
        // Refused because the certificate passed is not the assertion's subject certificate.
        assertFalse(v.validateSAMLAssertion(issuer.cert, a, null));
        // A third argument must match the signing certificate: issuer.cert passes and client.cert
        // fails.
        assertTrue(v.validateSAMLAssertion(client.cert, a, issuer.cert));
        assertFalse(v.validateSAMLAssertion(client.cert, a, client.cert));

        // Same CA name and same subject name as the trusted issuer, but new keys, so only the key
        // tells them apart.
        Pki.Entity stranger = new Pki("Test CA").issue("issuer", Pki.DAY);
        assertFalse(v.validateSAMLAssertion(client.cert, received(create(stranger).toString()),
                null));

        // Changing the role after signing must break the signature check.
        String tampered = create(issuer).toString().replace(">admin<", ">root<");
        assertFalse(v.validateSAMLAssertion(client.cert, received(tampered), null));
    }
}
