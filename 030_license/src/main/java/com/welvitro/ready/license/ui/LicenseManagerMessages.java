/*
 * Holds the text constants for the license dialogs, messages and proxy settings. As interface
 * fields they are all implicitly public static final. Several are String.format patterns with %s
 * slots, and some are concatenated with ReadyApiCoreModule.READY_API_NAME when the interface
 * initializes. Texts containing \n are meant for plain-text dialogs, while those starting with
 * <html> are rendered as HTML by Swing components.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.core.ReadyApiCoreModule;

public interface LicenseManagerMessages {

	/**
	 * Exception message used when a license info object of an unsupported type is encountered.
	 */
	String EXCEPTION_SLM_LICENSE_INFO_NOT_SUPPORTED = "SlmLicenseInfo not supported.";

	String CONTACT_SUPPORT_LINK = "https://support.welvitro.com/message/?prod=ReadyAPI";

	String BUY_RENEWAL_BUTTON_TEXT = "BUY RENEWAL";
	String NOTIFY_PURCHASER_BUTTON_TEXT = "NOTIFY PURCHASER";
	String BUY_PRO_BUTTON_TEXT = "BUY PRO";
	String BUY_NOW_BUTTON_TEXT = "BUY NOW";
	String EXPIRED_LABEL = "Expired";
	String DAY_WORD = "day";
	/**
	 * Two slots: the first takes the count and the second the unit word, e.g. "3" and "days" give
	 * "Expires in 3 days".
	 */
	String EXPIRES_IN_S_S_DAYS = "Expires in %s %s";
	/**
	 * Same two slots as above; the span colors the count and the unit in the rendered HTML.
	 */
	String TRIAL_EXPIRES_IN_S_S_DAYS_HTML = "<html>The trial license expires in <span style='color: #ff6805'>%s %s</html>";
	/**
	 * The slot receives the date on which the renewal starts.
	 */
	String HAS_RENEWAL_LICENSE_FROM_S_DATE_TEXT = "The renewal license is installed and will be activated on %s";
	String START_PRO_TRIAL_BUTTON_TEXT = "START PRO TRIAL";
	String START_PRO_TRIAL_BUTTON_DESCRIPTION = "Activation takes a few seconds. No download needed.";
	/**
	 * The application name is concatenated in, the %s takes the module name, and <br/> forces a
	 * line break in the label.
	 */
	String BASE_S_MODULE_LICENSE_ACTIVATED_LABEL = "<html>Since you have a Pro license for one of the products in " + ReadyApiCoreModule.READY_API_NAME + ", the Base <br/>" +
			"functionality for %s and all other products is included.</html>";
	/**
	 * The slot takes the module name.
	 */
	String NO_VALID_S_MODULE_LICENSE_FOUND_LABEL = "No valid %s license found";
	String NOTIFY_PURCHASER_BUTTON_TOOLTIP = "Send an email to the person who will purchase the license for you.";
	String MENU_ITEM_COPY = "Copy to Clipboard";
	String INSTALL_LICENSE_BUTTON_TEXT = "Install license...";
	String INSTALL_LICENSE_BUTTON_TOOLTIP = "Install the license to start using the product.";
	String UNINSTALL_LICENSE_BUTTON_TEXT = "Uninstall license...";
	String UNINSTALL_LICENSE_BUTTON_TOOLTIP = "Deactivate and export the license file.";
	String RELEASE_LICENSE_BUTTON_TEXT = "Release license";
	String RELEASE_LICENSE_BUTTON_TOOLTIP = "Release the license to make it available to other users.";
	String UNINSTALL_LICENSE_KEY_BUTTON_TEXT = "Uninstall offline license...";
	String UNINSTALL_LICENSE_KEY_BUTTON_TOOLTIP = "Deactivate the offline license and return it back to the license server.";
	String CHECK_IN_LICENSE_BUTTON_TEXT = "Check in...";
	String CHECK_IN_LICENSE_BUTTON_TOOLTIP = "Release the license to make it available to other users.";

	String STATUS_LABEL = "Status:";
	String STATUS_ACTIVE_LABEL = "Active";
	String STATUS_EXPIRED_LABEL = "Expired";
	String LICENSE_TYPE_LABEL = "License Type:";
	String LICENSE_TYPE_BASE_LABEL = "Base";
	String LICENSE_TYPE_FIXED_LABEL = "Fixed";
	String LICENSE_TYPE_FLOATING_LABEL = "Floating";
	String LICENSE_NUMBER_LABEL = "License Number:";
	String LICENSE_NUMBER_TOOLTIP = "Right-click to copy";
	String LICENSE_SERVER_LABEL = "License server:";
	String EXPIRATION_DATE_LABEL = "Expiration date:";
	String OPEN_LICENSE_MANAGER_ACTION_NAME = "License Manager";
	String OPEN_LICENSE_MANAGER_ACTION_DESCRIPTION = "Opens the dialog for managing licenses";
	String LICENSE_MANAGER_DIALOG_TITLE = "Manage Licenses";
	/**
	 * The static final modifiers are redundant here, since every interface field already has them.
	 */
	static final String LICENSE_MANAGER_DIALOG_DESCRIPTION = "Install, buy, renew, or uninstall licenses.";

	/**
	 * Wraps a text in a small-font HTML div; the dialog fills it with
	 * LICENSE_MANAGER_DIALOG_DESCRIPTION.
	 */
	static final String DIALOG_S_DESCRIPTION_LABEL = "<html><div style=\"font-size: 9px\">%s</div></html>";
	String OK_BUTTON_TEXT = "Ok";
	String CANCEL_BUTTON_TEXT = "Cancel";
	String CLOSE_BUTTON_TEXT = "Close";
	String SET_PROXY_SETTINGS_BUTTON_TOOLTIP = "Set proxy settings...";
	String PAPER_LICENSE_BUTTON_TOOLTIP = "Install offline license...";

	/**
	 * The \n line breaks split the text into a question after a blank line.
	 */
	String TEXT_NO_LICENSE_PRESENT = "No valid license found.\n\nDo you want to buy or install a license?";
	String TITLE_NO_LICENSE_PRESENT = "No Valid License Found";
	/**
	 * Built from the application name at initialization, so it needs no format call.
	 */
	String ASK_SAVE_PROJECTS = "No valid license found, " + ReadyApiCoreModule.READY_API_NAME + " will shut down.\n" +
			"Do you want to save all your projects?";
	String TITLE_SAVE_PROJECTS = "Save all your projects";
	String ERROR_SAVE_PROJECTS = "Failed to save preferences/projects.";

	/**
	 * The slot takes the reason the license was lost.
	 */
	String MESSAGE_ASK_LICENSE_LOST_S_REASON = "Your license has been lost.\nReason: %s\n\n" +
			"Do you want to buy or install another license?";

	String INSTALL_LICENSE_KEY_DIALOG_TITLE = "Install offline license";
	String INSTALL_LICENSE_KEY_DIALOG_DESCRIPTION = "Use the settings below to acquire and install your offline license.";
	String INSTALL_LICENSE_KEY_ADMIN_DATA_DESCRIPTION = "Pass this data to your license administrator to acquire an offline license:";
	String INSTALL_LICENSE_KEY_TOKEN_DATA_DESCRIPTION = "Enter your offline license data here:";

	String UNINSTALL_LICENSE_KEY_DIALOG_TITLE = "Uninstall offline license";
	String UNINSTALL_LICENSE_KEY_DIALOG_DESCRIPTION = "Use the settings below to uninstall your offline license.";
	String UNINSTALL_LICENSE_KEY_ADMIN_DATA_DESCRIPTION = "Pass this data to your license administrator to return your offline license back to the license service:";

	String PROXY_DIALOG_TITLE = "Set Proxy Settings";
	/**
	 * Concatenates the application name into the dialog description.
	 */
	String PROXY_DIALOG_DESCRIPTION = "Set global " + ReadyApiCoreModule.READY_API_NAME + " proxy preferences";
	String HTTP_PROXY_CONFIGURATION_LABEL = "Proxy Configuration";
	String HTTP_PROXY_LABEL = "HTTP Proxy:";
	String HTTP_PROXY_PORT_LABEL = "HTTP Port:";
	String HTTP_PROXY_USER_LABEL = "User:";
	String HTTP_PROXY_PASSWORD_LABEL = "Password:";

	/**
	 * Debug texts reporting whether the legacy license server answered.
	 */
	String DEBUG_LEGACY_SERVER_FOUND = "Legacy license server accessible";
	String DEBUG_LEGACY_SERVER_NOT_FOUND = "Legacy license server not accessible";

	String CONTACT_SUPPORT_LINK_TEXT = "SmartBear Support Team.";
	String COPY_LINK_ADDRESS_MENU_ITEM_TEXT = "Copy link address";

	String CONTACT_SUPPORT_RESPONSE_NOTE_LABEL = "If you do not receive an email response within a few minutes, send the email again.";
	/**
	 * Ends with a space so that the support link text appended after it reads as one sentence.
	 */
	String CONTACT_SUPPORT_PROBLEM_PERSISTS_NOTE_LABEL = "If the problem persists, please contact the ";
}
