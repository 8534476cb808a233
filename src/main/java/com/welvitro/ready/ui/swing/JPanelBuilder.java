package com.welvitro.ready.ui.swing;

import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Builds panels; a style sets layout, border, background and the constraints the panel is added with.
 */
public class JPanelBuilder extends JComponentBuilder<JPanel, JPanelBuilder> {
    private Object constraints;

    @Override
    protected JPanel createComponent() {
        return new JPanel();
    }

    @Override
    protected JPanelBuilder getBuilder() {
        return this;
    }

    public JPanelBuilder withLayout(LayoutManager layout) {
        getComponent().setLayout(layout);
        return this;
    }

    public JPanelBuilder withPanelStyle(JPanelStyle style) {
        if (style.layout != null) {
            getComponent().setLayout(style.layout);
        }
        if (style.border != null) {
            getComponent().setBorder(style.border);
        }
        if (style.background != null) {
            getComponent().setBackground(style.background);
        }
        constraints = style.constraints;
        return this;
    }

    @Override
    public JPanel build() {
        constraints = null;
        return super.build();
    }

    @Override
    public JPanel addTo(Container parent) {
        return addTo(parent, constraints);
    }

    public JPanel addTo(Container parent, Object constraints) {
        JPanel panel = build();
        parent.add(panel, constraints);
        return panel;
    }
}
