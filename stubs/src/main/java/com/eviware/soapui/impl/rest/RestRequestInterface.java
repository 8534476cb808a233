// Stand-in for the functional-test platform's RestRequestInterface (no part holds the platform).
package com.eviware.soapui.impl.rest;

public interface RestRequestInterface {
}
