/*
 * Client-side WS-Security handler that supplies signature and encryption crypto and a SAML token
 * issuer from keystores, properties and an assertion held in static fields, rather than loading
 * them from files. Setup code calls the static setters before sending, and each crypto request
 * then builds a fresh CachedMerlin from the matching pair. doSenderAction installs a new WSSConfig
 * on each call, whose unsigned SAML token action calls back into this sender for a
 * CachedSAMLIssuer that wraps the cached assertion. All instances share the same static values.
 */
package edu.miridex.wssec;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Properties;
import java.util.Vector;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSSConfig;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.action.SAMLTokenUnsignedAction;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.axis.security.WSDoAllSender;
import org.apache.ws.security.components.crypto.CredentialException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.handler.RequestData;
import org.apache.ws.security.handler.WSHandler;
import org.apache.ws.security.saml.SAMLIssuer;
import org.opensaml.SAMLAssertion;
import org.w3c.dom.Document;

/**
 * Sender that uses static variables to persist the necessary keystore and
 * properties to be attached when the service request is made, instead of the
 * normal file-based crypto loading.
 *
 */

public class CachedDoAllSender extends WSDoAllSender {
    private static Log LOG = LogFactory.getLog(CachedDoAllSender.class.getName());

    private static KeyStore signatureKeyStore = null;

    private static KeyStore encryptKeyStore = null;

    private static Properties signatureProperties = null;

    private static Properties encryptProperties = null;

    /**
     * This is shared by all instances. Set it before any request that runs the unsigned SAML token
     * action, or no issuer is returned.
     */
    private static SAMLAssertion samlAssertion = null;

    public static void setSignatureProperties(Properties signatureProperties) {
        CachedDoAllSender.signatureProperties = signatureProperties;
    }

    public static Properties getSignatureProperties() {
        return signatureProperties;
    }

    public static void setEncryptionProperties(Properties encryptProperties) {
        CachedDoAllSender.encryptProperties = encryptProperties;
    }

    public static Properties getEncryptionProperties() {
        return encryptProperties;
    }

    public static void setSignatureKeyStore(KeyStore signatureKeyStore) {
        CachedDoAllSender.signatureKeyStore = signatureKeyStore;
    }

    public static KeyStore getSignatureKeyStore() {
        return signatureKeyStore;
    }

    public static void setEncryptionKeyStore(KeyStore encryptKeyStore) {
        CachedDoAllSender.encryptKeyStore = encryptKeyStore;
    }

    public static KeyStore getEncryptionKeyStore() {
        return encryptKeyStore;
    }

    public static SAMLAssertion getSamlAssertion() {
        return samlAssertion;
    }

    public static void setSamlAssertion(SAMLAssertion samlAssertion) {
        CachedDoAllSender.samlAssertion = samlAssertion;
    }

    /**
     * This uses the encryption pair. Null properties are allowed, because CachedMerlin fills in
     * the keystore type and the providers.
     */
    protected Crypto loadEncryptionCrypto(RequestData requestData) throws WSSecurityException {
        return loadCrypto(encryptKeyStore, encryptProperties);
    }

    protected SAMLIssuer loadSamlIssuer(RequestData requestData) {
        // A new issuer is made on each call around the assertion cached at that moment. The same
        // assertion object therefore goes into every message until the setter replaces it.
        if (samlAssertion != null) {
            return new CachedSAMLIssuer(samlAssertion);
        } else {
            LOG.error("Assertion null, not returning Issuer");
            return null;
        }
    }

    /**
     * Runs the actions with a configuration whose SAML token action takes its issuer from
     * {@link #loadSamlIssuer(RequestData)}, so the cached assertion goes into the message.
     */
    @Override
    protected void doSenderAction(int doAction, Document doc, RequestData reqData,
            Vector actions, boolean isRequest) throws WSSecurityException {
        // A fresh config on each call replaces any config reqData carried and maps the unsigned
        // SAML token action to CachedSAMLTokenAction. Without this mapping the standard action
        // would not use this sender's issuer or the cached assertion.
        WSSConfig config = WSSConfig.getNewInstance();
        // The action is registered by class name, so CachedSAMLTokenAction has to stay a public
        // class that can be built with no arguments.
        config.setAction(WSConstants.ST_UNSIGNED, CachedSAMLTokenAction.class.getName());
        reqData.setWssConfig(config);
        super.doSenderAction(doAction, doc, reqData, actions, isRequest);
    }

    /** The unsigned SAML token action, with the issuer of the sender that runs it. */
    public static class CachedSAMLTokenAction extends SAMLTokenUnsignedAction {
        @Override
        protected SAMLIssuer loadSamlIssuer(WSHandler handler, RequestData requestData) {
            // The cast holds because this action is mapped in only by
            // CachedDoAllSender.doSenderAction, which runs it with that sender as the handler.
            return ((CachedDoAllSender) handler).loadSamlIssuer(requestData);
        }
    }

    @Override
    public Crypto loadSignatureCrypto(RequestData requestData) throws WSSecurityException {
        // This uses the signature pair, read at call time, so a keystore set later applies to the
        // next message.
        return loadCrypto(signatureKeyStore, signatureProperties);
    }

    /**
     * Builds a fresh CachedMerlin on each call. A null keystore fails the request with an
     * WSSecurityException rather than falling back to file-based loading.
     */
    private Crypto loadCrypto(KeyStore keyStore, Properties props) throws WSSecurityException {
        CachedMerlin cachedCrypto = null;
        // Checking here gives a missing keystore its own message. Otherwise CachedMerlin's
        // CredentialException would come out as the generic load failure.
        if (keyStore != null) {
            try {
                cachedCrypto = new CachedMerlin(props, keyStore);
            } catch (IOException e) {
                LOG.error("Cannot load signature crypto", e);
                throw new WSSecurityException("Cannot load signature crypto");
            } catch (CredentialException e) {
                LOG.error("Cannot load signature crypto", e);
                throw new WSSecurityException("Cannot load signature crypto");
            }
        } else {
            LOG.error("No keystore set for cached sender");
            throw new WSSecurityException("No keystore set for cached sender");
        }
        // This is reached only after the constructor returned, so the crypto returned is never
        // null.
        return cachedCrypto;
    }
}
