package com.welvitro.ready.license;

import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each option of LicenseInstallerMain through the LicenseHandler method it calls. The licensing
 * library is a stand-in that refuses every key, so installs end in that refusal.
 */
public class LicenseInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String userHome;
    private InputStream in;
    private PrintStream out;
    private PrintStream err;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void redirect() {
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", folder.getRoot().getAbsolutePath());
        in = System.in;
        out = System.out;
        err = System.err;
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(printed, true));
    }

    @After
    public void restore() {
        System.setProperty("user.home", userHome);
        System.clearProperty(com.welvitro.ready.license.util.CommandLineUtils.LICENSE_FILE_PATH);
        System.setIn(in);
        System.setOut(out);
        System.setErr(err);
    }

    private void answer(String line) {
        System.setIn(new ByteArrayInputStream((line + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    private String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    private File keyFile(String name) throws IOException {
        File key = folder.newFile(name);
        Files.write(key.toPath(), "not a licence".getBytes(StandardCharsets.UTF_8));
        return key;
    }

    private void assertRefused(ThrowingCall call) throws Exception {
        try {
            call.run();
            fail("the key was installed");
        } catch (InvalidLicenseException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not read the license file."));
        }
        assertFalse(new File(folder.getRoot(), ".readyapi").exists());
    }

    private interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    public void installRefusesTheKeyAndInstallsNothing() throws Exception {
        File key = keyFile("soapuipro.key");
        assertRefused(() -> new LicenseHandler().installLicense("\"" + key.getAbsolutePath() + "\""));
    }

    @Test
    public void installReadsTheKeysOfAZip() throws Exception {
        File zip = folder.newFile("licenses.zip");
        try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(zip))) {
            zipOut.putNextEntry(new ZipEntry("servicev-pro.key"));
            zipOut.write("not a licence".getBytes(StandardCharsets.UTF_8));
            zipOut.closeEntry();
        }
        assertRefused(() -> new LicenseHandler().installLicense(zip.getAbsolutePath()));
    }

    @Test
    public void installRejectsAFileOfNoKnownModule() throws Exception {
        File key = keyFile("unknown.key");
        try {
            new LicenseHandler().installLicense(key.getAbsolutePath());
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().startsWith("Couldn't recognize the tool"));
        }
    }

    @Test
    public void silentInstallNeedsTheFilePathThenReadsThatFile() throws Exception {
        try {
            new LicenseHandler().installLicenseInSilentMode();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("licenseFilePath"));
        }
        File key = keyFile("loadui-pro.key");
        System.setProperty("licenseFilePath", key.getAbsolutePath());
        assertRefused(() -> new LicenseHandler().installLicenseInSilentMode());
        assertEquals("false", System.getProperty("InstallInSilentMode"));
    }

    @Test
    public void deactivateFindsNoValidLicense() throws Exception {
        answer("1");
        assertFalse(new LicenseHandler().deactivateLicense());
        assertTrue(printed().contains("no valid license found"));
    }

    @Test
    public void floatingCheckoutIsRefused() throws Exception {
        answer("4");
        assertFalse(new LicenseHandler().checkOutFloatingLicense("'localhost:5000'"));
        assertTrue(printed().contains("No license is allocated in floating license server."));
    }

    @Test
    public void infoReportsTheMissingLicense() throws Exception {
        answer("3");
        assertTrue(new LicenseHandler().showLicenseInfo());
        assertTrue(printed().contains("No valid license found for Secure."));
    }

    @Test
    public void serverLicenseCheckReportsEachDirectory() throws Exception {
        File outdated = folder.newFolder("server1");
        Files.write(new File(outdated, "ProtectionLS.license").toPath(), "old".getBytes(StandardCharsets.UTF_8));
        File empty = folder.newFolder("server2");
        new LicenseHandler().checkFloatingLicenseServerLicense(outdated.getAbsolutePath() + ", " + empty.getAbsolutePath());
        assertTrue(printed().contains("server1" + File.separator + "ProtectionLS.license: Your license needs to be updated"));
        assertTrue(printed().contains("server2" + File.separator + "ProtectionLS.license: License file was not found"));
    }

    @Test
    public void serverLicenseUpdateKeepsTheOldLicenseWhenTheDownloadFails() throws Exception {
        File server = folder.newFolder("server");
        File license = new File(server, "ProtectionLS.license");
        Files.write(license.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        try {
            new LicenseHandler().updateFloatingLicenseServerLicense(server.getAbsolutePath());
            fail();
        } catch (IOException expected) {
        }
        assertEquals("old", new String(Files.readAllBytes(license.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, server.list().length);
    }
}
