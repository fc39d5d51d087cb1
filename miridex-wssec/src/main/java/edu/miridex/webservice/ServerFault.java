package edu.miridex.webservice;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;

/**
 * Server fault exception.
 */
public class ServerFault extends WebServiceFault
{
    /**
     * A general error mesage to send back to a remote client.
     */
    private static final String MESSAGE_UNAVAILABLE= "System failure: service unavailable";

    /**
     * Create a new server web service fault.
     * @param faultType service-specific fault identifier
     * @param message error description
     */
    public ServerFault(QName faultType, String message)
    {
        super(CODE_SERVER, faultType, message);
    }

    /**
     * Create a new server web service fault with a root cause.
     * @param faultType service-specific fault identifier
     * @param message error description
     * @param cause root cause
     */
    public ServerFault(QName faultType, String message, Throwable cause)
    {
        super(CODE_SERVER, faultType, message, cause);
    }

    /**
     * Create a new server web service fault from a root cause.
     * @param faultType service-specific fault identifier
     * @param cause root cause
     */
    public ServerFault(QName faultType, Throwable cause)
    {
        // The requester only sees the generic message; the cause's own message is not used as the
        // fault message.
        super(CODE_SERVER, faultType, MESSAGE_UNAVAILABLE, cause);
    }

    /**
     * Report an error by sending back a generic message to the requestor and
     * recording further details in the log.
     *
     * @param logger
     * @param faultType
     * @param e
     * @throws ServerFault
     */
    public static void error(Logger logger, QName faultType, Throwable e) throws ServerFault
    {
        // Full details, including the stack trace, go to the log while the fault text stays
        // generic.
        logger.error(e.getMessage(), e);
        throw new ServerFault(faultType, MESSAGE_UNAVAILABLE,  e);
    }

    /**
     * Report an error by sending back a generic message to the requestor and
     * recording further details in the log.
     *
     * @param logger
     * @param faultType
     * @param message
     * @throws ServerFault
     */
    public static void error(Logger logger, QName faultType, String message) throws ServerFault
    {
        logger.error(message);
        // The message is wrapped in an Exception so it becomes the root cause while the fault text
        // stays generic.
        throw new ServerFault(faultType, MESSAGE_UNAVAILABLE, new Exception(message));
    }
}
