// Stand-in for the functional-test platform's AbstractRestService (no part holds the platform).
package com.eviware.soapui.impl.rest;

public abstract class AbstractRestService {
}
