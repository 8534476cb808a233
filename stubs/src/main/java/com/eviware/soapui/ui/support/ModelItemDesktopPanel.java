// Stand-in for the functional-test platform's desktop panel of one model item (no part holds the platform).
package com.eviware.soapui.ui.support;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class ModelItemDesktopPanel<T extends ModelItem> extends JPanel implements DesktopPanel {
    private final T modelItem;

    public ModelItemDesktopPanel(T modelItem) {
        super(new BorderLayout());
        this.modelItem = modelItem;
    }

    public T getModelItem() {
        return modelItem;
    }

    public String getTitle() {
        return modelItem.getName();
    }

    public String getDescription() {
        return modelItem.getDescription();
    }

    public boolean onClose(boolean canCancel) {
        return release();
    }

    protected boolean release() {
        return true;
    }

    /** The panel's own toolbar; none by default. */
    public JComponent getToolBar() {
        return null;
    }

    public JComponent getComponent() {
        return this;
    }

    /** Whether the panel shows the item or one of its ancestors. */
    public boolean dependsOn(ModelItem item) {
        for (ModelItem current = modelItem; current != null; current = current.getParent()) {
            if (current == item) {
                return true;
            }
        }
        return false;
    }

    public Icon getIcon() {
        return modelItem.getIcon();
    }
}
