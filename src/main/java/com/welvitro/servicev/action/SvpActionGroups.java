/*
 * Holds string keys that name groups of actions; three keys are built from a model class's simple
 * name plus a shared suffix, and the rest are fixed literals.
 */
package com.welvitro.servicev.action;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.welvitro.servicev.core.model.impl.AbstractCustomMockService;

public interface SvpActionGroups {
    /**
     * Suffix appended to class simple names in the derived keys below.
     */
    public static final String ACTIONS = "Actions";
    public static final String SVP_MODULE_TOOLBAR_COMPONENTS = "SvpModuleTopLevelToolsActions";
    public static final String SVP_MODULE_TOP_LEVEL_PROJECT_ACTIONS = "SvpModuleTopLevelProjectActions";
    /**
     * Derived from the class name, so this key is the simple name of RestMockService followed by
     * the suffix; renaming that class changes the key.
     */
    public static final String SVP_MODULE_TOP_LEVEL_REST_VIRT_ACTIONS = RestMockService.class.getSimpleName() + ACTIONS;
    public static final String SVP_MODULE_TOP_LEVEL_SOAP_VIRT_ACTIONS = WsdlMockService.class.getSimpleName() + ACTIONS;
    public static final String SVP_MODULE_TOP_LEVEL_CUSTOM_VIRT_ACTIONS = AbstractCustomMockService.class.getSimpleName() + ACTIONS;
    public static final String SVP_MODULE_TOP_LEVEL_JMS_ROUTE_ACTIONS = "SvpModuleTopLevelJmsRouteActions";
    public static final String SVP_MODULE_TOP_LEVEL_OPERATION_ACTIONS = "SvpModuleTopLevelOperationActions";
    public static final String SVP_MODULE_TOP_LEVEL_RESOURCE_ACTIONS = "SvpModuleTopLevelResourceActions";
    public static final String SVP_MODULE_TOP_LEVEL_JMS_RESPONSE_ACTIONS = "SvpModuleTopLevelJmsResponseActions";
    public static final String SVP_MODULE_TOP_LEVEL_REST_RESPONSE_ACTIONS = "SvpModuleTopLevelRestResponseActions";
    public static final String SVP_MODULE_TOP_LEVEL_SOAP_RESPONSE_ACTIONS = "SvpModuleTopLevelSoapResponseActions";
    public static final String SVP_MODULE_VIRT_MULTI_ACTIONS = "SvpModuleVirtMultiActions";
}
