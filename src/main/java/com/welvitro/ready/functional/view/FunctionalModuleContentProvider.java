/*
 * Supplies functional-testing content for projects, functional items, suites, cases and steps. For
 * supported items it returns the module's main menus, a toolbar group id and an action list
 * builder, and otherwise null so the caller can ask another provider. The menu bar is built lazily
 * on the first supported request and then reused. It holds two menus that share the "Request"
 * title, one for REST and one for SOAP, and toggleMenus keeps only one of them visible, based on
 * whether the selected request is a RestRequest.
 */
package com.welvitro.ready.functional.view;

import com.eviware.soapui.impl.BaseContentProvider;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.functional.actions.FunctionalModuleActionListBuilder;

import java.util.List;

import javax.annotation.Nullable;
import javax.swing.JMenu;

public class FunctionalModuleContentProvider extends BaseContentProvider {
	public FunctionalModuleContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost) {
		super(eventBus, inspectorHost);
	}
	
	// menu group names
	static final String TEST_STEP = "Step";
    static final String TEST_CASE = "Case";
	static final String TEST_REQUEST = "Request";
	
	/**
	 * Stays null until getMainMenuItems first runs for a supported item, and toggleMenus uses that
	 * null as its guard.
	 */
	private FunctionalModuleMenu moduleMenu;
	/**
	 * Assigned in the same block as moduleMenu and never reassigned afterwards.
	 */
	private JMenu restRequestMenu ;
	private JMenu soapRequestMenu ;
	

	// shows either the REST or the SOAP request menu
	private void toggleMenus(boolean isRestItemSelected) {
		// A selection can arrive before the menu bar exists, and in that case there is nothing to
		// toggle.
		if (  moduleMenu == null) return;
		restRequestMenu.setVisible(isRestItemSelected);
		soapRequestMenu.setVisible(!isRestItemSelected);
	}

	public void toggleMenus(ModelItem modelItem) {
		// Only items that isRequest accepts change visibility. Any other selection leaves the last
		// state as it was: selecting a RestRequest shows the REST menu and hides the SOAP one, and
		// selecting a test case after that keeps the REST menu showing.
		if (isRequest(modelItem)) {
			toggleMenus(isRestRequest(modelItem));
		}
	}

	@Override
	public boolean accepts(ModelItem modelItem) {
		return ModelSupport.isOneOf(modelItem, WsdlProject.class, FunctionalModelItem.class, TestSuite.class, TestCase.class, TestStep.class);
	}

	@Override
	public boolean canExclude(Class<? extends ModelItem> modelItemClass) {
		// Returns false for every class, whatever is passed in.
		return false;
	}

	@Nullable
	@Override
	public List<JMenu> getMainMenuItems(ModelItem selectedModelItem, SoapUIDesktop desktop) {
		// Returning null lets FunctionalModuleGui.buildMenus move on to the next provider.
		if (!isModelItemSupported(selectedModelItem)) {
			return null;
		}
		
		// Built once, so later calls return the same JMenu instances, and the visibility set by
		// toggleMenus carries over.
		if ( moduleMenu == null) {
			moduleMenu = new FunctionalModuleMenu(desktop);
			moduleMenu.setEnabledProjectActionGroup("FunctionalModuleTopLevelEnabledProjectActions");
			moduleMenu.addMenu("Suite", "FunctionalModuleTopLevelTestSuiteActions");
			moduleMenu.addMenu(TEST_CASE, "FunctionalModuleTopLevelTestCaseActions");
			moduleMenu.addMenu(TEST_STEP, "FunctionalModuleTopLevelTestStepActions");
			moduleMenu.addMenu(TEST_REQUEST, "ApisModuleTopLevelRestRequestActions");
			moduleMenu.addMenu(TEST_REQUEST, "ApisModuleTopLevelSoapRequestActions");
			moduleMenu.addMenu("Test Runs", "ReadyApiHisoricRunsActionGroup");
			moduleMenu.buildMenus();
			
			// the REST and SOAP request menus, in the order added above
			restRequestMenu = moduleMenu.get(3);
			soapRequestMenu = moduleMenu.get(4);
			// Starts with the SOAP request menu showing and the REST one hidden until a REST
			// request is selected.
			toggleMenus(false);
			UISupport.refreshMenu();
		}

		return moduleMenu.getMenus();
	}
	
	@Nullable
	@Override
	public String getMainToolbarGroupId(ModelItem selectedModelItem) {
		if (!isModelItemSupported(selectedModelItem)) {
			return null;
		}
		// The same id FunctionalModuleGui falls back to when no provider supplies one.
		return "FunctionModuleToolbarActions";
	}

	@Nullable
	@Override
	public ActionListBuilder getActionListBuilder(ModelItem selectedModelItem) {
		if (!isModelItemSupported(selectedModelItem)) {
			return null;
		}
		
		// A new builder is created on every call.
		return new FunctionalModuleActionListBuilder();
	}
	
	private boolean isRestRequest(ModelItem modelItem) {
		return modelItem instanceof RestRequest;
	}
	
	@Override
	public boolean handleModelItemSelected(ModelItemSelectionMessage message) {
		// When the base class does not process the selection, this reports false, so the GUI may
		// hide the inspector if no other provider handles it.
		if (!super.handleModelItemSelected(message)) {
			return false;
		}
		
		// When performInspectorChecks passes, the inspector is hidden, yet the selection still
		// counts as processed.
		if (performInspectorChecks(message)) {
			InspectorHost inspectorHost = getInspectorHost();
			inspectorHost.hideInspector();
		}
		
		return true;
	}
}
