package com.welvitro.ready.core.module;

/**
 * The modules of the application.
 */
public enum ModuleType {
    STARTER_PAGE("StarterPage", "Starter Page", "The start page"),
    APIS("Apis", "APIs", "API definitions"),
    DASHBOARD("Dashboard", "Dashboard", "Overview of recent results"),
    SOAPUI_NG("SoapUI", "SoapUI NG", "Functional testing"),
    SECURE("Secure", "Secure", "Security testing"),
    LOADUI_NG("LoadUI", "LoadUI NG", "Load testing"),
    SERVICE_V("ServiceV", "ServiceV", "Service virtualization");

    private final String id;
    private final String name;
    private final String description;

    ModuleType(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return name;
    }
}
