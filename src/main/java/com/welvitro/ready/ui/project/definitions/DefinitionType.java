package com.welvitro.ready.ui.project.definitions;

/**
 * The kinds of API definition that a project imports.
 */
public enum DefinitionType {
    WSDL("WSDL"), WADL("WADL"), SWAGGER("Swagger/OpenAPI");

    private final String name;

    DefinitionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toAnalyticsType() {
        return name;
    }
}
