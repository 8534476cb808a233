// Stand-in for the functional-test platform's JMS connection holder (no part holds the platform):
// one connection and session opened for an endpoint through a Hermes session, with its destinations.
package com.eviware.soapui.impl.wsdl.submit.transports.jms;

import hermes.Hermes;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.Topic;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JMSConnectionHolder {

    private static final Logger log = LoggerFactory.getLogger(JMSConnectionHolder.class);

    private final Hermes hermes;
    private final boolean transacted;
    private final String clientID;
    private Connection connection;
    private Session session;

    public JMSConnectionHolder(JMSEndpoint endpoint, Hermes hermes, boolean transacted, String clientID) {
        this.hermes = hermes;
        this.transacted = transacted;
        this.clientID = clientID;
    }

    public void createConnection() throws JMSException, NamingException {
        connection = hermes.getConnectionFactory().createConnection();
        if (clientID != null) {
            connection.setClientID(clientID);
        }
        connection.start();
    }

    public Session getSession() throws JMSException {
        if (session == null) {
            session = connection.createSession(transacted, Session.AUTO_ACKNOWLEDGE);
        }
        return session;
    }

    public Queue getQueue(String name) throws JMSException {
        return getSession().createQueue(name);
    }

    public Topic getTopic(String name) throws JMSException {
        return getSession().createTopic(name);
    }

    public void closeAll() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (JMSException e) {
            log.warn("Could not close the JMS connection", e);
        }
        connection = null;
        session = null;
    }
}
