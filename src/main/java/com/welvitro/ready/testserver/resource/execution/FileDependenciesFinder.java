/*
 * Gathers the external file and folder dependencies of the test steps that a job will run,
 * repoints them at paths the server can reach, and reports the ones that still can't be found.
 * findUnresolvedDependencies first fills a DependencyContainer with per-step dependencies,
 * choosing steps by the suite and case names in ExecutionParameters. It then adds a dependency for
 * the project client certificate when that path isn't valid, and registers the collected
 * dependencies with the project's WSS container. Last, it checks each path as given and again as a
 * bare file name. The container is the shared state: collection fills it, and relocation reads it
 * and adds UnresolvedDependency entries to it.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.eviware.soapui.impl.rpc.XmlRpcTestStepRequest;
import com.eviware.soapui.impl.support.http.HttpRequestTestStep;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.PathPropertyExternalDependency;
import com.eviware.soapui.impl.wsdl.teststeps.BeanPathPropertySupport;
import com.eviware.soapui.impl.wsdl.teststeps.JMSTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.tools.ValueHolder;
import com.welvitro.ready.testserver.ValidFilePaths;
import com.welvitro.ready.testserver.model.DependencyContainer;
import com.welvitro.ready.testserver.model.TestStepDependency;
import com.welvitro.ready.testserver.models.UnresolvedDependency;
import com.welvitro.ready.testserver.resource.files.TempFiles;
import com.welvitro.ready.testserver.util.MqttPublishTestStepWrapper;
import com.welvitro.ready.testserver.util.ReadyAPITestServerUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class FileDependenciesFinder {

    /**
     * The doubled single quotes are MessageFormat escapes for a literal apostrophe; {0} receives
     * the "suite/case/step" path from describeStep and {1} the bare file name.
     */
    private static final String stepFileErrorFormat = "The TestStep {0} couldn''t access the provided file ''{1}'', either you aren''t authorized or the path doesn''t exist.";
    /**
     * Used when a dependency carries no test step, which in this class happens only for the client
     * certificate dependency added by resolveClientCertificatePath.
     */
    private static final String certificateErrorFormat = "The file ''{0}'' for the project client certificate couldn''t be accessed, either you aren''t authorized or the path doesn''t exist.";

    /**
     * The certificate dependency is added before relocation so that it goes through the same path
     * check as the step dependencies.
     */
    Collection<UnresolvedDependency> findUnresolvedDependencies(String workFolder, WsdlProjectPro project, ExecutionParameters executionParameters) {
        DependencyContainer dependencyContainer = collectDependencies(project, executionParameters);
        resolveClientCertificatePath(workFolder, project, dependencyContainer);
        project.getWssContainer().addExternalDependency(dependencyContainer.getExternalDependencies());

        relocateInvalidDependencies(project, dependencyContainer);

        return dependencyContainer.getUnresolvedDependencies();
    }

    /**
     * Runs only when the project has a projectClientCertificatePath holder whose value fails the
     * path check. The value is rewritten to a name built from workFolder by
     * TempFiles.createFileName, and the dependency is recorded with a null test step, which later
     * makes createUnresolvedDependency pick the certificate message.
     */
    private void resolveClientCertificatePath(String workFolder, WsdlProjectPro project, DependencyContainer dependencyCollector) {
        ValueHolder clientCertificateValue = (ValueHolder) project.getProperty("projectClientCertificatePath");
        if (clientCertificateValue != null) {
            String clientCertPath = clientCertificateValue.getValue();
            if (!ValidFilePaths.isValidFilePath(clientCertPath, true)) {
                String newClientCertPath = TempFiles.createFileName(workFolder, clientCertPath);
                clientCertificateValue.setValue(newClientCertPath);

                // Binds the dependency to the holder's "value" bean property, the one just
                // rewritten, so relocation works on the certificate setting itself.
                BeanPathPropertySupport clientCertProperty = new BeanPathPropertySupport(project, clientCertificateValue, "value");
                PathPropertyExternalDependency externalDependency = new PathPropertyExternalDependency(clientCertProperty);
                dependencyCollector.addTestStepDependency(new TestStepDependency(List.of(externalDependency), null));
            }
        }
    }

    /**
     * A path that is neither a valid file path nor inside the project is cut to its last name
     * component and checked again; it is reported only if that also fails. For example,
     * "/home/user/data/input.csv" becomes "input.csv". The path stays rewritten to the bare name
     * even when the second check fails.
     */
    private void relocateInvalidDependencies(WsdlProjectPro project, DependencyContainer dependencyContainer) {
        for (TestStepDependency stepFile : dependencyContainer.getTestStepDependencies()) {
            for (ExternalDependency dependency : stepFile.getExternalDependency()) {
                if (!ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, dependency.getPath())) {
                    // fall back to the bare file name and check again
                    dependency.updatePath(new File(dependency.getPath()).getName());
                    if (!ReadyAPITestServerUtils.isValidFilePathOrInsideProject(project, dependency.getPath())) {
                        dependencyContainer.addUnresolvedDependency(createUnresolvedDependency(stepFile.getTestStep(), dependency));
                    }
                }
            }
        }
    }

    /**
     * The reported file name is always the last component of the dependency's current path; a null
     * step selects the certificate message, and any other step selects the step message.
     */
    private UnresolvedDependency createUnresolvedDependency(TestStep testStep, ExternalDependency dependency) {
        UnresolvedDependency failure = new UnresolvedDependency()
                .fileName(new File(dependency.getPath()).getName());
        if (testStep != null) {
            String stepPath = describeStep(testStep);
            failure.message(MessageFormat.format(stepFileErrorFormat, stepPath, failure.getFileName()));
        } else {
            failure.message(MessageFormat.format(certificateErrorFormat, failure.getFileName()));
        }
        return failure;
    }

    /**
     * Builds "suite/case/step", with an empty segment for a missing case or suite; a step without
     * a test case gives "//Step 1".
     */
    private String describeStep(TestStep step) {
        TestCase testCase = step.getTestCase();
        TestSuite testSuite = testCase != null ? testCase.getTestSuite() : null;

        return String.join("/",
                testSuite != null ? testSuite.getName() : "",
                testCase != null ? testCase.getName() : "",
                step.getName());
    }


    /**
     * Suite and case names together select that one case in that suite. A suite name alone selects
     * every enabled case of that suite. A case name alone selects the first case with that name,
     * searching suites in list order. With neither name, every enabled suite is used. A suite or
     * case chosen by name is collected even if it is disabled, and an unknown name leaves the
     * container empty.
     */
    private DependencyContainer collectDependencies(WsdlProjectPro project, ExecutionParameters executionParameters) {
        DependencyContainer dependencyCollector = new DependencyContainer();

        String testSuiteName = executionParameters.getTestSuiteName();
        String testCaseName = executionParameters.getTestCaseName();
        if (StringUtils.hasContent(testSuiteName)) {
            if (StringUtils.hasContent(testCaseName)) {
                TestSuite testSuite = project.getTestSuiteByName(testSuiteName);
                // An unknown suite name adds nothing; an unknown case name reaches
                // collectTestCaseDependencies as null, which ignores it.
                if (testSuite != null)
                    collectTestCaseDependencies(testSuite.getTestCaseByName(testCaseName), dependencyCollector);
            } else {
                collectSuiteDependencies(project.getTestSuiteByName(testSuiteName), dependencyCollector);
            }
        } else if (StringUtils.hasContent(testCaseName)) {
            collectTestCaseDependencies(findTestCaseByName(project, testCaseName), dependencyCollector);
        } else {
            for (TestSuite testSuite : project.getTestSuiteList()) {
                if (!testSuite.isDisabled())
                    collectSuiteDependencies(testSuite, dependencyCollector);
            }
        }

        return dependencyCollector;
    }

    private void collectTestCaseDependencies(TestCase testCase, DependencyContainer failure) {
        if (testCase != null)
            for (TestStep testStep : testCase.getTestStepList()) {
                if (!testStep.isDisabled())
                    collectStepDependencies(testStep, failure);
            }
    }

    /**
     * The first matching branch wins. The MQTT branch tests the step through the wrapper rather
     * than by instanceof and casts it to WsdlTestStep. Steps of any other type contribute nothing.
     */
    private void collectStepDependencies(TestStep testStep, DependencyContainer dependencyContainer) {
        if (testStep instanceof WsdlDataSourceTestStep) {
            collectDataSourceDependencies((WsdlDataSourceTestStep) testStep, dependencyContainer);
        } else if (testStep instanceof HttpRequestTestStep) {
            collectHttpStepDependencies((HttpRequestTestStep) testStep, dependencyContainer);
        } else if (testStep instanceof XmlRpcTestStepRequest) {
            collectXmlRpcDependencies((XmlRpcTestStepRequest) testStep, dependencyContainer);
        } else if (testStep instanceof JMSTestStep) {
            collectJmsDependencies((JMSTestStep) testStep, dependencyContainer);
        } else if (MqttPublishTestStepWrapper.isPublishTestStep(testStep)) {
            MqttPublishTestStepWrapper mqttStepWrapper = new MqttPublishTestStepWrapper((WsdlTestStep)testStep);
            TestStepDependency dependency = new TestStepDependency(mqttStepWrapper.getExternalDependencies(), testStep);
            dependencyContainer.addTestStepDependency(dependency);
        }
    }

    private void collectHttpStepDependencies(HttpRequestTestStep httpStep, DependencyContainer dependencyContainer) {
        dependencyContainer.addTestStepDependency(new TestStepDependency(httpStep.getHttpRequest().getExternalDependencies(), httpStep));
    }

    private void collectXmlRpcDependencies(XmlRpcTestStepRequest xmlrpcStep, DependencyContainer dependencyContainer) {
        dependencyContainer.addTestStepDependency(new TestStepDependency(xmlrpcStep.getTestRequest().getExternalDependencies(), xmlrpcStep));
    }

    /**
     * A JMS step's dependencies come from its inner REST or SOAP request step but are recorded
     * against the JMS step, so messages name it; any other inner step kind adds nothing.
     */
    private void collectJmsDependencies(JMSTestStep jmsTestStep, DependencyContainer dependencyContainer) {
        WsdlTestStep requestStep = jmsTestStep.getRequestStep();
        if (requestStep instanceof RestTestRequestStep) {
            dependencyContainer.addTestStepDependency(new TestStepDependency(((RestTestRequestStep) requestStep).getTestRequest().getExternalDependencies(), jmsTestStep));
        } else if (requestStep instanceof WsdlTestRequestStep) {
            dependencyContainer.addTestStepDependency(new TestStepDependency(((WsdlTestRequestStep) requestStep).getTestRequest().getExternalDependencies(), jmsTestStep));
        }
    }

    /**
     * Only FILE and FOLDER dependencies are kept, so other types are never relocated or reported.
     * A step without any such dependency still adds an entry with an empty list.
     */
    private void collectDataSourceDependencies(WsdlDataSourceTestStep dataSourceStep, DependencyContainer dependencyContainer) {
        TestStepDependency dependency = new TestStepDependency(dataSourceStep.getExternalDependencies()
                                                                     .stream()
                                                                     .filter(externalDependency -> externalDependency.getType() == ExternalDependency.Type.FILE || externalDependency.getType() == ExternalDependency.Type.FOLDER)
                                                                     .collect(Collectors.toList()), dataSourceStep);

        dependencyContainer.addTestStepDependency(dependency);
    }

    private void collectSuiteDependencies(TestSuite testSuite, DependencyContainer dependencyContainer) {
        if (testSuite != null)
            for (TestCase testCase : testSuite.getTestCaseList()) {
                if (!testCase.isDisabled())
                    collectTestCaseDependencies(testCase, dependencyContainer);
            }
    }

    /**
     * Returns the first match in suite list order, searching disabled suites too, or null when no
     * suite has a case with that name.
     */
    private TestCase findTestCaseByName(WsdlProjectPro project, String testCaseName) {
        for (TestSuite testSuite : project.getTestSuiteList()) {
            TestCase testCase = testSuite.getTestCaseByName(testCaseName);
            if (testCase != null) {
                return testCase;
            }
        }

        return null;
    }

}
