/*
 * A modal Swing dialog that asks whether to upgrade the product database with or without migrating
 * data and, for migration, where the H2 driver comes from: a previous installation, an explicit
 * driver path, or a download. The left column's two radio buttons choose which of two right-hand
 * panels is shown. In the migration panel, the three driver radio buttons set
 * h2DriverResolutionMode and show the matching browse row. The upgrade-with-migration button is
 * enabled only once a path is stored for that mode, or at once for download. Paths chosen through
 * Browse are kept per mode in pathMap. Each action button asks for confirmation before hiding the
 * dialog, and callers then read the outcome through isUpgradeConfirmed.
 */
package com.welvitro.ready.ui.migration;

import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.EnumMap;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.util.Strings;

public class H2MigrationScriptFormDialog extends SimpleDialog {
    private static final String WARNING_DIALOG_TITLE = "ReadyAPI Product Database Upgrade";
    private static final String EXIT = "Exit";
    private static final String BROWSE = "Browse";
    private static final String UPGRADE_NO_MIGRATION = "Upgrade, no migration";
    private static final String UPGRADE_MIGRATE_DATA = "Upgrade, migrate data";
    private static final int PANEL_PADDING = 20;
    private static final int PANEL_WIDTH = 1000;
    private static final int PANEL_HEIGHT = 550;
    private static final int SIDE_PANEL_WIDTH = 500;
    /**
     * Inner width of a side column after the empty border of PANEL_PADDING on both sides: 500 - 2
     * * 20 = 460; the right-hand value is computed the same way.
     */
    private static final int LEFT_PANEL_WIDTH = SIDE_PANEL_WIDTH - 2 * PANEL_PADDING;
    private static final int RIGHT_PANEL_WIDTH = SIDE_PANEL_WIDTH - 2 * PANEL_PADDING;
    /**
     * Fixed heights for the HTML text panes, 8 * 20 = 160 and 10 * 20 = 200 pixels, so that
     * BoxLayout neither stretches nor squeezes them.
     */
    private static final int UPGRADING_MAIN_INFO_LABEL_HEIGHT = 8 * 20;
    private static final int UPGRADING_WITHOUT_MIGRATION_DETAILS_LABEL_HEIGHT = 10 * 20;
    private static final int UPGRADING_WITH_MIGRATION_DETAILS_LABEL_HEIGHT = 250;
    private static final int RADIO_BUTTON_HEIGHT = 30;
    private static final int RADIO_PANEL_HGAP = 2;
    private static final int RADIO_PANEL_VGAP = 5;
    /**
     * Swing's built-in Metal look and feel; the constructor installs it before any content is
     * built.
     */
    private static final String LOOK_AND_FEEL = "javax.swing.plaf.metal.MetalLookAndFeel";
    /**
     * Action commands for the two top-level radio buttons; buildRadioButton tests only
     * UPGRADE_WITHOUT_MIGRATION, and any other command shows the migration panel.
     */
    private static final String UPGRADE_WITHOUT_MIGRATION = "UPGRADE_WITHOUT_MIGRATION";
    private static final String UPGRADE_WITH_MIGRATION = "UPGRADE_WITH_MIGRATION";
    private static final String EXIT_DIALOG_TITLE = "Exit Upgrade Process";
    private static final String EXIT_DIALOG_MESSAGE = "Exit upgrade and continue with current version until you're ready to proceed.";

    private static final String UPGRADE_CONFIRMATION_DIALOG_TITLE = "Upgrade confirmation";
    private static final String UPGRADE_CONFIRMATION_DIALOG_MESSAGE
            = "Getting ready to upgrade database and backup your data.<br/><br/>Press OK to proceed.";

    private static final String UPGRADE_WITH_MIGRATION_CONFIRMATION_DIALOG_MESSAGE =
            "Getting ready to upgrade database and migrate your data.<br/><br/>Press OK to proceed.";

    private static final int BUTTON_WIDTH = 180;
    private static final int BUTTONS_PANEL_HEIGHT = 50;

    private static final int BUTTONS_PANEL_GAP = 10;
    private static final int BROWSE_FILE_LABEL_WIDTH = 360;
    private static final int BROWSE_FILE_LABEL_HEIGHT = 30;
    private static final int INLINE_PANEL_HEIGHT = 40;

    /**
     * Supplies every user-facing text, the hyperlink listener and the file chooser used by the
     * Browse buttons.
     */
    private final H2MigrationScriptFormViewModel viewModel = new H2MigrationScriptFormViewModel();

    /**
     * Stays false unless an upgrade path is confirmed; Exit leaves it unchanged.
     */
    private boolean upgradeConfirmed = false;
    /**
     * Path for the driver mode that is currently selected; it is replaced from pathMap on each
     * mode switch, so it can be null, and it is passed to browseFile on each Browse click.
     */
    private String h2DriverPath;
    /**
     * Remembers the last browsed path per mode, so switching radios back restores it;
     * DOWNLOAD_DRIVER never gets an entry because it has no Browse button.
     */
    private final EnumMap<H2DriverResolutionMode, String> pathMap = new EnumMap<>(H2DriverResolutionMode.class);
    private final H2MigrationScriptExecutionManager executionManager;
    /**
     * Null until a driver radio is clicked; the migration button can only be enabled after such a
     * click, so it is set whenever that button's action runs.
     */
    private H2DriverResolutionMode h2DriverResolutionMode;
    private JPanel upgradeWithoutMigrationPanel;
    private JPanel upgradeWithMigrationPanel;
    private JPanel browsePathToPreviousInstallationPanel;
    private JPanel browsePathToDriverPanel;

    private Button browsePathToPreviousInstallationButton;
    private Button browsePathToDriverButton;
    private Button upgradeWithMigrationButton;
    private JEditorPane browsePathToPreviousInstallationLabel;
    private JEditorPane browsePathToDriverLabel;

    public H2MigrationScriptFormDialog(H2MigrationScriptExecutionManager executionManager) {
        super(WARNING_DIALOG_TITLE, "", null, true);

        try {
            // UIManager state is global, so this changes the look and feel for every Swing
            // component created afterwards, not only this dialog; any failure is rethrown
            // unchecked and construction fails.
            UIManager.setLookAndFeel(LOOK_AND_FEEL);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        // The window's close control does nothing, so the dialog can be hidden only through Exit
        // or an upgrade button, each behind a confirmation.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setResizable(false);
        this.executionManager = executionManager;
    }

    public boolean isUpgradeConfirmed() {
        return upgradeConfirmed;
    }

    /**
     * Both right-hand panels sit in the same BoxLayout column and start invisible, so the right
     * side stays empty until a top-level radio is picked; these two methods keep exactly one of
     * them visible.
     */
    private void showPanelForUpgradeWithMigration() {
        upgradeWithoutMigrationPanel.setVisible(false);
        upgradeWithMigrationPanel.setVisible(true);
    }

    private void showPanelForUpgradeWithoutMigration() {
        upgradeWithMigrationPanel.setVisible(false);
        upgradeWithoutMigrationPanel.setVisible(true);
    }

    @Override
    protected Component buildContent() {
        JPanel mainPanel = new JPanel();
        // GridLayout(1, 2) splits the 1000-pixel width into two equal 500-pixel columns, matching
        // SIDE_PANEL_WIDTH.
        mainPanel.setLayout(new GridLayout(1, 2));
        mainPanel.setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.setPreferredSize(new Dimension(SIDE_PANEL_WIDTH, PANEL_HEIGHT));
        leftPanel.setBorder(BorderFactory.createEmptyBorder(PANEL_PADDING, PANEL_PADDING, PANEL_PADDING, PANEL_PADDING));

        JEditorPane introLabel = buildHtmlLabel(viewModel.introText(), LEFT_PANEL_WIDTH, UPGRADING_MAIN_INFO_LABEL_HEIGHT);
        // Links in the intro HTML are handled by the view model's listener.
        introLabel.addHyperlinkListener(viewModel.linkListener());

        JRadioButton withoutMigrationRadio = buildRadioButton(UPGRADE_WITHOUT_MIGRATION);

        JPanel withoutMigrationRadioPanel = buildRadioPanel(withoutMigrationRadio, buildSimpleLabel(viewModel.withoutMigrationText()));

        JRadioButton withMigrationRadio = buildRadioButton(UPGRADE_WITH_MIGRATION);
        JEditorPane withMigrationLabel = buildSimpleLabel(viewModel.withMigrationText());
        JPanel withMigrationRadioPanel = buildRadioPanel(withMigrationRadio, withMigrationLabel);

        withMigrationRadioPanel.add(withMigrationRadio);
        withMigrationRadioPanel.add(withMigrationLabel);

        // The group makes the two choices mutually exclusive; neither starts selected.
        groupRadioButtons(withoutMigrationRadio, withMigrationRadio);

        leftPanel.add(introLabel);
        leftPanel.add(withoutMigrationRadioPanel);
        leftPanel.add(withMigrationRadioPanel);

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.setPreferredSize(new Dimension(SIDE_PANEL_WIDTH, PANEL_HEIGHT));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(PANEL_PADDING, PANEL_PADDING, PANEL_PADDING, PANEL_PADDING));
        // Both panels must be built here before the radio listeners can fire, because those
        // listeners and the driver handlers dereference the panel, browse button and
        // upgrade-button fields that these calls assign.
        buildUpgradeWithoutMigrationPanel();
        buildUpgradeWithMigrationPanel();
        rightPanel.add(upgradeWithoutMigrationPanel);
        rightPanel.add(upgradeWithMigrationPanel);

        mainPanel.add(leftPanel);
        mainPanel.add(rightPanel);

        return mainPanel;
    }

    /**
     * The group is not kept in a field; each added button's model refers to it, which is enough to
     * keep the buttons exclusive.
     */
    private void groupRadioButtons(JRadioButton... buttons) {
        ButtonGroup group = new ButtonGroup();
        Arrays.stream(buttons).forEach(group::add);
    }

    private void buildUpgradeWithoutMigrationPanel() {
        upgradeWithoutMigrationPanel = createInvisiblePanel();
        upgradeWithoutMigrationPanel
                .add(buildHtmlLabel(viewModel.withoutMigrationDetailsText(), RIGHT_PANEL_WIDTH, UPGRADING_WITHOUT_MIGRATION_DETAILS_LABEL_HEIGHT));

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, BUTTONS_PANEL_GAP, BUTTONS_PANEL_GAP));
        buttonsPanel.setPreferredSize(new Dimension(RIGHT_PANEL_WIDTH, BUTTONS_PANEL_HEIGHT));
        buttonsPanel.add(buildExitButton());
        buttonsPanel.add(buildUpgradeWithoutMigrationButton());
        upgradeWithoutMigrationPanel.add(buttonsPanel);
    }

    private void buildUpgradeWithMigrationPanel() {
        upgradeWithMigrationPanel = createInvisiblePanel();
        upgradeWithMigrationPanel.add(buildHtmlLabel(viewModel.withMigrationDetailsText(), RIGHT_PANEL_WIDTH, UPGRADING_WITH_MIGRATION_DETAILS_LABEL_HEIGHT));

        // Must run after upgradeWithMigrationPanel is created, because it adds rows to it, and
        // before the buttons row is added, so the driver form sits above the buttons.
        buildH2DriverForm();

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, BUTTONS_PANEL_GAP, BUTTONS_PANEL_GAP));
        buttonsPanel.setPreferredSize(new Dimension(RIGHT_PANEL_WIDTH, BUTTONS_PANEL_HEIGHT));
        // Extra 10-pixel top gap separates the buttons from the driver form above.
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(BUTTONS_PANEL_GAP, 0, 0, 0));
        buttonsPanel.add(buildExitButton());
        buttonsPanel.add(buildUpgradeWithMigrationButton());
        upgradeWithMigrationPanel.add(buttonsPanel);
    }

    private void buildH2DriverForm() {
        // These three radios form a second ButtonGroup, independent of the top-level
        // with/without-migration pair.
        JRadioButton previousInstallationRadio = buildH2DriverRadioButton(H2DriverResolutionMode.PREVIOUS_READY_API);
        JRadioButton pathToDriverRadio = buildH2DriverRadioButton(H2DriverResolutionMode.PATH_TO_DRIVER);
        JRadioButton downloadDriverRadio = buildH2DriverRadioButton(H2DriverResolutionMode.DOWNLOAD_DRIVER);

        browsePathToPreviousInstallationLabel = buildBrowseFileLabel();
        browsePathToPreviousInstallationButton = buildBrowseFileButton(browsePathToPreviousInstallationLabel, H2DriverResolutionMode.PREVIOUS_READY_API);
        browsePathToPreviousInstallationPanel = buildBrowseFilePanel(browsePathToPreviousInstallationButton, browsePathToPreviousInstallationLabel);

        upgradeWithMigrationPanel.add(buildRadioPanel(previousInstallationRadio, buildSimpleLabel(viewModel.previousInstallationText())));
        upgradeWithMigrationPanel.add(browsePathToPreviousInstallationPanel);

        browsePathToDriverLabel = buildBrowseFileLabel();
        browsePathToDriverButton = buildBrowseFileButton(browsePathToDriverLabel, H2DriverResolutionMode.PATH_TO_DRIVER);
        browsePathToDriverPanel = buildBrowseFilePanel(browsePathToDriverButton, browsePathToDriverLabel);

        upgradeWithMigrationPanel.add(buildRadioPanel(pathToDriverRadio, buildSimpleLabel(viewModel.pathToDriverText())));
        upgradeWithMigrationPanel.add(browsePathToDriverPanel);

        upgradeWithMigrationPanel.add(buildRadioPanel(downloadDriverRadio, buildSimpleLabel(viewModel.downloadDriverText())));

        // The download option has no browse row; selecting it needs no path.
        groupRadioButtons(previousInstallationRadio, pathToDriverRadio, downloadDriverRadio);
    }

    private JPanel buildBrowseFilePanel(Button button, JEditorPane pane) {
        JPanel panel = new JPanel();
        // Horizontal gap is 50 / 10 = 5 pixels between the Browse button and its path label, with
        // no vertical gap.
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, BUTTONS_PANEL_HEIGHT / 10, 0));
        Dimension dimension = new Dimension(RIGHT_PANEL_WIDTH, INLINE_PANEL_HEIGHT);
        panel.setPreferredSize(dimension);
        panel.setMaximumSize(dimension);
        panel.setMinimumSize(dimension);
        panel.setVisible(false);
        panel.add(button);
        panel.add(pane);
        return panel;
    }


    private JEditorPane buildBrowseFileLabel() {
        JEditorPane pane = buildSimpleLabel("");
        Dimension dimension = new Dimension(BROWSE_FILE_LABEL_WIDTH, BROWSE_FILE_LABEL_HEIGHT);
        pane.setPreferredSize(dimension);
        pane.setMaximumSize(dimension);
        pane.setMinimumSize(dimension);
        // A 5-pixel (50 / 10) top inset lowers the label text toward the button's baseline.
        pane.setBorder(BorderFactory.createEmptyBorder(BUTTONS_PANEL_HEIGHT / 10, 0, 0, 0));
        return pane;
    }

    private Button buildBrowseFileButton(JEditorPane browseFileLabel, H2DriverResolutionMode resolutionMode) {
        Button button =  ButtonFactory.createModalDialogButton(false).withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is true only for the path-to-driver button. An empty Optional, such as
                // a cancelled chooser, leaves all state unchanged. A chosen path becomes the
                // current path, is stored for this button's mode and is shown in the label, and
                // the migration button is enabled.
                viewModel.browseFile(H2MigrationScriptFormDialog.this, h2DriverPath, H2DriverResolutionMode.PATH_TO_DRIVER == resolutionMode)
                        .ifPresent(h2DriverPath -> {
                            // The lambda parameter shadows the field, hence the qualified this for
                            // the assignment.
                            H2MigrationScriptFormDialog.this.h2DriverPath = h2DriverPath;
                            pathMap.put(resolutionMode, h2DriverPath);
                            browseFileLabel.setText(viewModel.chosenPathText(h2DriverPath));
                            upgradeWithMigrationButton.setEnabled(true);
                        });
            }
        });
        button.setText(BROWSE);
        // Enabled only by the onSelected handler for this button's own mode.
        button.setEnabled(false);
        return button;
    }

    private Button buildExitButton() {
        Button button = ButtonFactory.createModalDialogButton(false).withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                // Only hides the dialog; upgradeConfirmed keeps its value, which is false on this
                // path.
                if (H2MigrationConfirmationDialog.confirm(EXIT_DIALOG_TITLE, EXIT_DIALOG_MESSAGE)) {
                    closeDialog();
                }
            }
        });
        button.setText(EXIT);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getButtonHeight()));
        return button;
    }

    private Button buildUpgradeWithoutMigrationButton() {
        Button button = ButtonFactory.createModalDialogButton(false).withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                if (H2MigrationConfirmationDialog.confirm(UPGRADE_CONFIRMATION_DIALOG_TITLE, UPGRADE_CONFIRMATION_DIALOG_MESSAGE)) {
                    // Records the migration as performed in the configuration manager even though
                    // no data is moved on this path.
                    H2MigrationScriptFormDialog.this.executionManager.getConfigurationManager().setMigrationPerformed();
                    upgradeConfirmed = true;
                    closeDialog();
                }
            }
        });
        button.setText(UPGRADE_NO_MIGRATION);
        button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getButtonHeight()));
        return button;
    }

    private Button buildUpgradeWithMigrationButton() {
        // Kept in a field because the Browse actions and the driver radio handlers toggle its
        // enabled state.
        upgradeWithMigrationButton = ButtonFactory.createModalDialogButton(false).withAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionevent) {
                if (H2MigrationConfirmationDialog.confirm(UPGRADE_CONFIRMATION_DIALOG_TITLE, UPGRADE_WITH_MIGRATION_CONFIRMATION_DIALOG_MESSAGE)) {
                    // For DOWNLOAD_DRIVER, pathMap has no entry, so the source is built with a
                    // null path; for the other modes, it gets the last browsed path for that mode.
                    executionManager.setH2DriverSource(new H2DriverSource(h2DriverResolutionMode, pathMap.get(h2DriverResolutionMode)));
                    H2MigrationScriptExecutionDialog h2MigrationScriptExecutionDialog =
                            new H2MigrationScriptExecutionDialog(executionManager);
                    h2MigrationScriptExecutionDialog.setVisible(true);
                    // The final result is whatever the execution dialog reports, so confirming
                    // here does not by itself mark the upgrade as confirmed.
                    upgradeConfirmed = h2MigrationScriptExecutionDialog.isUpgradeConfirmed();
                    closeDialog();
                }
            }
        });
        upgradeWithMigrationButton.setText(UPGRADE_MIGRATE_DATA);
        upgradeWithMigrationButton.setPreferredSize(new Dimension(BUTTON_WIDTH, upgradeWithMigrationButton.getButtonHeight()));
        // Starts disabled; it is enabled by a successful Browse, by switching to a mode with a
        // stored path, or by choosing download.
        upgradeWithMigrationButton.setEnabled(false);
        return upgradeWithMigrationButton;
    }

    private JPanel createInvisiblePanel() {
        JPanel panel = new JPanel();
        panel.setVisible(false);
        return panel;
    }

    private JEditorPane buildHtmlLabel(String text, int labelWidth, int labelHeight) {
        Dimension dimension = new Dimension(labelWidth, labelHeight);
        JEditorPane pane = new JEditorPane();
        pane.setPreferredSize(dimension);
        pane.setMaximumSize(dimension);
        pane.setMinimumSize(dimension);
        pane.setEditable(false);
        // The content type must be set before setText so that the text is parsed as HTML rather
        // than plain text.
        pane.setContentType("text/html");
        pane.setOpaque(false);
        pane.setText(text);
        return pane;
    }

    private JRadioButton buildRadioButton(String actionCommand) {
        JRadioButton button = new JRadioButton();
        button.setActionCommand(actionCommand);
        button.addActionListener(event -> {
            // Any command other than UPGRADE_WITHOUT_MIGRATION falls through to the migration
            // panel.
            if (UPGRADE_WITHOUT_MIGRATION.equals(actionCommand)) {
                showPanelForUpgradeWithoutMigration();
            } else {
                showPanelForUpgradeWithMigration();
            }
        });
        return button;
    }

    private JRadioButton buildH2DriverRadioButton(H2DriverResolutionMode mode) {
        JRadioButton button = new JRadioButton();
        button.setActionCommand(mode.toString());
        button.addActionListener(event -> {
            if (H2DriverResolutionMode.PREVIOUS_READY_API == mode) {
                onSelectedPreviousInstallationOption();
            } else if (H2DriverResolutionMode.PATH_TO_DRIVER == mode) {
                onSelectedPathToDriverOption();
            } else {
                onSelectedDownloadH2DriverOption();
            }
        });
        return button;
    }

    /**
     * Enables and shows only this mode's browse row and hides the other, so at most one Browse
     * button is active at a time.
     */
    private void onSelectedPreviousInstallationOption() {
        h2DriverResolutionMode = H2DriverResolutionMode.PREVIOUS_READY_API;
        browsePathToDriverButton.setEnabled(false);
        browsePathToPreviousInstallationButton.setEnabled(true);
        browsePathToPreviousInstallationPanel.setVisible(true);
        browsePathToDriverPanel.setVisible(false);
        updateH2DriverPathAndUpgradeButtonState(H2DriverResolutionMode.PREVIOUS_READY_API);
    }

    private void onSelectedPathToDriverOption() {
        h2DriverResolutionMode = H2DriverResolutionMode.PATH_TO_DRIVER;
        browsePathToDriverButton.setEnabled(true);
        browsePathToPreviousInstallationButton.setEnabled(false);
        browsePathToPreviousInstallationPanel.setVisible(false);
        browsePathToDriverPanel.setVisible(true);
        updateH2DriverPathAndUpgradeButtonState(H2DriverResolutionMode.PATH_TO_DRIVER);
    }

    /**
     * Example: browse /a under previous installation, then switch to path-to-driver; there is no
     * entry, so the path is null and the button is disabled. Switching back restores /a and
     * re-enables it. Strings.isNotEmpty is false for both null and "".
     */
    private void updateH2DriverPathAndUpgradeButtonState(H2DriverResolutionMode mode) {
        h2DriverPath = pathMap.get(mode);
        upgradeWithMigrationButton.setEnabled(Strings.isNotEmpty(h2DriverPath));
    }

    /**
     * Download needs no path, so the migration button is enabled immediately; h2DriverPath keeps
     * its previous value but is not used for this mode.
     */
    private void onSelectedDownloadH2DriverOption() {
        h2DriverResolutionMode = H2DriverResolutionMode.DOWNLOAD_DRIVER;
        browsePathToDriverButton.setEnabled(false);
        browsePathToPreviousInstallationButton.setEnabled(false);
        browsePathToPreviousInstallationPanel.setVisible(false);
        browsePathToDriverPanel.setVisible(false);
        upgradeWithMigrationButton.setEnabled(true);
    }

    private JPanel buildRadioPanel(JRadioButton button, JEditorPane pane) {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, RADIO_PANEL_HGAP, RADIO_PANEL_VGAP));
        // The rows use the 460-pixel LEFT_PANEL_WIDTH on both sides, which equals
        // RIGHT_PANEL_WIDTH; the fixed 30-pixel height keeps each row from growing in BoxLayout.
        panel.setPreferredSize(new Dimension(LEFT_PANEL_WIDTH, RADIO_BUTTON_HEIGHT));
        panel.setMaximumSize(new Dimension(LEFT_PANEL_WIDTH, RADIO_BUTTON_HEIGHT));
        panel.add(button);
        panel.add(pane);
        return panel;
    }

    /**
     * Unlike buildHtmlLabel, this pane sets no size, so its layout falls back to its preferred
     * size for the text.
     */
    private JEditorPane buildSimpleLabel(String text) {
        JEditorPane pane = new JEditorPane();
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.setOpaque(false);
        pane.setText(text);
        return pane;
    }

    @Override
    protected void modifyButtons() {
        // Removes all of the dialog's standard buttons; every action goes through the custom
        // buttons built above.
        buttons.removeAll();
    }

    @Override
    protected boolean handleOk() {
        upgradeConfirmed = true;
        return true;
    }

    /**
     * The dialog is hidden, not disposed, so isUpgradeConfirmed can still be read after it closes.
     */
    private void closeDialog() {
        setVisible(false);
    }
}
