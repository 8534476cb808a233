// Stand-in for the functional-test platform's navigator node of a model item: its children are the
// item's children that the filter accepts, and, when properties are shown, one leaf per property
// (no part holds the platform).
package com.eviware.soapui.model.tree.nodes;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.tree.SoapUITreeNode;
import com.eviware.soapui.ui.ModelItemFilter;

import javax.swing.tree.DefaultMutableTreeNode;

public class ModelItemTreeNode extends DefaultMutableTreeNode implements SoapUITreeNode {
    private final ModelItem modelItem;
    private final String label;

    public ModelItemTreeNode(ModelItem modelItem, String label) {
        super(modelItem);
        this.modelItem = modelItem;
        this.label = label;
    }

    public ModelItemTreeNode(ModelItem modelItem, ModelItemFilter filter, boolean showProperties) {
        this(modelItem, modelItem.getName());
        if (showProperties && modelItem instanceof TestPropertyHolder) {
            for (String name : ((TestPropertyHolder) modelItem).getPropertyNames()) {
                add(new ModelItemTreeNode(modelItem, name + " = " + ((TestPropertyHolder) modelItem).getPropertyValue(name)));
            }
        }
        for (ModelItem child : modelItem.getChildren()) {
            if (filter == null || filter.accepts(child)) {
                add(new ModelItemTreeNode(child, filter, showProperties));
            }
        }
    }

    public ModelItem getModelItem() {
        return modelItem;
    }

    public SoapUITreeNode getChildNode(int index) {
        return (SoapUITreeNode) getChildAt(index);
    }

    public SoapUITreeNode getParentTreeNode() {
        return (SoapUITreeNode) getParent();
    }

    @Override
    public String toString() {
        return label;
    }
}
