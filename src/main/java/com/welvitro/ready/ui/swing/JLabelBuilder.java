package com.welvitro.ready.ui.swing;

import javax.swing.JLabel;

public class JLabelBuilder extends JComponentBuilder<JLabel, JLabelBuilder> {
    @Override
    protected JLabel createComponent() {
        return new JLabel();
    }

    @Override
    protected JLabelBuilder getBuilder() {
        return this;
    }

    public JLabelBuilder withText(String text) {
        getComponent().setText(text);
        return this;
    }
}
