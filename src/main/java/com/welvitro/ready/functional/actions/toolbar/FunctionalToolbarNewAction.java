/*
 * A context-sensitive New toolbar action whose effect depends on the selected model item.
 * Selecting the workspace creates a project, a project or functional item creates a test suite,
 * and a test suite creates a test case, each by delegating to an injected creation action.
 * updateSelectedModelItem relabels the button along the same branches. getTargetModelItem
 * withholds the selection unless shouldBeEnabledFor accepts it, and for a project that also
 * requires the project to be open.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.actions.CreateEmptyProject;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.project.AddNewTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.testsuite.AddNewTestCaseAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.SoapUIAddTestCaseEvent;
import com.welvitro.analytics.impl.events.toolbar.SoapUIAddTestSuiteEvent;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

public class FunctionalToolbarNewAction extends AbstractToolBarAction<ModelItem> {

    public static final String NAME_NEW = "New";

    /**
     * Injected into fields, so all three are null until the injector fills them in.
     */
    @Inject	private AddNewTestSuiteAction newTestSuiteAction;
    @Inject private AddNewTestCaseAction newTestCaseAction;
    @Inject private CreateEmptyProject createEmptyProjectAction;

    public FunctionalToolbarNewAction() {
        super(NAME_NEW, "Create new TestSuite/TestCase", ModelItem.class);
        setIconPath("/add_sienna.svg");
    }

    @Override
    public ModelItem getTargetModelItem() {
        // Returning null for an unsupported selection means no target is offered. For example, a
        // closed project or a test case yields null.
        return shouldBeEnabledFor(selectedModelItem) ? selectedModelItem : null;
    }

    public boolean shouldBeEnabledFor(ModelItem modelItem) {
        // A project counts only when it is open. Other items are judged by type alone, so a
        // WsdlTestSuite gives true and a test step gives false.
        if (modelItem instanceof WsdlProject) {
            return ((WsdlProject) modelItem).isOpen();
        } else {
            return ModelSupport.isOneOf(modelItem, WorkspaceImpl.class, FunctionalModelItem.class, WsdlTestSuite.class);
        }
    }

    @Override
    public void perform(ModelItem modelItem, Object param) {
        // The branches match updateSelectedModelItem's, so the label shown matches the action
        // taken. Any other type falls through and does nothing.
        if (modelItem instanceof WorkspaceImpl) {
            createEmptyProjectAction.perform((WorkspaceImpl) modelItem, ReadyApiActions.CREATE_PROJECT_IN_SOAP);
        } else if (ModelSupport.isOneOf(modelItem, WsdlProject.class, FunctionalModelItem.class)) {
            Analytics.getAnalyticsManager().trackEvent(new SoapUIAddTestSuiteEvent());
            // A FunctionalModelItem is mapped to its owning project through ModelSupport, and the
            // result is cast to WsdlProject before the suite is added.
            newTestSuiteAction.perform((WsdlProject) ModelSupport.getModelItemProject(modelItem), null);
        } else if (modelItem instanceof WsdlTestSuite) {
            Analytics.getAnalyticsManager().trackEvent(new SoapUIAddTestCaseEvent());
            newTestCaseAction.perform((WsdlTestSuite) modelItem, null);
        }
    }

    @Override
    protected void updateSelectedModelItem() {
        if (selectedModelItem instanceof WorkspaceImpl) {
            setDescription("Create new project");
            setName("Project");
        } else if (ModelSupport.isOneOf(selectedModelItem, WsdlProject.class, FunctionalModelItem.class)) {
            setDescription("Create new Test Suite");
            setName("Test Suite");
        } else if (selectedModelItem instanceof WsdlTestSuite) {
            setDescription("Test Case");
            setName("Test Case");
        } else {
            // Only the description changes here, so the name keeps whatever the last matching
            // selection set.
            setDescription("Command not applicable to the selected item");
        }
    }
}
