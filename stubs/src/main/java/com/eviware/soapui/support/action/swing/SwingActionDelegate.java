// Stand-in for the functional-test platform's Swing action that performs a registered action on a
// target (no part holds the platform).
package com.eviware.soapui.support.action.swing;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.SoapUIActionMapping;
import com.welvitro.ready.ui.SelectedModelItemProvider;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;

public class SwingActionDelegate<T extends ModelItem> extends AbstractAction {
    private final SoapUIActionMapping mapping;
    private final SoapUIAction<T> action;
    private final T target;

    public SwingActionDelegate(SoapUIActionMapping mapping, SoapUIAction<T> action, T target) {
        super(mapping.getName());
        this.mapping = mapping;
        this.action = action;
        this.target = target;
        putValue(SHORT_DESCRIPTION, mapping.getDescription());
        if (mapping.getIconPath() != null) {
            putValue(SMALL_ICON, UISupport.createImageIcon(mapping.getIconPath()));
        }
        if (mapping.getKeyStroke() != null) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(mapping.getKeyStroke().replace("menu", "ctrl")));
        }
        setEnabled(action != null && action.isEnabled());
        if (target == null && action instanceof Action) {
            // A menu entry with no item of its own follows the toolbar action that acts on the selection.
            ((Action) action).addPropertyChangeListener(e -> {
                if ("enabled".equals(e.getPropertyName())) {
                    setEnabled((Boolean) e.getNewValue());
                } else if (NAME.equals(e.getPropertyName())) {
                    putValue(NAME, e.getNewValue());
                }
            });
        }
    }

    public SoapUIAction<T> getAction() {
        return action;
    }

    public SoapUIActionMapping getMapping() {
        return mapping;
    }

    public T getTarget() {
        return target;
    }

    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {
        if (target == null && action instanceof Action) {
            ((Action) action).actionPerformed(e);
            return;
        }
        // A menu entry with no item of its own acts on the item selected when it is chosen.
        action.perform(target != null ? target : (T) SelectedModelItemProvider.getInstance().getSelectedModelItem(), mapping.getParam());
    }

    public static <T extends ModelItem> SwingActionDelegate<T> createDelegate(String actionId, T target, Object param, String iconPath) {
        SoapUIAction<T> action = SoapUI.getActionRegistry().getAction(actionId);
        String name = action == null ? actionId : action.getName();
        String description = action == null ? null : action.getDescription();
        return new SwingActionDelegate<>(new SoapUIActionMapping(actionId, name, description, null, iconPath, param), action, target);
    }

    public static <T extends ModelItem> SwingActionDelegate<T> createDelegate(String actionId, T target, Object param) {
        return createDelegate(actionId, target, param, null);
    }

    public static <T extends ModelItem> SwingActionDelegate<T> createDelegate(SoapUIAction<T> action, T target, Object param) {
        return new SwingActionDelegate<>(new SoapUIActionMapping(action.getId(), action.getName(), action.getDescription(),
                null, null, param), action, target);
    }

    /** Runs the action's work off the Swing event thread. */
    public static void invoke(Runnable work) {
        SoapUI.getThreadPool().execute(work);
    }
}
