package edu.miridex.wssec;

import org.apache.ws.security.saml.SAMLIssuerImpl;
import org.opensaml.SAMLAssertion;

/**
 * SAML issuer that always returns a previously obtained, cached assertion.
 */
public class CachedSAMLIssuer extends SAMLIssuerImpl {
    /**
     * Every call to newAssertion returns this same instance.
     */
    private SAMLAssertion cachedAssertion;

    public CachedSAMLIssuer(SAMLAssertion samlAssertion) {
        // No issuer properties are used; the assertion is supplied directly.
        super(null);
        this.cachedAssertion = samlAssertion;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.ws.security.saml.SAMLIssuerImpl#newAssertion()
     */
    @Override
    public SAMLAssertion newAssertion() {
        return cachedAssertion;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.ws.security.saml.SAMLIssuerImpl#isSenderVouches()
     */
    @Override
    public boolean isSenderVouches() {
        // Always reports holder-of-key rather than sender-vouches.
        return false;
    }
}
