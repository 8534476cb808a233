/*
 * Gathers the external file and folder dependencies of the part of a project that an execution
 * will run, chosen by the suite and test case names in the execution parameters, and reports which
 * of them cannot be found. Dependencies are collected by walking suites, cases and steps. The
 * client certificate path is added when it is not a valid file path, and the whole list is
 * registered with the project's WSS container before missing entries are filtered out. Lists from
 * different steps are concatenated without removing duplicates.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.PathPropertyExternalDependency;
import com.eviware.soapui.impl.wsdl.teststeps.BeanPathPropertySupport;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.tools.ValueHolder;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.resource.files.TempFiles;
import com.welvitro.ready.testserver.util.ReadyAPITestServerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

class FileDependenciesFinder {

    /**
     * Looks for external dependencies in the given project, depending on execution parameters (provided as argument),
     * points the client certificate dependency to its temporary file when needed,
     * and returns the dependencies whose files cannot be found.
     */
    List<ExternalDependency> collectDependencies(String executionId, WsdlProjectPro projectPro, ExecutionParameters executionParameters ) {
        List<ExternalDependency> dependencies = new ArrayList<>(getDependenciesFor(projectPro, executionParameters));
        // The certificate dependency is added before registration and filtering so that its
        // rewritten path is checked like the others.
        addCertificateDependency(executionId, projectPro, dependencies);
        // All collected dependencies are registered, including ones whose files exist.
        projectPro.getWssContainer().addExternalDependency(dependencies);
        return filterMissingDependencies(projectPro, dependencies );
    }

    /**
     * A certificate path that is already a valid file path is left untouched and not added.
     * Otherwise the property is pointed at a temporary file name built from the execution id and
     * the old path, and a dependency bound to the property's value is added. A missing property
     * adds nothing.
     */
    private void addCertificateDependency(String executionId, WsdlProjectPro projectPro, List<ExternalDependency> dependencies) {
        ValueHolder<String> property = projectPro.getProperty("projectClientCertificatePath");
        if (property != null){
            String path = property.getValue();
            if(!GuiceResourceProvider.isValidFilePath(path)) {
                property.setValue(TempFiles.createFileName(executionId, path));
                dependencies.add(new PathPropertyExternalDependency(
                        new BeanPathPropertySupport(projectPro, property, "value")
                ));
            }
        }
    }

    /**
     * A dependency that resolves as a file path or inside the project is skipped. Otherwise its
     * path is cut to the bare file name, so "/data/in/users.csv" becomes "users.csv", and checked
     * again. Only dependencies failing both checks are returned, and the shortened path stays on
     * the dependency either way.
     */
    private List<ExternalDependency> filterMissingDependencies(WsdlProjectPro projectPro,
                                                               List<ExternalDependency> projectDependencies) {
        List<ExternalDependency> missingDependencies = new ArrayList<>();
        for (ExternalDependency dependency : projectDependencies) {
            if (ReadyAPITestServerUtils.isValidFilePathOrInsideProject(projectPro, dependency.getPath())) {
                continue;
            }
            dependency.updatePath(new File(dependency.getPath()).getName());
            if (!ReadyAPITestServerUtils.isValidFilePathOrInsideProject(projectPro, dependency.getPath())) {
                missingDependencies.add(dependency);
            }
        }
        return missingDependencies;
    }

    /**
     * Four cases: with suite and case named, the case is looked up in that suite, and an absent
     * suite gives an empty list; with only a suite, its enabled cases are used; with only a case,
     * the first case with that name in suite list order is used; with neither, every enabled suite
     * is used. A suite or case named explicitly is searched even when disabled.
     */
    private List<ExternalDependency> getDependenciesFor(WsdlProjectPro projectPro, ExecutionParameters executionParameters){
        String testSuiteName = executionParameters.getTestSuiteName();
        String testCaseName = executionParameters.getTestCaseName();
        if (StringUtils.hasContent(testSuiteName)) {
            if (StringUtils.hasContent(testCaseName)) {
                TestSuite testSuite = projectPro.getTestSuiteByName(testSuiteName);
                if (testSuite == null) {
                    return Collections.emptyList();
                }
                return getCaseDependencies(testSuite.getTestCaseByName(testCaseName));
            } else {
                return getSuiteDependencies(projectPro.getTestSuiteByName(testSuiteName));
            }
        } else {
            if (StringUtils.hasContent(testCaseName)) {
                return getCaseDependencies(findTestCase(projectPro, testCaseName));
            } else {
                List<ExternalDependency> dependencies = new ArrayList<>();
                for(TestSuite ts : projectPro.getTestSuiteList()) {
                    if(ts.isDisabled()) {
                        continue;
                    }
                    dependencies.addAll(getSuiteDependencies(ts));
                }
                return dependencies;
            }
        }
    }

    private List<ExternalDependency> getCaseDependencies(TestCase testCase) {
        if (testCase == null) {
            return Collections.emptyList();
        }
        List<ExternalDependency> dependencies = new ArrayList<>();
        for (TestStep testStep : testCase.getTestStepList()) {
            if (testStep.isDisabled()) {
                continue;
            }
            dependencies.addAll(getStepDependencies(testStep));
        }
        return dependencies;
    }

    private List<ExternalDependency> getStepDependencies(TestStep testStep) {
        // Data source steps contribute only FILE and FOLDER dependencies, HTTP request steps
        // contribute every dependency of their request, and other step types contribute none.
        if (testStep instanceof WsdlDataSourceTestStep) {
            return getDataSourceDependencies((WsdlDataSourceTestStep) testStep);
        } else if (testStep instanceof HttpRequestTestStep) {
            return getHttpStepDependencies((HttpRequestTestStep) testStep);
        }
        return Collections.emptyList();
    }

    private List<ExternalDependency> getHttpStepDependencies(HttpRequestTestStep httpRequestTestStep) {
        return httpRequestTestStep.getHttpRequest().getExternalDependencies();
    }

    private List<ExternalDependency> getDataSourceDependencies(WsdlDataSourceTestStep dataSourceTestStep) {
        return dataSourceTestStep.getExternalDependencies().stream().
                filter(dep -> dep.getType() == ExternalDependency.Type.FILE || dep.getType() == ExternalDependency.Type.FOLDER).
                collect(Collectors.toList());
    }

    private List<ExternalDependency> getSuiteDependencies(TestSuite testSuite) {
        if (testSuite == null) {
            return Collections.emptyList();
        }

        List<ExternalDependency> dependencies = new ArrayList<>();
        for (TestCase testCase : testSuite.getTestCaseList()) {
            if (testCase.isDisabled()) {
                continue;
            }
            dependencies.addAll(getCaseDependencies(testCase));
        }
        return dependencies;
    }

    /**
     * Searches suites in list order, disabled ones included, and returns null when no suite has
     * the name, which getCaseDependencies turns into an empty list.
     */
    private TestCase findTestCase(WsdlProjectPro projectPro, String testCaseName) {
        for(TestSuite ts : projectPro.getTestSuiteList()){
            TestCase tc = ts.getTestCaseByName(testCaseName);
            if (tc != null){
                return tc;
            }
        }
        return null;
    }

}
