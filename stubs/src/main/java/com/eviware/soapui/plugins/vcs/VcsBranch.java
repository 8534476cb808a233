// Stand-in for the functional-test platform's branch of a project's repository (no part holds the platform).
package com.eviware.soapui.plugins.vcs;

public class VcsBranch {
    private final String name;

    public VcsBranch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
