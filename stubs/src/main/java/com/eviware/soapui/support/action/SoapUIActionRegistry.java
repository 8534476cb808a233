// Stand-in for the functional-test platform's action registry: actions and action groups by id (no part holds the platform).
package com.eviware.soapui.support.action;

import com.eviware.soapui.impl.actions.NewWorkspaceAction;
import com.eviware.soapui.impl.wsdl.actions.project.WsSecurityConfigAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SoapUIActionRegistry {
    private final Map<String, SoapUIAction<? extends ModelItem>> actions = new ConcurrentHashMap<>();
    private final Map<String, SoapUIActionGroup<? extends ModelItem>> actionGroups = new ConcurrentHashMap<>();

    public SoapUIActionRegistry() {
        // The platform's group of the actions common to all projects: its own actions are not
        // rebuilt, it holds those that the program adds to it (import API).
        addActionGroup(new DefaultSoapUIActionGroup<>("CommonProjectActions", "Common Project Actions"));
        // The platform's own actions that the dashboard's workspace list and the toolbar's auth and
        // security box ask for by id.
        NewWorkspaceAction newWorkspace = new NewWorkspaceAction();
        addAction(newWorkspace.getId(), newWorkspace);
        WsSecurityConfigAction wsSecurityConfig = new WsSecurityConfigAction();
        addAction(wsSecurityConfig.getId(), wsSecurityConfig);
    }

    public void addActionGroup(SoapUIActionGroup<? extends ModelItem> group) {
        actionGroups.put(group.getId(), group);
    }

    @SuppressWarnings("unchecked")
    public <T extends ModelItem> SoapUIActionGroup<T> getActionGroup(String id) {
        return (SoapUIActionGroup<T>) actionGroups.get(id);
    }

    public void addAction(String id, SoapUIAction<? extends ModelItem> action) {
        actions.put(id, action);
    }

    public void removeAction(String id) {
        actions.remove(id);
    }

    /** Raw, as callers cast it to the action class they registered under the id. */
    @SuppressWarnings("rawtypes")
    public SoapUIAction getAction(String id) {
        return actions.get(id);
    }

    public <T extends ModelItem> void performAction(String id, T target, Object param) {
        @SuppressWarnings("unchecked")
        SoapUIAction<T> action = getAction(id);
        if (action == null) {
            throw new IllegalArgumentException("No action with id " + id);
        }
        action.perform(target, param);
    }
}
