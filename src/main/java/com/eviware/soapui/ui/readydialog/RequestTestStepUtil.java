/*
 * Reads the parameter names of request test steps and rewrites those steps so that their values
 * come from a data source step. Names are gathered by building a form editor model for a SOAP or
 * REST step and walking its particle tree with particlesToList, which collects leaf names.
 * addPropertyExpansionsToRequest writes ${DataSource#Property} expansions. For REST steps it
 * writes them into step properties. For SOAP steps it writes them into the request XML, where
 * elements and attributes whose value is "?" are found by recursive walks and filled by matching
 * name, or else by position. The class keeps no state between calls.
 */
package com.eviware.soapui.ui.readydialog;

import com.eviware.soapui.impl.rpc.XmlRpcTestStepRequest;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.model.SequenceEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.rest.RestFormEditorModel;
import com.eviware.soapui.support.editor.views.xml.form2.wsdl.WsdlRequestFormEditorModel;
import com.eviware.soapui.support.editor.views.xml.form2.xml.ContainerXmlEditorParticle;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class RequestTestStepUtil {

    /**
     * Finds the step by exact name, throwing "Request not found" if it is absent, then dispatches
     * on its type; any other step type, such as an XML-RPC step, gives null.
     */
    public List<String> getParamsFromRequestByRequestName(List<WsdlTestStep> testSteps, String name) throws Exception {
        WsdlTestStep requestStep = getSelectedRequest(testSteps, name);
        List params = null;
        if (requestStep != null && requestStep instanceof WsdlTestRequestStep) {
            params = getParamsFromSOAPRequest((WsdlTestRequestStep) requestStep);
        }
        if (requestStep != null && requestStep instanceof RestTestRequestStep) {
            params = getParamsFromRESTRequest((RestTestRequestStep) requestStep);
        }
        return params;
    }


    /**
     * Same dispatch without the lookup; a null step or any other type returns null.
     */
    public List<String> getParamsFromRequest(WsdlTestStep testStep) throws Exception {
        List params = null;
        if (testStep != null && testStep instanceof WsdlTestRequestStep) {
            params = getParamsFromSOAPRequest((WsdlTestRequestStep) testStep);
        }
        if (testStep != null && testStep instanceof RestTestRequestStep) {
            params = getParamsFromRESTRequest((RestTestRequestStep) testStep);
        }
        return params;
    }

    /**
     * The first step whose name equals name exactly is returned; name must not be null.
     */
    public WsdlTestStep getSelectedRequest(List<WsdlTestStep> testSteps, String name) throws Exception {
        for (WsdlTestStep testStep : testSteps) {
            if (name.equals(testStep.getName())) {
                return testStep;
            }
        }
        throw new Exception("Request not found");
    }


    public List<String> getParamsFromSOAPRequest(WsdlTestRequestStep requestStep) {
        List<String> params = new ArrayList<String>();
        WsdlRequestFormEditorModel wsdlRequestFormEditorModel = new WsdlRequestFormEditorModel(((WsdlTestRequestStep) requestStep).getTestRequest());
        // The model is loaded with the step's current "Request" XML, so the tree reflects what the
        // request now contains.
        String xml = requestStep.getPropertyValue("Request");
        wsdlRequestFormEditorModel.setXml(xml);
        FormEditorParticle formEditorParticle = wsdlRequestFormEditorModel.getRootParticle();

        particlesToList(formEditorParticle, params);
        return params;
    }

    public List<String> getParamsFromRESTRequest(RestTestRequestStep requestStep) {
        List<String> params = new ArrayList<String>();
        // REST parameters come from the model built on the test request alone; no XML is loaded.
        RestFormEditorModel restFormEditorModel = new RestFormEditorModel(requestStep.getTestRequest());
        FormEditorParticle formEditorParticle = restFormEditorModel.getRootParticle();
        particlesToList(formEditorParticle, params);
        return params;
    }

    public boolean isRequestTestStep(TestStep testStep) {
        // XML-RPC steps count as requests here, though the parameter methods above only handle
        // SOAP and REST.
        if (testStep instanceof RestTestRequestStep || testStep instanceof WsdlTestRequestStep || testStep instanceof XmlRpcTestStepRequest) {
            return true;
        }
        return false;
    }

    /**
     * Depth-first walk: sequence and container particles expand into their children, and any other
     * particle, or one with no children, adds its own name. Children named RefCodes or RefCode are
     * skipped along with their subtrees. Each name is added once, in order of first appearance,
     * and the placeholder name "Form editor is not applicable for this request" is ignored,
     * matched without regard to case. Example: a sequence of [a, container[b, a], RefCode[c]]
     * yields [a, b].
     */
    public static void particlesToList(FormEditorParticle particle, List<String> list) {
        FormEditorParticle[] childrenParticles;
        List<FormEditorParticle> particles = new ArrayList<FormEditorParticle>();
        if (particle instanceof SequenceEditorParticle) {
            childrenParticles = ((SequenceEditorParticle) particle).getParticles();
            for (FormEditorParticle childParticle : childrenParticles) {
                particles.add(childParticle);
            }
        } else if (particle instanceof ContainerXmlEditorParticle) {
            for (int i = 0; i < ((ContainerXmlEditorParticle) particle).getCount(); i++) {
                particles.add(((ContainerXmlEditorParticle) particle).get(i));
            }
        }

        if (particles != null) {
            if (particles.size() != 0) {
                for (FormEditorParticle child : particles) {
                    String childName = child.getName();
                    if (!(childName.equals("RefCodes") || childName.equals("RefCode"))) {
                        particlesToList(child, list);
                    }
                }
            } else {
                String particleName = particle.getName();
                if (!list.contains(particleName) && !particleName.equalsIgnoreCase("Form editor is not applicable for this request")) {
                    list.add(particleName);
                }
            }
        }
    }

    /**
     * Step labels are matched without regard to case, and the first test case holding a match
     * wins; if nothing matches, the suite's first test case is returned.
     */
    public WsdlTestCase getTestCaseForRequest(WsdlTestSuite testSuite, String requestName) {
        for (TestCase item : testSuite.getTestCaseList()) {
            WsdlTestCase testCase = (WsdlTestCase) item;
            for (TestStep testStep : testCase.getTestStepList()) {
                if (testStep.getLabel().equalsIgnoreCase(requestName)) {
                    return testCase;
                }
            }
        }
        return testSuite.getTestCaseAt(0);
    }

    /**
     * Same exact-name lookup as getSelectedRequest, with the same exception when nothing matches.
     */
    public WsdlTestStep getRequestByName(List<WsdlTestStep> testSteps, String name) throws Exception {
        for (WsdlTestStep testStep : testSteps) {
            if (name.equals(testStep.getName())) {
                return testStep;
            }
        }
        throw new Exception("Request not found");
    }

    /**
     * Collects, in document order, leaf elements (those with no child elements) whose text is
     * exactly "?"; surrounding whitespace prevents a match. The root is never tested itself.
     */
    public List<Element> getWsdlRequestNodes(Element parent, List<Element> wsdlTestRequestElements) {
        List<Element> elements = parent.getChildren();
        for (Element element : elements) {
            if (element.getChildren().size() != 0) {
                getWsdlRequestNodes(element, wsdlTestRequestElements);
            } else {
                if (element.getValue().equals("?")) {
                    wsdlTestRequestElements.add(element);
                }
            }
        }
        return wsdlTestRequestElements;

    }

    /**
     * Collects attributes valued "?" from every descendant element, taking each element's own
     * attributes before those of its children; the root's attributes are not examined.
     */
    public List<Attribute> getWsdlRequestAttributes(Element parent, List<Attribute> attributesList) {
        List<Element> elements = parent.getChildren();
        for (Element element : elements) {
            List<Attribute> attributes = element.getAttributes();
            for (Attribute attribute : attributes) {
                if (attribute.getValue().equals("?")) {
                    attributesList.add(attribute);
                }
            }
            if (element.getChildren().size() != 0) {
                getWsdlRequestAttributes(element, attributesList);
            }
        }
        return attributesList;
    }

    /**
     * REST branch: for each selected parameter, up to the data source's property count, a data
     * source property of the same name is used; otherwise the parameter takes the property at the
     * same index. Example: parameters [id, q] with data source properties [q, x] give id = ${DS#q}
     * and q = ${DS#q}.
     */
    public void addPropertyExpansionsToRequest(List<String> selectedParams, WsdlDataSourceTestStep dataSourceTestStep, WsdlTestStep testStep) throws JDOMException, IOException {
        if (testStep instanceof RestTestRequestStep) {
            for (int i = 0; i < selectedParams.size() && i < dataSourceTestStep.getPropertyCount(); i++) {
                if (!expandProperty(((RestTestRequestStep) testStep).getProperty(selectedParams.get(i)), dataSourceTestStep.getPropertyList(), dataSourceTestStep)) {
                    testStep.setPropertyValue(selectedParams.get(i), "${" + dataSourceTestStep.getName() + "#" + dataSourceTestStep.getPropertyNameAt(i) + "}");
                }
            }
        } else if (testStep instanceof WsdlTestRequestStep) {
            int j = 0;
            String xml = ((WsdlTestRequestStep) testStep).getPropertyValue("Request");
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities or DTDs from the request content
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Malformed request XML throws JDOMException to the caller before anything in the step
            // is changed.
            Document requestDocument = builder.build(new StringReader(xml));
            Element parentRequestElement = requestDocument.getRootElement();
            List<Attribute> nodesAttributesList = new ArrayList<Attribute>();
            List<Element> nodesList = new ArrayList<Element>();
            // Both placeholder lists are built before any value is rewritten, so the rewriting
            // cannot change which nodes are found.
            nodesAttributesList = getWsdlRequestAttributes(parentRequestElement, nodesAttributesList);
            nodesList = getWsdlRequestNodes(parentRequestElement, nodesList);

            // j counts the placeholders handled, by name or by position. With three properties and
            // two elements, j is 2 and only the first attribute can still be filled by position.
            for (int i = 0; i < nodesList.size() && i < dataSourceTestStep.getPropertyCount(); i++) {
                if (!expandNode(nodesList.get(i), dataSourceTestStep.getPropertyList(), dataSourceTestStep)) {
                    // With no property of the same name, element i takes the data source property
                    // at index i.
                    nodesList.get(i).setText("${" + dataSourceTestStep.getName() + "#" + dataSourceTestStep.getPropertyNameAt(i) + "}");
                }
                j++;
            }

            // An attribute takes the property at its position after the elements, and the loop
            // stops once j reaches the property count.
            for (int i = 0; i < nodesAttributesList.size() && j < dataSourceTestStep.getPropertyCount(); i++) {
                if (!expandNode(nodesAttributesList.get(i), dataSourceTestStep.getPropertyList(), dataSourceTestStep)) {
                    nodesAttributesList.get(i).setValue("${" + dataSourceTestStep.getName() + "#" + dataSourceTestStep.getPropertyNameAt(j) + "}");
                }
                j++;
            }
            XMLOutputter outputter = new XMLOutputter();
            ((WsdlTestRequestStep) testStep).setPropertyValue("Request", outputter.outputString(requestDocument));
        }
    }

    /**
     * Returns false without touching the property when the data source has no property of that
     * name, so the caller can fall back to position.
     */
    private boolean expandProperty(TestProperty testProperty, List<TestProperty> testProperties, WsdlDataSourceTestStep dataSourceTestStep) {
        if (dataSourceTestStep.hasProperty(testProperty.getName())) {
            testProperty.setValue("${" + dataSourceTestStep.getName() + "#" + testProperty.getName() + "}");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles a JDOM Element or Attribute by name; any other object returns false.
     */
    private boolean expandNode(Object o, List<TestProperty> dataSourceTestStepProperties, WsdlDataSourceTestStep dataSourceTestStep) {
        if (o instanceof Element) {
            Element element = (Element) o;
            if (dataSourceTestStep.hasProperty(element.getName())) {
                element.setText("${" + dataSourceTestStep.getName() + "#" + element.getName() + "}");
                return true;
            }
        } else if (o instanceof Attribute) {
            Attribute attribute = (Attribute) o;
            if (dataSourceTestStep.hasProperty(attribute.getName())) {
                attribute.setValue("${" + dataSourceTestStep.getName() + "#" + attribute.getName() + "}");
                return true;
            }
        }
        return false;
    }
}
