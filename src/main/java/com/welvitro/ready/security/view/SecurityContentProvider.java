package com.welvitro.ready.security.view;

import com.eviware.soapui.impl.BaseContentProvider;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.tree.nodes.support.SecurityTestsModelItem;
import com.eviware.soapui.ready.ReadyApiModuleMenu;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import javax.swing.JMenu;
import java.util.List;

/**
 * Supplies the Security and Scan menus and the security toolbar for security tests.
 */
public class SecurityContentProvider extends BaseContentProvider {
    private ReadyApiModuleMenu moduleMenu;

    public SecurityContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost) {
        super(eventBus, inspectorHost);
    }

    public boolean accepts(ModelItem modelItem) {
        return ModelSupport.isOneOf(modelItem, SecurityTestsModelItem.class, SecurityTest.class);
    }

    public boolean canExclude(Class<? extends ModelItem> modelItemClass) {
        return false;
    }

    public List<JMenu> getMainMenuItems(ModelItem selectedModelItem, SoapUIDesktop desktop) {
        if (!isModelItemSupported(selectedModelItem)) {
            return null;
        }
        if (moduleMenu == null) {
            moduleMenu = new ReadyApiModuleMenu(desktop)
                    .addMenu("Security", "SecurityModuleTopLevelSecurityTestActions")
                    .addMenu("Scan", "SecurityModuleSecurityScanActions");
            moduleMenu.buildMenus();
        }
        return moduleMenu.getMenus();
    }

    public String getMainToolbarGroupId(ModelItem selectedModelItem) {
        return isModelItemSupported(selectedModelItem) ? "SecurityModuleToolbarActions" : null;
    }

    public ActionListBuilder getActionListBuilder(ModelItem selectedModelItem) {
        return null;
    }
}
