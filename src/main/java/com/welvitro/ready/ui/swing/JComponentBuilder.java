package com.welvitro.ready.ui.swing;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Base of the fluent Swing builders. One builder is reused for many components: build or addTo
 * hands out the component set up so far, and the next call starts a new one.
 */
public abstract class JComponentBuilder<C extends JComponent, B extends JComponentBuilder<C, B>> {
    private C component;

    protected abstract C createComponent();

    protected abstract B getBuilder();

    protected C getComponent() {
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    public B withBackground(Color background) {
        getComponent().setBackground(background);
        return getBuilder();
    }

    public B withForeground(Color foreground) {
        getComponent().setForeground(foreground);
        return getBuilder();
    }

    public B withBorder(Border border) {
        getComponent().setBorder(border);
        return getBuilder();
    }

    public B withFont(Font font) {
        getComponent().setFont(font);
        return getBuilder();
    }

    public B withMouseListener(MouseListener listener) {
        getComponent().addMouseListener(listener);
        return getBuilder();
    }

    public B withToolTipText(String toolTipText) {
        getComponent().setToolTipText(toolTipText);
        return getBuilder();
    }

    public C build() {
        C built = getComponent();
        component = null;
        return built;
    }

    public C addTo(Container parent) {
        C built = build();
        parent.add(built);
        return built;
    }
}
