// Stand-in for the functional-test platform's bus message that a test item was added or removed.
package com.eviware.soapui.model.notification;

public class LoadTestAddOrRemoveMessage {
}
