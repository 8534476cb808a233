package com.welvitro.ready.license.slm.tokens.license;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One import of an offline license key: opened when the import data is made, in use once the key
 * is installed, closed when the key is uninstalled.
 */
public class LicenseKeySession {
    public enum SessionStatus {
        OPEN,
        IN_USE,
        CLOSED
    }

    private final String sessionId;
    private final List<Integer> productIds;
    private SessionStatus status;

    public LicenseKeySession(ArrayList<Integer> productIds) {
        this(UUID.randomUUID().toString(), productIds, SessionStatus.OPEN);
    }

    LicenseKeySession(String sessionId, List<Integer> productIds, SessionStatus status) {
        this.sessionId = sessionId;
        this.productIds = productIds;
        this.status = status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionStatus getStatus() {
        return status;
    }

    void setStatus(SessionStatus status) {
        this.status = status;
    }

    List<Integer> getProductIds() {
        return productIds;
    }
}
