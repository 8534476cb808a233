/*
 * Holds the fixed English text for a license installation wizard: window and step titles, panel
 * labels and buttons, progress and result messages, errors, and log lines. Every member is a
 * String constant, implicitly public, static and final because it sits in an interface, so callers
 * read each one by name. Text containing %s is a template for String.format, whose arguments fill
 * the slots left to right. Text containing {} is a template for a logger that substitutes {}
 * itself. Text with neither is shown or logged as it stands, and \n inside a string starts a new
 * line in the displayed message.
 */
package com.welvitro.ready.license.ui.wizard.install;

@SuppressWarnings( "all" )
public interface Messages
{
	public static final String WIZARD_TITLE = "Install License";
	public static final String WIZARD_HELP_LINK_TEXT = "Learn about license activation";

	/**
	 * The {} slots are filled by a logger taking parameterized messages, for example a call
	 * passing this constant and a module name; String.format would leave the braces in the output
	 * unchanged.
	 */
	public static final String LOG_ACTIVATING_LICENSE_FOR_MODULE_S = "Activating installed license for {}";
	public static final String LOG_HAS_PENDING_ACTIVATION_FOR_MODULE_S = "Pending offline installation for {}";

	/**
	 * One %s, the module name; the \n\n puts a blank line between the notice and the instruction.
	 */
	public static final String MESSAGE_YOU_HAVE_PENDING_OFFLINE_ACTIVATION_FOR_MODULE_S =
			"You have pending offline activation for the %s tool.\n\n"
					+ "To complete the activation, you need to supply the activation.key file, which has been sent to you in an email.";

	public static final String ONLINE_LICENSE_SOURCE = "SmartBear Login";
	public static final String LOGIN_LICENSE_SOURCE = "Smartbear License Server";

	public static final String FILE_LICENSE_SOURCE = "License from file";

	public static final String SERVER_LICENSE_SOURCE = "License from server";

	public static final String NO_LICENSE = "I have no licenses";

	/**
	 * The dotted forms fit a file-name suffix test such as name.endsWith(ZIP_EXTENSION_WITH_DOT).
	 */
	public static final String ZIP_EXTENSION_WITH_DOT = ".zip";
	public static final String KEY_EXTENSION_WITH_DOT = ".key";

	/**
	 * Joined with KEY_EXTENSION_WITH_DOT this gives "activate" + ".key" = "activate.key", the
	 * default name quoted in DIALOG_TEXT_STRANGE_ACTIVATION_FILE, so a change here must be matched
	 * in that dialog text.
	 */
	public static final String ACTIVATION_FILE_NAME_PART = "activate";

	/**
	 * This title and the text below form one confirmation, used when a chosen activation file's
	 * name differs from that default.
	 */
	public static final String DIALOG_TITLE_STRANGE_ACTIVATION_FILE = "Confirmation";
	public static final String DIALOG_TEXT_STRANGE_ACTIVATION_FILE =
			"The filename provided doesn't match the default filename (activate.key).\n"
					+ "Do you want to continue?";

	public static final String PROGRESS_TITLE_INSTALL_FLOATING_LICENSE = "Install license";
	/**
	 * The three spaces on each side are part of the string and widen whatever component shows it.
	 */
	public static final String PROGRESS_TEXT_WAIT_LICENSE_FOR_MODULE_S = "   Please wait while the %s license is being installed...   ";

	/**
	 * The single %s takes the activation date as text; a non-String argument is turned into text
	 * by its toString.
	 */
	public static final String MESSAGE_RENEWAL_LICENSE_INSTALLED_ACTIVATE_ON_DATE_S =
			"The renewal license has been installed successfully and will be activated on %s.";
	public static final String MESSAGE_LICENSE_FOR_MODULE_S_INSTALLED =
			"The license for %s has been successfully installed and activated.";
	/**
	 * The %s sits inside brackets and expects the module names already joined into one string, so
	 * "Alpha, Beta" gives "The licenses for modules [Alpha, Beta] have been successfully installed
	 * and activated."
	 */
	public static final String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED =
			"The licenses for modules [%s] have been successfully installed and activated.";

	public static final String MESSAGE_VALID_FLOATING_LICENSE_FOR_MODULE_S_EXISTS =
			"A valid floating license already exists for %s. No license will be checked out for it.";

	public static final String MESSAGE_FLOATING_LICENSE_FOR_MODULE_S_INSTALLED =
			"The %s license was installed successfully!";

	/**
	 * Two slots filled in order: the installed modules first, the failed ones second. Calling
	 * String.format with only one argument throws MissingFormatArgumentException.
	 */
	public static final String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED_FOR_MODULES_S_NOT =
			"The licenses for modules [%s] have been successfully installed and activated.\n"
					+ "The licenses for modules [%s] could not be activated. Please contact SmartBear Customer Care.";

	public static final String ERROR_CANNOT_READ_LICENSE = "No license could be read from the file.";
	public static final String ERROR_NO_LICENSE_FOR_MODULE_S_IN_FILE =
			"No license is present for %s in the selected file.";
	public static final String ERROR_NO_LICENSE_INSTALLED_FROM_FILE = "No licenses installed.";

	public static final String ERROR_CANNOT_INSTALL_LICENSE_FOR_MODULE_S =
			"The license could not be installed for %s.";

	public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE =
			"Failed to install the %s license.";
	/**
	 * Module name first, start date second.
	 */
	public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_DATE_S_IN_FUTURE =
			"Failed to install the %s license because the license start date is in the future: %s";
	/**
	 * String.format(ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_REASON_S, "Alpha", "Timeout") yields
	 * "Failed to install the Alpha license." then "Timeout" on the next line.
	 */
	public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_REASON_S =
			"Failed to install the %s license.\n%s";

	public static final String ERROR_FAILED_TO_ACTIVATE_MODULE_S_LICENSE_REASON_S =
			"Failed to activate the %s license.\n%s";
	public static final String CONTACT_SUPPORT_IF_PROBLEM_PERSISTS =
			"If the problem persists, please contact SmartBear Customer Care.";
	public static final String ERROR_INVALID_ACTIVATION_KEY_FILE =
			"The activation key is not valid for this license.\nEnsure that you are using the activate.key file received from SmartBear in the previous step.";
	public static final String ERROR_FAILED_TO_ACTIVATE_MODULE_LICENSE_NO_CONNECTION =
			"It looks like you don't have an active Internet connection, or your firewall blocks the connection to the SmartBear license server (https://license-activation.example) at port 443.\n"
					+ "Please check your local network connection, Web connection, and proxy settings.\n"
					+ "Try to activate your license offline or contact your network administrator to resolve the connection issues.";

	/**
	 * The issue date fills the first slot and the expiry date the second; swapping the arguments
	 * swaps the dates in the sentence.
	 */
	public static final String ERROR_LICENSE_IN_FILE_ISSUED_AT_S_EXPIRED_AT_S =
			"The license file contains an expired license.\nThe license was issued on %s and expired on %s.";
	public static final String ERROR_UNABLE_INSTALL_FLOATING_LICENSE_FOR_MODULE_S =
			"Unable to apply the floating license to %s.\nThe floating license should be installed on the License Server.";
	public static final String ERROR_LICENSE_NOT_ACTIVATED_REASON_S =
			"The license is not activated.\n%s";

	public static final String ERROR_OFFLINE_ACTIVATION_FAILED_REASON_S =
			"Couldn't complete the offline activation. Error: %s";

	public static final String LOG_WARNING_FAIL_EXTRACT_ACTIVATION_MESSAGE =
			"Failed to install license and extract offline activation message";
	public static final String LOG_ERROR_READ_LICENSE =
			"Unexpected error while reading license";
	public static final String LOG_ERROR_OFFLINE_ACTIVATION_FAILED =
			"Offline activation not completed due to error";
	/**
	 * Unlike LOG_ACTIVATING_LICENSE_FOR_MODULE_S, this log text uses %s, so it must go through
	 * String.format first; a logger that fills {} slots would print the %s unchanged.
	 */
	public static final String LOG_ERROR_UNABLE_TO_BACKUP_MODULE_S_LICENSE =
			"Unable to create %s license backup";

	public static final String DIALOG_TITLE_INVALID_LICENSE = "Invalid License";
	/**
	 * The %s takes a whole message, and the question follows on its own line, so "Beta license
	 * found." becomes "Beta license found." then "Do you want to install it?"
	 */
	public static final String ANOTHER_MODULE_MESSAGE_S_INSTALL_IT_QUESTION =
			"%s\nDo you want to install it?";

	/**
	 * Same text as ACTIVATE_LICENSE_PRODUCT_S_STEP_TITLE, kept as a separate constant so either
	 * step title can change alone.
	 */
	public static final String LOCATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
	public static final String LOCATE_LICENSE_STEP_SHORT_LABEL = "Locate License";

	/**
	 * The %s takes the user's name, for example "Welcome, Alex".
	 */
	public static final String PANEL_WELCOME_USER_S_TITLE_LABEL = "Welcome, %s";
	public static final String ONLINE_PANEL_LOGIN_TITLE_LABEL =
			"You have to log in with your SmartBear ID or SwaggerHub credentials";
	public static final String ONLINE_PANEL_LOGIN_BUTTON = "Log In...";

	public static final String ONLINE_PANEL_SET_PROXY_SETTINGS_BUTTON_TOOLTIP = "Configure Proxy";
	public static final String ONLINE_PANEL_REFRESH_BUTTON = "Refresh";

	public static final String ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE = "No license available";
	/**
	 * The expiry time arrives as text or via toString; no date pattern is applied here.
	 */
	public static final String ONLINE_PANEL_STATUS_LICENSE_EXPIRED_AT_S =
			"License expired at %s";
	public static final String ONLINE_PANEL_STATUS_TRIAL_LICENSE_AVAILABLE_EXPIRE_AT_S =
			"Trial license available, will expire at %s";

	public static final String ONLINE_PANEL_STATUS_LICENSE_ACQUIRED_ON_PREM = "Your current license is from a local license server.";
	public static final String ONLINE_PANEL_STATUS_LICENSE_ACQUIRED_ON_PREM_LOGOUT_MSG = "To change license type,  please log out from local server and choose the preferred licensing option.";
	public static final String ONLINE_PANEL_STATUS_LICENSE_ACQUIRED_ON_PREM_LOGOUT_BTN = "Logout from local server";

	public static final String FILE_PANEL_TITLE_LABEL = "License from file";
	public static final String FILE_PANEL_BROWSE_BUTTON = "Browse...";
	public static final String FILE_PANEL_BROWSE_DIALOG_TITLE = "Select license file";
	public static final String FILE_PANEL_BROWSE_DIALOG_FILE_FILTER = "ZIP (*.zip), License (*.key)";
	/**
	 * The bare forms have no dot, for filters that compare extensions directly; the dotted forms
	 * are ZIP_EXTENSION_WITH_DOT and KEY_EXTENSION_WITH_DOT.
	 */
	public static final String ZIP_EXTENSION = "zip";
	public static final String KEY_EXTENSION = "key";
	public static final String FILE_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL =
			"Enter path or select file";

	public static final String FLOATING_PANEL_TITLE_LABEL = "License server";
	public static final String FLOATING_PANEL_SERVER_ADDRESS_FIELD_LABEL =
			"Enter the License Server address provided by your License Administrator";
	public static final String FLOATING_PANEL_USE_PROXY_CHECK_BOX = "Use Proxy";
	/**
	 * This sentence and FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_2 are two halves of one
	 * notice, shown together.
	 */
	public static final String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_1 =
			"A valid fixed license already exists. It will be overwritten and lost if the floating license is checked out.";
	public static final String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_2 =
			"Please uninstall and back up the fixed license first if you want to be able to use it in the future.";
	public static final String ERROR_ENTER_VALID_FLOATING_SERVER_ADDRESS = "Please enter a valid license server IP and port.";

	/**
	 * This sentence and HAVE_NO_LICENSE_PANEL_NOTIFICATION_2 make up one two-part notice for the
	 * no-license option.
	 */
	public static final String HAVE_NO_LICENSE_PANEL_NOTIFICATION_1 =
			"Select this option if you have neither a SmartBear account nor a license file.";
	public static final String HAVE_NO_LICENSE_PANEL_NOTIFICATION_2 =
			"On the next screen, you will be able to start a trial or purchase a license.";

	/**
	 * Same text as LOCATE_LICENSE_PRODUCT_S_STEP_TITLE; the %s takes the product name.
	 */
	public static final String ACTIVATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
	public static final String ACTIVATE_LICENSE_STEP_SHORT_LABEL = "Activation Options";

	public static final String ACTIVATE_ONLINE_CAPTION = "Online";
	public static final String ACTIVATE_ONLINE_DESCRIPTION = "If you have Internet access.";
	public static final String ACTIVATE_ONLINE_PROXY_CAPTION = "Online with Proxy";
	public static final String ACTIVATE_ONLINE_PROXY_DESCRIPTION =
			"If you need to use a proxy for Internet access.";
	public static final String ACTIVATE_OFFLINE_CAPTION = "Offline";
	public static final String ACTIVATE_OFFLINE_DESCRIPTION = "If you don't have Internet access.";

	public static final String OFFLINE_PANEL_TITLE_LABEL = "Offline Activation";
	public static final String OFFLINE_PANEL_INSTRUCTION_LABEL =
			"Copy the following text into an email body and send it to ";
	public static final String OFFLINE_PANEL_INSTRUCTION_LABEL_NEW_FLOW =
			"Please go to URL and fill with the License Number and Activation Key: ";
	/**
	 * The label and the value below hold equal text but are separate constants, so the shown text
	 * and the target can differ without touching each other.
	 */
	public static final String OFFLINE_PANEL_INSTRUCTION_URL_LABEL =
			"https://license-activation.example/offline/activate.html";
	public static final String OFFLINE_PANEL_INSTRUCTION_URL_VALUE =
			"https://license-activation.example/offline/activate.html";
	public static final String OFFLINE_PANEL_COPY_BUTTON = "Copy Text to Clipboard";
	public static final String OFFLINE_PANEL_NOTE_LABEL =
			"You will receive a confirmation email containing an activation file to use in the next step";
	public static final String OFFLINE_PANEL_IMPORTANT_LABEL = "Important:";
	public static final String OFFLINE_PANEL_IMPORTANT_NOTE_LABEL =
			"once you received a file, please click Next and complete the activation. Otherwise, your license may be lost.";

	public static final String LOG_WARNING_UNABLE_REGISTER_PENDING_ACTIVATION =
			"Unable to register license pending offline activation";
	public static final String LOG_WARNING_UNABLE_UNREGISTER_PENDING_ACTIVATION =
			"Unable to unregister license pending offline activation";

	public static final String ONLINE_ACTIVATION_STEP_TITLE = "Provide Contact Information";
	public static final String ONLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";

	public static final String COUNTRY_CANADA = "Canada";
	public static final String COUNTRY_UNITED_STATES = "United States";
	/**
	 * A prompt entry rather than a real choice; code reading the selection has to treat it as
	 * nothing chosen.
	 */
	public static final String ONLINE_ACTIVATION_SELECT_COMBOBOX_ITEM = "Select...";
	/**
	 * The text is an entry name chosen for its length, not an option in its own right.
	 */
	public static final String ONLINE_ACTIVATION_LONGEST_COMBOBOX_ITEM = "Northwest Territories";

	/**
	 * The validate names omit the trailing ": " of the matching field labels, so they can be
	 * listed in ERROR_ENTER_FIELDS_S without extra punctuation.
	 */
	public static final String FIRST_NAME_FIELD_VALIDATE_NAME = "First Name";
	public static final String LAST_NAME_FIELD_VALIDATE_NAME = "Last Name";
	public static final String EMAIL_FIELD_VALIDATE_NAME = "Valid Email Address";
	public static final String FIRST_NAME_FIELD_LABEL = "First Name: ";
	public static final String LAST_NAME_FIELD_LABEL = "Last Name: ";
	public static final String TITLE_FIELD_LABEL = "Title: ";
	public static final String COMPANY_FIELD_LABEL = "Company: ";
	public static final String PHONE_FIELD_LABEL = "Phone: ";
	public static final String EMAIL_FIELD_LABEL = "Email: ";
	public static final String ADDRESS_FIELD_LABEL = "Address: ";
	public static final String CITY_FIELD_LABEL = "City: ";
	public static final String ZIP_FIELD_LABEL = "Zip: ";
	public static final String COUNTRY_FIELD_LABEL = "Country: ";
	public static final String STATE_FIELD_LABEL = "State: ";

	/**
	 * String.format(ERROR_ENTER_FIELDS_S, "First Name") gives "You need to enter the following:"
	 * followed by "First Name" on the next line; several missing fields must be joined into one
	 * string first.
	 */
	public static final String ERROR_ENTER_FIELDS_S = "You need to enter the following:\n%s";

	public static final String LOG_ERROR_UNABLE_LOAD_COUNTRIES =
			"Unable to load list of countries";
	public static final String LOG_WARNING_EMPTY_COUNTRIES =
			"List of countries is empty";

	public static final String LOG_ERROR_UNABLE_LOAD_STATES =
			"Unable to load list of states";
	public static final String LOG_WARNING_EMPTY_STATES =
			"List of states is empty";

	public static final String OFFLINE_ACTIVATION_STEP_TITLE = "Complete Offline Activation";
	/**
	 * Same text as ONLINE_ACTIVATION_STEP_SHORT_LABEL, so the online and offline steps carry one
	 * short label while staying separately editable.
	 */
	public static final String OFFLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";
	public static final String OFFLINE_ACTIVATION_PANEL_TITLE_LABEL =
			"Select the activation file received";
	public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_BUTTON = "Browse...";
	public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_TITLE =
			"Select license activation file";
	/**
	 * Only key files are named here, unlike FILE_PANEL_BROWSE_DIALOG_FILE_FILTER, which also
	 * admits zip files.
	 */
	public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_FILE_FILTER = "License (*.key)";
	public static final String OFFLINE_ACTIVATION_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL =
			"Enter a path or select a file";
}
