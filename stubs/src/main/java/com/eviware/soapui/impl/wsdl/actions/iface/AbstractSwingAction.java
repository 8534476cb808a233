// Stand-in for the functional-test platform's Swing action that carries a value (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.iface;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import java.awt.event.ActionEvent;

public abstract class AbstractSwingAction<T> extends AbstractAction {
    private final T state;

    protected AbstractSwingAction(String name, Icon icon, String description, T state) {
        super(name, icon);
        putValue(SHORT_DESCRIPTION, description);
        this.state = state;
    }

    /** An action named by the name (none for an icon button), with the description and the icon at the path. */
    protected AbstractSwingAction(String name, String description, String iconPath) {
        this(name, iconPath == null ? null : com.eviware.soapui.support.UISupport.createImageIcon(iconPath), description, null);
    }

    protected AbstractSwingAction(String name, Icon icon) {
        this(name, icon, null, null);
    }

    public T getState() {
        return state;
    }

    public final void actionPerformed(ActionEvent event) {
        actionPerformed(event, state);
    }

    public abstract void actionPerformed(ActionEvent event, T state);
}
