// Stand-in for the functional-test platform's Pro project (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.SoapuiProjectDocumentConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.config.XmlTemplatesConfig;
import com.eviware.soapui.environmentspec.EnvironmentSpecController;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.wsdl.support.wss.WssContainer;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.reporting.support.ProjectReporting;
import com.eviware.soapui.reporting.support.ReportTemplate;

import java.io.IOException;
import java.util.List;

public class WsdlProjectPro extends WsdlProject {
    public static final String ALL_LOADED = "all-loaded";
    private final long loadedAt = System.currentTimeMillis();
    private boolean composite;
    private final WssContainer wssContainer = new WssContainer();
    private final java.util.Map<String, Long> compositeTimestamps = new java.util.concurrent.ConcurrentHashMap<>();

    public WsdlProjectPro() {
        super();
    }

    public EnvironmentSpecController getEnvironmentSpecController() {
        return new EnvironmentSpecController(this);
    }

    public AuthRepository getAuthRepository() {
        return new AuthRepository(this);
    }

    /** An unreadable project file gives an UncheckedIOException. */
    public WsdlProjectPro(String path) {
        this(path, (String) null);
    }

    /** The password of an encrypted project; projects of this stand-in are not encrypted. */
    public WsdlProjectPro(String path, String password) {
        super(read(path), path, null);
    }

    private static SoapuiProjectDocumentConfig read(String path) {
        try {
            return load(path);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A project read from the stream (e.g. an upload); it has no path until it is saved. */
    public WsdlProjectPro(java.io.InputStream in, String password) throws IOException {
        super(com.eviware.soapui.config.SoapuiProjectDocumentConfig.Factory.parse(in), null, null);
    }

    public WsdlProjectPro(String path, Workspace workspace) throws IOException {
        super(path, workspace);
    }

    protected WsdlProjectPro(SoapuiProjectDocumentConfig document, String path, Workspace workspace) {
        super(document, path, workspace);
    }

    @Override
    protected WsdlTestSuite createTestSuite(TestSuiteConfig testSuiteConfig) {
        return new WsdlTestSuitePro(this, testSuiteConfig);
    }

    /** The folder of the project's own Groovy script library, or null. */
    public String getScriptLibrary() {
        String library = getConfig().getDomNode().getAttribute("scriptLibrary");
        return library.isEmpty() ? null : library;
    }

    public void setScriptLibrary(String folder) {
        getConfig().getDomNode().setAttribute("scriptLibrary", folder);
    }

    public WssContainer getWssContainer() {
        return wssContainer;
    }

    /** When the part of a composite project with the id was loaded ("all-loaded": the whole project), or null. */
    public Long getCompositeTimestamps(String id) {
        return ALL_LOADED.equals(id) ? compositeTimestamps.getOrDefault(id, loadedAt) : compositeTimestamps.get(id);
    }

    public void setCompositeTimestamp(String id, long timestamp) {
        compositeTimestamps.put(id, timestamp);
    }

    public boolean isComposite() {
        return composite;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }

    /** The report and XML templates of the project file's reporting element. */
    public ProjectReporting getReporting() {
        return new ProjectReporting(getConfig().getReporting());
    }

    public List<ReportTemplate> getReports() {
        return getReporting().getReports();
    }

    public XmlTemplatesConfig getXmlTemplatesList() {
        return getReporting().getConfig().getXmlTemplates();
    }
}
