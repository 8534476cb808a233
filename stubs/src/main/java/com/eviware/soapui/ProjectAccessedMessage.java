// Stand-in for the functional-test platform's bus message that a project was opened.
package com.eviware.soapui;

public class ProjectAccessedMessage {
}
