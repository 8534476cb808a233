// Stand-in for the functional-test platform's data source status of a virt (no part holds the
// platform).
package com.eviware.soapui.ready.virt.datasource.impl;

public class DataSourceStatus {

    private String name;

    protected DataSourceStatus() {
    }

    public DataSourceStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
