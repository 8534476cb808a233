/*
 * Toolbar "New" button whose target and label follow the selected model item.
 * updateSelectedModelItem relabels the button for the current selection. shouldBeEnabledFor and
 * getTargetModelItem limit it to workspaces, SOAP operations, REST services, resources and
 * methods. perform then hands the target to one of the injected creation actions: a new project,
 * REST method, REST request, SOAP request or REST resource. REST methods and requests are not
 * created under webhook or callback resources.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.actions.CreateEmptyProject;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.method.NewRestRequestAction;
import com.eviware.soapui.impl.rest.actions.resource.NewRestMethodAction;
import com.eviware.soapui.impl.rest.actions.service.NewRestResourceAction;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.actions.operation.NewRequestAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.ApiAddMethodEvent;
import com.welvitro.analytics.impl.events.toolbar.ApiAddRequestEvent;
import com.welvitro.analytics.impl.events.toolbar.ApiAddResourceEvent;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

public class ApiModuleNewItemAction extends AbstractToolBarAction<ModelItem> {
	public static final String NAME_NEW = "New";
	/**
	 * Guice fills these fields after the constructor has run, so the constructor must not use
	 * them.
	 */
	@Inject
	private NewRestRequestAction newRestRequestAction;
	@Inject
	private NewRequestAction newWsdlRequestAction;
	@Inject
	private NewRestResourceAction newRestResourceAction;
	@Inject
	private CreateEmptyProject createProjectAction;
	@Inject
	private NewRestMethodAction newRestMethodAction;

	public ApiModuleNewItemAction() {
		super(NAME_NEW, "Create new request or REST resource", ModelItem.class);
		setIconPath("/add_sienna.svg");
	}

	@Override
	public boolean shouldBeEnabledFor(ModelItem modelItem) {
		return ModelSupport.isOneOf(modelItem, WorkspaceImpl.class, WsdlOperation.class,
				RestMethod.class, AbstractRestService.class, RestResource.class);
	}


	@Override
	public ModelItem getTargetModelItem() {
		// A null result means the selection has no valid target for the button.
		return shouldBeEnabledFor(selectedModelItem) ? selectedModelItem : null;
	}

	@Override
	public void perform(ModelItem target, Object param) {
		// Each branch casts to the type it tested and calls only the matching action. A target of
		// any other type does nothing.
		if (target instanceof WorkspaceImpl) {
			createProjectAction.perform((WorkspaceImpl) target, ReadyApiActions.CREATE_PROJECT_IN_PROJECTS);
		} else if (target instanceof RestResource) {
			RestResource resource = (RestResource) target;
			// The event is tracked before the webhook or callback check, so it is recorded even
			// when no method is created.
			Analytics.getAnalyticsManager().trackEvent(new ApiAddMethodEvent());
			if (resource.isWebhookOrCallback()) {
				return;
			}
			newRestMethodAction.perform((RestResource) target, param);
		} else if (target instanceof WsdlOperation) {
			Analytics.getAnalyticsManager().trackEvent(new ApiAddRequestEvent("SOAP"));
			newWsdlRequestAction.perform((WsdlOperation) target, param);
		} else if (target instanceof RestMethod) {
			RestMethod method = (RestMethod) target;
			Analytics.getAnalyticsManager().trackEvent(new ApiAddRequestEvent("REST"));
			// A REST method is checked through its parent resource, because the webhook or
			// callback flag lives on the resource.
			if (method.getResource().isWebhookOrCallback()) {
				return;
			}
			newRestRequestAction.perform((RestMethod) target, param);
		} else if (target instanceof AbstractRestService) {
			Analytics.getAnalyticsManager().trackEvent(new ApiAddResourceEvent());
			// The param argument is not passed on here. The resource action always gets null.
			newRestResourceAction.perform(((AbstractRestService) target), null);
		}
	}

	@Override
	protected void updateSelectedModelItem() {
		if (selectedModelItem instanceof WorkspaceImpl) {
			setDescription("Create new Project");
			setName("Project");
		} else if (selectedModelItem instanceof RestResource) {
			setDescription("Create a new REST Method");
			setName("REST Method");
		} else if (selectedModelItem instanceof RestMethod) {
			setDescription("Create new REST Request");
			setName("REST Request");
		} else if (selectedModelItem instanceof WsdlOperation) {
			setDescription("Create new request");
			setName("WSDL Request");
		} else if (selectedModelItem instanceof AbstractRestService) {
			setDescription("Create new REST Resource");
			setName("REST Resource");
		} else {
			// Only the description changes in this case. The name keeps whatever the previous
			// selection set, for example "REST Request".
			setDescription("Command not applicable to the selected item");
		}
	}
}
