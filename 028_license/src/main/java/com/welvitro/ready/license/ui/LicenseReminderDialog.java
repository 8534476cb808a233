/*
 * Base dialog that reminds the user about expiring or expired licenses and offers a store page and
 * an email draft. buildContent writes one line per license, telling expired licenses (negative
 * days left) apart from expiring ones, and passes each license to a SurveyHandler that decides
 * whether a survey link is added. Subclasses provide the button text, label text and license
 * wording, and can turn on a do-not-show checkbox whose state handleOk saves per module. The store
 * URL lists all the modules and carries the first license's id.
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
import com.welvitro.ready.license.SurveyHandler;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.scrollpane.SwingBuilderExtended;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.style.links.ColoredFlatButton;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import groovy.swing.SwingBuilder;

import java.awt.Component;
import java.util.List;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class LicenseReminderDialog extends SimpleDialog {
	protected static final MessageSupport messages = MessageSupport.getMessages(LicenseReminderDialog.class);

	private static final Logger logger = LoggerFactory.getLogger(LicenseReminderDialog.class);

	protected SwingBuilder builder = new SwingBuilderExtended();
	/**
	 * Stays null unless shouldAddDoNotShowCheckBox returns true during buildContent; handleOk
	 * checks for that.
	 */
	protected JCheckBox checkBox;

	private final List<LicenseExpirationStruct> expiringLicenses;
	private final SurveyHandler surveyHandler = new SurveyHandler();
	private final JPanelBuilder panelBuilder = new JPanelBuilder();
	private final JLabelBuilder labelBuilder = new JLabelBuilder();

	public LicenseReminderDialog(List<LicenseExpirationStruct> expiringLicenses) {
		super("Track your license status", null, null, false);

		this.expiringLicenses = expiringLicenses;

		setResizable(false);
		// getLicenseAppender runs during construction, before any subclass field initializers, so
		// implementations must not rely on subclass instance fields.
		setTitle("Track your " + getLicenseAppender() + " status");
	}

	protected Component buildContent() {
		JPanel content = panelBuilder.withPanelStyle(new MainPanelStyle()).addTo(this);
		JPanel labelsAndButtonDlg = panelBuilder.withPanelStyle(new LabelsAndButtonPanelStyle()).addTo(content);
		JPanel labelDlg = panelBuilder.withPanelStyle(new LabelsPanelStyle()).addTo(labelsAndButtonDlg);

		for (LicenseExpirationStruct license : expiringLicenses) {
			String expirationMessage;
			// A negative day count selects the expired message without a day count; zero or more
			// uses the status message with the count and a day word picked by maybePlural.
			if (license.getDaysLeft() < 0) {
				expirationMessage = messages.get("LicenseReminderDialog.License.Expired.Pattern",
						new Object[]{license.getLicensedModule().getModernName(), getLicenseAppender()});
			} else {
				expirationMessage = messages.get("LicenseReminderDialog.License.Status.Pattern",
					new Object[]{license.getLicensedModule().getModernName(), getLicenseAppender(), license.getDaysLeft(),
						StringUtils.maybePlural("day", (int) license.getDaysLeft())});
			}
			labelBuilder.withText(expirationMessage).withFont(GlobalStyles.titleFont()).addTo(labelDlg);

			// Every listed license is handed to the survey handler before the survey-needed check
			// further down.
			surveyHandler.processExpiredLicense(license);
		}

		String labelMessage = messages.get("LicenseReminderDialog.Label.Pattern", getLabelText());
		labelBuilder.withText(labelMessage).addTo(labelsAndButtonDlg);

		JPanel buttonPanel = panelBuilder.addTo(labelsAndButtonDlg);
		buttonPanel.add(new ColoredFlatButton(getButtonText(), new OpenWebPageCallback(),
				GlobalStyles.buttonBackgroundColor()));
		buttonPanel.add(new ColoredFlatButton(messages.get("LicenseReminderDialog.Email.Button"), new OpenEmailCallback(),
				GlobalStyles.buttonBackgroundColor()));

		// Only evaluated after the loop, so it reflects every license processed above.
		if (surveyHandler.isSurveyNeeded()) {
			labelsAndButtonDlg.add(surveyHandler.getSurveyLink());
		}

		if (shouldAddDoNotShowCheckBox()) {
			JPanel checkboxDlg = panelBuilder.withPanelStyle(new CheckBoxPanelStyle()).addTo(content);
			checkBox = new JCheckBox(messages.get("LicenseReminderDialog.DoNotShowAgain.Option"));
			checkboxDlg.add(checkBox);
		}

		return content;
	}

	abstract String getButtonText();

	abstract String getLabelText();

	abstract String getLicenseAppender();

 	@Override
	protected void modifyButtons() {
		super.setOkButtonLabel("Close");
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 8));
	}

	protected boolean handleOk() {
		// Preferences are written only when the checkbox exists and is ticked, with one entry per
		// module name; a failed write is logged and the loop goes on to the next module.
		if (checkBox != null && checkBox.isSelected()) {
			UserPreferences preferences = new UserPreferences();

			for (LicenseExpirationStruct license : expiringLicenses) {
				try {
					preferences.setShowProReminderOnStartup(license.getLicensedModule().name(), false);
				} catch (BackingStoreException e) {
					logger.error("Couldn't save license remainder dialog state.");
				}
			}

			return true;
		}

		// Both paths return true, so OK always closes the dialog.
		return true;
	}

	protected boolean shouldAddDoNotShowCheckBox() {
		// Off by default; subclasses override this to show the checkbox.
		return false;
	}

	protected String getStoreUrl() {
		return buildStoreUrl(false);
	}

	String buildStoreUrl(boolean trial) {
		// The modules keep the list order. For example, licenses A with id X1 and B give modules
		// [A, B] and the parameter currentLicenseNumber=X1, URL-encoded as UTF-8.
		LicensedModule[] modules = new LicensedModule[expiringLicenses.size()];
		int index = 0;
		String licenseNumber = "";

		for (LicenseExpirationStruct license : expiringLicenses) {
			if (index == 0) {
				licenseNumber = license.getLicenseId();
			}

			modules[index++] = license.getLicensedModule();
		}

		// A null id on the first license leaves the parameter out altogether.
		return LicenseUtil.getStoreLinkForModules(trial, modules) +
				(licenseNumber == null ? "" : "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(licenseNumber));
	}

	private class OpenWebPageCallback implements Runnable {
		@Override
		public void run() {
			// Uses the overridable getStoreUrl, so subclasses can change the link, and the same
			// URL is then sent with the analytics event.
			String url = getStoreUrl();
			SoapUITools.openURL(url);

			Analytics.trackAction(ReadyApiActions.BUY_LICENSE_ACTION,
					new String[]{"Source", "LicenseReminderDialog", "URL", url});
		}
	}

	private class OpenEmailCallback implements Runnable {
		@Override
		public void run() {
			ComposeEmailAction action = new ComposeEmailAction();
			// The action gets no event, only the list of expiring licenses.
			action.perform(null, expiringLicenses);

			Analytics.trackAction(ReadyApiActions.OPEN_EMAIL_CLIENT, new String[]{"Source", "LicenseReminderDialog"});
		}
	}

	private class CheckBoxPanelStyle extends JPanelStyle {
		CheckBoxPanelStyle() {
			// The single column with wrap puts each component on its own row, left aligned, with
			// no row gaps.
			this.layout = new MigLayout("wrap",
					"[left, grow]",
					"0[]0");
		}
	}

	private class LabelsPanelStyle extends JPanelStyle {
		LabelsPanelStyle() {
			this.layout = new MigLayout("wrap",
					"[center, grow]",
					"5[]5");
		}
	}

	private class MainPanelStyle extends JPanelStyle {
		MainPanelStyle() {
			// Three rows with 8-pixel gaps and no gap below the last; the column fills the width
			// with 8-pixel insets.
			this.layout = new MigLayout("wrap",
					"8[grow, fill]8",
					"8[]8[]8[]0");
		}
	}

	private class LabelsAndButtonPanelStyle extends JPanelStyle {
		LabelsAndButtonPanelStyle() {
			this.layout = new MigLayout("wrap",
					"32[center, grow]32",
					"16[]16[]8");
			this.border = BorderFactory.createLineBorder(GlobalStyles.defaultBorderColor());
		}
	}
}
