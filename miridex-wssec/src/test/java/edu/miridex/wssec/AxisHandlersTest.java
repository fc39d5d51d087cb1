/*
 * Runs the WS-Security handlers and service faults end to end. An in-process Axis server built
 * from server.wsdd answers Axis client calls over the local transport, with no network involved.
 * Each test gets keys from a fresh Pki and hands them to the cached sender and receiver through
 * static setters. setUp therefore clears all four key stores first, and each test sets only the
 * ones it needs. Tests check the returned value, the raw request text and the faults that come
 * back.
 */
package edu.miridex.wssec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.miridex.webservice.Namespace;

import java.rmi.RemoteException;
import java.security.KeyStore;
import java.util.Collections;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.transport.local.LocalTransport;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

/** The handlers and faults in a real Axis client and server, joined by the local transport. */
public class AxisHandlersTest
{
    private Pki pki;
    private AxisServer server;

    @Before
    public void setUp() throws Exception
    {
        pki = new Pki("Test CA");
        server = new AxisServer(new FileProvider(getClass().getResourceAsStream("/server.wsdd")));
        // The key stores are held in static fields, so values left by an earlier test would
        // otherwise leak into this one.
        CachedDoAllSender.setSignatureKeyStore(null);
        CachedDoAllSender.setEncryptionKeyStore(null);
        CachedDoAllReceiver.setSignatureKeyStore(null);
        CachedDoAllReceiver.setDecryptionKeyStore(null);
    }

    private Call call(String clientWsdd, String service, String method) throws Exception
    {
        // A null wsdd gives a client with no configured handlers. Otherwise the named resource
        // sets up the client's handler chain.
        Service s = clientWsdd == null ? new Service()
                : new Service(new FileProvider(getClass().getResourceAsStream(clientWsdd)));
        Call call = (Call) s.createCall();
        // The local transport passes the request straight to the in-process server and picks the
        // target service by name.
        LocalTransport transport = new LocalTransport(server);
        transport.setRemoteService(service);
        call.setTransport(transport);
        call.setOperationName(new QName("urn:test", method));
        return call;
    }

    private void signedSetUp() throws Exception
    {
        // The client certificate, valid for one day, signs requests. The cached SAML assertion
        // names it as subject and carries the auditor role.
        Pki.Entity client = pki.issue("client", Pki.DAY);
        SAMLIssuer issuer = pki.samlIssuer("urn:test:issuer");
        CachedDoAllSender.setSignatureKeyStore(pki.keystore(client, "client"));
        CachedDoAllSender.setSamlAssertion(issuer.createAssertion("client", Collections.singleton(
                SAMLUtilities.createAttribute(SAMLNamespace.ROLE, "auditor")), "q", client.cert));
        // The receiver holds only the CA certificate, which is enough to check signatures from
        // certificates that CA issued.
        CachedDoAllReceiver.setSignatureKeyStore(pki.keystore(null, null, pki.caCert));
        // TestService accepts assertions only from this issuer certificate and issuer name.
        TestService.issuerCert = issuer.getSigningCertificate();
        TestService.issuerName = "urn:test:issuer";
    }

    @Test
    public void signedCallCarriesTheCachedAssertion() throws Exception
    {
        signedSetUp();
        Call call = call("/client-sign.wsdd", "Signed", "roles");
        // The service echoes its argument together with the roles it found in the assertion.
        assertEquals("hello [auditor]", call.invoke(new Object[]{"hello"}));
        String sent = call.getMessageContext().getRequestMessage().getSOAPPartAsString();
        assertTrue(sent.contains("BinarySecurityToken"));
        assertTrue(sent.contains("urn:test:issuer"));

        // With the expected issuer name changed, the same assertion is refused, and the service's
        // fault string reaches the client.
        TestService.issuerName = "urn:other";
        try
        {
            call("/client-sign.wsdd", "Signed", "roles").invoke(new Object[]{"hello"});
            fail();
        }
        catch (AxisFault f)
        {
            assertEquals("assertion refused", f.getFaultString());
        }
    }

    @Test
    public void encryptedBodyIsDecryptedForTheService() throws Exception
    {
        Pki.Entity serverKey = pki.issue("server", Pki.DAY);
        // The sender holds only the server's certificate, which is enough to encrypt, while the
        // receiver holds the matching private key.
        KeyStore encrypt = pki.keystore(null, null);
        encrypt.setCertificateEntry("server", serverKey.cert);
        CachedDoAllSender.setEncryptionKeyStore(encrypt);
        KeyStore decrypt = pki.keystore(serverKey, "server");
        CachedDoAllReceiver.setDecryptionKeyStore(decrypt);
        Call call = call("/client-encrypt.wsdd", "Encrypted", "echo");
        assertEquals("secret text", call.invoke(new Object[]{"secret text"}));
        String sent = call.getMessageContext().getRequestMessage().getSOAPPartAsString();
        assertTrue(sent.contains("EncryptedData"));
        // The plaintext must not appear in the request as sent, which shows the body was
        // encrypted.
        assertFalse(sent.contains("secret text"));
    }

    @Test
    public void missingKeystoresFailTheCall() throws Exception
    {
        signedSetUp();
        // Without its keystore the sender fails on the client side, and the message arrives as a
        // RemoteException.
        CachedDoAllSender.setSignatureKeyStore(null);
        try
        {
            call("/client-sign.wsdd", "Signed", "roles").invoke(new Object[]{"x"});
            fail();
        }
        catch (RemoteException e)
        {
            assertEquals("No keystore set for cached sender", e.getMessage());
        }
        // Restores the sender's keystore before removing the receiver's, so this failure comes
        // from the server and arrives as a fault.
        signedSetUp();
        CachedDoAllReceiver.setSignatureKeyStore(null);
        try
        {
            call("/client-sign.wsdd", "Signed", "roles").invoke(new Object[]{"x"});
            fail();
        }
        catch (AxisFault f)
        {
            assertTrue(f.getFaultString(), f.getFaultString().contains(
                    "No keystore set for cached receiver"));
        }
    }

    private static String detail(AxisFault f, String name)
    {
        for (Element e : f.getFaultDetails())
        {
            // Matches on both local name and namespace, and returns null when no detail element
            // fits.
            if (e.getLocalName().equals(name) && Namespace.URI_ADAPT.equals(e.getNamespaceURI()))
            {
                return e.getTextContent();
            }
        }
        return null;
    }

    @Test
    public void serviceFaultsReachTheClient() throws Exception
    {
        String type = TestService.FAULT.toString();
        try
        {
            // The argument "client" should give a Client fault code along with the service's
            // message and root cause.
            call(null, "Plain", "fail").invoke(new Object[]{"client"});
            fail();
        }
        catch (AxisFault f)
        {
            assertEquals(new QName(Namespace.URI_SOAP_ENVELOPE, "Client"), f.getFaultCode());
            assertEquals("bad request", f.getFaultString());
            assertEquals(type, detail(f, "faultType"));
            assertEquals("the cause", detail(f, "rootCause"));
        }
        try
        {
            call(null, "Plain", "fail").invoke(new Object[]{"server"});
            fail();
        }
        catch (AxisFault f)
        {
            assertEquals(new QName(Namespace.URI_SOAP_ENVELOPE, "Server"), f.getFaultCode());
            // Server faults get "System failure: " in front of their fault string.
            assertEquals("System failure: service unavailable", f.getFaultString());
            assertEquals(type, detail(f, "faultType"));
            assertEquals("disk full", detail(f, "rootCause"));
        }
    }
}
