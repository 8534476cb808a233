package com.welvitro.ready.ui.performance;

/**
 * The definition that the GUI driver imports into a new project.
 */
public enum DefinitionType {
    WSDL, WADL
}
