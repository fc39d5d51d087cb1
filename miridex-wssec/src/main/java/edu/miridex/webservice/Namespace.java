package edu.miridex.webservice;

/**
 * Namespace URIs used to build the SOAP fault code and fault detail element names.
 */
public interface Namespace
{
    /**
     * The SOAP envelope namespace. Reference for axis namespaces in .wsdd lines
     * such as: xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"
     */
    public static final String URI_SOAP_ENVELOPE= "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * The URI namespace descriptor
     */
    public static final String URI_ADAPT= "http://miridex.umd.edu/adapt/";
}
