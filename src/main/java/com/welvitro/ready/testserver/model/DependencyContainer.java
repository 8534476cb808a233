package com.welvitro.ready.testserver.model;

import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.welvitro.ready.testserver.models.UnresolvedDependency;

import java.util.ArrayList;
import java.util.List;

/**
 * The files that a test job's steps read, and those of them that could not be found.
 */
public class DependencyContainer {

    private final List<TestStepDependency> testStepDependencies = new ArrayList<>();
    private final List<UnresolvedDependency> unresolvedDependencies = new ArrayList<>();

    public void addTestStepDependency(TestStepDependency dependency) {
        testStepDependencies.add(dependency);
    }

    public void addUnresolvedDependency(UnresolvedDependency dependency) {
        unresolvedDependencies.add(dependency);
    }

    public List<TestStepDependency> getTestStepDependencies() {
        return testStepDependencies;
    }

    public List<UnresolvedDependency> getUnresolvedDependencies() {
        return unresolvedDependencies;
    }

    public List<ExternalDependency> getExternalDependencies() {
        List<ExternalDependency> all = new ArrayList<>();
        for (TestStepDependency dependency : testStepDependencies) {
            all.addAll(dependency.getExternalDependency());
        }
        return all;
    }
}
