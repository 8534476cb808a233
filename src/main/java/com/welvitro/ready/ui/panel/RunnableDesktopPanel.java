package com.welvitro.ready.ui.panel;

import com.eviware.soapui.model.ModelItem;

import javax.swing.JPanel;

/**
 * A desktop panel whose model item can be run and canceled from the module's run action, with a
 * progress panel of its own.
 */
public interface RunnableDesktopPanel<T extends ModelItem> {
    void runModelItem();

    void cancel();

    JPanel getProgressPanel();
}
