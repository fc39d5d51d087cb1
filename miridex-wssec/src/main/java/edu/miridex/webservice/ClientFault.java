package edu.miridex.webservice;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * Client fault exception.
 */
public class ClientFault extends WebServiceFault
{
    /**
     * Create a new client web service fault.
     * @param faultType service-specific fault identifier
     * @param message error description
     */
    public ClientFault(QName faultType, String message)
    {
        // Marks the fault as the caller's error by using the SOAP Client code.
        super(CODE_CLIENT, faultType, message);
    }

    /**
     * Create a new client web service fault with a root cause.
     * @param faultType service-specific fault identifier
     * @param message error description
     * @param cause root cause
     */
    public ClientFault(QName faultType, String message, Throwable cause)
    {
        super(CODE_CLIENT, faultType, message, cause);
    }

    /**
     * Create a new client web service fault from a root cause.
     * @param faultType service-specific fault identifier
     * @param cause root cause
     */
    public ClientFault(QName faultType, Throwable cause)
    {
        // Only the cause's message is kept, so a null cause throws NullPointerException here.
        super(CODE_CLIENT, faultType, cause.getMessage());
    }

    /**
     * Report an error. This method will log a message to the supplied log and
     * throw a {@link ClientFault} based on the given parameters.
     *
     * @param logger
     * @param faultType
     * @param message
     * @throws ClientFault
     */
    public static void error(Logger logger, QName faultType, String message) throws ClientFault
    {
        // The message is logged before the throw, so it is recorded even if a caller swallows the
        // fault.
        logger.error(message);
        throw new ClientFault(faultType, message);
    }

    /**
     * Report an error. This method will log a message to the supplied log and
     * throw a {@link ClientFault} based on the given parameters.
     *
     * @param logger
     * @param faultType
     * @param cause
     * @param message
     * @throws ClientFault
     */
    public static void error(Logger logger, QName faultType, Throwable cause, String message)
	throws ClientFault
    {
        // The cause goes to the log only; the thrown fault is built from the message alone.
        logger.error(message, cause);
        throw new ClientFault(faultType, message);
    }
}
