// Stand-in for the functional-test platform's desktop wrapper that records the panels shown in a
// desktop history, and closes the panels of items that are removed (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.desktop.DesktopHistory;
import com.eviware.soapui.ui.desktop.DesktopListener;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemDeletionMessage;
import net.engio.mbassy.listener.Handler;

import javax.swing.JComponent;

public class HistoryAwareDesktop implements SoapUIDesktop {
    private final SoapUIDesktop desktop;
    private final DesktopHistory history;

    public HistoryAwareDesktop(SoapUIDesktop desktop, DesktopHistory history) {
        this.desktop = desktop;
        this.history = history;
        ReadyApiCoreModule.getEventBus().register(this);
    }

    @Handler
    public void handleModelItemDeleted(ModelItemDeletionMessage message) {
        closeDesktopPanel(message.getItemDeleted());
    }

    private DesktopPanel shown(DesktopPanel panel) {
        if (panel != null) {
            history.panelShown(panel);
        }
        return panel;
    }

    public void init() {
        desktop.init();
    }

    public DesktopPanel showDesktopPanel(ModelItem modelItem) {
        return shown(desktop.showDesktopPanel(modelItem));
    }

    public DesktopPanel showDesktopPanel(DesktopPanel desktopPanel) {
        return shown(desktop.showDesktopPanel(desktopPanel));
    }

    public boolean closeDesktopPanel(ModelItem modelItem) {
        for (DesktopPanel panel : desktop.getDesktopPanels()) {
            if (panel.getModelItem() == modelItem) {
                history.panelClosed(panel);
            }
        }
        return desktop.closeDesktopPanel(modelItem);
    }

    public boolean closeDesktopPanel(DesktopPanel desktopPanel) {
        history.panelClosed(desktopPanel);
        return desktop.closeDesktopPanel(desktopPanel);
    }

    public DesktopPanel[] getDesktopPanels() {
        return desktop.getDesktopPanels();
    }

    public JComponent getDesktopComponent() {
        return desktop.getDesktopComponent();
    }

    public void addDesktopListener(DesktopListener listener) {
        desktop.addDesktopListener(listener);
    }

    public void removeDesktopListener(DesktopListener listener) {
        desktop.removeDesktopListener(listener);
    }

    public void setInspectorContent(String title, JComponent content) {
        desktop.setInspectorContent(title, content);
    }

    public void showInspectors() {
        desktop.showInspectors();
    }

    public void hideInspectors() {
        desktop.hideInspectors();
    }

    public boolean areInspectorsVisible() {
        return desktop.areInspectorsVisible();
    }

    public void addInspector(String title, String description) {
        desktop.addInspector(title, description);
    }

    public void setInspectorClosed(boolean closed) {
        desktop.setInspectorClosed(closed);
    }
}
