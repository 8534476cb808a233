// Stand-in for the functional-test platform's bus message that a security test stopped.
package com.eviware.soapui.security.event;

public class SecurityTestStoppedNotification {
}
