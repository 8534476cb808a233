// Stand-in for the functional-test platform's SoapUITreeNode (no part holds the platform).
package com.eviware.soapui.model.tree;

public interface SoapUITreeNode {
}
