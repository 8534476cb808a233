// Stand-in for the functional-test platform's desktop panel (no part holds the platform).
package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.model.ModelItem;

import javax.swing.Icon;
import javax.swing.JComponent;

public interface DesktopPanel {
    String getTitle();

    String getDescription();

    ModelItem getModelItem();

    boolean onClose(boolean canCancel);

    JComponent getComponent();

    boolean dependsOn(ModelItem modelItem);

    Icon getIcon();

    /** Updates the panel's look after the look-and-feel changed. */
    default void updatePanelUI() {
        javax.swing.SwingUtilities.updateComponentTreeUI(getComponent());
    }
}
