package com.welvitro.ready.ui.swing;

import javax.swing.JPanel;

/**
 * A panel that builds its content with a panel builder; subclasses call doBuild once their fields are set.
 */
public abstract class BuilderBasedPanel extends JPanel {
    protected final JPanelBuilder panelBuilder = new JPanelBuilder();

    protected abstract void build();

    protected void doBuild() {
        build();
        revalidate();
    }
}
