// Stand-in for the functional-test platform's SOAP virt (no part holds the platform): finds the
// operation a SOAP request is meant for and answers with that operation's default response.
package com.eviware.soapui.ready.virt.wsdl;

import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.impl.wsdl.support.soap.SoapUtils;
import com.eviware.soapui.impl.wsdl.support.soap.SoapVersion;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.ready.virt.SvpMockService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class WsdlMockServicePro extends AbstractHttpMockService implements SvpMockService {

    private final List<WsdlMockOperationPro> mockOperations = new ArrayList<>();
    private boolean requireSoapVersion;
    private boolean requireSoapAction;

    public WsdlMockServicePro(Project project, String name, int port, String path) {
        super(project, name, port, path);
    }

    /** The virt that a project file holds as a "mockService" element (attributes port and path). */
    public WsdlMockServicePro(Project project, GenericMockServiceConfig config) {
        super(project, config.getId(), config.getName(), Integer.parseInt(config.getDomNode().getAttribute("port")),
                config.getDomNode().getAttribute("path"));
    }

    public WsdlMockOperationPro addNewMockOperation(WsdlOperation operation) {
        WsdlMockOperationPro mockOperation = new WsdlMockOperationPro(this, operation);
        mockOperations.add(mockOperation);
        return mockOperation;
    }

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
        WsdlMockOperationPro mockOperation = getMockOperation(operation);
        WsdlMockResponse response = mockOperation.getMockResponseByName(mockOperation.getDefaultResponse());
        if (response == null) {
            throw new Exception("Missing response for operation [" + operation.getName() + "] in virt [" + getName() + "]");
        }

        WsdlMockResult result = new WsdlMockResult(request);
        result.setMockOperation(mockOperation);
        result.setMockResponse(response);
        result.setResponseContent(response.getResponseContent());
        result.setStatusCode(HttpServletResponse.SC_OK);
        HttpServletResponse httpResponse = request.getHttpResponse();
        httpResponse.setStatus(HttpServletResponse.SC_OK);
        httpResponse.setContentType(soapVersion.getContentType() + ";charset=UTF-8");
        httpResponse.getWriter().print(response.getResponseContent());
        result.finish();
        return result;
    }
}
