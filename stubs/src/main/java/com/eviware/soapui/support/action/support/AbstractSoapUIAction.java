// Stand-in for the functional-test platform's action base (no part holds the platform).
package com.eviware.soapui.support.action.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.SoapUIAction;

import javax.swing.JComponent;

public abstract class AbstractSoapUIAction<T extends ModelItem> implements SoapUIAction<T> {
    private final String id;
    private final String name;
    private final String description;
    private boolean enabled = true;
    protected JComponent parentComponent;

    protected AbstractSoapUIAction(String name, String description) {
        this(null, name, description);
    }

    protected AbstractSoapUIAction(String id, String name, String description) {
        this.id = id != null ? id : getClass().getSimpleName();
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean applies(T target) {
        return true;
    }

    /** Whether the licence lets the action run; an action without a licensed module always may. */
    public boolean isLicenseValid() {
        return true;
    }

    public JComponent getParentComponent() {
        return parentComponent;
    }

    public void setParentComponent(JComponent parentComponent) {
        this.parentComponent = parentComponent;
    }

    public abstract void perform(T target, Object param);
}
