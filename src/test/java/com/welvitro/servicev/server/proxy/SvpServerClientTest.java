package com.welvitro.servicev.server.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eviware.soapui.SoapUI;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.core.model.impl.DeploymentMetadata;
import com.welvitro.servicev.server.proxy.exception.SvpServerProxyException;
import com.welvitro.servicev.server.proxy.exception.SvpServerUnauthorizedProxyException;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.welvitro.servicev.virtserver.VirtServerStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SvpServerClientTest {

    private static final byte[] ZIP = {'P', 'K', 3, 4, 1, 2};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VirtServerStandIn server;
    private SvpServerClient client;

    private SvpServerClient connect(String password) throws Exception {
        server = new VirtServerStandIn(0, password, 1);
        server.start();
        client = new SvpServerClient(server.getUrl(), new JerseyHttpClient());
        return client;
    }

    @After
    public void tearDown() {
        client.release();
        server.stop();
    }

    @Test
    public void deploysRunsDownloadsAndUndeploysAVirt() throws Exception {
        connect(null);
        DeploymentSummary deployed = client.deployVirt(ZIP, "virt-1");
        String id = deployed.getDeploymentID();
        assertEquals("virt-1", deployed.getVirtItem().getVirtID());
        assertEquals("application/ready-api-project-zip", deployed.getContentType());

        assertEquals(id, client.updateVirt(new byte[]{'P', 'K'}, id).getDeploymentSummary().getDeploymentID());
        assertEquals("Orders", client.updateMetadata(id, new DeploymentMetadata("Orders", "order service")).getVirtItem().getTitle());

        assertTrue(client.startVirt(id).getVirtItem().isRunning());
        VirtDownloadData download = client.getProjectContent(id);
        assertArrayEquals(new byte[]{'P', 'K'}, IOUtils.toByteArray(download.getProjectContent()));
        assertTrue(download.isAutoStart());
        assertTrue(client.getTransactionLog(id).isEmpty());
        assertFalse(client.stopVirt(id).getVirtItem().isRunning());

        DeploymentListResponse list = client.getDeployments();
        assertEquals(1, list.getRunningVirtsAllowed());
        assertEquals("N/A", list.getExpiryInformation());
        assertEquals("order service", list.getDeployments().get(0).getVirtItem().getDescription());

        assertTrue(client.deleteVirt(id).isSuccessful());
        assertTrue(client.getDeployments().getDeployments().isEmpty());
        assertEquals(6, client.getActivityLogs().size());
    }

    @Test
    public void tagsDeploymentsAndRenamesTagsWithReservedCharacters() throws Exception {
        connect(null);
        String id = client.deployVirt(ZIP, "virt-1").getDeploymentID();
        DeploymentTag team = new DeploymentTag("team a+b");
        client.createTag(new DeploymentTag("spare"));
        assertEquals(List.of(team), client.addTagMetadata(id, team).getVirtItem().getTags());
        assertEquals(List.of(team), client.getTagsForDeployment(id).getVirtItem().getTags());

        DeploymentTag renamed = client.updateTag(team, new DeploymentTag("team c"));
        assertEquals(List.of(renamed), client.getTagsForDeployment(id).getVirtItem().getTags());
        List<DeploymentTagUsage> usage = client.getDeploymentTagsUsage();
        assertEquals("spare", usage.get(0).getName());
        assertEquals(0, usage.get(0).getCount());
        assertEquals(1, usage.get(1).getCount());

        assertTrue(client.removeTagMetadata(id, renamed).getVirtItem().getTags().isEmpty());
        client.deleteTag(renamed);
        assertEquals(List.of(new DeploymentTag("spare")), client.getTags());
    }

    @Test
    public void mapsServerErrorsAndFollowsCredentialSettings() throws Exception {
        connect("secret");
        try {
            client.getDeployments();
            fail("no credentials");
        } catch (SvpServerUnauthorizedProxyException e) {
            assertEquals("Wrong credentials", e.getMessage());
        }
        SoapUI.getSettings().setString(SvpServerClient.VIRT_SERVER_PASSWORD_SETTINGS_PREFIX + server.getUrl(), "secret");
        String id = client.deployVirt(ZIP, "virt-1").getDeploymentID();
        String second = client.deployVirt(ZIP, "virt-2").getDeploymentID();
        client.startVirt(id);
        try {
            client.startVirt(second);
            fail("past the running limit");
        } catch (SvpServerUnauthorizedProxyException e) {
            assertTrue(e.getMessage().contains("1"));
        }
        try {
            client.getMessageExchange(id, 7);
            fail("no such exchange");
        } catch (SvpServerProxyException e) {
            assertEquals(404, e.getStatus());
            assertEquals("No exchange 7 on this server", e.getMessage());
        }
        SoapUI.getSettings().setString(SvpServerClient.VIRT_SERVER_USERNAME_SETTINGS_PREFIX + server.getUrl(), "admin");
        assertEquals(2, client.getDeployments().getDeployments().size());
    }

    @Test
    public void trustsSelfSignedServersForItsOwnConnectionsOnly() throws Exception {
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        connect(null);
        assertSame(defaultFactory, HttpsURLConnection.getDefaultSSLSocketFactory());

        File store = new File(folder.getRoot(), "virt.p12");
        char[] password = "changeit".toCharArray();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "changeit",
                "-keyalg", "RSA", "-alias", "virt", "-dname", "CN=localhost").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        https.start();
        try {
            URI target = URI.create("https://localhost:" + https.getAddress().getPort() + "/");
            assertEquals(204, new JerseyHttpClient().get(target).getStatus());
            try {
                target.toURL().openConnection().getInputStream();
                fail("another connection trusted the self-signed certificate");
            } catch (SSLHandshakeException expected) {
            }
        } finally {
            https.stop(0);
        }
    }
}
