// Stand-in for the functional-test platform's drag and drop of model items: a drag starts on an
// item, and the first registered drop handler that accepts the pair does the drop (no part holds
// the platform).
package com.eviware.soapui.support.dnd;

import com.eviware.soapui.model.ModelItem;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SoapUIDragAndDropHandler implements DragGestureListener {
    private static final List<ModelItemDropHandler> dropHandlers = new CopyOnWriteArrayList<>();
    private final SoapUIDragAndDropable dragAndDropable;
    private final int dropActions;
    private ModelItem dragged;

    public SoapUIDragAndDropHandler(SoapUIDragAndDropable dragAndDropable, int dropActions) {
        this.dragAndDropable = dragAndDropable;
        this.dropActions = dropActions;
        new DropTarget(dragAndDropable.getComponent(), dropActions, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent event) {
                ModelItem target = dragAndDropable.getModelItemAt(event.getLocation());
                boolean done = dragged != null && target != null && handleDrop(dragged, target, event.getDropAction());
                if (done) {
                    event.acceptDrop(event.getDropAction());
                } else {
                    event.rejectDrop();
                }
                event.dropComplete(done);
                dragged = null;
            }
        });
    }

    public static void addDropHandler(ModelItemDropHandler dropHandler) {
        dropHandlers.add(dropHandler);
    }

    /** Hands the drop to the first handler that accepts it; false when none does. */
    public static boolean handleDrop(ModelItem source, ModelItem target, int dropAction) {
        for (ModelItemDropHandler handler : dropHandlers) {
            if (handler.canDrop(source, target, dropAction)) {
                return handler.drop(source, target, dropAction);
            }
        }
        return false;
    }

    public void dragGestureRecognized(DragGestureEvent event) {
        dragged = dragAndDropable.getModelItemAt(event.getDragOrigin());
        if (dragged != null && (event.getDragAction() & dropActions) != 0) {
            event.startDrag(null, new StringSelection(dragged.getName()));
        }
    }

}
