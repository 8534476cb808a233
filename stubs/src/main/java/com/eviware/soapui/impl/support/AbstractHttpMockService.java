// Stand-in for the functional-test platform's HTTP mock service (no part holds the platform): a
// virt of a project that answers HTTP requests on a port and path of this machine.
package com.eviware.soapui.impl.support;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunner;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

public abstract class AbstractHttpMockService implements GenericMockService {

    private final Project project;
    private final GenericMockServiceConfig config;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final VirtConstraints constraints = new VirtConstraints();
    private String description;
    private boolean autoStart;

    /** The virt that the project file holds as the element of the config (attributes port and path). */
    protected AbstractHttpMockService(Project project, GenericMockServiceConfig config) {
        this.project = project;
        this.config = config;
    }

    /** Answers one request: writes the answer to its HTTP response and returns what was answered. */
    public abstract WsdlMockResult dispatchRequest(WsdlMockRequest request) throws Exception;

    /** The operations (SOAP) or actions (REST) of the virt, each with its answers. */
    public abstract List<? extends AbstractMockOperation> getMockOperationList();

    /** Adds the element of an operation or action to the virt's element. */
    protected ModelItemConfig addNewMockOperationConfig(String elementName, String name) {
        ModelItemConfig operationConfig = new ModelItemConfig((Element) config.getDomNode()
                .appendChild(config.getDomNode().getOwnerDocument().createElement(elementName)));
        operationConfig.setName(name);
        return operationConfig;
    }

    /** Answers the request with the default response of the operation, as 200 of the content type. */
    protected WsdlMockResult answer(WsdlMockRequest request, AbstractMockOperation mockOperation, String contentType) throws Exception {
        WsdlMockResponse response = mockOperation.getMockResponseByName(mockOperation.getDefaultResponse());
        if (response == null) {
            throw new Exception("Missing response for operation [" + mockOperation.getName() + "] in virt [" + getName() + "]");
        }
        WsdlMockResult result = new WsdlMockResult(request);
        result.setMockOperation(mockOperation);
        result.setMockResponse(response);
        result.setResponseContent(response.getResponseContent());
        result.setStatusCode(HttpServletResponse.SC_OK);
        HttpServletResponse httpResponse = request.getHttpResponse();
        httpResponse.setStatus(HttpServletResponse.SC_OK);
        httpResponse.setContentType(contentType + ";charset=UTF-8");
        httpResponse.getWriter().print(response.getResponseContent());
        result.finish();
        return result;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public int getPort() {
        return Integer.parseInt(config.getDomNode().getAttribute("port"));
    }

    @Override
    public String getPath() {
        return config.getDomNode().getAttribute("path");
    }

    @Override
    public String getId() {
        return config.getId();
    }

    @Override
    public String getName() {
        return config.getName();
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String old = this.description;
        this.description = description;
        propertyChangeSupport.firePropertyChange(DESCRIPTION_PROPERTY, old, description);
    }

    @Override
    public boolean getAutoStart() {
        return autoStart;
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * A runner that answers requests for this mock service when they are handed to it; the stand-in
     * has no mock engine of its own, the ServiceV engine serves its port.
     */
    @Override
    public MockRunner start() {
        return new WsdlMockRunner(this);
    }

    /** The interfaces of the project whose operations or resources the virt answers. */
    @Override
    public Set<Interface> getUsedInterfaces() {
        Set<Interface> usedInterfaces = new LinkedHashSet<>();
        for (Interface iface : project.getInterfaceList()) {
            for (AbstractMockOperation mockOperation : getMockOperationList()) {
                if (iface.getName().equals(mockOperation.getInterfaceName())) {
                    usedInterfaces.add(iface);
                }
            }
        }
        return usedInterfaces;
    }

    @Override
    public VirtConstraints getConstraints() {
        return constraints;
    }

    /** This stand-in keeps no start or stop scripts, so running them does nothing. */
    @Override
    public void runStartScript(WsdlMockRunContext context, MockRunner runner) {
    }

    @Override
    public void runStopScript(WsdlMockRunContext context, MockRunner runner) {
    }

    @Override
    public ImageIcon getIcon() {
        return null;
    }

    @Override
    public Settings getSettings() {
        return SoapUI.getSettings();
    }

    @Override
    public ModelItem getParent() {
        return project;
    }

    @Override
    public List<? extends ModelItem> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
