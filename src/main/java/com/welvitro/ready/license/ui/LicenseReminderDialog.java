/*
 * Shows a reminder that one or more licenses expire soon or have expired, with a call to action.
 * The content lists one title-font line per entry of the expiring-license list, then a summary
 * label and two buttons: one opens a store page for all listed modules and one composes an email
 * about them. Subclasses supply the button text, the label text and the word used for the license
 * kind, and may add a do-not-show-again check box. When the dialog is closed with that box ticked,
 * the reminder is switched off per module in user preferences.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.action.ComposeEmailAction;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.scrollpane.SwingBuilderExtended;

import groovy.swing.SwingBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows reminder about license expiration with call to action.
 */
abstract class LicenseReminderDialog extends SimpleDialog {
    /**
     * Message bundle whose pattern keys build every license line, the summary label and the email
     * and check-box captions.
     */
    protected static final MessageSupport messages = MessageSupport.getMessages(LicenseReminderDialog.class);
    private static final Logger logger = LoggerFactory.getLogger(LicenseReminderDialog.class);
    protected SwingBuilder builder = new SwingBuilderExtended();
    /**
     * Stays null unless shouldAddDoNotShowCheckBox returns true, which is why handleOk checks it
     * for null before reading it.
     */
    protected JCheckBox checkBox;
    /**
     * Read by buildContent, handleOk, getStoreURL and the email callback; it is iterated without a
     * null check, so it must not be null.
     */
    private final List<LicenseExpirationStruct> expiringLicenses;
    private final JPanelBuilder panelBuilder = new JPanelBuilder();
    private final JLabelBuilder labelBuilder = new JLabelBuilder();

    public LicenseReminderDialog(List<LicenseExpirationStruct> expiringLicenses) {
        // The placeholder title is replaced at once below; because getLicenseAppender is called
        // from this constructor, overrides must not depend on subclass fields.
        super("Track your license status", null, null, false);
        this.expiringLicenses = expiringLicenses;
        setResizable(false);
        setTitle("Track your " + getLicenseAppender() + " status");
    }

    @Override
    protected Component buildContent() {
        JPanel mainPanel = panelBuilder.withPanelStyle(new MainPanelStyle()).addTo(this);
        JPanel labelsAndButtonsPanel = panelBuilder.withPanelStyle(new LabelsAndButtonPanelStyle()).addTo(mainPanel);
        JPanel labelsPanel = panelBuilder.withPanelStyle(new LabelsPanelStyle()).addTo(labelsAndButtonsPanel);
        for (LicenseExpirationStruct licenseExpirationStruct : expiringLicenses) {
            String text;
            // A negative count marks an expired license; the consumer stores -1 for recently
            // expired ones. A count of 0 still takes the status pattern rather than the expired
            // one.
            if (licenseExpirationStruct.getDaysLeft() < 0) {
                text = messages.get("LicenseReminderDialog.License.Expired.Pattern", licenseExpirationStruct.getLicensedModule().getModernName(),
                        getLicenseAppender());
            } else {
                // The pattern gets the module name, the license kind word, the day count and the
                // singular or plural form of "day" for that count cast to int.
                text = messages.get("LicenseReminderDialog.License.Status.Pattern", licenseExpirationStruct.getLicensedModule().getModernName(),
                        getLicenseAppender(), licenseExpirationStruct.getDaysLeft(),
                        StringUtils.maybePlural("day", (int) licenseExpirationStruct.getDaysLeft()));
            }
            labelBuilder.withText(text)
                    .withFont(GlobalStyles.titleFont())
                    .addTo(labelsPanel);
        }
        // One summary line below all license lines, filled with the subclass label text.
        labelBuilder.withText(messages.get("LicenseReminderDialog.Label.Pattern", getLabelText())).addTo(labelsAndButtonsPanel);
        JPanel buttonsPanel = panelBuilder.addTo(labelsAndButtonsPanel);
        JButton openWebButton = SBButtonBuilder.createPrimaryButton()
                .setAction(new OpenWebPageCallback())
                .setText(getButtonText())
                .build();
        buttonsPanel.add(openWebButton);
        JButton openEmailButton = SBButtonBuilder.createPrimaryButton().setAction(new OpenEmailCallback())
                .setText(messages.get("LicenseReminderDialog.Email.Button"))
                .build();
        buttonsPanel.add(openEmailButton);
        // Only subclasses that override the hook get the check box; the pro dialog does, the trial
        // dialog does not.
        if (shouldAddDoNotShowCheckBox()) {
            JPanel checkBoxPanel = panelBuilder.withPanelStyle(new CheckBoxPanelStyle()).addTo(mainPanel);
            checkBox = ButtonFactory.createCheckBox(messages.get("LicenseReminderDialog.DoNotShowAgain.Option"));
            checkBoxPanel.add(checkBox);
        }
        return mainPanel;
    }

    abstract String getButtonText();

    abstract String getLabelText();

    abstract String getLicenseAppender();

    @Override
    protected void modifyButtons() {
        // The OK button is relabeled Close, so closing through it runs handleOk.
        setOkButtonLabel("Close");
    }

    @Override
    protected boolean handleOk() {
        // Preferences are written only when the check box exists and is ticked; otherwise closing
        // changes nothing.
        if (checkBox != null && checkBox.isSelected()) {
            UserPreferences userPreferences = new UserPreferences();
            for (LicenseExpirationStruct licenseExpirationStruct : expiringLicenses) {
                try {
                    // The key is the module name, the same key the consumer reads before showing
                    // pro reminders. A storage failure for one module is logged and the loop goes
                    // on with the rest.
                    userPreferences.setShowProReminderOnStartup(licenseExpirationStruct.getLicensedModule().name(), false);
                } catch (BackingStoreException e) {
                    logger.error("Couldn't save license remainder dialog state.");
                }
            }
            // Both paths return true, so the dialog closes whether or not the preferences were
            // saved.
            return true;
        }
        return true;
    }

    protected boolean shouldAddDoNotShowCheckBox() {
        return false;
    }

    /**
     * Non-trial store link by default; the trial dialog overrides this to request the trial link.
     */
    protected String getStoreUrl() {
        return getStoreURL(false);
    }

    /**
     * Collects every listed module in list order but takes the license id only from the first
     * entry. Example: entries A with id X and B give the link for modules A and B followed by
     * "&currentLicenseNumber=" and X URL-encoded. If the first id is null, the suffix is dropped;
     * an empty list or an empty id still appends the parameter with an empty value.
     */
    String getStoreURL(boolean trial) {
        LicensedModule[] licensedModules = new LicensedModule[expiringLicenses.size()];
        String currentLicenseNumber = "";
        int i = 0;
        for (LicenseExpirationStruct license : expiringLicenses) {
            if (i == 0) {
                currentLicenseNumber = license.getLicenseId();
            }
            licensedModules[i++] = license.getLicensedModule();
        }

        return LicenseUtil.getStoreLinkForModules(trial, licensedModules)
                + (currentLicenseNumber == null ? "" : "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(currentLicenseNumber));
    }

    /**
     * Opens the store URL chosen by getStoreUrl in the browser and records the same URL in
     * analytics.
     */
    private class OpenWebPageCallback extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            String storeUrl = getStoreUrl();
            SoapUITools.openURL(storeUrl);
            Analytics.trackAction(ReadyApiActions.BUY_LICENSE_ACTION, "Source", "LicenseReminderDialog", "URL", storeUrl);
        }
    }

    /**
     * Hands the whole expiring-license list to the email action, with null for its first argument.
     */
    private class OpenEmailCallback extends AbstractAction {

        @Override
        public void actionPerformed(ActionEvent e) {
            ComposeEmailAction action = new ComposeEmailAction();
            action.perform(null, expiringLicenses);

            Analytics.trackAction(ReadyApiActions.OPEN_EMAIL_CLIENT, "Source", "LicenseReminderDialog");
        }
    }

    /**
     * MigLayout constraints: one column with 20-pixel side gaps, on the alternative background
     * colour.
     */
    private class MainPanelStyle extends JPanelStyle {
        MainPanelStyle() {
            layout = new MigLayout("wrap", "20[grow, fill]20", "8[]8[]0");
            background = GlobalStyles.Common.ALTERNATIVE_BACKGROUND_COLOR;
        }
    }

    private class LabelsAndButtonPanelStyle extends JPanelStyle {
        LabelsAndButtonPanelStyle() {
            layout = new MigLayout("wrap", "32[center, grow]32", "16[]16[]8");
            border = BorderFactory.createLineBorder(GlobalStyles.defaultBorderColor());
        }
    }

    private class LabelsPanelStyle extends JPanelStyle {
        LabelsPanelStyle() {
            layout = new MigLayout("wrap", "[center, grow]", "5[]5");
        }
    }

    private class CheckBoxPanelStyle extends JPanelStyle {
        CheckBoxPanelStyle() {
            layout = new MigLayout("wrap", "[left, grow]", "0[]0");
        }
    }

}
