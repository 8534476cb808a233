package com.welvitro.ready.security.events;

import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.security.log.SecurityTestLogItem;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted for each entry of a security test's log.
 */
public class SecurityLogItemMessage implements ReadyApiMessage {
    private final SecurityTestLogItem logItem;
    private final SecurityTest securityTest;

    public SecurityLogItemMessage(SecurityTestLogItem logItem, SecurityTest securityTest) {
        this.logItem = logItem;
        this.securityTest = securityTest;
    }

    public SecurityTestLogItem getLogItem() {
        return logItem;
    }

    public SecurityTest getSecurityTest() {
        return securityTest;
    }
}
