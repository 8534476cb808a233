// Stand-in for the functional-test platform's WSDL setting keys (no part holds the platform).
package com.eviware.soapui.settings;

public interface WsdlSettings {
    String PRETTY_PRINT_PROJECT_FILES = WsdlSettings.class.getSimpleName() + "@pretty-print-project-files";
}
