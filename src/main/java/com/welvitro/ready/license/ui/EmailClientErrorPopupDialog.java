/*
 * Shows a non-resizable error popup saying an email client could not be opened. The message body
 * sits in a fixed-size scrollable label, with a Copy action that puts the same text on the system
 * clipboard and a Close button. It builds its content, renames the Ok button and adds the Copy
 * action through overrides of the base dialog's hooks.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.support.action.swing.ActionList;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBMultilineLabelFactory;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.JScrollPaneBuilder;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class EmailClientErrorPopupDialog extends SimpleDialog {

    private final JPanelBuilder panelBuilder = new JPanelBuilder();
    private final JLabelBuilder labelBuilder = new JLabelBuilder();
    private final JScrollPaneBuilder scrollPaneBuilder = new JScrollPaneBuilder();
    /**
     * Shared by the displayed label and the copy action, so both always use the text given to the
     * constructor.
     */
    private final String messageBody;

    public EmailClientErrorPopupDialog(String body) {
        super("Error", null, null, false);

        setLayout(GlobalStyles.growFillLayout());
        setResizable(false);

        this.messageBody = body;
    }

    @Override
    protected Component buildContent() {
        // One column and two rows with 8-pixel margins: the first row grows to hold the error
        // information, and the second row is left at its natural size.
        JPanel mainErrorPanel = panelBuilder
                .withLayout(new MigLayout("wrap",
                        "8[grow, fill]8",
                        "8[grow, fill]8[]8"))
                .build();

        // The column is fixed at 500 pixels and the text row at 200, so long bodies scroll inside
        // the pane instead of enlarging the popup.
        JPanel errorInformationPanel = panelBuilder
                .withLayout(new MigLayout("wrap",
                        "0[500!, fill]0",
                        "0[center]8[200!, fill]0"))
                .addTo(mainErrorPanel);

        labelBuilder
                .withText("Unable to open email client")
                .addTo(errorInformationPanel);

        JScrollPane linkTextScrollPane = scrollPaneBuilder
                .addTo(errorInformationPanel);

        SBMultilineLabel messageBodyLabel = SBMultilineLabelFactory.createDefaultMultilineLabel(messageBody).build();
        messageBodyLabel.setBorder(BorderFactory.createLineBorder(GlobalStyles.getDefaultBorderColor()));

        linkTextScrollPane.setViewportView(messageBodyLabel);

        // Container.add returns the component it added, so this adds the main panel and also
        // returns it.
        return add(mainErrorPanel);
    }

    @Override
    protected void modifyButtons() {
        setOkButtonLabel("Close");
        // Padding at the bottom and right matches the 8-pixel margins of the content panel.
        buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 8));
    }

    @Override
    public ActionList buildActions(String url, boolean okAndCancel) {
        ActionList actions = super.buildActions(url, okAndCancel);
        CopyToClipboardAction copyToClipboardAction = new CopyToClipboardAction();
        // Inserting at index 0 puts Copy ahead of the base class's actions.
        actions.insertAction(copyToClipboardAction, 0);
        return actions;
    }

    class CopyToClipboardAction extends AbstractAction {
        public CopyToClipboardAction() {
            putValue(NAME, "Copy");
        }
        public void actionPerformed(ActionEvent e) {
                Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // Copies the whole stored body rather than any selection in the label; no
                // clipboard owner is registered.
                clipBoard.setContents( new StringSelection(messageBody), null );
        }
    }

    @Override
    protected boolean handleOk() {
        return true;
    }
}
