/*
 * Works out the license portal and API endpoints from system properties, falling back to built-in
 * hosts and port 443. A single instance is built on first use, checks both endpoints through
 * CheckHostAndPort, and logs warnings when the API host comes from a VM option. Callers get the
 * portal endpoint found by the on-premises server detector, if any, and otherwise the configured
 * one.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.scheduler.DefaultExecutionScheduler;
import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.onprem.SlmOnPremServerDetector;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmUrls {
  private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

  /**
   * Built on the first getPortalEndpoint call and reused afterwards.
   */
  private static SlmUrls instance;
  private final SlmOnPremServerDetector serverDetector;
  private String portalEndpoint;
  private String apiEndpoint;

  private SlmUrls() {
    // The detector is given a new BaseService and System::getProperty as its property lookup.
    serverDetector = new SlmOnPremServerDetector(new BaseService(), System::getProperty);

    final String portalHost = System.getProperty("licensePortalHost", "https://login.license-portal.example");
    String portalPort = System.getProperty("licensePortalPort", "443");
    // A port is appended with a colon unless it is blank or equals NO_PORT_VALUE, e.g. host H with
    // port 8443 becomes H:8443, while an empty port leaves H alone.
    if (StringUtils.isNotBlank(portalPort) && !String.valueOf(SlmConsts.NO_PORT_VALUE).equals(portalPort)) {
      portalPort = ":" + portalPort;
    } else {
      portalPort = "";
    }
    portalEndpoint = portalHost + portalPort;
    // Must follow the assignment above, because the check reads the portalEndpoint field rather
    // than its arguments.
    checkPortalEndpoint(portalHost, portalPort);

    final String apiHost = System.getProperty("licenseApiHost", "https://api.license-portal.example");
    String apiPort = System.getProperty("licenseApiPort", "443");
    if (StringUtils.isNotBlank(apiPort) && !String.valueOf(SlmConsts.NO_PORT_VALUE).equals(apiPort)) {
      apiPort = ":" + apiPort;
    } else {
      apiPort = "";
    }
    apiEndpoint = apiHost + apiPort;

    checkApiEndpoint(apiHost, apiPort);

    licenseLog.debug("Default license portal endpoint: {}", portalEndpoint);
    licenseLog.debug("Default license API endpoint: {}", apiEndpoint);
  }

  /**
   * Applies the same port rule as the constructor to any host and port pair.
   */
  private static String getPortalEndpoint(final String host, final String port) {
    String val = port;
    if (StringUtils.isNotBlank(val) && !String.valueOf(SlmConsts.NO_PORT_VALUE).equals(val)) {
      val = ":" + val;
    } else {
      val = "";
    }
    return host + val;
  }

  private static SlmUrls getInstance() {
    if (instance == null) {
      instance = new SlmUrls();

      // Runs once, after construction; only the licenseApiHost property triggers the warnings,
      // even when only the portal properties are set.
      if (instance.isApiHostDefinedInVmOptions()) {
        logVmOptionOverride();
      }
    }
    return instance;
  }

  /**
   * Skips the check for a blank endpoint. The reason text reports the host and port, or a port of
   * -1 when the host is blank. CheckHostAndPort also gets a scheduler and a test for whether
   * UISupport has a main frame.
   */
  private void checkPortalEndpoint(final String portalHost, final String portalPort) {
    if (StringUtils.isNotBlank(portalEndpoint)) {
      String reason;
      if (StringUtils.isBlank(portalHost)) {
        reason = String.format("License portal host: '%s'. License portal port: not specified (-1).", portalHost);
      } else {
        reason = String.format("License portal host: '%s'. License portal port: '%s'.", portalHost, portalPort);
      }

      new CheckHostAndPort(new DefaultExecutionScheduler(),
              () -> UISupport.getMainFrame() != null,
              portalEndpoint,
              "License API endpoint properties are not properly set. Check application vmoptions and restart. Application will be terminated.",
              reason).execute();
    }
  }

  private void checkApiEndpoint(final String apiHost, final String apiPort) {
    if (StringUtils.isNotBlank(apiEndpoint)) {
      String reason;
      if (StringUtils.isBlank(apiHost)) {
        reason = String.format("License API host: '%s'. License API port: not specified (-1).", apiHost);
      } else {
        reason = String.format("License API host: '%s'. License API port: '%s'.", apiHost, apiPort);
      }

      new CheckHostAndPort(new DefaultExecutionScheduler(),
              () -> UISupport.getMainFrame() != null,
              apiEndpoint,
              "License API endpoint properties are not properly set. Check application vmoptions and restart. Application will be terminated.",
              reason).execute();
    }
  }

  public static String getPortalEndpoint() {
    return getInstance().getDiscoveredPortalEndpoint();
  }

  /**
   * The detector is asked on each call; its result, when present, replaces the configured
   * endpoint.
   */
  private String getDiscoveredPortalEndpoint() {
    return serverDetector.slmOnPremPortal().orElse(portalEndpoint);
  }

  private boolean isApiHostDefinedInVmOptions() {
    if (System.getProperty("licenseApiHost") != null) {
      return true;
    }
    return false;
  }

  /**
   * Properties that are not set are logged as null.
   */
  private static void logVmOptionOverride() {
    licenseLog.warn("SLM endpoints are overridden by vm options");
    licenseLog.warn("SLM apiHost: {}", System.getProperty("licenseApiHost"));
    licenseLog.warn("SLM apiPort: {}", System.getProperty("licenseApiPort"));
    licenseLog.warn("SLM portalHost: {}", System.getProperty("licensePortalHost"));
    licenseLog.warn("SLM portalPort: {}", System.getProperty("licensePortalPort"));
    licenseLog.warn("SLM PKCE configuration URL: {}", System.getProperty("licensePkceConfigurationUrl"));
  }
}
