// Stand-in for the functional-test platform's result of one security scan (no part holds the platform).
package com.eviware.soapui.security.result;

import com.eviware.soapui.model.security.SecurityScan;

import java.util.ArrayList;
import java.util.List;

public class SecurityScanResult implements SecurityResult {
    private final SecurityScan securityScan;
    private final List<SecurityScanRequestResult> requestResults = new ArrayList<>();

    public SecurityScanResult(SecurityScan securityScan) {
        this.securityScan = securityScan;
    }

    public SecurityScan getSecurityScan() {
        return securityScan;
    }

    public String getSecurityScanName() {
        return securityScan.getName();
    }

    public List<SecurityScanRequestResult> getSecurityRequestResultList() {
        return requestResults;
    }

    public void addSecurityRequestResult(SecurityScanRequestResult result) {
        requestResults.add(result);
    }

    /** FAILED when a request failed, OK when all passed, UNKNOWN when none ran. */
    public ResultStatus getStatus() {
        if (requestResults.isEmpty()) {
            return ResultStatus.UNKNOWN;
        }
        return requestResults.stream().anyMatch(r -> r.getStatus() == ResultStatus.FAILED) ? ResultStatus.FAILED : ResultStatus.OK;
    }

    public ResultStatus getExecutionProgressStatus() {
        return getStatus();
    }

    public boolean detectMissingItems() {
        return requestResults.isEmpty();
    }

    public long getTimeTaken() {
        return requestResults.stream().mapToLong(SecurityScanRequestResult::getTimeTaken).sum();
    }
}
