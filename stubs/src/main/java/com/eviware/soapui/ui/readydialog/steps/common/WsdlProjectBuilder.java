// Stand-in (for the quick-create load wizard) for the functional-test platform's builder
// of functional tests from imported APIs or typed URLs (no part holds the platform): a test suite
// with a request step for each operation, resource or URL.
package com.eviware.soapui.ui.readydialog.steps.common;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestRequestInterface;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.support.soap.SoapMessageBuilder;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.registry.RestRequestStepFactory;
import com.eviware.soapui.impl.wsdl.teststeps.registry.WsdlTestRequestStepFactory;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.support.SoapUIException;
import com.eviware.soapui.support.UISupport;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WsdlProjectBuilder {
    private final WorkspaceImpl workspace;

    public WsdlProjectBuilder(WorkspaceImpl workspace) {
        this.workspace = workspace;
    }

    public List<Operation> getOperationsForTest(WsdlInterface[] interfaces) {
        List<Operation> operations = new ArrayList<>();
        for (WsdlInterface wsdlInterface : interfaces) {
            operations.addAll(wsdlInterface.getOperationList());
        }
        return operations;
    }

    public List<RestResource> getResourcesForTests(RestService restService) {
        return restService.getAllResources();
    }

    /**
     * One test case with a SOAP request step for each operation, or a test case for each: each posts
     * its operation's request envelope, with its SOAPAction, to its interface's endpoint.
     */
    public List<WsdlTestCase> createWsdlFunctionalTests(boolean singleTestCase, List<Operation> operations) {
        WsdlInterface wsdlInterface = (WsdlInterface) operations.get(0).getInterface();
        TestCases testCases = new TestCases(wsdlInterface.getProject(), wsdlInterface.getName(), singleTestCase);
        for (Operation operation : operations) {
            WsdlOperation wsdlOperation = (WsdlOperation) operation;
            TestStepConfig config = WsdlTestRequestStepFactory.createConfig(
                    new WsdlRequest(wsdlOperation.getInterface(), request(wsdlOperation, null)), operation.getName());
            config.getConfigElement().setAttribute("mediaType", wsdlOperation.getSoapVersion().getContentType() + "; charset=utf-8");
            WsdlTestRequestStep step = (WsdlTestRequestStep) testCases.next(operation.getName()).addTestStep(config);
            // The operation keeps its request element's local name; the response element's namespace is the schema's.
            step.getTestRequest().setRequestContent(SoapMessageBuilder.buildEmptyMessage(wsdlOperation.getSoapVersion(),
                    new QName(wsdlOperation.getResponseElementName().getNamespaceURI(), wsdlOperation.getRequestElementName())));
            step.getTestRequest().setRequestHeader("SOAPAction", "\"" + wsdlOperation.getAction() + "\"");
        }
        return testCases.shown();
    }

    /**
     * One test case with a REST request step for each resource, or a test case for each: each sends
     * its resource's first method (GET when it names none) to the service's endpoint and the resource's path.
     */
    public List<WsdlTestCase> createRESTFunctionalTests(boolean singleTestCase, RestService restService,
                                                         List<RestResource> resources) {
        TestCases testCases = new TestCases(restService.getProject(), restService.getName(), singleTestCase);
        for (RestResource resource : resources) {
            NodeList methods = resource.getConfig().getDomNode().getElementsByTagName("method");
            RestRequest request = new RestRequest(resource, request(resource,
                    methods.getLength() == 0 ? null : ((Element) methods.item(0)).getAttribute("method")));
            testCases.next(resource.getName()).addTestStep(RestRequestStepFactory.createConfig(request, resource.getName()));
        }
        return testCases.shown();
    }

    /** A request of the item, outside the project, with its name and the given method. */
    private static ModelItemConfig request(AbstractWsdlModelItem<?> item, String method) {
        Element request = item.getConfig().getDomNode().getOwnerDocument().createElement("request");
        request.setAttribute("name", item.getName());
        if (method != null) {
            request.setAttribute("method", method);
        }
        return new ModelItemConfig(request);
    }

    public WsdlProject createProjectFromURI() throws SoapUIException {
        return workspace.createProject("REST Project " + (workspace.getProjectCount() + 1), null);
    }

    /** An HTTP request step for each typed URL, sent with the method chosen beside it. */
    public List<WsdlTestCase> createTestCasesFromUri(boolean singleTestCase, WsdlProject project, List<JTextField> urls,
                                                     List<JComboBox<RestRequestInterface.HttpMethod>> methods) {
        TestCases testCases = new TestCases(project, project.getName(), singleTestCase);
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i).getText();
            HttpTestRequestStep step = (HttpTestRequestStep) testCases.next(url).addTestStep("httprequest", url);
            step.getTestRequest().setEndpoint(url);
            step.getTestRequest().setMethod(String.valueOf(methods.get(i).getSelectedItem()));
        }
        return testCases.shown();
    }

    /** The test cases of a new test suite: one for all steps, or a new one for each. */
    private static class TestCases {
        private final WsdlTestSuite testSuite;
        private final boolean single;
        private final List<WsdlTestCase> list = new ArrayList<>();

        TestCases(WsdlProject project, String name, boolean single) {
            testSuite = project.addNewTestSuite(name + " TestSuite");
            this.single = single;
        }

        WsdlTestCase next(String name) {
            if (list.isEmpty() || !single) {
                list.add(testSuite.addNewTestCase(single ? "TestCase 1" : name));
            }
            return list.get(list.size() - 1);
        }

        /** The test cases, once the navigators show the new test suite with them. */
        List<WsdlTestCase> shown() {
            UISupport.refreshNavigator();
            return list;
        }
    }

    /** The project that the wizard read the interfaces into joins the workspace under their name. */
    public WsdlProject createWsdlProject(WsdlInterface[] interfaces) {
        return interfaces.length == 0 ? null : addToWorkspace(interfaces[0].getProject(), interfaces[0].getName());
    }

    /** The project that the wizard read the REST service into joins the workspace under its name. */
    public WsdlProject createRestProject(RestService restService, List<RestResource> resources) {
        return addToWorkspace(restService.getProject(), restService.getName());
    }

    private WsdlProject addToWorkspace(WsdlProject project, String name) {
        project.setName(name);
        workspace.addProject(project);
        return project;
    }
}
