/*
 * Collects license statuses for a set of dispatchers into a map keyed by SLM product id. Without
 * an auth token, only license-key dispatchers that already hold a stored token are queried. Each
 * remaining dispatcher is asked for its module's status. A failed query is logged and replaced by
 * a status built from the module's product alone, so one failing dispatcher does not stop the
 * rest.
 */
package com.welvitro.ready.license.slm.tokens;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.analytics.ProductIdentifier;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseKeyTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.slm.tokens.license.LicenseTokenDispatcher;
import com.welvitro.ready.license.util.LicenseUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LicenseStatusExtractor {
  
  private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
  
  public static Map<Integer, LicenseStatusInformation> getLicenseStatuses(Collection<LicenseTokenDispatcher> licenseTokenDispatchers, AuthToken authToken, ProductIdentifier productIdentifier) {
    return licenseTokenDispatchers
        .stream()
        .filter(dispatcher -> authToken != null || canProceedWithoutAuthToken(dispatcher))
        .map(dispatcher -> extractLicenseStatusInfo(dispatcher, authToken, productIdentifier))
        .collect(Collectors.toMap((info -> info.getProduct().getId()), Function.identity()));
  }
  
  private static LicenseStatusInformation extractLicenseStatusInfo(LicenseTokenDispatcher dispatcher, AuthToken authToken, ProductIdentifier productIdentifier) {
    LicenseStatusInformation licenseStatusInformation;
    LicensedModule licensedModule = dispatcher.getLicensedModule();
    int productId = licensedModule.getSlmProductId();
    try {
      // The module's SLM product id and the caller's product version choose which license status
      // is requested.
      licenseStatusInformation = dispatcher.getLicenseStatusInformation(productId, authToken, productIdentifier.getVersion());
    } catch (InvalidAuthTokenException | InvalidLicenseTokenException | IOException e) {
      String error = String.format("Failed to get a license status for %s.", licensedModule.getModernName());
      LicenseUtil.logErrorWithExceptionAsReason(licenseLog, error, e);
      // The fallback carries only the product, which still supplies the id used as the map key.
      licenseStatusInformation = new LicenseStatusInformation(licensedModule.getSlmProduct());
    }
    return licenseStatusInformation;
  }
  
  private static boolean canProceedWithoutAuthToken(LicenseTokenDispatcher dispatcher) {
    // Reached only when the auth token is null, because the filter short-circuits when a token is
    // present.
    if (dispatcher instanceof DefaultLicenseKeyTokenDispatcher && dispatcher.hasStoredToken()) {
      return true;
    } else {
      return false;
    }
  }
  
}
