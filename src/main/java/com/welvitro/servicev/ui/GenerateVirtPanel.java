package com.welvitro.servicev.ui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.soap.SoapMessageBuilder;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.ready.virt.wsdl.WsdlMockServicePro;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Component;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Last wizard step of a new virt: its name, port and path. The virt is added to the project that
 * an earlier step left in the context, else to a new project of its name. It answers the REST
 * resources that an earlier step entered ("RestResources") or the APIs that it imported
 * ("__IMPORTED_APIS"), else the project's APIs: the operations of the WSDL interfaces (a SOAP
 * virt), else the resources of the REST services (a REST virt), each with a default response.
 */
public class GenerateVirtPanel extends WizardStepPanel {
    private static final String DEFAULT_RESPONSE = "Response 1";
    private final boolean recordedTraffic;
    private final JTextField nameField = new JTextField("New Virt", 30);
    private final JTextField portField = new JTextField("8080", 6);
    private final JTextField pathField = new JTextField("/", 30);

    public GenerateVirtPanel(boolean recordedTraffic) {
        this.recordedTraffic = recordedTraffic;
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Generate virtual API";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new MigLayout("wrap 2, fillx", "[][grow,fill]"));
        panel.add(createHeaderLabel(recordedTraffic ? "The virt records the traffic routed to the live API." : "Set up the virtual API:"), "span");
        panel.add(new JLabel("Name"));
        panel.add(nameField);
        panel.add(new JLabel("Port"));
        panel.add(portField);
        panel.add(new JLabel("Path"));
        panel.add(pathField);
        return panel;
    }

    @Override
    public boolean proceed() {
        String name = nameField.getText().trim();
        int port;
        try {
            port = Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException e) {
            UISupport.showErrorMessage("The port must be a number.");
            return false;
        }
        if (name.isEmpty() || port < 1 || port > 65535) {
            UISupport.showErrorMessage("Enter a name and a port from 1 to 65535.");
            return false;
        }
        try {
            WsdlProject project = (WsdlProject) getContext().get("project");
            if (project == null) {
                project = ((WorkspaceImpl) SoapUI.getWorkspace()).createProject(name, null);
            }
            getContext().put("virt", addVirt(project, name, port, pathField.getText().trim()));
            return true;
        } catch (Exception e) {
            UISupport.showErrorMessage(e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private GenericMockService addVirt(WsdlProject project, String name, int port, String path) {
        List<? extends Interface> apis = getContext().containsKey("__IMPORTED_APIS")
                ? (List<Interface>) getContext().get("__IMPORTED_APIS") : project.getInterfaceList();
        // The resource paths, each with the name of the REST service it is of ("" for an entered one).
        Map<String, String> resources = new LinkedHashMap<>();
        for (String resource : (List<String>) getContext().getOrDefault("RestResources", Collections.emptyList())) {
            resources.put(resource, "");
        }
        boolean soap = apis.stream().anyMatch(WsdlInterface.class::isInstance);
        for (Interface api : apis) {
            if (!soap && api instanceof RestService) {
                for (RestResource resource : ((RestService) api).getAllResources()) {
                    resources.put(resource.getPath(), api.getName());
                }
            }
        }
        if (!resources.isEmpty()) {
            RestMockService virt = project.addNewRestMockService(name, port, path);
            for (Map.Entry<String, String> resource : resources.entrySet()) {
                RestMockAction action = virt.addNewMockAction("GET", resource.getKey());
                action.setInterfaceName(resource.getValue());
                action.addNewMockResponse(DEFAULT_RESPONSE, "{}");
            }
            return virt;
        }
        WsdlMockServicePro virt = project.addNewMockService(name, port, path);
        for (Interface api : apis) {
            for (Operation operation : api instanceof WsdlInterface ? api.getOperationList() : Collections.<Operation>emptyList()) {
                WsdlOperation wsdlOperation = (WsdlOperation) operation;
                virt.addNewMockOperation(wsdlOperation).addNewMockResponse(DEFAULT_RESPONSE,
                        SoapMessageBuilder.buildEmptyMessage(wsdlOperation.getSoapVersion(), wsdlOperation.getResponseElementName()));
            }
        }
        return virt;
    }
}
