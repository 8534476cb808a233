package com.welvitro.ready.testserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the TestEngine the way its start scripts do, in a process of its own with its home in a
 * temp folder: the command-line options, the config search, the Docker start's licence and sandbox
 * variables. Without a licence the job routes answer 403, which is as far as a start gets.
 */
public class ReadyApiTestServerMainTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final List<Process> processes = new ArrayList<>();
    private int port;

    @After
    public void stop() throws InterruptedException {
        for (Process process : processes) {
            process.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
        }
    }

    private File yaml(File file, String extra) throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String text = "server:\n  applicationConnectors:\n    - type: http\n      port: " + port + "\n"
                + "  adminConnectors:\n    - type: http\n      port: 0\n"
                + "database:\n  driverClass: org.h2.Driver\n  url: jdbc:h2:" + new File(dir.getRoot(), "db/testengine").getAbsolutePath()
                + ";MODE=PostgreSQL;NON_KEYWORDS=YEAR,MONTH,DAY,HOUR\n  user: sa\n  password: \"\"\n" + extra;
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private Process start(Class<?> main, Map<String, String> environment, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "--add-opens", "java.base/java.util.concurrent=ALL-UNNAMED",
                "-Duser.home=" + dir.getRoot(), "-Dsoapui.home=" + dir.getRoot(),
                "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.getRoot()).redirectErrorStream(true)
                .redirectOutput(new File(dir.getRoot(), "out-" + processes.size() + ".txt"));
        builder.environment().putAll(environment);
        Process process = builder.start();
        processes.add(process);
        return process;
    }

    private String output(Process process) throws IOException {
        return new String(Files.readAllBytes(new File(dir.getRoot(), "out-" + processes.indexOf(process) + ".txt").toPath()), StandardCharsets.UTF_8);
    }

    /** The status of a request with these credentials, once the server answers. */
    private int status(Process process, String route, String user, String password) throws Exception {
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            if (!process.isAlive()) {
                fail("the server stopped: " + output(process));
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/api/v1/" + route).openConnection();
                connection.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
                return connection.getResponseCode();
            } catch (IOException notYet) {
                Thread.sleep(500);
            }
        }
        throw new AssertionError("the server did not start: " + output(process));
    }

    /** The status line that the live updates' websocket handshake answers. */
    private String handshake(String query) throws IOException {
        try (Socket socket = new Socket("localhost", port)) {
            socket.getOutputStream().write(("GET /api/ws/updates" + query + " HTTP/1.1\r\nHost: localhost\r\nConnection: Upgrade\r\n"
                    + "Upgrade: websocket\r\nSec-WebSocket-Version: 13\r\nSec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
        }
    }

    @Test
    public void helpPrintsTheOptionsAndEndsTheProgram() throws Exception {
        Process process = start(ReadyApiTestServerMain.class, Map.of(), "-h");
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        String out = output(process);
        assertTrue(out, out.contains("--cfg") && out.contains("--resetAdminAccount") && out.contains("--password"));
    }

    @Test
    public void anUnknownOptionPrintsTheOptionsAndEndsWithAFailure() throws Exception {
        Process process = start(ReadyApiTestServerMain.class, Map.of(), "-x");
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertTrue(output(process), process.exitValue() != 0 && output(process).contains("Unrecognized option: -x"));
    }

    @Test
    public void positionalYamlWithItsOldKeyRenamedAndTheGivenAdminPassword() throws Exception {
        File config = yaml(new File(dir.getRoot(), "conf/my.yaml"), "numberOfDaysToKeep: 5\n");
        Process process = start(ReadyApiTestServerMain.class, Map.of(), config.getPath(), "-p", "secret99");

        assertEquals(401, status(process, "license", "admin", "wrong1"));
        // the licence route lets the admin in and finds no licence
        assertEquals(404, status(process, "license", "admin", "secret99"));
        assertEquals(403, status(process, "testjobs", "admin", "secret99"));
        // the live updates refuse a handshake without a valid token
        assertEquals("HTTP/1.1 401 Unauthorized", handshake(""));
        assertEquals("HTTP/1.1 401 Unauthorized", handshake("?token=abc"));
        String saved = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("maxDaysToKeep: 5") && !saved.contains("numberOfDaysToKeep"));
        // the start asked the licence-server client for its licence jobs, which the missing licence skips
        String out = output(process);
        assertTrue(out, out.contains("LicenseQuartzJobsScheduler: Missing License Details, scheduleLicenseTokenUpdateJob would be skipped"));
    }

    @Test
    public void withoutOptionsTheDataDirYamlIsFoundAndAResetWritesARandomPassword() throws Exception {
        yaml(new File(dir.getRoot(), ".readyapi/readyapi-testengine.yaml"), "");
        Process process = start(ReadyApiTestServerMain.class, Map.of(), "-r");

        assertEquals(401, status(process, "license", "admin", "secret99"));
        String password = new String(Files.readAllBytes(new File(dir.getRoot(), "testengine-admin-password.txt").toPath()), StandardCharsets.UTF_8).trim();
        assertEquals(404, status(process, "license", "admin", password));
    }

    @Test
    public void dockerStartInstallsTheLicenceFileAndStopsWhenItIsRefused() throws Exception {
        File licence = dir.newFile("testengine.key");
        Files.write(licence.toPath(), "not a licence".getBytes(StandardCharsets.UTF_8));
        File config = yaml(new File(dir.getRoot(), "testengine.yaml"), "");
        Process process = start(ReadyApiTestServerDockerMain.class,
                Map.of("TestEngineLicense", licence.getAbsolutePath(), "TestEngineSandbox", "true"), "--cfg", config.getPath());

        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        String out = output(process);
        assertEquals(out, 1, process.exitValue());
        assertTrue(out, out.contains("Running in Sandbox mode"));
        assertTrue(out, out.contains("Failed to install license at [" + licence.getAbsolutePath() + "]"));
    }

    @Test
    public void dockerStartFetchesTheLicenceFromAUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/testengine.key", exchange -> {
            exchange.sendResponseHeaders(200, 13);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("not a licence".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/testengine.key";
            Process process = start(ReadyApiTestServerDockerMain.class, Map.of("TestEngineLicense", url),
                    yaml(new File(dir.getRoot(), "testengine.yaml"), "").getPath());

            assertTrue(process.waitFor(120, TimeUnit.SECONDS));
            String out = output(process);
            assertEquals(out, 1, process.exitValue());
            assertTrue(out, out.contains("fileSize: 13") && out.contains("Failed to install license from [" + url + "]"));
        } finally {
            server.stop(0);
        }
    }
}
