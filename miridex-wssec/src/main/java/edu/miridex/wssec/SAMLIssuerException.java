/*
 * Checked exception with the four usual Exception constructors; SAMLIssuer throws it when loading
 * its keystore fails.
 */
package edu.miridex.wssec;

public class SAMLIssuerException extends Exception {

	public SAMLIssuerException() {
		super();
	}

	public SAMLIssuerException(String message) {
		super(message);
	}

	public SAMLIssuerException(Throwable cause) {
		super(cause);
	}

	public SAMLIssuerException(String message, Throwable cause) {
		super(message, cause);
	}

	
}
