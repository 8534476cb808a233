// Stand-in for the functional-test platform's RestService (no part holds the platform).
package com.eviware.soapui.impl.rest;

public class RestService {
}
