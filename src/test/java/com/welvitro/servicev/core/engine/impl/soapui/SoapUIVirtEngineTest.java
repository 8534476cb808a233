package com.welvitro.servicev.core.engine.impl.soapui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.welvitro.ready.core.event.bus.impl.MBassadorEventBus;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.SvpException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoapUIVirtEngineTest {

    private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";

    private final SoapUIVirtEngine engine = new SoapUIVirtEngine(new MBassadorEventBus());

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        engine.shutDown();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static WsdlMockServicePro ordersService(int port) {
        WsdlProject project = new WsdlProject();
        WsdlInterface orders = (WsdlInterface) project.addNewInterface("OrdersBinding", WsdlInterface.TYPE);
        WsdlMockServicePro service = project.addNewMockService("Orders", port, "/orders");
        service.addNewMockOperation(orders.addNewOperation("GetOrder", "urn:GetOrder", "GetOrder", new QName("urn:orders", "GetOrderResponse")))
                .addNewMockResponse("Found", envelope("<GetOrderResponse><id>42</id></GetOrderResponse>"));
        return service;
    }

    private static String envelope(String body) {
        return "<soapenv:Envelope xmlns:soapenv=\"" + SOAP11 + "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    private static HttpURLConnection post(int port, String soapAction, String content) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/orders").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aStartedVirtAnswersOnThisMachineWithDelayAndFaultsCountsAndStops() throws Exception {
        int port = freePort();
        WsdlMockServicePro service = ordersService(port);
        service.getConstraints().setLatency(150);
        // Without a ServiceV licence the error window is not simulated.
        service.getConstraints().getVirtError().setStartTime(0);
        service.getConstraints().getVirtError().setEndless(true);
        VirtRunner runner = engine.start(engine.createVirt(service));
        assertTrue(runner.isRunning());

        long start = System.currentTimeMillis();
        HttpURLConnection answer = post(port, "urn:GetOrder", envelope("<GetOrder><id>42</id></GetOrder>"));
        assertEquals(200, answer.getResponseCode());
        assertTrue(read(answer).contains("<id>42</id>"));
        assertTrue(System.currentTimeMillis() - start >= 150);

        HttpURLConnection fault = post(port, "urn:CancelOrder", envelope("<CancelOrder/>"));
        assertEquals(500, fault.getResponseCode());
        assertTrue(fault.getContentType(), fault.getContentType().startsWith("text/xml"));
        String faultText = read(fault);
        assertTrue(faultText, faultText.contains("<faultcode>soapenv:Server</faultcode>"));
        assertTrue(faultText, faultText.contains("Missing operation for soapAction [urn:CancelOrder]"));

        assertEquals(2, runner.getRequestCounter());
        assertEquals(2, runner.getResponseCounter());
        assertEquals(2, runner.getTransactionLog().getResultCount());

        engine.stop(runner);
        assertFalse(runner.isRunning());
        try {
            post(port, "urn:GetOrder", envelope("<GetOrder/>")).getResponseCode();
            fail("the virt still answers");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void aVirtReadFromItsProjectFileKeepsItsOperationsAndAnswers() throws Exception {
        int port = freePort();
        File file = folder.newFile("orders.xml");
        ((WsdlProject) ordersService(port).getProject()).saveIn(file);
        WsdlProject project = new WsdlProject(file.getPath());
        VirtRunner runner = engine.start(engine.createVirt((WsdlMockServicePro) project.getMockServiceByName("Orders")));

        HttpURLConnection answer = post(port, "urn:GetOrder", envelope("<GetOrder><id>42</id></GetOrder>"));
        assertEquals(200, answer.getResponseCode());
        assertTrue(read(answer).contains("<id>42</id>"));
        engine.stop(runner);
    }

    @Test
    public void aVirtOnABusyPortFailsToStartAndTakesNoPlace() throws Exception {
        try (ServerSocket busy = new ServerSocket(0)) {
            engine.start(engine.createVirt(ordersService(busy.getLocalPort())));
            fail("started on a busy port");
        } catch (SvpException expected) {
        }
        engine.stop(engine.start(engine.createVirt(ordersService(freePort()))));
    }

    @Test
    public void withoutALicenceOnlyOneVirtRunsAtATime() throws Exception {
        VirtRunner first = engine.start(engine.createVirt(ordersService(freePort())));
        try {
            engine.start(engine.createVirt(ordersService(freePort())));
            fail("a second virt started without a licence");
        } catch (SvpException expected) {
        }
        engine.stop(first);
        engine.stop(engine.start(engine.createVirt(ordersService(freePort()))));
    }
}
