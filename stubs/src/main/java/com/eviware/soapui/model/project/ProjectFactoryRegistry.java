// Stand-in for the functional-test platform's ProjectFactoryRegistry (no part holds the platform).
package com.eviware.soapui.model.project;

public class ProjectFactoryRegistry {
}
