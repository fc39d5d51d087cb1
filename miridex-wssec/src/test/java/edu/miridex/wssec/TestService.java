package edu.miridex.wssec;

import edu.miridex.webservice.ClientFault;
import edu.miridex.webservice.Namespace;
import edu.miridex.webservice.ServerFault;

import java.security.cert.X509Certificate;

import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.log4j.Logger;
import org.opensaml.SAMLAssertion;

/**
 * The service the Axis tests call. Axis 1.4 reads its parameter names from the class file, and
 * cannot read the invokedynamic constants of string concatenation: concat is used instead.
 */
public class TestService
{
    static final QName FAULT = new QName(Namespace.URI_ADAPT, "testFault");
    static X509Certificate issuerCert;
    static String issuerName;

    /** Accepts only a message with a valid assertion, and answers with its roles. */
    public String roles(String text) throws ClientFault
    {
        SAMLValidator validator = new SAMLValidator();
        // The issuer certificate and name are static, so a test must set them before calling; a
        // new validator is built on every call.
        validator.putCertificate(issuerCert, issuerName);
        MessageContext ctx = MessageContext.getCurrentContext();
        if (!validator.validateMessageContext(ctx))
        {
            throw new ClientFault(FAULT, "assertion refused");
        }
        // This is read only after the validator has accepted the message.
        SAMLAssertion a = (SAMLAssertion) ctx.getProperty(Wss4jConstants.WSS4J_SAMLTOKEN_PROPERTY);
        return text.concat(" ").concat(SAMLUtilities.extractRoles(a).toString());
    }

    public String echo(String text)
    {
        return text;
    }

    public void fail(String kind) throws ClientFault, ServerFault
    {
        // A null kind throws NullPointerException here, and any kind other than "client" goes to
        // the server fault.
        if (kind.equals("client"))
        {
            throw new ClientFault(FAULT, "bad request", new Exception("the cause"));
        }
        ServerFault.error(Logger.getLogger(TestService.class), FAULT, new Exception("disk full"));
    }
}
