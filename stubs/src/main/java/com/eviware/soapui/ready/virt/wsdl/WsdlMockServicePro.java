// Stand-in for the functional-test platform's SOAP virt (no part holds the platform): finds the
// operation a SOAP request is meant for and answers with that operation's default response.
package com.eviware.soapui.ready.virt.wsdl;

import com.eviware.soapui.config.ConfigList;
import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.ready.virt.SvpMockService;

import java.util.ArrayList;
import java.util.List;

public class WsdlMockServicePro extends WsdlMockService implements SvpMockService {

    private final List<WsdlMockOperationPro> mockOperations = new ArrayList<>();
    private boolean requireSoapVersion;
    private boolean requireSoapAction;

    /**
     * The virt that a project file holds as a "mockService" element (attributes port and path), with
     * its "mockOperation" children, each naming an operation of an interface of the project.
     */
    public WsdlMockServicePro(Project project, GenericMockServiceConfig config) {
        super(project, config);
        for (ModelItemConfig operationConfig : new ConfigList<>(config.getDomNode(), "mockOperation", ModelItemConfig::new)) {
            for (Interface iface : project.getInterfaceList()) {
                if (iface instanceof WsdlInterface && iface.getName().equals(operationConfig.getDomNode().getAttribute("interface"))) {
                    WsdlOperation operation = ((WsdlInterface) iface).getOperationByName(operationConfig.getDomNode().getAttribute("operation"));
                    if (operation != null) {
                        mockOperations.add(new WsdlMockOperationPro(this, operationConfig, operation));
                    }
                }
            }
        }
    }

    public WsdlMockOperationPro addNewMockOperation(WsdlOperation operation) {
        ModelItemConfig operationConfig = addNewMockOperationConfig("mockOperation", operation.getName());
        operationConfig.getDomNode().setAttribute("operation", operation.getName());
        WsdlMockOperationPro mockOperation = new WsdlMockOperationPro(this, operationConfig, operation);
        mockOperation.setInterfaceName(operation.getInterface().getName());
        mockOperations.add(mockOperation);
        return mockOperation;
    }

    @Override
    public List<WsdlMockOperationPro> getMockOperationList() {
        return mockOperations;
    }

    public WsdlMockOperationPro getMockOperation(WsdlOperation operation) {
        for (WsdlMockOperationPro mockOperation : mockOperations) {
            if (mockOperation.getOperation() == operation) {
                return mockOperation;
            }
        }
        return null;
    }

    public boolean isRequireSoapVersion() {
        return requireSoapVersion;
    }

    public void setRequireSoapVersion(boolean requireSoapVersion) {
        this.requireSoapVersion = requireSoapVersion;
    }

    public boolean isRequireSoapAction() {
        return requireSoapAction;
    }

    public void setRequireSoapAction(boolean requireSoapAction) {
        this.requireSoapAction = requireSoapAction;
    }

    @Override
    public WsdlMockResult dispatchRequest(WsdlMockRequest request) throws Exception {
        SoapVersion soapVersion = request.getSoapVersion();
        List<WsdlOperation> operations = new ArrayList<>();
        for (WsdlMockOperationPro mockOperation : mockOperations) {
            operations.add(mockOperation.getOperation());
        }
        WsdlOperation operation = SoapUtils.findOperationForRequest(soapVersion, request.getSoapAction(),
                request.getRequestXmlObject(), operations, requireSoapVersion, requireSoapAction, request.getRequestAttachments());
        if (operation == null) {
            throw new Exception("Missing operation for soapAction [" + request.getSoapAction() + "] in virt [" + getName() + "]");
        }
        return answer(request, getMockOperation(operation), soapVersion.getContentType());
    }
}
