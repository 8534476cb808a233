package com.welvitro.soapui.ui.components;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * A titled panel whose content is shown or hidden by a toggle on its title.
 */
public class TogglePanel extends JPanel {
    private final JToggleButton toggle;
    private JComponent contentPanel;

    public TogglePanel(String title) {
        super(new BorderLayout());
        toggle = new JToggleButton(title);
        toggle.setHorizontalAlignment(JToggleButton.LEFT);
        toggle.addActionListener(e -> setExpanded(toggle.isSelected()));
        add(toggle, BorderLayout.NORTH);
    }

    public boolean isExpanded() {
        return toggle.isSelected();
    }

    public void setExpanded(boolean expanded) {
        toggle.setSelected(expanded);
        if (contentPanel != null) {
            contentPanel.setVisible(expanded);
        }
        revalidate();
    }

    public void setContentPanel(JComponent contentPanel) {
        if (this.contentPanel != null) {
            remove(this.contentPanel);
        }
        this.contentPanel = contentPanel;
        add(contentPanel, BorderLayout.CENTER);
        setExpanded(isExpanded());
    }
}
