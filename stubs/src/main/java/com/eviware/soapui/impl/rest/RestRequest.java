// Stand-in for the functional-test platform's RestRequest (no part holds the platform).
package com.eviware.soapui.impl.rest;

public class RestRequest {
}
