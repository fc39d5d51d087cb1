/*
 * Server-side WS-Security handler that builds a CachedMerlin for each request from keystores and
 * properties held in static fields, instead of loading crypto from files. Setup code calls the
 * static setters once, and every instance then reads the same values when WSS4J asks for the
 * signature or decryption crypto. Both overrides go through one helper, so a keystore left unset
 * makes the request fail with a WSSecurityException.
 */
package edu.miridex.wssec;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Properties;

import org.apache.ws.security.WSSecurityException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.axis.security.WSDoAllReceiver;
import org.apache.ws.security.components.crypto.CredentialException;
import org.apache.ws.security.components.crypto.Crypto;
import org.apache.ws.security.handler.RequestData;

public class CachedDoAllReceiver extends WSDoAllReceiver {

    private static Log LOG = LogFactory.getLog(CachedDoAllReceiver.class.getName());

    /**
     * This field belongs to the class, so one setter call applies to every receiver instance. It
     * must be set before a signed request arrives, or loadCrypto fails.
     */
    private static KeyStore signatureKeyStore = null;

    private static KeyStore decryptKeyStore = null;

    /**
     * This may stay null. CachedMerlin then defaults the keystore type to PKCS12 and both
     * providers to the keystore's own provider.
     */
    private static Properties signatureProperties = null;

    private static Properties decryptProperties = null;

    public static void setSignatureProperties(Properties signatureProperties) {
        CachedDoAllReceiver.signatureProperties = signatureProperties;
    }

    public static void setDecryptionProperties(Properties decryptProperties) {
        CachedDoAllReceiver.decryptProperties = decryptProperties;
    }

    public static void setSignatureKeyStore(KeyStore signatureKeyStore) {
        CachedDoAllReceiver.signatureKeyStore = signatureKeyStore;
    }

    public static KeyStore getSignatureKeyStore() {
        return signatureKeyStore;
    }

    public static void setDecryptionKeyStore(KeyStore decryptKeyStore) {
        CachedDoAllReceiver.decryptKeyStore = decryptKeyStore;
    }

    public static KeyStore getDecryptionKeyStore() {
        return decryptKeyStore;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.ws.axis.security.WSDoAllReceiver#loadSignatureCrypto(org.apache.ws.axis.security.WSDoAllReceiver.RequestData)
     */
    @Override
    public Crypto loadSignatureCrypto(RequestData requestData) throws WSSecurityException {
        LOG.debug("loading cached crypto");
        // The static fields are read at call time, so a keystore replaced through the setter takes
        // effect on the next request.
        return loadCrypto(signatureKeyStore, signatureProperties);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.apache.ws.axis.security.WSDoAllReceiver#loadDecryptionCrypto(org.apache.ws.axis.security.WSDoAllReceiver.RequestData)
     */
    @Override
    protected Crypto loadDecryptionCrypto(RequestData requestData) throws WSSecurityException {
        LOG.debug("loading cached crypto2");
        // This uses the decryption pair, which is set apart from the signature pair.
        return loadCrypto(decryptKeyStore, decryptProperties);
    }

    /**
     * Builds a new CachedMerlin on each call from the current static values. A null keystore fails
     * the request with a WSSecurityException. Load errors are logged with their cause, but the exception
     * thrown carries only a fixed message.
     */
    private Crypto loadCrypto(KeyStore keyStore, Properties props) throws WSSecurityException {
        CachedMerlin cachedCrypto = null;
        // Checking here gives a missing keystore its own message. Otherwise CachedMerlin would
        // throw a CredentialException, which the catch below would turn into the generic load
        // failure.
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
            LOG.error("No keystore set for cached receiver");
            throw new WSSecurityException("No keystore set for cached receiver");
        }
        
        if (cachedCrypto == null) {
            LOG.error("Null crypto");
        }

        return cachedCrypto;
    }
}
