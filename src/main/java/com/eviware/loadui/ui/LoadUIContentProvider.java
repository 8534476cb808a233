package com.eviware.loadui.ui;

import com.eviware.soapui.impl.BaseContentProvider;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.tree.nodes.support.LoadTestsModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.google.inject.Inject;
import com.welvitro.load.converter.LoadTestConverter;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import javax.swing.JMenu;
import java.util.List;

/**
 * The load tests in a module screen: it accepts them, and turns the load test items of open
 * projects into load tests.
 */
public class LoadUIContentProvider extends BaseContentProvider {
    private final LoadTestConverter converter;

    @Inject
    public LoadUIContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost, LoadTestConverter converter) {
        super(eventBus, inspectorHost);
        this.converter = converter;
    }

    public void convertLoadTests(Workspace workspace) {
        for (Project project : workspace.getProjectList()) {
            convertLoadTests(project);
        }
    }

    public void convertLoadTests(Project project) {
        if (project.isOpen()) {
            converter.convertLoadTests(project);
        }
    }

    public boolean accepts(ModelItem modelItem) {
        return ModelSupport.isOneOf(modelItem, LoadTestsModelItem.class, LoadTestModelItem.class);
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
