// Stand-in for the functional-test platform's SOAP versions (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support.soap;

public enum SoapVersion {
    Soap11("text/xml", "http://schemas.xmlsoap.org/soap/envelope/", "Server"),
    Soap12("application/soap+xml", "http://www.w3.org/2003/05/soap-envelope", "Receiver");

    private final String contentType;
    private final String envelopeNamespace;
    private final String serverFaultCode;

    SoapVersion(String contentType, String envelopeNamespace, String serverFaultCode) {
        this.contentType = contentType;
        this.envelopeNamespace = envelopeNamespace;
        this.serverFaultCode = serverFaultCode;
    }

    public String getContentType() {
        return contentType;
    }

    public String getEnvelopeNamespace() {
        return envelopeNamespace;
    }

    String getFaultCode(String code) {
        return "Server".equals(code) ? serverFaultCode : code;
    }

    public static class Utils {

        /** The version whose content type the given one starts with, or the default. */
        public static SoapVersion getSoapVersionForContentType(String contentType, SoapVersion defaultVersion) {
            for (SoapVersion version : values()) {
                if (contentType != null && contentType.toLowerCase().startsWith(version.contentType)) {
                    return version;
                }
            }
            return defaultVersion;
        }
    }
}
