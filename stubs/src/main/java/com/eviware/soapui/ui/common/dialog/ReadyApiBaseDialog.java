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

public abstract class ReadyApiBaseDialog extends JDialog {
    private final String helpLinkText;
    private final String helpUrl;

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

    private final JPanel buttons = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    public abstract JComponent buildContent();

    /** Adds the button to the row of buttons under the content. */
    public void addButton(JButton button) {
        buttons.add(button);
    }

    protected JComponent createFrameAndContent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(buildContent(), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        if (helpUrl != null) {
            south.add(UISupport.createLabelLink(helpUrl, helpLinkText), BorderLayout.WEST);
        }
        south.add(buttons, BorderLayout.EAST);
        panel.add(south, BorderLayout.SOUTH);
        return panel;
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
