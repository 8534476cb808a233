/*
 * Shows a progress and result dialog for a database migration and turns the user's choice into a
 * yes/no upgrade decision. Building the content wires three listeners into the execution manager
 * and then starts it. Log lines stream into a scrolling list. On success a single Continue button
 * appears; on failure the dialog shows the error and offers a support action, an upgrade without
 * migration, or exit. Callers read isUpgradeConfirmed once the dialog is hidden.
 */
package com.welvitro.ready.ui.migration;

import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.welvitro.ready.db.h2.migration.H2MigrationConfigurationManager;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class H2MigrationScriptExecutionDialog extends SimpleDialog {
    private static final String WARNING_DIALOG_TITLE = "ReadyAPI Product Database Upgrade";
    private static final String CONTINUE = "Continue";
    private static final String LOG_SUPPORT_TICKET = "Log support ticket";
    private static final String UPGRADE_WITHOUT_MIGRATION = "Upgrade, no migration";
    private static final String EXIT_CLOSE_APPLICATION = "Exit, close application";

    private static final String UPGRADE_CONFIRMATION_DIALOG_TITLE = "Upgrade confirmation";
    private static final String PRESS_OK = "Press OK to proceed.";
    private static final String UPGRADE_MESSAGE = "ReadyAPI will start with new, empty database.";
    private static final String UPGRADE_CONFIRMATION_DIALOG_MESSAGE = UPGRADE_MESSAGE + "<br/><br/>" + PRESS_OK;
    private static final String EXIT_CONFIRMATION_DIALOG_TITLE = "Exit upgrade process";
    private static final String EXIT_MESSAGE = "Exit upgrade and continue with current version until you're ready to upgrade.";
    private static final String EXIT_CONFIRMATION_DIALOG_MESSAGE = EXIT_MESSAGE + "<br/><br/>" + PRESS_OK;

    /**
     * The bottom panel is LOG_LIST_WIDTH (820) wide and holds the result text (600) beside the
     * buttons column (200), leaving 20 for FlowLayout gaps.
     */
    private static final int PANEL_PADDING = 20;
    private static final int LOG_LIST_WIDTH = 820;
    private static final int LOG_LIST_HEIGHT = 500;
    private static final int BUTTONS_PANEL_WIDTH = 200;
    private static final int RESULT_INFO_WIDTH = 600;
    private static final int BOTTOM_PANEL_HEIGHT = 150;
    private static final int BUTTON_WIDTH = 180;

    private JList logList;
    private JScrollPane scrollPane;
    private JEditorPane resultInfoLabel;
    private JPanel buttonsPanel;

    /**
     * The log listener appends to this model, so the JList shows each new message without extra
     * wiring.
     */
    private final DefaultListModel<String> logListModel = new DefaultListModel<>();
    private final H2MigrationScriptExecutionViewModel viewModel = new H2MigrationScriptExecutionViewModel();
    private final H2MigrationScriptExecutionManager executionManager;
    private final H2MigrationConfigurationManager migrationConfigurationManager;

    /**
     * Only Continue (through handleOk) and a confirmed upgrade without migration set this to true.
     * Exit leaves it false.
     */
    private boolean upgradeConfirmed;

    public H2MigrationScriptExecutionDialog(H2MigrationScriptExecutionManager executionManager) {
        super(WARNING_DIALOG_TITLE, "", null, true);
        this.executionManager = executionManager;
        this.migrationConfigurationManager = executionManager.getConfigurationManager();
        // Disables the window close control, so the user can leave only through the buttons added
        // after the run ends, and the flag is always decided by one of them.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Meaningful only after the dialog has been hidden by one of the result buttons.
     */
    public boolean isUpgradeConfirmed() {
        return upgradeConfirmed;
    }

    @Override
    protected Component buildContent() {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(PANEL_PADDING, PANEL_PADDING, PANEL_PADDING, PANEL_PADDING));

        JEditorPane labelMessage = new JEditorPane();
        labelMessage.setEditable(false);
        labelMessage.setContentType("text/html");
        labelMessage.setOpaque(false);
        labelMessage.setText(viewModel.getIntroMessage());

        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bottomPanel.setPreferredSize(new Dimension(LOG_LIST_WIDTH, BOTTOM_PANEL_HEIGHT));

        JPanel resultPanelWrapper = new JPanel();
        resultPanelWrapper.setLayout(new BoxLayout(resultPanelWrapper, BoxLayout.Y_AXIS));
        resultPanelWrapper.setPreferredSize(new Dimension(RESULT_INFO_WIDTH, BOTTOM_PANEL_HEIGHT));

        resultInfoLabel = new JEditorPane();
        resultInfoLabel.setEditable(false);
        resultInfoLabel.setContentType("text/html");
        resultInfoLabel.setOpaque(false);
        resultInfoLabel.setAlignmentY(Component.TOP_ALIGNMENT);

        resultPanelWrapper.add(resultInfoLabel);

        buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonsPanel.setPreferredSize(new Dimension(BUTTONS_PANEL_WIDTH, BOTTOM_PANEL_HEIGHT));
        bottomPanel.add(resultPanelWrapper);
        bottomPanel.add(buttonsPanel);

        logList = new JList(logListModel);
        // In Swing, a fixed cell width of -1 means each cell's width is computed from its own
        // content.
        logList.setFixedCellWidth(-1);

        contentPanel.add(labelMessage);
        scrollPane = new JScrollPane(logList);
        scrollPane.setPreferredSize(new Dimension(LOG_LIST_WIDTH, LOG_LIST_HEIGHT));
        contentPanel.add(scrollPane);
        contentPanel.add(bottomPanel);

        // All listeners are set before start() so no log line or result that arrives early is
        // lost.
        executionManager.setLogListener(message -> {
            logListModel.addElement(message);
            scrollToBottom();
        });
        executionManager.setOnSuccessListener(() -> {
            scrollToBottom();
            finishWithSuccess();
        });
        executionManager.setOnFailureListener(message -> {
            scrollToBottom();
            finishWithFailure(message);
        });
        // The migration is started from inside buildContent, so it starts whenever this content is
        // built.
        executionManager.start();
        return contentPanel;
    }

    private void scrollToBottom() {
        // Setting the scrollbar to its maximum jumps the view to the newest log line.
        scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMaximum());
    }

    private void finishWithSuccess() {
        resultInfoLabel.setText(viewModel.getSuccessMessage());
        buttonsPanel.add(buildContinueButton());
        // Buttons are added after the panel has already been laid out, so revalidate and repaint
        // are needed for them to appear.
        revalidate();
        repaint();
    }

    private void finishWithFailure(String error) {
        resultInfoLabel.setText(viewModel.getFailureMessage(error));
        // The failure path offers three exits: the view model's support action, an upgrade without
        // migration, and exit. None of these sets the flag without a confirmation, except the
        // support action, which leaves the dialog open.
        buttonsPanel.add(buildCreateTicketButton());
        buttonsPanel.add(buildUpgradeWithoutMigrationButton());
        buttonsPanel.add(buildExitButton());
        revalidate();
        repaint();
    }

    private Button buildContinueButton() {
        Button button = ButtonFactory.createModalDialogButton(false)
                .withAction(new OKAction(this));
        button.setText(CONTINUE);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getButtonHeight()));
        return button;
    }

    private Button buildCreateTicketButton() {
        Button button = ButtonFactory.createModalDialogButton(false)
                .withAction(viewModel.getCreateTicketAction());
        button.setText(LOG_SUPPORT_TICKET);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getButtonHeight()));
        return button;
    }

    private Button buildUpgradeWithoutMigrationButton() {
        Button button = ButtonFactory.createModalDialogButton(false).withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {

                boolean confirmed = H2MigrationConfirmationDialog
                        .confirm(UPGRADE_CONFIRMATION_DIALOG_TITLE, UPGRADE_CONFIRMATION_DIALOG_MESSAGE);
                // A declined confirmation does nothing, so the failure buttons stay available.
                if (confirmed) {
                    upgradeConfirmed = true;
                    // Records the migration as performed through the configuration manager even
                    // though no data was carried over, after setting the flag so callers see a
                    // confirmed upgrade.
                    migrationConfigurationManager.setMigrationPerformed();
                    closeDialog();
                }
            }
        });
        button.setText(UPGRADE_WITHOUT_MIGRATION);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getButtonHeight()));
        return button;
    }

    private Button buildExitButton() {
        Button button = ButtonFactory.createModalDialogButton(false).withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent event) {
                boolean confirmed = H2MigrationConfirmationDialog
                        .confirm(EXIT_CONFIRMATION_DIALOG_TITLE, EXIT_CONFIRMATION_DIALOG_MESSAGE);
                // Exit hides the dialog without touching upgradeConfirmed, so isUpgradeConfirmed
                // reports false.
                if (confirmed) {
                    closeDialog();
                }
            }
        });
        button.setText(EXIT_CLOSE_APPLICATION);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getButtonHeight()));
        return button;
    }

    @Override
    protected void modifyButtons() {
        // Clears the base dialog's default buttons so that, before the run finishes, the user has
        // no way to close the dialog.
        buttons.removeAll();
    }

    @Override
    protected boolean handleOk() {
        // Reached through the Continue button's OK action; returning true lets the base dialog
        // finish its OK handling.
        upgradeConfirmed = true;
        return true;
    }

    private void closeDialog() {
        // Only hides the dialog; upgradeConfirmed keeps its value for isUpgradeConfirmed to read
        // afterwards.
        setVisible(false);
    }

}
