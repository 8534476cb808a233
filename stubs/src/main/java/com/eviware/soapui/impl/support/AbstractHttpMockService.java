// Stand-in for the functional-test platform's HTTP mock service (no part holds the platform): a
// virt of a project that answers HTTP requests on a port and path of this machine.
package com.eviware.soapui.impl.support;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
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
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.swing.ImageIcon;

public abstract class AbstractHttpMockService implements GenericMockService {

    private final Project project;
    private final String id;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final VirtConstraints constraints = new VirtConstraints();
    private String name;
    private String description;
    private int port;
    private String path;
    private boolean autoStart;

    protected AbstractHttpMockService(Project project, String name, int port, String path) {
        this(project, UUID.randomUUID().toString(), name, port, path);
    }

    protected AbstractHttpMockService(Project project, String id, String name, int port, String path) {
        this.project = project;
        this.id = id;
        this.name = name;
        this.port = port;
        this.path = path;
    }

    /** Answers one request: writes the answer to its HTTP response and returns what was answered. */
    public abstract WsdlMockResult dispatchRequest(WsdlMockRequest request) throws Exception;

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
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

    /** The operations of this stand-in belong to no modelled interface. */
    @Override
    public Set<Interface> getUsedInterfaces() {
        return Collections.emptySet();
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
