// Stand-in for the functional-test platform's bus message that a project was opened (provisional for the dashboard tiles).
package com.eviware.soapui;

public class ProjectAccessedMessage {
}
