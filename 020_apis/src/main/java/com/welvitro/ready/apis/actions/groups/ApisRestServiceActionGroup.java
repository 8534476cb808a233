/*
 * Registers the context-menu action group for REST services. The annotation lists the actions in
 * display order, and its two separators split them into three blocks: generate and document,
 * update, refactor and export, then add resource, copy and delete. The group id passed to the
 * superclass is the same string that ApisContentProvider passes to its first "API" menu, which
 * links this list to that menu.
 */
package com.welvitro.ready.apis.actions.groups;

import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.actions.service.CopyRestServiceAction;
import com.eviware.soapui.impl.rest.actions.service.CreateWadlDocumentationAction;
import com.eviware.soapui.impl.rest.actions.service.DeleteRestServiceAction;
import com.eviware.soapui.impl.rest.actions.service.ExportWadlAction;
import com.eviware.soapui.impl.rest.actions.service.GenerateRestTestSuiteAction;
import com.eviware.soapui.impl.rest.actions.service.NewRestResourceAction;
import com.eviware.soapui.impl.rest.actions.service.RestRefactoringDefinitionContextMenuAction;
import com.eviware.soapui.impl.rest.actions.service.UpdateRESTServiceContextMenuAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * All entries but one name their action by class; the mock-service entry names it by action id
 * instead. Four entries bind keystrokes, and "menu" in a keystroke string stands for the
 * platform's menu modifier key.
 */
@ActionGroup(
		actions = { @ActionMapping(actionClass = GenerateRestTestSuiteAction.class, keyStroke = "menu T"),
				@ActionMapping(actionId = "GenerateMockServiceAction"),
				@ActionMapping(actionClass = CreateWadlDocumentationAction.class),
				@ActionMapping(type = ActionMapping.Type.SEPARATOR),
				@ActionMapping(actionClass = UpdateRESTServiceContextMenuAction.class),
				@ActionMapping(actionClass = RestRefactoringDefinitionContextMenuAction.class),
				@ActionMapping(actionClass = ExportWadlAction.class, keyStroke = "menu P"),
				@ActionMapping(type = ActionMapping.Type.SEPARATOR),
				@ActionMapping(actionClass = NewRestResourceAction.class),
				@ActionMapping(actionClass = CopyRestServiceAction.class, keyStroke = "F9"),
				@ActionMapping(actionClass = DeleteRestServiceAction.class, keyStroke = "shift DELETE") },
		defaultTargetType = RestService.class)
public class ApisRestServiceActionGroup extends DefaultSoapUIActionGroup<RestService> {
	public ApisRestServiceActionGroup() {
		// If this id is renamed, the "ApisModuleTopLevelRestApiActions" string in
		// ApisContentProvider must be renamed with it.
		super("ApisModuleTopLevelRestApiActions", "Project");
	}
}
