// Stand-in for the functional-test platform's tabbed desktop: one tab per desktop panel, built by
// the panel builder of the item's type, and an inspector area beside the tabs; a panel that runs its
// item shows its toolbar, progress and run log with it (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.PanelBuilder;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ReadyApiPanelBuilderRegistry;
import com.eviware.soapui.ui.desktop.DesktopListener;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;
import com.eviware.soapui.ui.support.ModelItemDesktopPanel;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.history.TestRunFailedMessage;
import com.welvitro.ready.history.TestRunStartedMessage;
import com.welvitro.ready.history.TestRunStoppedMessage;
import com.welvitro.ready.history.TestRunTestStepResultMessage;
import com.welvitro.ready.ui.panel.RunnableDesktopPanel;
import net.engio.mbassy.listener.Handler;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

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
            tabs.addTab(desktopPanel.getTitle(), desktopPanel.getIcon(), desktopPanel instanceof RunnableDesktopPanel
                    ? new RunStatusPanel(desktopPanel) : desktopPanel.getComponent(), desktopPanel.getDescription());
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

    /**
     * A panel that runs its item, under its toolbar and progress bar, above the log of its runs: the
     * start and end messages that the panel posts for its item and the messages of each failed step.
     */
    private static class RunStatusPanel extends JPanel {
        private final ModelItem modelItem;
        private final DefaultListModel<String> runLog = new DefaultListModel<>();

        RunStatusPanel(DesktopPanel desktopPanel) {
            super(new BorderLayout());
            JComponent component = desktopPanel.getComponent();
            // A panel that shows another panel posts that one's messages (the functional tests run their project).
            modelItem = (component instanceof DesktopPanel ? (DesktopPanel) component : desktopPanel).getModelItem();
            JPanel header = new JPanel(new BorderLayout());
            JComponent toolBar = desktopPanel instanceof ModelItemDesktopPanel ? ((ModelItemDesktopPanel<?>) desktopPanel).getToolBar() : null;
            if (toolBar != null) {
                header.add(toolBar, BorderLayout.PAGE_START);
            }
            header.add(((RunnableDesktopPanel<?>) desktopPanel).getProgressPanel(), BorderLayout.CENTER);
            add(header, BorderLayout.NORTH);
            add(component, BorderLayout.CENTER);
            JList<String> log = new JList<>(runLog);
            log.setVisibleRowCount(4);
            add(new JScrollPane(log), BorderLayout.SOUTH);
            ReadyApiCoreModule.getEventBus().register(this);
        }

        private void log(Object source, String entry, boolean clear) {
            if (source == modelItem) {
                SwingUtilities.invokeLater(() -> {
                    if (clear) {
                        runLog.clear();
                    }
                    runLog.addElement(entry);
                });
            }
        }

        @Handler
        public void handleStarted(TestRunStartedMessage message) {
            log(message.getTest(), message.getMessage(), message.isClearLog());
        }

        @Handler
        public void handleStepResult(TestRunTestStepResultMessage message) {
            TestStepResult result = message.getResult();
            if (result.getStatus() == TestStepResult.TestStepStatus.FAILED) {
                log(message.getSource(), "TestStep [" + result.getTestStep().getName() + "] failed: "
                        + String.join("; ", result.getMessages()), false);
            }
        }

        @Handler
        public void handleStopped(TestRunStoppedMessage message) {
            log(message.getSource(), message.getMessage(), false);
        }

        @Handler
        public void handleFailed(TestRunFailedMessage message) {
            log(message.getSource(), message.getMessage(), false);
        }
    }
}
