package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * The content of license-key.dat: the import sessions of this machine and the installed offline
 * license keys. An empty file reads as an empty container.
 */
public class LicenseKeyTokenContainer extends JsonBasedToken implements LicenseKeySessionContainer {
    private static final String SESSIONS_PROPERTY = "sessions";
    private static final String LICENSE_KEYS_PROPERTY = "licenseKeys";
    private static final String SESSION_ID = "sessionId";
    private static final String PRODUCT_IDS = "productIds";
    private static final String STATUS = "status";

    private final Supplier<FingerprintToken> fingerprintTokenSupplier;

    public LicenseKeyTokenContainer(String rawContainer, Supplier<FingerprintToken> fingerprintTokenSupplier) throws TokenException {
        this.fingerprintTokenSupplier = fingerprintTokenSupplier;
        if (StringUtils.isNotBlank(rawContainer)) {
            setJsonProperties(rawContainer);
        }
    }

    public void putLicenseKeyToken(DefaultLicenseKeyToken licenseKeyToken) {
        getLicenseKeys().add(licenseKeyToken.toString());
        setSessionStatus(licenseKeyToken.getSessionId(), LicenseKeySession.SessionStatus.IN_USE);
    }

    /**
     * Returns null when no installed key covers the module or the stored key no longer verifies.
     */
    public LicenseKeyToken getLicenseKeyToken(LicensedModule licensedModule) {
        for (String rawKey : getLicenseKeys()) {
            try {
                DefaultLicenseKeyToken token = new DefaultLicenseKeyToken(rawKey, fingerprintTokenSupplier, this,
                        DefaultLicenseKeyToken.VerificationMode.LOAD);
                if (token.getProductIds().contains(licensedModule.getSlmProductId())) {
                    return token;
                }
            } catch (TokenException e) {
                // a key that does not verify covers no module
            }
        }
        return null;
    }

    public boolean hasLicenseKeyToken(LicensedModule licensedModule) {
        return getLicenseKeyToken(licensedModule) != null;
    }

    public void deleteLicenseKeyToken(LicenseKeyToken licenseKeyToken) {
        getLicenseKeys().remove(licenseKeyToken.toString());
        setSessionStatus(licenseKeyToken.getSessionId(), LicenseKeySession.SessionStatus.CLOSED);
    }

    public LicenseKeySession getSessionByProductIds(ArrayList<Integer> productIds, LicenseKeySession.SessionStatus status) {
        return getSessions().stream()
                .filter(session -> session.getStatus() == status && session.getProductIds().equals(productIds))
                .findFirst().orElse(null);
    }

    public void putSession(LicenseKeySession session) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(SESSION_ID, session.getSessionId());
        properties.put(PRODUCT_IDS, session.getProductIds());
        properties.put(STATUS, session.getStatus().name());
        getObjectList(SESSIONS_PROPERTY).add(properties);
    }

    @Override
    public LicenseKeySession getSession(String sessionId) {
        return getSessions().stream().filter(session -> session.getSessionId().equals(sessionId)).findFirst().orElse(null);
    }

    private List<LicenseKeySession> getSessions() {
        List<LicenseKeySession> sessions = new ArrayList<>();
        for (Map<String, Object> properties : getObjectList(SESSIONS_PROPERTY)) {
            sessions.add(new LicenseKeySession((String) properties.get(SESSION_ID), (List<Integer>) properties.get(PRODUCT_IDS),
                    LicenseKeySession.SessionStatus.valueOf((String) properties.get(STATUS))));
        }
        return sessions;
    }

    private void setSessionStatus(String sessionId, LicenseKeySession.SessionStatus status) {
        getObjectList(SESSIONS_PROPERTY).stream()
                .filter(properties -> properties.get(SESSION_ID).equals(sessionId))
                .forEach(properties -> properties.put(STATUS, status.name()));
    }

    private List<String> getLicenseKeys() {
        List<String> licenseKeys = getList(LICENSE_KEYS_PROPERTY);
        if (licenseKeys == null) {
            licenseKeys = new ArrayList<>();
            setList(LICENSE_KEYS_PROPERTY, licenseKeys);
        }
        return licenseKeys;
    }
}
