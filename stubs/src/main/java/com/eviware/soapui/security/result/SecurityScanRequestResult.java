// Stand-in for the functional-test platform's result of one security scan request (no part holds the platform).
package com.eviware.soapui.security.result;

import com.eviware.soapui.model.security.SecurityScan;

import com.eviware.soapui.model.iface.MessageExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SecurityScanRequestResult implements SecurityResult {
    private final SecurityScan securityScan;
    private final MessageExchange messageExchange;
    private final Map<String, String> changedParameters = new LinkedHashMap<>();
    private final List<SecurityScanResultMessage> messages = new ArrayList<>();
    private ResultStatus status = ResultStatus.UNKNOWN;
    private boolean discarded;

    public SecurityScanRequestResult(SecurityScan securityScan, MessageExchange messageExchange) {
        this.securityScan = securityScan;
        this.messageExchange = messageExchange;
    }

    public SecurityScan getSecurityScan() {
        return securityScan;
    }

    public MessageExchange getMessageExchange() {
        return messageExchange;
    }

    public Map<String, String> changedParameters() {
        return changedParameters;
    }

    public List<SecurityScanResultMessage> getMessages() {
        return messages;
    }

    public void addMessage(String message) {
        messages.add(new SecurityScanResultMessage(message));
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public ResultStatus getExecutionProgressStatus() {
        return status;
    }

    public long getTimeTaken() {
        return messageExchange == null ? 0 : messageExchange.getTimeTaken();
    }

    public boolean isDiscarded() {
        return discarded;
    }

    public void discard() {
        discarded = true;
    }
}
