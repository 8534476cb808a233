// Stand-in for the functional-test platform's inspector panels (no part holds the platform): the
// content split above a tabbed pane of inspectors.
package com.eviware.soapui.support.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class JInspectorPanelFactory {
    public static JInspectorPanel build(JComponent contentComponent) {
        return new SplitInspectorPanel(contentComponent);
    }

    public static JInspectorPanel build(JComponent contentComponent, int orientation) {
        return new SplitInspectorPanel(contentComponent);
    }

    private static class SplitInspectorPanel implements JInspectorPanel {
        private final List<Inspector> inspectors = new ArrayList<>();
        private final JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
        private final JSplitPane splitPane;

        SplitInspectorPanel(JComponent contentComponent) {
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, contentComponent, tabs);
            splitPane.setResizeWeight(1);
        }

        public JComponent getComponent() {
            return splitPane;
        }

        public <T extends Inspector> T addInspector(T inspector) {
            inspectors.add(inspector);
            tabs.addTab(inspector.getTitle(), null, inspector.getComponent(), inspector.getDescription());
            return inspector;
        }

        public void setDefaultDividerLocation(float location) {
            splitPane.setResizeWeight(location);
        }

        public void setCurrentInspector(String title) {
            int index = tabs.indexOfTab(title);
            if (index >= 0) {
                tabs.setSelectedIndex(index);
            }
        }

        public Inspector getCurrentInspector() {
            int index = tabs.getSelectedIndex();
            return index < 0 ? null : inspectors.get(index);
        }

        public void release() {
            inspectors.forEach(Inspector::release);
        }
    }
}
