package com.welvitro.servicev;

import com.eviware.soapui.impl.BaseContentProvider;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockService;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.google.inject.Inject;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.model.impl.AbstractCustomMockService;

import javax.swing.JMenu;
import java.util.List;

/**
 * The virts in a module screen: SOAP, REST, JMS, TCP and JDBC virts.
 */
public class ServiceVContentProvider extends BaseContentProvider {
    @Inject
    public ServiceVContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost) {
        super(eventBus, inspectorHost);
    }

    public boolean accepts(ModelItem modelItem) {
        return ModelSupport.isOneOf(modelItem, WsdlMockService.class, RestMockService.class, AbstractCustomMockService.class);
    }

    public boolean canExclude(Class<? extends ModelItem> modelItemClass) {
        return false;
    }

    public List<JMenu> getMainMenuItems(ModelItem selectedModelItem, SoapUIDesktop desktop) {
        return null;
    }

    public String getMainToolbarGroupId(ModelItem selectedModelItem) {
        return null;
    }

    public ActionListBuilder getActionListBuilder(ModelItem selectedModelItem) {
        return null;
    }
}
