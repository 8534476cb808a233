// Stand-in for the functional-test platform's tabbed desktop: one tab per desktop panel, built by
// the panel builder of the item's type, and an inspector area beside the tabs (no part holds the
// platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.PanelBuilder;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ReadyApiPanelBuilderRegistry;
import com.eviware.soapui.ui.desktop.DesktopListener;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class TabbedSoapUIDesktop implements SoapUIDesktop {
    private final Workspace workspace;
    private final ReadyApiPanelBuilderRegistry panelBuilderRegistry;
    private final List<DesktopPanel> panels = new ArrayList<>();
    private final List<DesktopListener> listeners = new CopyOnWriteArrayList<>();
    private final JTabbedPane tabs = new JTabbedPane();
    private final JTabbedPane inspectors = new JTabbedPane();
    private final JPanel component = new JPanel(new BorderLayout());
    private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabs, inspectors);
    private boolean inspectorClosed;

    public TabbedSoapUIDesktop(Workspace workspace, ReadyApiPanelBuilderRegistry panelBuilderRegistry) {
        this.workspace = workspace;
        this.panelBuilderRegistry = panelBuilderRegistry;
    }

    public void init() {
        split.setResizeWeight(1);
        inspectors.setVisible(false);
        component.add(split, BorderLayout.CENTER);
        tabs.addChangeListener(e -> {
            DesktopPanel selected = tabs.getSelectedIndex() < 0 ? null : panels.get(tabs.getSelectedIndex());
            for (DesktopListener listener : listeners) {
                listener.desktopPanelSelected(selected);
            }
        });
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public DesktopPanel showDesktopPanel(ModelItem modelItem) {
        for (DesktopPanel panel : panels) {
            if (panel.getModelItem() == modelItem) {
                return showDesktopPanel(panel);
            }
        }
        PanelBuilder<ModelItem> builder = panelBuilderRegistry == null ? null : panelBuilderRegistry.getPanelBuilder(modelItem);
        if (builder == null || !builder.hasDesktopPanel()) {
            return null;
        }
        return showDesktopPanel(builder.buildDesktopPanel(modelItem));
    }

    public DesktopPanel showDesktopPanel(DesktopPanel desktopPanel) {
        int index = panels.indexOf(desktopPanel);
        if (index < 0) {
            panels.add(desktopPanel);
            tabs.addTab(desktopPanel.getTitle(), desktopPanel.getIcon(), desktopPanel.getComponent(), desktopPanel.getDescription());
            for (DesktopListener listener : listeners) {
                listener.desktopPanelCreated(desktopPanel);
            }
            index = panels.size() - 1;
        }
        tabs.setSelectedIndex(index);
        return desktopPanel;
    }

    public boolean closeDesktopPanel(ModelItem modelItem) {
        boolean closed = false;
        for (DesktopPanel panel : getDesktopPanels()) {
            if (panel.getModelItem() == modelItem || panel.dependsOn(modelItem)) {
                closed |= closeDesktopPanel(panel);
            }
        }
        return closed;
    }

    public boolean closeDesktopPanel(DesktopPanel desktopPanel) {
        int index = panels.indexOf(desktopPanel);
        if (index < 0 || !desktopPanel.onClose(true)) {
            return false;
        }
        panels.remove(index);
        tabs.removeTabAt(index);
        for (DesktopListener listener : listeners) {
            listener.desktopPanelClosed(desktopPanel);
        }
        return true;
    }

    public DesktopPanel[] getDesktopPanels() {
        return panels.toArray(new DesktopPanel[0]);
    }

    public JComponent getDesktopComponent() {
        return component;
    }

    public void addDesktopListener(DesktopListener listener) {
        listeners.add(listener);
    }

    public void removeDesktopListener(DesktopListener listener) {
        listeners.remove(listener);
    }

    public void setInspectorContent(String title, JComponent content) {
        int index = inspectors.indexOfTab(title);
        if (index >= 0) {
            inspectors.setComponentAt(index, content);
        } else {
            inspectors.addTab(title, content);
        }
    }

    public void showInspectors() {
        inspectors.setVisible(!inspectorClosed);
        split.resetToPreferredSizes();
    }

    public void hideInspectors() {
        inspectors.setVisible(false);
    }

    public boolean areInspectorsVisible() {
        return inspectors.isVisible();
    }

    public void addInspector(String title, String description) {
        if (inspectors.indexOfTab(title) < 0) {
            inspectors.addTab(title, null, new JPanel(new BorderLayout()), description);
        }
    }

    public void setInspectorClosed(boolean closed) {
        inspectorClosed = closed;
        if (closed) {
            hideInspectors();
        }
    }
}
