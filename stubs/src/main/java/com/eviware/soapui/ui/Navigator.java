// Stand-in for the functional-test platform's navigator: the workspace tree, whose selection goes
// to the navigator listeners, whose double-click shows the item's desktop panel and whose popup holds
// the item's actions (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.model.tree.SoapUITreeModel;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.model.tree.nodes.ModelItemTreeNode;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.desktop.DesktopHistory;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.ui.SelectedModelItemProvider;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class Navigator extends JPanel {
    /** The navigators of the module screens, whose trees show the model's changes. */
    private static final Set<Navigator> navigators = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private final Workspace workspace;
    private final NavigatorStyle navigatorStyle;
    private final SoapUITreeModel treeModel;
    private final JTree mainTree;
    private final List<NavigatorListener> listeners = new CopyOnWriteArrayList<>();
    private DesktopHistory desktopHistory;
    private boolean apisNavigatorVisible = true;
    private boolean rebuilding;

    public Navigator(Workspace workspace, ModelItemFilter modelItemFilter, ActionListBuilder actionListBuilder,
                     String starterPageTitle, NavigatorStyle navigatorStyle) {
        super(new BorderLayout());
        this.workspace = workspace;
        this.navigatorStyle = navigatorStyle;
        treeModel = new SoapUITreeModel(workspace, item -> (modelItemFilter == null || modelItemFilter.accepts(item))
                && (apisNavigatorVisible || !(item instanceof Interface))) {
            @Override
            public void rebuild() {
                // The tree is a Swing component: a change made on another thread rebuilds it on the Swing thread.
                if (!SwingUtilities.isEventDispatchThread()) {
                    UISupport.invokeAndWaitIfNotInEDT(this::rebuild);
                    return;
                }
                // The rebuilt tree shows the selected item selected again, and the expanded items expanded.
                ModelItem selected = getSelectedItem();
                List<ModelItem> expanded = new ArrayList<>();
                Enumeration<TreePath> paths = mainTree.getExpandedDescendants(new TreePath(getRoot()));
                while (paths != null && paths.hasMoreElements()) {
                    expanded.add(((SoapUITreeNode) paths.nextElement().getLastPathComponent()).getModelItem());
                }
                rebuilding = true;
                try {
                    super.rebuild();
                    for (ModelItem item : expanded) {
                        TreePath path = getTreePath(item);
                        if (path != null) {
                            mainTree.expandPath(path);
                        }
                    }
                    if (selected != null) {
                        selectModelItem(selected);
                    }
                } finally {
                    rebuilding = false;
                }
            }
        };
        mainTree = new JTree(treeModel);
        mainTree.setToolTipText(starterPageTitle);
        mainTree.addTreeSelectionListener(e -> {
            if (rebuilding) {
                // The rebuilt tree drops its selection; the item stays the selected one.
                return;
            }
            Object node = e.getPath().getLastPathComponent();
            for (NavigatorListener listener : listeners) {
                listener.nodeSelected(node instanceof SoapUITreeNode ? (SoapUITreeNode) node : null);
            }
            // The module screens, menus and toolbar follow the selected item.
            ModelItem selected = node instanceof SoapUITreeNode ? ((SoapUITreeNode) node).getModelItem() : null;
            SelectedModelItemProvider.getInstance().setSelectedModelItem(selected);
            SoapUI.setNavigator(this);
            ReadyApiCoreModule.getEventBus().post(new ModelItemSelectionMessage(selected, this));
        });
        mainTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                TreePath path = mainTree.getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                ModelItem modelItem = ((SoapUITreeNode) path.getLastPathComponent()).getModelItem();
                if (e.isPopupTrigger()) {
                    mainTree.setSelectionPath(path);
                    showPopup(actionListBuilder == null ? ActionListBuilder.buildActions(modelItem, "", true)
                            : actionListBuilder.buildActionList(modelItem), e);
                } else if (e.getClickCount() == 2) {
                    UISupport.showDesktopPanel(modelItem);
                }
            }
        });
        add(new JScrollPane(mainTree), BorderLayout.CENTER);
        navigators.add(this);
        if (SoapUI.getNavigator() == null) {
            SoapUI.setNavigator(this);
        }
    }

    private void showPopup(ActionList actions, MouseEvent e) {
        JPopupMenu popup = new JPopupMenu(actions.getLabel());
        for (int i = 0; i < actions.getActionCount(); i++) {
            Action action = actions.getActionAt(i);
            if (action == null) {
                popup.addSeparator();
            } else {
                popup.add(action);
            }
        }
        if (popup.getComponentCount() > 0) {
            popup.show(mainTree, e.getX(), e.getY());
        }
    }

    public void addNavigatorListener(NavigatorListener listener) {
        listeners.add(listener);
    }

    public void removeNavigatorListener(NavigatorListener listener) {
        listeners.remove(listener);
    }

    public void setDesktopHistory(DesktopHistory desktopHistory) {
        this.desktopHistory = desktopHistory;
    }

    public DesktopHistory getDesktopHistory() {
        return desktopHistory;
    }

    public NavigatorStyle getNavigatorStyle() {
        return navigatorStyle;
    }

    /** The item of the selected node, or null. */
    public ModelItem getSelectedItem() {
        TreePath path = mainTree.getSelectionPath();
        return path != null && path.getLastPathComponent() instanceof SoapUITreeNode
                ? ((SoapUITreeNode) path.getLastPathComponent()).getModelItem() : null;
    }

    public JTree getMainTree() {
        return mainTree;
    }

    public SoapUITreeModel getTreeModel() {
        return treeModel;
    }

    /** The path of the item's node, or null when the tree does not show it. */
    public TreePath getTreePath(ModelItem modelItem) {
        Enumeration<?> nodes = ((DefaultMutableTreeNode) treeModel.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            ModelItemTreeNode node = (ModelItemTreeNode) nodes.nextElement();
            if (node.getModelItem() == modelItem) {
                return new TreePath(node.getPath());
            }
        }
        return null;
    }

    /** Rebuilds the tree of every navigator, so that each module shows the model's changes. */
    public static void rebuildAll() {
        for (Navigator navigator : List.copyOf(navigators)) {
            navigator.treeModel.rebuild();
        }
    }

    public boolean selectModelItem(ModelItem modelItem) {
        TreePath path = getTreePath(modelItem);
        if (path != null) {
            mainTree.setSelectionPath(path);
            mainTree.scrollPathToVisible(path);
        }
        return path != null;
    }

    public void selectWorkspace(Workspace workspace) {
        selectModelItem(workspace);
    }

    public boolean areTestPropertiesVisible() {
        return treeModel.isShowProperties();
    }

    public void setTestPropertiesVisible(boolean visible) {
        treeModel.setShowProperties(visible);
    }

    public void setApisNavigatorVisible(boolean visible) {
        apisNavigatorVisible = visible;
        treeModel.rebuild();
    }
}
