/*
 * Content provider for the APIs module. It accepts interface, operation, request and REST method
 * items, and builds the module's menu bar lazily on the first supported selection.
 * getMainMenuItems builds the menus once and keeps twelve of them in fields by position.
 * toggleMenus later shows or hides those menus to match the kind of item selected. Until the first
 * build, moduleMenu and the menu fields are null, so updateMenuVisibility does nothing.
 * handleModelItemSelected also hides the inspector when the base class's checks ask for it.
 */
package com.welvitro.ready.apis;

import com.eviware.soapui.impl.BaseContentProvider;
import com.eviware.soapui.impl.graphql.GraphQLOperation;
import com.eviware.soapui.impl.graphql.GraphQLOperationGroup;
import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.graphql.GraphQLService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.rpc.XmlRpcMethod;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.iface.Request;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.model.tree.nodes.support.PackageModelItem;
import com.eviware.soapui.ready.ReadyApiModuleMenu;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.apis.actions.ApisModuleActionListBuilder;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.soapui.ui.components.RestModelUtils;

import java.util.List;

import javax.annotation.Nullable;
import javax.swing.JMenu;

public class ApisContentProvider extends BaseContentProvider {
	private JMenu restApiMenu;
	private JMenu restExApiMenu;
	private JMenu graphQlApiMenu;
	private JMenu soapApiMenu;

	private JMenu restRequestMenu;
	private JMenu soapRequestMenu;
	private JMenu soapOperationMenu;
	private JMenu restResourceMenu;
	private JMenu xmlRpcOperationMenu;
	private JMenu graphQlOperationMenu;
	private JMenu graphQlRequestMenu;
	private JMenu methodMenu;
	private ReadyApiModuleMenu moduleMenu;

	public ApisContentProvider(ReadyApiEventBus eventBus, InspectorHost inspectorHost) {
		super(eventBus, inspectorHost);
	}

	/**
	 * Each flag picks its own set of menus. For example, with isRestItem=false, isGraphQl=false
	 * and isXmlRpcMethod=true, the SOAP API and SOAP request menus show, the SOAP operation menu
	 * hides, and the XML-RPC operation menu shows.
	 */
	private void updateMenuVisibility(boolean isRestItem, boolean isRestExItem, boolean isXmlRpcMethod, boolean isGraphQl, boolean isRestWebhook, boolean isRestCallback) {
		// The menu fields are null until getMainMenuItems has built them, so this guard prevents a
		// NullPointerException.
		if (moduleMenu == null) {
			return;
		}

		// isRestExItem makes the plain REST and extended REST API menus mutually exclusive. A
		// webhook or callback flag hides both.
		restApiMenu.setVisible(isRestItem && !isRestExItem && !isRestWebhook && !isRestCallback);
		restExApiMenu.setVisible(isRestItem && isRestExItem && !isRestWebhook && !isRestCallback);
		graphQlApiMenu.setVisible(isGraphQl);
		// This menu is the fallback for any item that is neither REST nor GraphQL, XML-RPC items
		// included.
		soapApiMenu.setVisible(!isRestItem && !isGraphQl);

		soapOperationMenu.setVisible(!isRestItem && !isXmlRpcMethod && !isGraphQl);
		restResourceMenu.setVisible(isRestItem && !isRestWebhook && !isRestCallback);
		xmlRpcOperationMenu.setVisible(isXmlRpcMethod);
		graphQlOperationMenu.setVisible(isGraphQl);

		restRequestMenu.setVisible(isRestItem && !isRestWebhook && !isRestCallback);
		soapRequestMenu.setVisible(!isRestItem && !isGraphQl);
		graphQlRequestMenu.setVisible(isGraphQl);
		// The method menu is never hidden here. It is only disabled for webhook and callback
		// items.
		methodMenu.setEnabled(!isRestWebhook && !isRestCallback);
	}

	@Override
	public void toggleMenus(ModelItem modelItem) {
		// isRestItem already returns false for request, resource and method items under a webhook
		// or callback, so for those items only the last two flags tell them apart.
		updateMenuVisibility(isRestItem(modelItem), isRestExService(modelItem), isXmlRpcMethod(modelItem), isGraphQlItem(modelItem),
				RestModelUtils.isRestWebhook(modelItem), RestModelUtils.isRestCallback(modelItem));
	}

	@Override
	public boolean accepts(ModelItem modelItem) {
		return ModelSupport.isOneOf(modelItem, InterfacesModelItem.class, PackageModelItem.class, Interface
				.class, Operation.class, Request.class, RestMethod.class);
	}

	@Override
	public boolean canExclude(Class<? extends ModelItem> modelItemClass) {
		// InterfacesModelItem is the only class that cannot be excluded.
		return !modelItemClass.equals(InterfacesModelItem.class);
	}

	@Nullable
	@Override
	public List<JMenu> getMainMenuItems(ModelItem modelItem, SoapUIDesktop soapUIDesktop) {
		if (!isModelItemSupported(modelItem)) {
			return null;
		}
		// The menus are built only once, and later calls return the cached list.
		if (moduleMenu == null) {
			moduleMenu = new ReadyApiModuleMenu(soapUIDesktop);
			moduleMenu.setEnabledProjectActionGroup("ApisModuleMainMenuActions");

			// The indices read below follow the order of these calls, so reordering or inserting a
			// menu here means changing the matching get calls. The "Tools" menu is added last and
			// is never stored, so toggleMenus does not touch it.
			moduleMenu.addMenu("API", "ApisModuleTopLevelRestApiActions")
					.addMenu("API", "ApisModuleTopLevelRestExApiActions")
					.addMenu("API", "ApisModuleTopLevelGraphQLApiActions")
					.addMenu("API", "ApisModuleTopLevelSoapApiActions")
					.addMenu("Operation", "ApisModuleTopLevelOperationActions")
					.addMenu("Operation", "ApisModuleTopLevelResourceActions")
					.addMenu("Operation", "ApisModuleTopLevelXmlrpcOperationActions")
					.addMenu("Operation", "ApisModuleTopLevelGraphQLOperationActions")
					.addMenu("Method", "ApisModuleTopLevelMethodActions")
					.addMenu("Request", "ApisModuleTopLevelRestRequestActions")
					.addMenu("Request", "ApisModuleTopLevelSoapRequestActions")
					.addMenu("Request", "ApisModuleTopLevelGraphQLRequestActions")
					.addMenu("Tools", "ApisModuleTopLevelToolsActions")
					.buildMenus();

			restApiMenu = moduleMenu.get(0);
			restExApiMenu = moduleMenu.get(1);
			graphQlApiMenu = moduleMenu.get(2);
			soapApiMenu = moduleMenu.get(3);

			soapOperationMenu = moduleMenu.get(4);
			restResourceMenu = moduleMenu.get(5);
			xmlRpcOperationMenu = moduleMenu.get(6);
			graphQlOperationMenu = moduleMenu.get(7);
			methodMenu = moduleMenu.get(8);

			restRequestMenu = moduleMenu.get(9);
			soapRequestMenu = moduleMenu.get(10);
			graphQlRequestMenu = moduleMenu.get(11);
			// Applies visibility for the item that triggered the build. Later selections rely on
			// toggleMenus being called again.
			toggleMenus(modelItem);
		}
		return moduleMenu.getMenus();
	}

	@Nullable
	@Override
	public String getMainToolbarGroupId(ModelItem modelItem) {
		if (!isModelItemSupported(modelItem)) {
			return null;
		}
		return "ApisModuleToolbarComponents";
	}

	@Nullable
	@Override
	public ActionListBuilder getActionListBuilder(ModelItem modelItem) {
		if(!isModelItemSupported(modelItem)) {
			return null;
		}
		// Each call returns a fresh builder rather than a shared one.
		return new ApisModuleActionListBuilder();
	}

	private boolean isRestItem(ModelItem modelItem) {
		// Requests, resources and methods count as REST only when their resource is not a webhook
		// or callback. Any AbstractRestService counts without that check.
		return (modelItem instanceof RestRequest && !((RestRequest) modelItem).getResource().isWebhookOrCallback())
				|| (modelItem instanceof RestResource && !((RestResource) modelItem).isWebhookOrCallback())
				|| (modelItem instanceof RestMethod && !((RestMethod) modelItem).getResource().isWebhookOrCallback())
				|| (modelItem instanceof AbstractRestService);
	}

	private boolean isRestExService(ModelItem modelItem) {
		return modelItem instanceof RestServiceEx;
	}

	private boolean isXmlRpcMethod(ModelItem modelItem) {
		return modelItem instanceof XmlRpcMethod;
	}

	private boolean isGraphQlItem(ModelItem modelItem) {
		return modelItem instanceof GraphQLOperation || modelItem instanceof GraphQLRequest ||
			modelItem instanceof GraphQLOperationGroup || modelItem instanceof GraphQLService;
	}

	@Override
	public boolean handleModelItemSelected(ModelItemSelectionMessage modelItemSelectionMessage) {
		// If the base class declines the selection, the inspector is left alone and false is
		// passed back.
		if (!super.handleModelItemSelected(modelItemSelectionMessage)) {
			return false;
		}

		// The inspector is hidden when the base class's checks return true. The selection is still
		// reported as handled either way.
		if(performInspectorChecks(modelItemSelectionMessage))
		{
			getInspectorHost().hideInspector();
		}
		return true;
	}

}
