package com.welvitro.ready.ui.swing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JScrollPane;

public class JScrollPaneBuilder extends JComponentBuilder<JScrollPane, JScrollPaneBuilder> {
    @Override
    protected JScrollPane createComponent() {
        return new JScrollPane();
    }

    @Override
    protected JScrollPaneBuilder getBuilder() {
        return this;
    }

    public JScrollPaneBuilder withViewportView(Component view) {
        getComponent().setViewportView(view);
        return this;
    }

    public JScrollPane addTo(Container parent, Object constraints) {
        JScrollPane scrollPane = build();
        parent.add(scrollPane, constraints);
        return scrollPane;
    }
}
