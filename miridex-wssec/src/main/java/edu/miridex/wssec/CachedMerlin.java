package edu.miridex.wssec;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

import org.apache.ws.security.components.crypto.CredentialException;
import org.apache.ws.security.components.crypto.Merlin;

/** This class extends the standard Merlin class to create a Merlin from a keystore
 * held in memory. It defaults the keystore type, keystore provider and certificate
 * provider when they are not given in the properties.
 *
 */
public class CachedMerlin extends Merlin {
    /**
     * Builds a Merlin from a keystore already in memory, filling in defaults for any missing
     * keystore and provider properties.
     */
    public CachedMerlin(Properties props, KeyStore keyStore) throws CredentialException,
            IOException {
        // Properties are assigned below rather than passed up, because the keystore comes from
        // memory.
        super(null);
        if (keyStore != null) {
            super.setKeyStore(keyStore);
            // Merlin also reads trust anchors from cacerts, which only the file-based loading
            // fills: an empty store leaves the trust to the cached keystore.
            try {
                cacerts = KeyStore.getInstance(KeyStore.getDefaultType());
                cacerts.load(null, null);
            } catch (GeneralSecurityException e) {
                throw new CredentialException(-1, "Cannot create cacerts", (Object[]) null);
            }
        } else {
            // A null keystore is rejected here as well, in addition to the checks in the callers.
            throw new CredentialException(-1, "Cached keystore not set", (Object[]) null);
        }

        if (props != null) {
            // The caller's properties become defaults of a new object, so the setProperty calls
            // below never modify the caller's instance.
            properties = new Properties(props);
        } else {
            properties = new Properties();
        }
        // getProperty also consults the defaults passed in above, containsKey does not
        if (properties.getProperty("org.apache.ws.security.crypto.merlin.keystore.type") == null) {
            properties.setProperty("org.apache.ws.security.crypto.merlin.keystore.type",
                    "PKCS12");
        }
        if (properties
                .getProperty("org.apache.ws.security.crypto.merlin.keystore.provider") == null) {
            // Defaults to the provider that loaded the keystore, so the keystore and crypto
            // operations use the same provider.
            properties.setProperty(
                    "org.apache.ws.security.crypto.merlin.keystore.provider", keyStore
                            .getProvider().getName());
        }
        if (properties
                .getProperty("org.apache.ws.security.crypto.merlin.cert.provider") == null) {
            // Uses the keystore provider in effect, whether the caller gave it or it was defaulted
            // just above.
            properties.setProperty("org.apache.ws.security.crypto.merlin.cert.provider",
                    properties
                            .getProperty("org.apache.ws.security.crypto.merlin.keystore.provider"));
        }
    }

}
