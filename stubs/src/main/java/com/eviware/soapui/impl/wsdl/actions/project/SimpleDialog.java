// Stand-in for the functional-test platform's simple dialog: a description on top, the content
// that the subclass builds, and OK/Cancel buttons (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.project;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.DefaultActionList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

public abstract class SimpleDialog extends JDialog {
    protected JComponent buttons;
    private final String description;
    private final String helpUrl;
    private final boolean okAndCancel;
    private final OKAction okAction = new OKAction();
    private boolean built;

    public SimpleDialog(String title, String description, String helpUrl, boolean okAndCancel) {
        super(UISupport.getMainFrame(), title, true);
        this.description = description;
        this.helpUrl = helpUrl;
        this.okAndCancel = okAndCancel;
    }

    public SimpleDialog(String title, String description, String helpUrl) {
        this(title, description, helpUrl, true);
    }

    protected abstract Component buildContent();

    protected void modifyButtons() {
    }

    /** Called by OK; the dialog closes when it returns true. */
    protected boolean handleOk() {
        return true;
    }

    /** Called by Cancel; the dialog closes when it returns true. */
    protected boolean handleCancel() {
        return true;
    }

    /** Called each time before the dialog is shown. */
    protected void beforeShow() {
    }

    public void setOkButtonLabel(String label) {
        okAction.putValue(Action.NAME, label);
    }

    public void setOkButtonEnabled(boolean enabled) {
        okAction.setEnabled(enabled);
    }

    public ActionList buildActions(String url, boolean okAndCancel) {
        DefaultActionList actions = new DefaultActionList();
        actions.addAction(okAction);
        if (okAndCancel) {
            actions.addAction(new AbstractAction("Cancel") {
                public void actionPerformed(ActionEvent e) {
                    if (handleCancel()) {
                        setVisible(false);
                    }
                }
            });
        }
        return actions;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !built) {
            build();
        }
        if (visible) {
            beforeShow();
        }
        super.setVisible(visible);
    }

    private void build() {
        built = true;
        JPanel panel = new JPanel(new BorderLayout());
        if (description != null) {
            panel.add(UISupport.buildDescription(getTitle(), description), BorderLayout.NORTH);
        }
        panel.add(buildContent(), BorderLayout.CENTER);
        buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        ActionList actions = buildActions(helpUrl, okAndCancel);
        for (int i = 0; i < actions.getActionCount(); i++) {
            if (actions.getActionAt(i) != null) {
                buttons.add(new JButton(actions.getActionAt(i)));
            }
        }
        modifyButtons();
        panel.add(buttons, BorderLayout.SOUTH);
        setContentPane(panel);
        pack();
    }

    public class OKAction extends AbstractAction {
        public OKAction() {
            super("OK");
        }

        public OKAction(SimpleDialog dialog) {
            this();
        }

        public void actionPerformed(ActionEvent e) {
            if (handleOk()) {
                setVisible(false);
            }
        }
    }
}
