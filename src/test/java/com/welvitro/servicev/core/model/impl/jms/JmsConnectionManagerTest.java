package com.welvitro.servicev.core.model.impl.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint;
import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSEndpoint.DestinationType;
import com.eviware.soapui.model.project.Project;
import com.welvitro.servicev.core.model.impl.JmsMockService;

import java.lang.reflect.Proxy;

import javax.jms.JMSException;
import javax.jms.TextMessage;
import javax.naming.Context;

import org.apache.activemq.broker.BrokerRegistry;
import org.junit.BeforeClass;
import org.junit.Test;

public class JmsConnectionManagerTest {

    @BeforeClass
    public static void embeddedBroker() {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
        System.setProperty(Context.PROVIDER_URL, "vm://servicev?broker.persistent=false&broker.useJmx=false");
    }

    private final JmsMockService virt = new JmsMockService((Project) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{Project.class}, (proxy, method, args) -> null), "orders");
    private final JmsConnectionManager manager = JmsConnectionManager.Factory.getInstance().getJmsConnectionManager(virt);

    @Test
    public void aVirtConnectionSendsAndReceivesThroughTheBroker() throws JMSException {
        assertSame(manager, JmsConnectionManager.Factory.getInstance().getJmsConnectionManager(virt));
        JmsLiveConnection connection = manager.createConnection(
                new JMSEndpoint("ConnectionFactory", "orders.in", DestinationType.QUEUE, "orders.in", DestinationType.QUEUE));
        connection.getProducer().send(connection.getSession().createTextMessage("order 1"));
        assertEquals("order 1", ((TextMessage) connection.getConsumer().receive(5000)).getText());

        manager.release();
        assertTrue(manager.getConnections().isEmpty());
        try {
            connection.getProducer().send(connection.getSession().createTextMessage("order 2"));
            fail("released");
        } catch (JMSException expected) {
        }
    }

    @Test
    public void disabledDirectionsAndUnknownSessions() throws Exception {
        JmsLiveConnection sendOnly = manager.createConnection(
                new JMSEndpoint("ConnectionFactory", "news", DestinationType.TOPIC, "-", DestinationType.QUEUE));
        assertNull(sendOnly.getConsumer());
        assertEquals(1, manager.getConnections().size());
        assertNull(manager.createConnection(
                new JMSEndpoint("NoSuchFactory", "orders.in", DestinationType.QUEUE, "-", DestinationType.QUEUE)));
        try {
            manager.createConnection(new JMSEndpoint("ConnectionFactory", "-", DestinationType.QUEUE, "-", DestinationType.QUEUE));
            fail("neither direction");
        } catch (IllegalArgumentException expected) {
        }
        // Only the send-only connection stays open on the broker.
        assertEquals(1, BrokerRegistry.getInstance().lookup("servicev").getBroker().getClients().length);
        manager.release();
    }
}
