/*
 * Checked exception for failures while issuing certificates, such as an invalid signing-request
 * signature or a missing subject. Each constructor passes its arguments on to Exception.
 */
package edu.miridex.wssec;

public class CertificateAuthorityException extends Exception {
    public CertificateAuthorityException() {
    }

    /**
     * @param message
     */
    public CertificateAuthorityException(String message) {
        super(message);
    }

    /**
     * @param cause
     */
    public CertificateAuthorityException(Throwable cause) {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public CertificateAuthorityException(String message, Throwable cause) {
        super(message, cause);
    }
}
