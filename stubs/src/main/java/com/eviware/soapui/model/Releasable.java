// Stand-in for the functional-test platform's releasable item (no part holds the platform).
package com.eviware.soapui.model;

public interface Releasable {
    void release();
}
