// Stand-in for the functional-test platform's flat dialog: a simple dialog with an optional help link
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.project;

public abstract class FlatDialog extends SimpleDialog {
    public FlatDialog(String title, String description, String helpUrl, boolean okAndCancel) {
        super(title, description, helpUrl, okAndCancel);
    }

    public FlatDialog(String title, String description, String helpUrl, String helpLinkName, boolean okAndCancel) {
        super(title, description, helpUrl, okAndCancel);
    }

    /** The dialog stays modal whatever the option: its caller reads the result once the shown dialog has closed. */
    public FlatDialog(String title, String description, String helpUrl, String helpLinkName, boolean okAndCancel,
                      boolean option) {
        super(title, description, helpUrl, okAndCancel);
    }

    private boolean initialized;

    /** Called once, before the dialog is first shown. */
    protected void init() {
        initialized = true;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && !initialized) {
            init();
        }
        super.setVisible(visible);
    }

    /** A panel at the start of the button row, for check boxes beside the buttons. */
    protected final javax.swing.JPanel checkBoxPanel = new javax.swing.JPanel();

    @Override
    protected void beforeShow() {
        if (checkBoxPanel.getParent() == null && buttons != null) {
            buttons.add(checkBoxPanel, 0);
        }
    }
}
