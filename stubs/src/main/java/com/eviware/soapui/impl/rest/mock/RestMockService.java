// Stand-in for the functional-test platform's REST virt (no part holds the platform): a
// "restMockService" element of a project file with its "restMockAction" children; finds the action
// whose method and resource path a request has and answers with its default response (JSON).
package com.eviware.soapui.impl.rest.mock;

import com.eviware.soapui.config.ConfigList;
import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.ready.virt.SvpMockService;

import java.util.ArrayList;
import java.util.List;

public class RestMockService extends AbstractHttpMockService implements SvpMockService {

    private final List<RestMockAction> mockActions = new ArrayList<>();

    public RestMockService(Project project, GenericMockServiceConfig config) {
        super(project, config);
        for (ModelItemConfig actionConfig : new ConfigList<>(config.getDomNode(), "restMockAction", ModelItemConfig::new)) {
            mockActions.add(new RestMockAction(this, actionConfig));
        }
    }

    /** Adds an action that answers the method on the resource path, where a {name} segment stands for any one segment. */
    public RestMockAction addNewMockAction(String method, String resourcePath) {
        ModelItemConfig actionConfig = addNewMockOperationConfig("restMockAction", resourcePath);
        actionConfig.getDomNode().setAttribute("method", method);
        actionConfig.getDomNode().setAttribute("resourcePath", resourcePath);
        RestMockAction mockAction = new RestMockAction(this, actionConfig);
        mockActions.add(mockAction);
        return mockAction;
    }

    @Override
    public List<RestMockAction> getMockOperationList() {
        return mockActions;
    }

    /** The request's path below the virt's path is matched against each action's resource path. */
    @Override
    public WsdlMockResult dispatchRequest(WsdlMockRequest request) throws Exception {
        String method = request.getHttpRequest().getMethod();
        String path = request.getHttpRequest().getRequestURI();
        String resourcePath = path.startsWith(getPath()) ? path.substring(getPath().length()) : path;
        for (RestMockAction mockAction : mockActions) {
            if (mockAction.matches(method, resourcePath)) {
                return answer(request, mockAction, "application/json");
            }
        }
        throw new Exception("Missing resource for [" + method + " " + path + "] in virt [" + getName() + "]");
    }
}
