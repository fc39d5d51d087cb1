package edu.miridex.webservice;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;

/**
 * Base class for web service faults.
 */
public class WebServiceFault extends AxisFault
{
    /**
     * SOAP fault codes for server and client faults.
     */
    public static final QName CODE_SERVER= new QName(Namespace.URI_SOAP_ENVELOPE, "Server");
    public static final QName CODE_CLIENT= new QName(Namespace.URI_SOAP_ENVELOPE, "Client");
    /**
     * The name for the fault element when setting fault details
     */
    private static final QName FAULT_TYPE= new QName(Namespace.URI_ADAPT, "faultType");
    /**
     * The root cause name for the fault element when setting fault details
     */
    private static final QName ROOT_CAUSE= new QName(Namespace.URI_ADAPT, "rootCause");

    public WebServiceFault(QName code, QName faultType, String message)
    {
        super(message);
        // Compared by identity, so only the CODE_SERVER or CODE_CLIENT constants pass; an equal
        // QName built elsewhere is rejected.
        if (!(code == CODE_SERVER || code == CODE_CLIENT))
        {
            throw new IllegalArgumentException("Invalid SOAP code: " + code);
        }
        setFaultCode(code);
        // A null faultType throws NullPointerException here, after the code check.
        addFaultDetail(FAULT_TYPE, faultType.toString());
    }

    public WebServiceFault(QName code, QName faultType, String message, Throwable cause)
    {
		this(code, faultType, message);
        // The root-cause detail holds only the cause's message, which may be null.
        addFaultDetail(ROOT_CAUSE, cause.getMessage());
    }
}
