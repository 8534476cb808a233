// Stand-in for the functional-test platform's base dialog: a title, a size, an optional help link,
// and the content that the subclass builds (no part holds the platform).
package com.eviware.soapui.ui.common.dialog;

import com.eviware.soapui.support.UISupport;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

public abstract class ReadyApiBaseDialog extends JDialog {
    private final String helpLinkText;
    private final String helpUrl;
    private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    private boolean approved;

    public ReadyApiBaseDialog(String title, Dimension preferredSize) {
        this(title, preferredSize, null, null);
    }

    public ReadyApiBaseDialog(String title, Dimension preferredSize, String helpLinkText, String helpUrl) {
        super(UISupport.getMainFrame(), title, true);
        this.helpLinkText = helpLinkText;
        this.helpUrl = helpUrl;
        if (preferredSize != null) {
            setPreferredSize(preferredSize);
        }
    }

    public abstract JComponent buildContent();

    /** Adds the button to the row of buttons under the content. */
    public void addButton(JButton button) {
        buttonPanel.add(button);
    }

    protected JComponent createFrameAndContent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buildContent(), BorderLayout.CENTER);
        if (helpUrl != null) {
            panel.add(UISupport.createLabelLink(helpUrl, helpLinkText), BorderLayout.NORTH);
        }
        // Subclasses add their buttons after this frame is built.
        panel.add(buttonPanel, BorderLayout.SOUTH);
        return panel;
    }

    /** Adds the button that Enter presses to the button bar. */
    protected void addDefaultButton(JButton button) {
        buttonPanel.add(button);
        getRootPane().setDefaultButton(button);
    }

    /** Adds a Cancel button that closes the dialog unapproved. */
    protected void addCancelButton() {
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        buttonPanel.add(cancel);
    }

    protected void setBottomPanelVisible(boolean visible) {
        buttonPanel.setVisible(visible);
    }

    /** Closes the dialog as approved. */
    protected void dialogApproved() {
        approved = true;
        dispose();
    }

    public boolean isApproved() {
        return approved;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void show() {
        if (getContentPane().getComponentCount() == 0) {
            setContentPane(createFrameAndContent());
            pack();
            UISupport.centerDialog(this);
        }
        super.show();
    }
}
