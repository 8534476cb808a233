// Stand-in for the functional-test platform's project config: the root element of a project XML
// file (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.List;
import java.util.stream.Collectors;

public class ProjectConfig extends ModelItemConfig {
    public ProjectConfig(Element element) {
        super(element);
    }

    public List<TestSuiteConfig> getTestSuiteList() {
        return children("testSuite").stream().map(TestSuiteConfig::new).collect(Collectors.toList());
    }

    public TestSuiteConfig addNewTestSuite() {
        return new TestSuiteConfig(addChild("testSuite"));
    }

    public void removeTestSuite(TestSuiteConfig testSuite) {
        element.removeChild(testSuite.getDomNode());
    }

    public void setTestSuiteArray(TestSuiteConfig[] testSuites) {
        removeChildren("testSuite");
        if (testSuites != null) {
            for (TestSuiteConfig testSuite : testSuites) {
                element.appendChild(element.getOwnerDocument().importNode(testSuite.getDomNode(), true));
            }
        }
    }

    public List<LoadUITestConfig> getLoadUITestList() {
        return children("loadUITest").stream().map(LoadUITestConfig::new).collect(Collectors.toList());
    }

    public LoadUITestConfig addNewLoadUITest() {
        return new LoadUITestConfig(addChild("loadUITest"));
    }

    public List<EnvironmentConfig> getEnvironmentList() {
        return children("environment").stream().map(EnvironmentConfig::new).collect(Collectors.toList());
    }

    public EnvironmentConfig addNewEnvironment() {
        return new EnvironmentConfig(addChild("environment"));
    }

    public String getActiveEnvironment() {
        return attribute("activeEnvironment");
    }

    public void setActiveEnvironment(String name) {
        setAttribute("activeEnvironment", name);
    }

    public String getRunType() {
        return attribute("runType");
    }

    public void setRunType(String runType) {
        setAttribute("runType", runType);
    }

    public String getBeforeRunScript() {
        return childText("beforeRunScript");
    }

    public void setBeforeRunScript(String script) {
        setChildText("beforeRunScript", script);
    }

    public String getAfterRunScript() {
        return childText("afterRunScript");
    }

    public void setAfterRunScript(String script) {
        setChildText("afterRunScript", script);
    }

    public String getResourceRoot() {
        return attribute("resourceRoot");
    }

    public void setResourceRoot(String resourceRoot) {
        setAttribute("resourceRoot", resourceRoot);
    }

    public List<GenericMockServiceConfig> getMockServiceList() {
        return new ConfigList<>(element, "mockService", GenericMockServiceConfig::new);
    }

    public GenericMockServiceConfig addNewMockService() {
        return new GenericMockServiceConfig(addChild("mockService"));
    }

    public List<GenericMockServiceConfig> getRestMockServiceList() {
        return new ConfigList<>(element, "restMockService", GenericMockServiceConfig::new);
    }

    public GenericMockServiceConfig addNewRestMockService() {
        return new GenericMockServiceConfig(addChild("restMockService"));
    }

    public List<GenericMockServiceConfig> getCustomMockServiceList() {
        return new ConfigList<>(element, "customMockService", GenericMockServiceConfig::new);
    }

    public List<VirtServerConfig> getVirtServerList() {
        return new ConfigList<>(element, "virtServer", VirtServerConfig::new);
    }

    public List<ModelItemConfig> getInterfaceList() {
        return new ConfigList<>(element, "interface", ModelItemConfig::new);
    }

    public void removeInterface(int index) {
        getInterfaceList().remove(index);
    }

    public void setLoadUiTestArray(ModelItemConfig[] loadUiTests) {
        removeChildren("loadUITest");
        if (loadUiTests != null) {
            for (ModelItemConfig loadUiTest : loadUiTests) {
                element.appendChild(element.getOwnerDocument().importNode(loadUiTest.getDomNode(), true));
            }
        }
    }

    /** The project's reporting element read as a config (a copy), or null without one. */
    public ReportingTypeConfig getReporting() {
        Element reporting = child("reporting", false);
        if (reporting == null) {
            return null;
        }
        try (XmlCursor cursor = XmlObject.Factory.parse(reporting).newCursor()) {
            cursor.toFirstChild();
            return ConfigStandIn.wrap(ReportingTypeConfig.class, cursor.getObject());
        } catch (XmlException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setReporting(ReportingTypeConfig reporting) {
        removeChildren("reporting");
        Node source = reporting.getDomNode();
        if (source instanceof Document) {
            source = ((Document) source).getDocumentElement();
        }
        Element target = addChild("reporting");
        for (Node child = source == null ? null : source.getFirstChild(); child != null; child = child.getNextSibling()) {
            target.appendChild(element.getOwnerDocument().importNode(child, true));
        }
    }
}
