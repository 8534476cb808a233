// Stand-in for the functional-test platform's project: loads from and saves to its XML file, with
// its suites, properties, environments, tags and run scripts (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.ConfigList;
import com.eviware.soapui.config.EnvironmentConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.config.LoadUITestConfig;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.config.SoapuiProjectDocumentConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.support.EnvironmentImpl;
import com.eviware.soapui.impl.wsdl.support.ScriptSupport;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.loadui.LoadUITestPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentListener;
import com.eviware.soapui.model.environment.Property;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockService;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.project.ProjectListener;
import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.model.testsuite.ProjectRunListener;
import com.eviware.soapui.model.testsuite.ProjectRunner;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WsdlProject extends AbstractTestPropertyHolderWsdlModelItem<ProjectConfig> implements Project {
    public enum ProjectEncryptionStatus {
        NOT_ENCRYPTED, ENCRYPTED_BAD_OR_NO_PASSWORD, ENCRYPTED_GOOD_PASSWORD, DECRYPTION_FAILED
    }

    public enum SaveStatus {
        SUCCESS, FAILED, CANCELLED, DONT_SAVE
    }

    private SoapuiProjectDocumentConfig projectDocument;
    private String path;
    private Workspace workspace;
    private boolean open = true;
    private boolean disabled;
    private FunctionalModelItem functionalModelItem;
    private Date lastOpened = new Date();
    private final List<AbstractInterface<?>> interfaces = new ArrayList<>();
    private final List<WsdlTestSuite> testSuites = new ArrayList<>();
    private final List<AbstractHttpMockService> mockServices = new ArrayList<>();
    private final List<LoadTestModelItem> loadUITests = new ArrayList<>();
    private final List<ProjectListener> projectListeners = new CopyOnWriteArrayList<>();
    private final List<EnvironmentListener> environmentListeners = new CopyOnWriteArrayList<>();
    private final List<ProjectRunListener> projectRunListeners = new CopyOnWriteArrayList<>();

    public WsdlProject() {
        this(SoapuiProjectDocumentConfig.Factory.newInstance(), null, null);
        setName("Project 1");
    }

    public WsdlProject(String path) throws IOException {
        this(path, (Workspace) null);
    }

    public WsdlProject(String path, Workspace workspace) throws IOException {
        this(load(path), path, workspace);
    }

    protected WsdlProject(SoapuiProjectDocumentConfig document, String path, Workspace workspace) {
        super(document.getSoapuiProject(), workspace, "/project.png");
        this.projectDocument = document;
        this.path = path;
        this.workspace = workspace;
        if (path != null && new File(path).exists()) {
            lastOpened = new Date(new File(path).lastModified());
        }
        loadChildren();
    }

    static SoapuiProjectDocumentConfig load(String path) throws IOException {
        if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) {
            try (InputStream in = new URL(path).openStream()) {
                return SoapuiProjectDocumentConfig.Factory.parse(in);
            }
        }
        return SoapuiProjectDocumentConfig.Factory.parse(new File(path));
    }

    private void loadChildren() {
        testSuites.clear();
        interfaces.clear();
        for (ModelItemConfig interfaceConfig : getConfig().getInterfaceList()) {
            if (AbstractRestService.TYPE.equals(interfaceConfig.getDomNode().getAttribute("type"))) {
                interfaces.add(new RestService(this, interfaceConfig));
            } else if (WsdlInterface.TYPE.equals(interfaceConfig.getDomNode().getAttribute("type"))) {
                interfaces.add(new WsdlInterface(this, interfaceConfig));
            }
        }
        for (TestSuiteConfig testSuiteConfig : getConfig().getTestSuiteList()) {
            testSuites.add(createTestSuite(testSuiteConfig));
        }
        loadUITests.clear();
        for (LoadUITestConfig loadUITestConfig : getConfig().getLoadUITestList()) {
            loadUITests.add(new LoadUITestPro(this, loadUITestConfig));
        }
        mockServices.clear();
        for (GenericMockServiceConfig mockServiceConfig : getConfig().getMockServiceList()) {
            mockServices.add(new WsdlMockServicePro(this, mockServiceConfig));
        }
        for (GenericMockServiceConfig mockServiceConfig : getConfig().getRestMockServiceList()) {
            mockServices.add(new RestMockService(this, mockServiceConfig));
        }
        for (ProjectListener listener : projectListeners) {
            listener.afterLoad(this);
        }
    }

    protected WsdlTestSuite createTestSuite(TestSuiteConfig testSuiteConfig) {
        return new WsdlTestSuite(this, testSuiteConfig);
    }

    public SoapuiProjectDocumentConfig getProjectDocument() {
        return projectDocument;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Workspace getWorkspace() {
        return workspace != null ? workspace : SoapUI.getWorkspace();
    }

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    public boolean isOpen() {
        return open;
    }

    /** When the project was loaded (the project file's time for a project that is not open). */
    public Date getLastOpened() {
        return lastOpened;
    }

    public boolean isEnvironmentMode() {
        return !getConfig().getEnvironmentList().isEmpty();
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isRemote() {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /** Saves the project to its file; a project without one asks where to save it (with no screen, it is not saved). */
    public SaveStatus save() throws IOException {
        if (path == null) {
            if (UISupport.isHeadless()) {
                return SaveStatus.DONT_SAVE;
            }
            File file = UISupport.getFileDialogs().saveAs(this, "Save project " + getName(), ".xml", "XML Files (*.xml)",
                    new File(getName() + "-soapui-project.xml"));
            return file == null ? SaveStatus.CANCELLED : saveIn(file);
        }
        return saveIn(new File(path));
    }

    public SaveStatus save(String folder) throws IOException {
        return saveIn(new File(folder, getName() + "-soapui-project.xml"));
    }

    public SaveStatus saveIn(File file) throws IOException {
        for (ProjectListener listener : projectListeners) {
            listener.beforeSave(this);
        }
        projectDocument.save(file);
        path = file.getAbsolutePath();
        return SaveStatus.SUCCESS;
    }

    public SaveStatus saveAs(String fileName) throws IOException {
        return saveIn(new File(fileName));
    }

    /**
     * Reads the project file again; a file that holds no project fails with SoapUIException. The items read before
     * are gone: the navigators show the new ones, and the deletion of each old one is posted (its editors close).
     */
    public void reload() throws IOException, com.eviware.soapui.support.SoapUIException {
        if (path == null) {
            throw new com.eviware.soapui.support.SoapUIException("Project " + getName() + " has no file");
        }
        projectDocument = load(path);
        List<ModelItem> oldItems = new ArrayList<>();
        addDescendants(this, oldItems);
        setConfig(projectDocument.getSoapuiProject());
        loadChildren();
        UISupport.refreshNavigator();
        for (ModelItem oldItem : oldItems) {
            ReadyApiCoreModule.getEventBus().post(new ModelItemDeletionMessage(oldItem));
        }
    }

    private static void addDescendants(ModelItem modelItem, List<ModelItem> descendants) {
        for (ModelItem child : modelItem.getChildren()) {
            descendants.add(child);
            addDescendants(child, descendants);
        }
    }

    @Override
    public void release() {
        for (WsdlTestSuite testSuite : testSuites) {
            testSuite.release();
        }
        open = false;
        super.release();
    }

    @Override
    public List<? extends ModelItem> getChildren() {
        List<ModelItem> children = new ArrayList<>(interfaces);
        children.addAll(testSuites);
        children.addAll(mockServices);
        children.addAll(loadUITests);
        // The project stands for its security tests' node (getSecurityTestsModelItem).
        children.addAll(getSecurityTestList());
        return children;
    }

    public int getTestSuiteCount() {
        return testSuites.size();
    }

    public WsdlTestSuite getTestSuiteAt(int index) {
        return testSuites.get(index);
    }

    public WsdlTestSuite getTestSuiteByName(String name) {
        for (WsdlTestSuite testSuite : testSuites) {
            if (testSuite.getName().equals(name)) {
                return testSuite;
            }
        }
        return null;
    }

    public int getIndexOfTestSuite(TestSuite testSuite) {
        return testSuites.indexOf(testSuite);
    }

    /** The navigator node of the project's functional tests. */
    public FunctionalModelItem getFunctionalModelItem() {
        if (functionalModelItem == null) {
            functionalModelItem = new FunctionalModelItem(this);
        }
        return functionalModelItem;
    }

    public List<WsdlTestSuite> getTestSuiteList() {
        return Collections.unmodifiableList(testSuites);
    }

    public WsdlTestSuite addNewTestSuite(String name) {
        TestSuiteConfig testSuiteConfig = getConfig().addNewTestSuite();
        testSuiteConfig.setName(name);
        WsdlTestSuite testSuite = createTestSuite(testSuiteConfig);
        testSuites.add(testSuite);
        for (ProjectListener listener : projectListeners) {
            listener.testSuiteAdded(testSuite);
        }
        return testSuite;
    }

    /** Adds a copy of the test suite saved in the file (a {@code testSuite} element), under a new id. */
    public WsdlTestSuite importTestSuite(File file) throws Exception {
        org.w3c.dom.Element saved = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getDocumentElement();
        org.w3c.dom.Element imported = (org.w3c.dom.Element) getConfig().getDomNode().getOwnerDocument().importNode(saved, true);
        getConfig().getDomNode().appendChild(imported);
        TestSuiteConfig testSuiteConfig = new TestSuiteConfig(imported);
        testSuiteConfig.setId(java.util.UUID.randomUUID().toString());
        WsdlTestSuite testSuite = createTestSuite(testSuiteConfig);
        testSuites.add(testSuite);
        for (ProjectListener listener : projectListeners) {
            listener.testSuiteAdded(testSuite);
        }
        return testSuite;
    }

    public void removeTestSuite(WsdlTestSuite testSuite) {
        if (testSuites.remove(testSuite)) {
            getConfig().removeTestSuite(testSuite.getConfig());
            for (ProjectListener listener : projectListeners) {
                listener.testSuiteRemoved(testSuite);
            }
            testSuite.release();
        }
    }

    public int getInterfaceCount() {
        return interfaces.size();
    }

    public List<AbstractInterface<?>> getInterfaceList() {
        return Collections.unmodifiableList(interfaces);
    }

    public AbstractInterface<?> getInterfaceByName(String name) {
        for (AbstractInterface<?> iface : interfaces) {
            if (iface.getName().equals(name)) {
                return iface;
            }
        }
        return null;
    }

    /** Adds an interface of the type; REST ("rest") services and SOAP ("wsdl") interfaces are modelled. */
    public AbstractInterface<?> addNewInterface(String name, String type) {
        if (!AbstractRestService.TYPE.equals(type) && !WsdlInterface.TYPE.equals(type)) {
            throw new IllegalArgumentException("Unsupported interface type " + type);
        }
        ModelItemConfig interfaceConfig = new ModelItemConfig((org.w3c.dom.Element) getConfig().getDomNode()
                .appendChild(getConfig().getDomNode().getOwnerDocument().createElement("interface")));
        interfaceConfig.getDomNode().setAttribute("type", type);
        interfaceConfig.setName(name);
        AbstractInterface<?> service = WsdlInterface.TYPE.equals(type) ? new WsdlInterface(this, interfaceConfig)
                : new RestService(this, interfaceConfig);
        interfaces.add(service);
        UISupport.refreshNavigator();
        return service;
    }

    public void removeInterface(Interface iface) {
        if (interfaces.remove(iface)) {
            getConfig().getDomNode().removeChild(((AbstractInterface<?>) iface).getConfig().getDomNode());
            UISupport.refreshNavigator();
        }
    }

    /** Copies the interface of another project into this one and returns the copy. */
    public AbstractInterface<?> importInterface(AbstractInterface<?> iface, boolean importEndpoints, boolean createCopy) {
        org.w3c.dom.Element copy = (org.w3c.dom.Element) getConfig().getDomNode().appendChild(
                getConfig().getDomNode().getOwnerDocument().importNode(iface.getConfig().getDomNode(), true));
        if (createCopy) {
            copy.removeAttribute("id");
        }
        if (!importEndpoints) {
            for (org.w3c.dom.Element endpoint : new ConfigList<>(copy, "endpoint", ModelItemConfig::new).stream()
                    .map(ModelItemConfig::getDomNode).collect(java.util.stream.Collectors.toList())) {
                copy.removeChild(endpoint);
            }
        }
        RestService service = new RestService(this, new ModelItemConfig(copy));
        interfaces.add(service);
        return service;
    }

    public GenericMockService getMockServiceByName(String name) {
        return getMockServiceByName(name, WsdlMockServicePro.class);
    }

    private GenericMockService getMockServiceByName(String name, Class<? extends AbstractHttpMockService> type) {
        for (AbstractHttpMockService mockService : mockServices) {
            if (type.isInstance(mockService) && mockService.getName().equals(name)) {
                return mockService;
            }
        }
        return null;
    }

    /** Adds a SOAP virt that answers on the port and path of this machine. */
    public WsdlMockServicePro addNewMockService(String name, int port, String path) {
        return addMockService(getConfig().addNewMockService(), name, port, path, config -> new WsdlMockServicePro(this, config));
    }

    /** Adds a REST virt that answers on the port and path of this machine. */
    public RestMockService addNewRestMockService(String name, int port, String path) {
        return addMockService(getConfig().addNewRestMockService(), name, port, path, config -> new RestMockService(this, config));
    }

    private <T extends AbstractHttpMockService> T addMockService(GenericMockServiceConfig config, String name, int port, String path,
                                                                 java.util.function.Function<GenericMockServiceConfig, T> create) {
        config.setId(UUID.randomUUID().toString());
        config.setName(name);
        config.getDomNode().setAttribute("port", String.valueOf(port));
        config.getDomNode().setAttribute("path", path);
        T mockService = create.apply(config);
        mockServices.add(mockService);
        UISupport.refreshNavigator();
        return mockService;
    }

    public GenericMockService getRestMockServiceByName(String name) {
        return getMockServiceByName(name, RestMockService.class);
    }

    public Map<String, GenericMockService> getAllMockServices() {
        Map<String, GenericMockService> all = new LinkedHashMap<>();
        for (AbstractHttpMockService mockService : mockServices) {
            all.put(mockService.getId(), mockService);
        }
        return all;
    }

    public LoadUITestPro addNewLoadUITest(String name) {
        LoadUITestConfig loadUITestConfig = getConfig().addNewLoadUITest();
        loadUITestConfig.setName(name);
        LoadUITestPro loadUITest = new LoadUITestPro(this, loadUITestConfig);
        loadUITests.add(loadUITest);
        return loadUITest;
    }

    public List<LoadTestModelItem> getLoadUITestList() {
        return Collections.unmodifiableList(loadUITests);
    }

    /**
     * The node that the navigator shows for the project's security tests; the stand-in has no such node, so the
     * project itself is shown.
     */
    public ModelItem getSecurityTestsModelItem() {
        return this;
    }

    public Map<String, SecurityTest> getSecurityTests() {
        Map<String, SecurityTest> securityTests = new LinkedHashMap<>();
        for (SecurityTest securityTest : getSecurityTestList()) {
            securityTests.put(securityTest.getName(), securityTest);
        }
        return securityTests;
    }

    /** The security tests of the project's test cases, in their order. */
    private List<SecurityTest> getSecurityTestList() {
        List<SecurityTest> securityTests = new ArrayList<>();
        for (WsdlTestSuite testSuite : testSuites) {
            for (com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase testCase : testSuite.getTestCaseList()) {
                securityTests.addAll(testCase.getSecurityTestList());
            }
        }
        return securityTests;
    }

    public List<EnvironmentImpl> getEnvironmentList() {
        List<EnvironmentImpl> environments = new ArrayList<>();
        for (EnvironmentConfig environmentConfig : getConfig().getEnvironmentList()) {
            environments.add(new EnvironmentImpl(environmentConfig, this));
        }
        return environments;
    }

    public String[] getEnvironmentNames() {
        return getEnvironmentList().stream().map(EnvironmentImpl::getName).toArray(String[]::new);
    }

    public EnvironmentImpl getActiveEnvironment() {
        String active = getConfig().getActiveEnvironment();
        for (EnvironmentImpl environment : getEnvironmentList()) {
            if (active == null || environment.getName().equals(active)) {
                return environment;
            }
        }
        return null;
    }

    public String getActiveEnvironmentName() {
        Environment environment = getActiveEnvironment();
        return environment == null ? null : environment.getName();
    }

    public void setActiveEnvironment(String name) {
        for (EnvironmentImpl environment : getEnvironmentList()) {
            if (environment.getName().equals(name)) {
                getConfig().setActiveEnvironment(name);
                for (ProjectListener listener : projectListeners) {
                    listener.environmentSwitched(environment);
                }
                for (PropertyConfig property : environment.getPropertyConfigs()) {
                    for (EnvironmentListener listener : environmentListeners) {
                        listener.propertyValueChanged(new Property() {
                            public String getName() {
                                return property.getName();
                            }

                            public String getValue() {
                                return property.getValue();
                            }
                        });
                    }
                }
                return;
            }
        }
        throw new IllegalArgumentException("No environment named " + name);
    }

    /** The id of the project's tag with the name, or null. */
    public String getTagId(String tagName) {
        for (Element tag : tagElements()) {
            if (tagName.equals(tag.getAttribute("name"))) {
                return tag.getAttribute("id");
            }
        }
        return null;
    }

    private List<Element> tagElements() {
        List<Element> tags = new ArrayList<>();
        org.w3c.dom.NodeList nodes = getConfig().getDomNode().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && "tag".equals(nodes.item(i).getNodeName())) {
                tags.add((Element) nodes.item(i));
            }
        }
        return tags;
    }

    public String getResourceRoot() {
        return getConfig().getResourceRoot();
    }

    public void setResourceRoot(String resourceRoot) {
        getConfig().setResourceRoot(resourceRoot);
    }

    public TestSuite.TestSuiteRunType getRunType() {
        String runType = getConfig().getRunType();
        return runType == null ? TestSuite.TestSuiteRunType.SEQUENTIAL : TestSuite.TestSuiteRunType.valueOf(runType);
    }

    public void setRunType(TestSuite.TestSuiteRunType runType) {
        getConfig().setRunType(runType.name());
    }

    public String getBeforeRunScript() {
        return getConfig().getBeforeRunScript();
    }

    public void setBeforeRunScript(String script) {
        getConfig().setBeforeRunScript(script);
    }

    public String getAfterRunScript() {
        return getConfig().getAfterRunScript();
    }

    public void setAfterRunScript(String script) {
        getConfig().setAfterRunScript(script);
    }

    public Object runBeforeRunScript(ProjectRunContext context, ProjectRunner runner) throws Exception {
        return ScriptSupport.run(getBeforeRunScript(), this, context, runner);
    }

    public Object runAfterRunScript(ProjectRunContext context, ProjectRunner runner) throws Exception {
        return ScriptSupport.run(getAfterRunScript(), this, context, runner);
    }

    public WsdlProjectRunner run(StringToObjectMap context, boolean async) {
        WsdlProjectRunner runner = new WsdlProjectRunner(this, context);
        runner.start(async);
        return runner;
    }

    public void addProjectListener(ProjectListener listener) {
        projectListeners.add(listener);
    }

    public void addEnvironmentListener(EnvironmentListener listener) {
        environmentListeners.add(listener);
    }

    public void removeEnvironmentListener(EnvironmentListener listener) {
        environmentListeners.remove(listener);
    }

    public void removeProjectListener(ProjectListener listener) {
        projectListeners.remove(listener);
    }

    public void addProjectRunListener(ProjectRunListener listener) {
        projectRunListeners.add(listener);
    }

    public void removeProjectRunListener(ProjectRunListener listener) {
        projectRunListeners.remove(listener);
    }

    public ProjectRunListener[] getProjectRunListeners() {
        return projectRunListeners.toArray(new ProjectRunListener[0]);
    }

    /** Encrypted properties are not supported by this stand-in: a project holds plain values. */
    public ProjectEncryptionStatus checkForEncryptedProperties(ProjectConfig projectConfig) throws IOException, GeneralSecurityException {
        return ProjectEncryptionStatus.NOT_ENCRYPTED;
    }

    public ProjectEncryptionStatus checkForEncodedData(ProjectConfig projectConfig) throws IOException, GeneralSecurityException {
        return ProjectEncryptionStatus.NOT_ENCRYPTED;
    }

    public ProjectEncryptionStatus getEncryptionStatus() {
        return ProjectEncryptionStatus.NOT_ENCRYPTED;
    }

    /** Adds a load test holding a copy of the load test element (its rate, scenarios and targets) under the name. */
    public LoadUITestPro addLoadUITestCopy(org.w3c.dom.Element loadUITest, String name) {
        org.w3c.dom.Element copy = (org.w3c.dom.Element) getConfig().getDomNode().getOwnerDocument().importNode(loadUITest, true);
        LoadUITestConfig loadUITestConfig = new LoadUITestConfig((org.w3c.dom.Element) getConfig().getDomNode().appendChild(copy));
        loadUITestConfig.setId(java.util.UUID.randomUUID().toString());
        loadUITestConfig.setName(name);
        LoadUITestPro clone = new LoadUITestPro(this, loadUITestConfig);
        loadUITests.add(clone);
        return clone;
    }

    /** Removes the load test from the project and its file. */
    public void removeLoadUITest(LoadTestModelItem loadUITest) {
        if (loadUITests.remove(loadUITest)) {
            org.w3c.dom.Element element = loadUITest.getConfig().getDomNode();
            element.getParentNode().removeChild(element);
        }
    }

    /** Moves the test suite at the index by the offset (-1 up, 1 down), in the project and its file. */
    public void moveTestSuite(int index, int offset) {
        WsdlTestSuite.move(testSuites, index, offset);
    }

    /** Adds a copy of the test suite, its cases and steps, under the name and a new id. */
    public WsdlTestSuite cloneTestSuite(WsdlTestSuite testSuite, String name) {
        org.w3c.dom.Element copy = (org.w3c.dom.Element) testSuite.getConfig().getDomNode().cloneNode(true);
        getConfig().getDomNode().appendChild(copy);
        TestSuiteConfig testSuiteConfig = new TestSuiteConfig(copy);
        testSuiteConfig.setId(java.util.UUID.randomUUID().toString());
        testSuiteConfig.setName(name);
        WsdlTestSuite clone = createTestSuite(testSuiteConfig);
        testSuites.add(clone);
        for (ProjectListener listener : projectListeners) {
            listener.testSuiteAdded(clone);
        }
        return clone;
    }
}
