/*
 * Presents checkboxes for a fixed group of application settings under a Configure Git caption, and
 * applies the user's choices on Continue. Each checkbox click goes through CheckBoxAction into
 * pendingChanges, keyed by setting name; nothing reaches the shared Settings until updateSettings
 * copies the map and saves. The Configure all checkbox clicks the other checkboxes into its own
 * state, so those changes travel the same path. Continue closes the dialog only when all seven
 * settings end up on or the user confirms leaving them unconfigured; Cancel and the close button
 * ask the same confirmation.
 */
package com.welvitro.readyapi.integrations.vcs.git.ui;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.settings.TestHistorySettings;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.settings.WsdlSettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.ListStyleForm;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ScreenHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class ConfigureGitPreferencesDialog extends ReadyApiBaseDialog {
    private static final MessageSupport messages = MessageSupport.getMessages(ConfigureGitPreferencesDialog.class);
    private static final String dialogTitle = "Configure Git";
    private static final String useSameVersionOption = "Use the same ReadyAPI version across the team";
    private static final String prettyPrintOption = "Enable the Pretty-print option";
    private static final String normalizeLineBreaksOption = "Enable the Normalize line breaks option";
    /**
     * The sorting and Configure all labels double as setting keys for their checkboxes;
     * CheckBoxAction recognises them and expands or skips them instead of writing them as
     * settings.
     */
    private static final String projectItemSortingOption = "Enable project item sorting";
    private static final String showDescriptionsOption = "Enable Show descriptions";
    private static final String disableTestHistoryOption = "Disable test history.";
    private static final String configureAllOption = "Configure all settings";

    private static final String notConfiguredMessage = "Git preferences are not configured";

    /**
     * Read once when the class loads, and shared by every instance and by the static
     * isGitPreferencesEnabled.
     */
    private final static Settings settings = ApplicationEnvironment.getSettings();
    /**
     * Maps a setting key to the checkbox state chosen for it. A later click on the same key
     * overwrites the earlier value, so only the last state is applied.
     */
    private final Map<String, Boolean> pendingChanges;
    private static final Dimension descriptionSize = new Dimension(760, 100);

    public ConfigureGitPreferencesDialog() {
        super(dialogTitle, new Dimension(800, 660), messages.get("ConfigureGitPreferencesDialog.Help.Link.Text"),
                "/testing/teamwork.html");
        // Closing from the title bar must not close the dialog directly; processWindowEvent asks
        // for confirmation and disposes only if the user agrees.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        pendingChanges = new HashMap<>();
    }

    @Override
    public JComponent buildContent() {
        JPanel rootPanel = new JPanel();
        rootPanel.setLayout(new MigLayout("wrap 1", "8[grow,fill]8", "8[]4[]0"));

        JLabel dialogName = new JLabel(messages.get("ConfigureGitPreferencesDialog.Caption"));
        dialogName.setFont(GlobalStyles.Fonts.createSemibold(ScreenHelper.getScaledValue(16)));

        rootPanel.add(dialogName);
        rootPanel.add(createDescriptionArea(), "gapleft 5, gaptop 5");
        rootPanel.add(createSettingsPanel(), "gapleft 40, gaptop 35");
        return rootPanel;
    }

    @Override
    protected JComponent createFrameAndContent() {
        JComponent frame = super.createFrameAndContent();

        final Button continueButton = ButtonFactory.createDefaultActionButton().withAction(new ContinueAction()).withSSize();
        continueButton.setFocusable(false);
        addButton(continueButton);

        final Button cancelButton = ButtonFactory.createWhiteButton().withAction(new CancelAction()).withSSize();
        cancelButton.setFocusable(false);
        addButton(cancelButton);

        return frame;
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);

        // Only a confirmed close disposes the dialog. Declining leaves it open with pendingChanges
        // kept, and a confirmed close discards them without calling updateSettings.
        if (e.getID() == WindowEvent.WINDOW_CLOSING && (UISupport.confirm(messages.get("ConfigureGitPreferencesDialog.Confirm.Cancel"), notConfiguredMessage))) {
            dispose();
        }
    }

    private JPanel createSettingsPanel() {
        ListStyleForm form = new ListStyleForm(new MigLayout("wrap, hidemode 3", "8[grow,fill]8", "4[grow,fill]4"));

        JLabel useSameVersionLabel = new JLabel(useSameVersionOption);
        useSameVersionLabel.setFont(GlobalStyles.Fonts.createSemiboldRegular());
        // This item is text only: it has no checkbox, no settings key and no part in
        // isGitPreferencesEnabled.
        form.addComponent(useSameVersionLabel);
        form.addComponent(createTextArea(messages.get("ConfigureGitPreferencesDialog.UseSameReadyVersion.Description"), descriptionSize));

        // Each row starts from the current setting value and passes that setting's key, so its
        // clicks are recorded under that key.
        addCheckBoxRow(form, prettyPrintOption, messages.get("ConfigureGitPreferencesDialog.PrettyPrint.Description"), settings.getBoolean(WsdlSettings.PRETTY_PRINT_PROJECT_FILES), WsdlSettings.PRETTY_PRINT_PROJECT_FILES);
        addCheckBoxRow(form, normalizeLineBreaksOption, messages.get("ConfigureGitPreferencesDialog.Normalize.LineBreaks.Description"), settings.getBoolean(UISettings.LINEBREAK), UISettings.LINEBREAK);
        // Sorting covers three settings, so this box starts checked only when isSortingEnabled
        // finds all three on, and it uses its label as the key.
        addCheckBoxRow(form, projectItemSortingOption, messages.get("ConfigureGitPreferencesDialog.Sorting.Description"), isSortingEnabled(), projectItemSortingOption);
        addCheckBoxRow(form, showDescriptionsOption, messages.get("ConfigureGitPreferencesDialog.ShowDescription.Description"), settings.getBoolean(UISettings.SHOW_DESCRIPTIONS), UISettings.SHOW_DESCRIPTIONS);
        addCheckBoxRow(form, disableTestHistoryOption, messages.get("ConfigureGitPreferencesDialog.TestHistory.Description"), settings.getBoolean(TestHistorySettings.HISTORY_DISABLED), TestHistorySettings.HISTORY_DISABLED);

        // Starts checked only when all seven settings are already on; it has no description row.
        addCheckBoxRow(form, configureAllOption, null, isGitPreferencesEnabled(), configureAllOption);

        return form.getPanel();
    }

    private JTextArea createDescriptionArea() {
        JTextArea description = createTextArea(messages.get("ConfigureGitPreferencesDialog.Description"), new Dimension(750, 100));
        // Clearing the dark background set by createTextArea lets this top description take its
        // parent's background, unlike the per-option texts.
        description.setBackground(null);
        return description;
    }

    private void addCheckBoxRow(ListStyleForm form, String title, String description, boolean isSelected, String setting) {
        JCheckBox checkbox = createCheckBox(title, isSelected, setting);
        // This checkbox ends up with two listeners: the CheckBoxAction from createCheckBox, which
        // ignores it, and the action that toggles the other rows.
        if (configureAllOption.equals(setting)) {
            checkbox.addActionListener(new ConfigureAllPreferencesAction(form));
        }
        form.addComponent(checkbox);

        if (description != null) {
            form.addComponent(createTextArea(description, descriptionSize));
        }
    }

    private JCheckBox createCheckBox(String title, boolean isSelected, String setting) {
        JCheckBox checkBox = ButtonFactory.createCheckBox(title);
        checkBox.setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);
        checkBox.setSelected(isSelected);
        checkBox.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 12));
        checkBox.addActionListener(new CheckBoxAction(setting));

        return checkBox;
    }

    private JTextArea createTextArea(String text, Dimension maximumSize) {
        JTextArea description = new JTextArea(text);
        description.setLineWrap(true);
        description.setEditable(false);
        description.setWrapStyleWord(true);
        description.setMaximumSize(maximumSize);
        description.setBackground(GlobalStyles.Dialog.DARK_BACKGROUND_COLOR);
        description.setFont(GlobalStyles.Fonts.createRegular(ScreenHelper.getScaledValue(12)));
        return description;
    }

    private boolean isSortingEnabled() {
        // For example, services and requests ordered but REST resources not ordered gives false,
        // so the sorting box starts unchecked.
        return settings.getBoolean(UISettings.ORDER_SERVICES)
                && settings.getBoolean(UISettings.ORDER_REST_RESOURCES)
                && settings.getBoolean(UISettings.ORDER_REQUESTS);
    }

    /**
     * Writes every pending entry into the shared settings, then saves once. A save failure is
     * logged and shown, but the values stay set in memory. The map is never cleared, so a later
     * call writes the same entries again.
     */
    public void updateSettings() {
        pendingChanges.forEach(settings::setBoolean);

        try {
            ApplicationEnvironment.saveSettings();
        } catch (Exception e) {
            Logging.logError(e, "An error occurred when attempting to save your preferences.");
            UISupport.showErrorMessage(e);
        }
    }

    /**
     * True only when all seven settings are on; the three ordering settings stand for the single
     * sorting checkbox. ConfigureGitDialog calls this to decide whether to open this dialog, and
     * ContinueAction calls it to decide whether to close without asking.
     */
    public static boolean isGitPreferencesEnabled() {
        return settings.getBoolean(WsdlSettings.PRETTY_PRINT_PROJECT_FILES)
                && settings.getBoolean(UISettings.LINEBREAK)
                && settings.getBoolean(UISettings.ORDER_SERVICES)
                && settings.getBoolean(UISettings.ORDER_REST_RESOURCES)
                && settings.getBoolean(UISettings.ORDER_REQUESTS)
                && settings.getBoolean(UISettings.SHOW_DESCRIPTIONS)
                && settings.getBoolean(TestHistorySettings.HISTORY_DISABLED);
    }

    class ContinueAction extends AbstractAction {
        ContinueAction() {
            super("Continue");
        }

        public void actionPerformed(ActionEvent e) {
            // Settings are applied before the check so that it sees the user's choices. If the
            // user then declines to leave them unconfigured, the dialog stays open with those
            // changes already applied.
            updateSettings();
            if (isGitPreferencesEnabled() || UISupport.confirm(messages.get("ConfigureGitPreferencesDialog.Confirm.Cancel"),
                    notConfiguredMessage)) {
                dispose();
            }
        }
    }

    class CancelAction extends AbstractAction {
        CancelAction() {
            super("Cancel");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Disposes without calling updateSettings, so clicks made since the last Continue are
            // dropped.
            if (UISupport.confirm(messages.get("ConfigureGitPreferencesDialog.Confirm.Cancel"), notConfiguredMessage)) {
                dispose();
            }
        }
    }

    class CheckBoxAction extends AbstractAction {
        private final String setting;

        CheckBoxAction(String setting) {
            this.setting = setting;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            JCheckBox checkBox = (JCheckBox) e.getSource();
            // The sorting key fans out to the three ordering settings with one value. The
            // Configure all key is skipped because it is not a setting, and any other key is
            // stored as is.
            if (setting.equals(projectItemSortingOption)) {
                pendingChanges.put(UISettings.ORDER_SERVICES, checkBox.isSelected());
                pendingChanges.put(UISettings.ORDER_REST_RESOURCES, checkBox.isSelected());
                pendingChanges.put(UISettings.ORDER_REQUESTS, checkBox.isSelected());
            } else if (!setting.equals(configureAllOption)) {
                pendingChanges.put(setting, checkBox.isSelected());
            }
        }
    }

    /**
     * Does not touch pendingChanges itself: doClick on a checkbox toggles it and fires its own
     * CheckBoxAction, so every flipped row is recorded as if the user had clicked it.
     */
    static class ConfigureAllPreferencesAction extends AbstractAction {
        private final ListStyleForm form;

        ConfigureAllPreferencesAction(ListStyleForm form) {
            this.form = form;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The source's new state is already set when this runs, so the Configure all box skips
            // itself in both branches. For example, ticking it with two rows unchecked clicks
            // exactly those two, and a click on the sorting row adds three entries.
            if (((JCheckBox)e.getSource()).isSelected()) {
                form.getPanelComponents().forEach(panelComponent -> {
                    if (panelComponent instanceof JCheckBox && !((JCheckBox) panelComponent).isSelected()) {
                        ((JCheckBox)panelComponent).doClick();
                    }
                });
            } else {
                form.getPanelComponents().forEach(panelComponent -> {
                    if (panelComponent instanceof JCheckBox && ((JCheckBox) panelComponent).isSelected()) {
                        ((JCheckBox)panelComponent).doClick();
                    }
                });
            }
        }
    }
}
