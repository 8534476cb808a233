// Stand-in for the functional-test platform's component whose model items can be dragged and
// dropped (no part holds the platform).
package com.eviware.soapui.support.dnd;

import com.eviware.soapui.model.ModelItem;

import java.awt.Component;
import java.awt.Point;

public interface SoapUIDragAndDropable {
    Component getComponent();

    ModelItem getModelItemAt(Point point);
}
