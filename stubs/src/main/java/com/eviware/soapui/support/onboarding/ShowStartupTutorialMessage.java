// Stand-in for the functional-test platform's event-bus message that asks for the startup
// tutorial (no part holds the platform).
package com.eviware.soapui.support.onboarding;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class ShowStartupTutorialMessage implements ReadyApiMessage {
}
