// Stand-in for the functional-test platform's ReadyApiVirtRunner (no part holds the platform).
package com.eviware.soapui.ready.virt;

public class ReadyApiVirtRunner {
}
