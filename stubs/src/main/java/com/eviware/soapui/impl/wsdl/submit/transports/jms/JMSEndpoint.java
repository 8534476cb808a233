// Stand-in for the functional-test platform's JMS endpoint (no part holds the platform): the
// session to use, and the destinations to send to and receive from ("-" for none).
package com.eviware.soapui.impl.wsdl.submit.transports.jms;

public class JMSEndpoint {

    public enum DestinationType {
        QUEUE, TOPIC
    }

    private final String sessionName;
    private final String send;
    private final DestinationType sendType;
    private final String receive;
    private final DestinationType receiveType;

    public JMSEndpoint(String sessionName, String send, DestinationType sendType, String receive, DestinationType receiveType) {
        this.sessionName = sessionName;
        this.send = send;
        this.sendType = sendType;
        this.receive = receive;
        this.receiveType = receiveType;
    }

    public String getSessionName() {
        return sessionName;
    }

    public String getSend() {
        return send;
    }

    public DestinationType getSendType() {
        return sendType;
    }

    public String getReceive() {
        return receive;
    }

    public DestinationType getReceiveType() {
        return receiveType;
    }
}
