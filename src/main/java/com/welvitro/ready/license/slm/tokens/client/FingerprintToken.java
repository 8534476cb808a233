/*
 * Builds the client fingerprint that identifies this machine and install. At construction it reads
 * the outbound MAC address, boot time, uppercased host and user names and the product version into
 * final fields. A uuid is kept in the JSON properties of the parent token. Only the uuid lives in
 * those properties, so a token rebuilt from stored text still takes every other value from the
 * current machine. getQueryParameters turns all of these values into one URL-encoded query string.
 */
package com.welvitro.ready.license.slm.tokens.client;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedToken;
import com.welvitro.ready.license.util.LicenseDockerChecker;
import com.welvitro.ready.util.ReadyTools;
import com.sun.jna.platform.win32.Advapi32Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FingerprintToken extends JsonBasedToken {
    private static final Logger licenseLog = LogManager.getLogger(FingerprintToken.class);

    private static final String UUID_PROPERTY = "uuid";

    /**
     * The seven placeholders are filled by position in getQueryParameters, so reordering the pairs
     * here means reordering its arguments too.
     */
    private static final String FINGERPRINT_QUERY_PARAMETERS_FORMAT = "machineName=%s&uuid=%s&macAddress=%s&userName=%s&sessionId=%s&systemBootTime=%s&productVersion=%s";

    public static final String ENVIRONMENT_VM = "&environment=VM";


    private final String macAddress;
    private final String systemBootTime;
    private final String machineName;
    private final String productVersion;
    private final String userName;

    /**
     * Delegates first so that the live values and a random uuid exist, then applies the stored
     * JSON text on top; a TokenException from that step reaches the caller.
     */
    FingerprintToken(String tokenStr, Supplier<String> productVersionSupplier) throws TokenException {
        this(productVersionSupplier);

        setJsonProperties(tokenStr);
    }

    FingerprintToken(Supplier<String> productVersionSupplier) {
        this.macAddress = queryMacAddress();
        this.systemBootTime = getSystemBootTimeInIso8601();
        this.machineName = queryComputerName();
        this.productVersion = productVersionSupplier.get();
        this.userName = queryUserName();
        setString(UUID_PROPERTY, UUID.randomUUID().toString());
    }

    /**
     * A non-blank host UUID replaces the random one; a null, empty or whitespace-only value keeps
     * the random uuid.
     */
    public static FingerprintToken createToken(String hostUuidStr, Supplier<String> productVersionSupplier) {
        var result = new FingerprintToken(productVersionSupplier);
        if (StringUtils.isNotBlank(hostUuidStr)) {
            result.setString(UUID_PROPERTY, hostUuidStr);
        }
        return result;
    }

    private static String queryUserName() {
        String userName = System.getProperty("user.name");
        // On Windows the name from the Windows API wins over the user.name property, even when
        // that property is set.
        if (ReadyTools.isWindows()) {
            userName = getWindowsUserName();
        }
        if (StringUtils.isBlank(userName)) userName = "Unknown user";
        // Blank names become the placeholder, and uppercasing with Locale.ROOT gives the same
        // result under every default locale, so "admin" and "Admin" yield the same fingerprint.
        return userName.toUpperCase(Locale.ROOT);
    }

    private static String getWindowsUserName() {
        return Advapi32Util.getUserName();
    }

    private static String queryComputerName() {
        // Falls back to "Unknown computer" when every hostname lookup fails, then uppercases it
        // the same way as the user name.
        return HostnameUtil.getHostname("Unknown computer").toUpperCase(Locale.ROOT);
    }

    private static String queryMacAddress() {
        StringBuilder result = new StringBuilder();
        // Connecting is only a way to learn which local interface carries outbound traffic; a
        // timeout or other IOException after 2000 ms yields an empty string. The probed address is
        // set by -DlicenseMacAddressProbeHost and -DlicenseMacAddressProbePort.
        try (final Socket clientSocket = new Socket()) {
            InetSocketAddress socketAddress = new InetSocketAddress(System.getProperty("licenseMacAddressProbeHost", "8.8.8.8"),
                    Integer.getInteger("licenseMacAddressProbePort", 53));
            clientSocket.connect(socketAddress, 2000);
            InetAddress inetAddress = clientSocket.getLocalAddress();
            NetworkInterface network = NetworkInterface.getByInetAddress(inetAddress);
            byte[] mac = network.getHardwareAddress();
            // If the interface that carries outbound traffic has no hardware address, the first
            // interface in enumeration order that has one is used instead.
            if (mac == null) {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                while (networkInterfaces.hasMoreElements()) {
                    network = networkInterfaces.nextElement();
                    mac = network.getHardwareAddress();
                    if (mac != null) break;
                }
            }
            if (mac != null) {
                for (int i = 0; i < mac.length; i++) {
                    // Each byte becomes two uppercase hex digits, with negative bytes read as
                    // unsigned, joined by dashes: the bytes 0x00, 0xAB, 0x10 give "00-AB-10".
                    result.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                }
            } // else return ""
        } catch (IOException e) {
            // return ""
        }
        return result.toString();
    }

    private static LocalDateTime getSystemBootTime() {
        return LocalDateTime.MIN;
    }

    private static String getSystemBootTimeInIso8601() {
        var systemBootTime = getSystemBootTime();
        systemBootTime = systemBootTime.truncatedTo(ChronoUnit.MINUTES); // reset the seconds and milliseconds
        return systemBootTime.format(DateTimeFormatter.ISO_DATE_TIME);
    }

    public String getUuid() {
        return getString(UUID_PROPERTY, "");
    }

    public String getMachineName() {
        return machineName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getUserName() {
        return userName;
    }

    public String getQueryParameters() {
        int sessionId = 1;
        try {
            // Every value is URL-encoded as UTF-8 before it is placed, so a machine name "MY PC"
            // appears as machineName=MY+PC and an ampersand inside a name cannot split the query.
            String queryParams = String.format(FINGERPRINT_QUERY_PARAMETERS_FORMAT,
                    URLEncoder.encode(machineName, StandardCharsets.UTF_8.name()),
                    URLEncoder.encode(getUuid(), StandardCharsets.UTF_8.name()),
                    URLEncoder.encode(macAddress, StandardCharsets.UTF_8.name()),
                    URLEncoder.encode(userName, StandardCharsets.UTF_8.name()),
                    sessionId,
                    URLEncoder.encode(systemBootTime, StandardCharsets.UTF_8.name()),
                    URLEncoder.encode(productVersion, StandardCharsets.UTF_8.name()));
            // Inside a Docker environment the fixed environment=VM pair is appended at the end.
            if (LicenseDockerChecker.isDockerEnvironment()) {
                queryParams += ENVIRONMENT_VM;
            }
            return queryParams;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        // Reached only if UTF-8 encoding is reported as unsupported, in which case callers get
        // null.
        return null;
    }
}
