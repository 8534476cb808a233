// Stand-in for the functional-test platform's drag and drop of the model items of a list (no part
// holds the platform).
package com.eviware.soapui.support.dnd;

import com.eviware.soapui.model.ModelItem;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JList;

public abstract class JListDragAndDropable<T extends JList> implements SoapUIDragAndDropable {
    private final T list;
    private final ModelItem parent;
    private String dragInfo;

    public JListDragAndDropable(T list, ModelItem parent) {
        this.list = list;
        this.parent = parent;
    }

    public T getList() {
        return list;
    }

    public ModelItem getParent() {
        return parent;
    }

    public Component getComponent() {
        return list;
    }

    public ModelItem getModelItemAt(Point point) {
        int row = list.locationToIndex(point);
        return row < 0 ? null : getModelItemAtRow(row);
    }

    public abstract ModelItem getModelItemAtRow(int row);

    public abstract int getModelItemRow(ModelItem modelItem);

    public abstract Component getRenderer(ModelItem modelItem);

    public void setDragInfo(String info) {
        dragInfo = info;
        list.setToolTipText(info);
    }

    public String getDragInfo() {
        return dragInfo;
    }
}
