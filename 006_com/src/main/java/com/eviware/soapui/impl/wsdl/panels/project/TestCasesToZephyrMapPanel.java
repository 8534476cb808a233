/*
 * Shows a project's test suites and test cases in a tree table whose second column holds a
 * searchable combo box per test case, so the user can pick a Zephyr test for each. The panel is
 * also the navigator filter for its tree model, which keeps only suites and test cases. Combo
 * boxes are created lazily when a row's value, renderer or editor is requested, and are cached per
 * test case. setZephyrParameters loads test names and ids for a project key and rebuilds every
 * cached box's model. saveMappings writes each selection back to its test case and reads
 * zephyrTestIds, which only setZephyrParameters assigns, so it must run first.
 */
package com.eviware.soapui.impl.wsdl.panels.project;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.testcase.TestCaseOptionsAction;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.ProjectTreeNodeFactoryRegistry;
import com.eviware.soapui.model.tree.nodes.TestCaseTreeNode;
import com.eviware.soapui.plugins.zephyr.RestClient;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.ui.FilteredModelItemTreeModel;
import com.eviware.soapui.ui.NavigatorModelItemFilter;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.soapui.ui.components.HorizontalLine;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.validation.constraints.NotNull;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;
import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Panel for mapping test cases to Zephyr tests
 */
public class TestCasesToZephyrMapPanel extends JPanel
        implements ProjectZephyrConfigurationAction.ZephyrParametersUpdater, NavigatorModelItemFilter {
    private static final MessageSupport messages = MessageSupport.getMessages(TestCasesToZephyrMapPanel.class);
    private static final String comboBoxName = "ZephyrTestComboBox";
    /**
     * The blank entry is always put first in zephyrTestNames so a test case can be left unmapped;
     * StringUtils.hasContent is false for it, so getMappedTestCaseCount skips it.
     */
    private static final String emptyTestName = "";
    private static final int comboRightPadding = 3;
    private static final int nameColumn = 0;
    private static final int zephyrIdColumn = 1;
    private final int paneSidePadding = 8;
    private final WsdlProjectPro project;
    private TestCasesTree testCasesTree;
    /**
     * Shared model for boxes whose test case has no usable stored name; it stays null until
     * setZephyrParameters runs, and getCellEditor swaps it for a private copy before editing.
     */
    private DefaultComboBoxModel<String> allTestNamesModel = null;
    /**
     * One box per test case; the same instance is used by getValueAt, the renderer and the editor,
     * and LinkedHashMap iterates in creation order.
     */
    private Map<WsdlTestCase, ComboBox<?>> comboBoxes = new LinkedHashMap<>();
    /**
     * A LinkedHashSet keeps insertion order (blank entry first, then names as the REST client
     * returns them) and collapses duplicate names.
     */
    private Set<String> zephyrTestNames = new LinkedHashSet<>();
    private String projectKey = "";
    /**
     * Maps each Zephyr test name to its id; null until setZephyrParameters has run.
     */
    private Map<String, String> zephyrTestIds = null;

    TestCasesToZephyrMapPanel(WsdlProjectPro project) {
        super(new BorderLayout());
        setName("TestCasesToZephyrMapPanel");
        this.project = project;
        buildLayout();
    }

    private void buildLayout() {
        TestCasesTreeModel treeModel = new TestCasesTreeModel(this);
        testCasesTree = new TestCasesTree(treeModel);

        CommonJScrollPane testCasesTreeScroller = new CommonJScrollPane(testCasesTree);
        testCasesTreeScroller.setBorder(BorderFactory.createEmptyBorder(0, paneSidePadding, 0, paneSidePadding));

        add(new HorizontalLine(), BorderLayout.NORTH);
        add(testCasesTreeScroller, BorderLayout.CENTER);
    }

    @NotNull
    private ComboBox<?> getOrCreateComboBox(WsdlTestCase wsdlTestCase) {
        ComboBox<?> comboBox = comboBoxes.get(wsdlTestCase);
        if (comboBox != null) {
            return comboBox;
        }
        // The stored name is checked by TestCaseOptionsAction against the known names; a null or
        // empty result is treated as no mapping.
        String initialValue = TestCaseOptionsAction.addZephyrTestNameIfExists(wsdlTestCase.getZephyrTestName(),
                zephyrTestNames);
        DefaultComboBoxModel<String> model = null;
        // Unmapped boxes share allTestNamesModel instead of copying the name list; if it is still
        // null, the fallback below builds a fresh model.
        if (StringUtils.isNullOrEmpty(initialValue)) {
            initialValue = emptyTestName;
            model = allTestNamesModel;
        }
        if (model == null) {
            model = new DefaultComboBoxModel<>(zephyrTestNames.toArray(new String[0]));
        }
        ComboBox<?> newComboBox = ComboBoxFactory.createComboBox(comboBoxName, model);
        newComboBox.withSearch();
        newComboBox.setSelectedItem(initialValue);
        newComboBox.withHintText(messages.get("TestCasesToZephyrMapPanel.Combobox.Hint.Issue"));
        newComboBox.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(1, 0, 1, comboRightPadding),
                new RoundedCornerBorder(GlobalStyles.Borders.ENABLED_COLOR, GlobalStyles.defaultBorderArc())));
        // Before any names are loaded zephyrTestNames is empty, so the box starts disabled until
        // setZephyrParameters enables it.
        if (newComboBox.getItemCount() == 0) {
            newComboBox.setEnabled(false);
        }
        // Caching means later repaints reuse this box and keep its current selection instead of
        // resetting to the stored name.
        comboBoxes.put(wsdlTestCase, newComboBox);
        return newComboBox;
    }

    @Override
    public void setZephyrParameters(String projectKey, String username, String password) {
        // Skips the REST calls when the key is unchanged; an empty key on the first call matches
        // the initial value and also returns early.
        if (projectKey.equals(this.projectKey)) {
            // already up-to-date
            return;
        }
        this.projectKey = projectKey;
        // The set is rebuilt from scratch, with the blank entry added again first so it stays the
        // top choice.
        zephyrTestNames.clear();
        zephyrTestNames.add(emptyTestName);
        RestClient rest = RestClient.getInstance();
        // Jira projects are looked up by key to get the id that getZephyrTests needs; an unknown
        // key yields an empty map, so only the blank name remains.
        String projectId = (String) rest.getJiraProjects().get(projectKey);
        if (projectId == null) {
            zephyrTestIds = Collections.emptyMap();
        } else {
            zephyrTestIds = rest.getZephyrTests(projectId);
        }
        for (String testName : zephyrTestIds.keySet()) {
            zephyrTestNames.add(testName);
        }
        allTestNamesModel = new DefaultComboBoxModel<>(zephyrTestNames.toArray(new String[0]));
        // Every cached box gets its own new model, selecting the test case's stored Zephyr test.
        for (Map.Entry<WsdlTestCase, ComboBox<?>> entry : comboBoxes.entrySet()) {
            String initialValue = TestCaseOptionsAction.addZephyrTestNameIfExists(
                    entry.getKey().getZephyrTestName(), zephyrTestNames);
            ((ComboBox) entry.getValue()).setModel(
                    new DefaultComboBoxModel<>(zephyrTestNames.toArray(new String[0])));
            // With no Zephyr tests there is nothing to pick, so the box is cleared and disabled; a
            // null selection also makes saveMappings skip it.
            if (zephyrTestIds.isEmpty()) {
                entry.getValue().setSelectedIndex(-1);
                entry.getValue().setEnabled(false);
            } else {
                entry.getValue().setEnabled(true);
                entry.getValue().setSelectedItem(
                        StringUtils.isNullOrEmpty(initialValue) ? emptyTestName : initialValue);
            }
        }
        // Cached boxes are drawn by the table renderer, so the table must be repainted to show
        // their new models and selections.
        testCasesTree.repaint();
    }

    /**
     * Save chosen test and test case mappings to the model.
     */
    void saveMappings() {
        for (Map.Entry<WsdlTestCase, ComboBox<?>> entry : comboBoxes.entrySet()) {
            // Boxes cleared with setSelectedIndex(-1) return null here and leave their test case
            // unchanged; test cases without a cached box are not touched either.
            String selectedItem = (String) entry.getValue().getSelectedItem();
            if (selectedItem == null) {
                continue;
            }
            // The name is stored through cutZephyrTestName, while the id is looked up with the
            // full selected item as the key.
            entry.getKey().setZephyrTestName(TestCaseOptionsAction.cutZephyrTestName(selectedItem));
            entry.getKey().setZephyrTestId(zephyrTestIds.get(selectedItem));
        }
    }

    /**
     * Get a number of Test cases associated with Zephyr tests.
     *
     * @return number of Test cases associated with Zephyr tests
     */
    public int getMappedTestCaseCount() {
        // Counts boxes with non-empty selections; for example, boxes holding the blank entry, a
        // test name and null give 1.
        int c = 0;
        for (Map.Entry<WsdlTestCase, ComboBox<?>> entry : comboBoxes.entrySet()) {
            if (StringUtils.hasContent((String) entry.getValue().getSelectedItem())) {
                c++;
            }
        }
        return c;
    }

    private ModelItem getModelItemOf(Object object) {
        SoapUITreeNode node = (SoapUITreeNode) object;
        return node.getModelItem();
    }

    private WsdlTestCase getTestCaseOf(Object object) {
        // Only called for test case nodes, whose model item is a WsdlTestCase.
        TestCaseTreeNode node = (TestCaseTreeNode) object;
        return (WsdlTestCase) node.getModelItem();
    }

    @Override
    public boolean accepts(ModelItem item) {
        // Only suites and test cases pass, so request, interface and other project children never
        // appear in the tree.
        return ((item instanceof WsdlTestSuite) || (item instanceof WsdlTestCase));
    }

    @Override
    public boolean canExclude(Class<? extends ModelItem> aClass) {
        return false;
    }

    protected class TestCasesTreeModel extends AbstractTreeTableModel {
        private final String[] columnNames = {"Test suite name", "Zephyr Id"};
        private final NavigatorModelItemFilter filter;
        private final FilteredModelItemTreeModel filteredTreeModel;

        TestCasesTreeModel(NavigatorModelItemFilter filter) {
            // The root node is built over one filtered model, while a second filtered model with
            // the same filter answers leaf and child queries.
            super(ProjectTreeNodeFactoryRegistry.getFactory()
                    .createProjectTreeNode(project, new FilteredModelItemTreeModel(project, filter)));
            this.filter = filter;
            this.filteredTreeModel = new FilteredModelItemTreeModel(project, this.filter);
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public boolean isCellEditable(Object node, int column) {
            // Only the Zephyr column can be edited; the name column is read-only.
            if (column == zephyrIdColumn) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean isLeaf(Object node) {
            return filteredTreeModel.isLeaf(node);
        }

        @Override
        public Object getValueAt(Object node, int column) {
            // Test case rows return the box's selection, or the blank entry when none; other rows
            // return null here, which the renderer shows as a blank label and getCellEditor
            // refuses to edit.
            if (column == zephyrIdColumn) {
                if (node instanceof TestCaseTreeNode) {
                    Object value = getOrCreateComboBox(getTestCaseOf(node)).getSelectedItem();
                    return value == null ? emptyTestName : value;
                }
            } else if (column == nameColumn) {
                ModelItem modelItem = getModelItemOf(node);
                assert modelItem != null;
                return modelItem.getName();
            }
            return null;
        }

        @Override
        public void setValueAt(Object arg0, Object arg1, int arg2) {
        }

        @Override
        public int getChildCount(Object parent) {
            return filteredTreeModel.getChildCount(parent);
        }

        @Override
        public Object getChild(Object parent, int index) {
            return filteredTreeModel.getChild(parent, index);
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return filteredTreeModel.getIndexOfChild(parent, child);
        }
    }

    protected class TestCasesTree extends JXTreeTable {
        private final JLabel blankLabel = new JLabel();

        public TestCasesTree(final TestCasesTreeModel treeModel) {
            super(treeModel);
            setRootVisible(true);
            // Extra height leaves room for the bordered combo boxes in each row.
            setRowHeight(getRowHeight() + 6);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setTreeCellRenderer(new TestCasesTreeCellRenderer());
            setExpandsSelectedPaths(false);
            setTableHeader(null);
            // All rows start expanded so every test case and its box are visible without clicking.
            expandAll();
            // Returns the cached box for the row rather than a fresh component, so the value drawn
            // and the box later edited are the same object.
            getColumnModel().getColumn(zephyrIdColumn).setCellRenderer((table, value, isSelected,
                                                                        hasFocus,
                                                                        row,
                                                                        column) -> {
                if (value == null) {
                    return blankLabel;
                }
                JComboBox<?> comboBox = getComboBoxAtRow(row);
                if (comboBox != null) {
                    comboBox.setSelectedItem(value);
                    return comboBox;
                }
                // Reached only for non-null values on rows that are not test case nodes.
                return new JComboBox();
            });
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // The underlying value is non-null only on test case rows in the Zephyr column, so all
            // other cells get no editor.
            if (super.getValueAt(row, column) != null && column == zephyrIdColumn) {
                JComboBox comboBox = getComboBoxAtRow(row);
                if (comboBox != null) {
                    // DefaultComboBoxModel holds the selected item, so a shared model would change
                    // the selection of every unmapped row at once; the box gets its own copy
                    // before editing.
                    if (comboBox.getModel().equals(allTestNamesModel)) {
                        comboBox.setModel(
                                new DefaultComboBoxModel<>(zephyrTestNames.toArray(new String[0])));
                    }
                    return new ComboBoxCellEditor(comboBox);
                }
            }
            return null;
        }

        @Nullable
        private JComboBox<?> getComboBoxAtRow(int row) {
            // Maps the table row to its tree node so the box can be found by test case.
            TreePath path = getPathForRow(row);
            Object o = path.getLastPathComponent();
            if (o instanceof TestCaseTreeNode) {
                return getOrCreateComboBox(getTestCaseOf(o));
            }
            return null;
        }

        /**
         * One label is reused for every node and set from the node's model item icon and name.
         */
        protected class TestCasesTreeCellRenderer implements TreeCellRenderer {
            JLabel label = new JLabel();

            private Component renderNode(Object node) {
                ModelItem modelItem = null;
                if (node instanceof SoapUITreeNode) {
                    modelItem = getModelItemOf(node);
                }
                if (modelItem != null) {
                    label.setIcon(modelItem.getIcon());
                    label.setText(modelItem.getName());
                }
                return label;
            }

            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                                                          Object value,
                                                          boolean selected,
                                                          boolean expanded,
                                                          boolean leaf,
                                                          int row,
                                                          boolean hasFocus) {
                return renderNode(value);
            }
        }
    }
}
