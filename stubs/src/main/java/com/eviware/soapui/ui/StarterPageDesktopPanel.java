// Stand-in for the functional-test platform's desktop panel that shows a module's starter page (no
// part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.desktop.DesktopPanel;

import javax.swing.Icon;
import javax.swing.JComponent;

public class StarterPageDesktopPanel implements DesktopPanel, Reloadable {
    private final StarterPage starterPage;
    private boolean closed;

    public StarterPageDesktopPanel(StarterPage starterPage) {
        this.starterPage = starterPage;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getTitle() {
        return starterPage.getTitle();
    }

    public String getDescription() {
        return starterPage.getTitle();
    }

    public ModelItem getModelItem() {
        return null;
    }

    public boolean onClose(boolean canCancel) {
        closed = true;
        return true;
    }

    public JComponent getComponent() {
        return starterPage.getComponent();
    }

    public boolean dependsOn(ModelItem modelItem) {
        return false;
    }

    public Icon getIcon() {
        return null;
    }

    public void reload() {
        getComponent().revalidate();
        getComponent().repaint();
    }
}
