/*
 * Collects the names of the system properties and command-line options used by the licensing code,
 * together with their default values, plus one helper that reads the server discovery timeout. The
 * portal and API defaults both use port 443. Discovery defaults to the "none" method, with
 * separate default ports and addresses for broadcast and multicast. getDiscoveryTimeoutMs reads
 * its system property at call time and falls back to the default when the value is missing,
 * unparsable or not positive.
 */
package com.welvitro.ready.license.slm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmConsts {
    /**
     * Used only by getDiscoveryTimeoutMs, to report a timeout value that fails to parse.
     */
    private static final Logger logger = LoggerFactory.getLogger(SlmConsts.class);

    /**
     * Kept private; code elsewhere sees these endpoints only through the public DEFAULT_ constants
     * below.
     */
    private static final String PROD_PORTAL_HOST_URL = "https://login.slm.acme.example";
    private static final String PROD_PORTAL_PORT_VALUE = "443";

    private static final String PROD_API_HOST_URL = "https://api.slm.acme.example";
    private static final String PROD_API_PORT_VALUE = "443";

    public static final String SLM_PORTAL_HOST_PROPERTY = "licensePortalHost";
    public static final String DEFAULT_SLM_PORTAL_HOST = PROD_PORTAL_HOST_URL;


    public static final String SLM_PORTAL_PORT_PROPERTY = "licensePortalPort";
    public static final String DEFAULT_SLM_PORTAL_PORT = PROD_PORTAL_PORT_VALUE;

    public static final String SLM_API_HOST_PROPERTY = "licenseApiHost";
    public static final String DEFAULT_SLM_API_HOST = PROD_API_HOST_URL;

    public static final String SLM_API_PORT_PROPERTY = "licenseApiPort";
    public static final String DEFAULT_SLM_API_PORT = PROD_API_PORT_VALUE;

    public static final String SLM_EMULATE_API_ERROR_PROPERTY = "slmEmulateApiError";
    public static final String ACCESS_KEY_CLI_SHORT_OPTION = "K";
    public static final String ACCESS_KEY_CLI_LONG_OPTION = "accessKey";
    public static final String USER_LOGIN_CLI_SHORT_OPTION = "U";
    public static final String USER_LOGIN_CLI_LONG_OPTION = "email";
    public static final String USER_PASSWORD_CLI_SHORT_OPTION = "V";
    public static final String USER_PASSWORD_CLI_LONG_OPTION = "password";

    /**
     * Fields declared static but not final, like this one, can be reassigned at run time, and
     * every later reader sees the new value.
     */
    public static int CHECK_CONNECTION_TIMEOUT_MS = 10000;
    public static int NO_PORT_VALUE = -1;
    public static final int INFINITE_TIMEOUT = 0;
    /**
     * Bounds of the 16-bit port range, 0 to 65535 inclusive.
     */
    public static final int MIN_PORT_NUMBER = 0;
    public static final int MAX_PORT_NUMBER = 65535;

    public static String LICENSE_LOG_NAME = "com.welvitro.ready.license";

    public static final String SLM_SERVER_DISCOVERY_METHOD_PROPERTY = "licenseDiscoveryMethod";
    public static final String SLM_SERVER_DISCOVERY_BROADCAST = "licenseDiscoveryBroadcast";
    public static final String SLM_SERVER_DISCOVERY_MULTICAST = "licenseDiscoveryMulticast";
    public static final String SLM_SERVER_DISCOVERY_NONE = "licenseDiscoveryNone";
    public static String DEFAULT_SLM_SERVER_DISCOVERY_METHOD = SLM_SERVER_DISCOVERY_NONE;

    public static final String SLM_SERVER_DISCOVERY_TIMEOUT_PROPERTY = "licenseDiscoveryTimeout";
    public static int DEFAULT_SLM_SERVER_DISCOVERY_TIMEOUT_MS = 5000;

    public static final String SLM_SERVER_DISCOVERY_BROADCAST_PORT_PROPERTY = "licenseDiscoveryBroadcastPort";
    public static int DEFAULT_SLM_SERVER_DISCOVERY_BROADCAST_PORT = 14040;

    public static final String SLM_SERVER_DISCOVERY_MULTICAST_PORT_PROPERTY = "licenseDiscoveryMulticastPort";
    public static int DEFAULT_SLM_SERVER_DISCOVERY_MULTICAST_PORT = 14041;

    public static final String SLM_SERVER_DISCOVERY_ADDRESS_PROPERTY = "licenseDiscoveryAddress";
    public static String DEFAULT_SLM_SERVER_BROADCAST_ADDRESS = "255.255.255.255";
    public static String DEFAULT_SLM_SERVER_MULTICAST_ADDRESS = "226.2.2.6";

    public static String SLM_SERVER_DISCOVERY_PACKET_DATA = "reveal-slm-server";
    public static String SML_SERVER_RESPONSE_HEADER = "ubl-trace-id";

    public static int getDiscoveryTimeoutMs() {
        // The default is converted to a string so the lookup always yields text to parse; with the
        // property unset, it parses back to 5000.
        String timeoutMsStr = System.getProperty(SlmConsts.SLM_SERVER_DISCOVERY_TIMEOUT_PROPERTY,
                String.valueOf(SlmConsts.DEFAULT_SLM_SERVER_DISCOVERY_TIMEOUT_MS));
        // Starting at 0 means a failed parse falls through to the fallback below.
        int timeoutMs = 0;

        // A NumberFormatException is logged and swallowed; for example, "5s" logs an error and
        // leaves timeoutMs at 0.
        try {
            timeoutMs = Integer.parseInt(timeoutMsStr);
        } catch (NumberFormatException ignored) {
            logger.error(String.format(SlmMessages.ERROR_SLM_DISCOVERY_INVALID_TIMEOUT_VALUE_S, timeoutMsStr));
        }
        // Zero and negative values are replaced by the default, so "-100" and "0" both return
        // 5000, and a zero (infinite) timeout cannot be set this way.
        if (timeoutMs <= 0) {
            timeoutMs = SlmConsts.DEFAULT_SLM_SERVER_DISCOVERY_TIMEOUT_MS;
        }

        return timeoutMs;
    }
}
