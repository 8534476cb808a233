/*
 * Holds the fixed English texts for a license installation wizard: window and step titles, panel
 * labels, button captions, dialog questions, success and error messages, and log lines. Nothing
 * here runs or changes at run time, because every value is a compile-time constant made of string
 * literals or of other constants in this interface. Code reads them as Messages.NAME or inherits
 * the names by implementing the interface. Texts marked with %s are java.util.Formatter patterns
 * that String.format fills in argument order. The two LOG_ texts that use a {} marker are the
 * exception, and String.format does not replace that marker.
 */
package com.welvitro.ready.license.ui.wizard.install;

/**
 * Because each field is a compile-time constant, javac copies the value into every class that
 * reads it. After an edit, those classes must be recompiled, or they keep showing the old text.
 */
public interface Messages
{
	public static final String WIZARD_TITLE = "Install License";
	public static final String WIZARD_HELP_LINK_TEXT = "Learn about license activation";
	/**
	 * The {} marker is not a Formatter specifier. String.format would leave it in the output
	 * unchanged, so this text and the next LOG_ text need a formatter that substitutes {} itself.
	 */
	public static final String LOG_ACTIVATING_LICENSE_FOR_MODULE_S = "Activating installed license for {}";

	public static final String LOG_HAS_PENDING_ACTIVATION_FOR_MODULE_S = "Pending offline installation for {}";
	/**
	 * One %s takes the module name. The \n\n puts a blank line between the status sentence and the
	 * instruction wherever the text is shown with its newlines intact.
	 */
	public static final String MESSAGE_YOU_HAVE_PENDING_OFFLINE_ACTIVATION_FOR_MODULE_S = "You have pending offline activation for the %s tool.\n\nTo complete the activation, you need to supply the activation.key file, which has been sent to you in an email.";

	public static final String ONLINE_LICENSE_SOURCE = "SmartBear Login";
	public static final String LOGIN_LICENSE_SOURCE = "Smartbear License Server";	
	public static final String FILE_LICENSE_SOURCE = "License from file";
	public static final String SERVER_LICENSE_SOURCE = "License from server";
	public static final String NO_LICENSE = "I have no licenses";

	/**
	 * Extensions are kept in two forms. These forms carry a leading dot, while ZIP_EXTENSION and
	 * KEY_EXTENSION further down carry none. Changing a file type means editing both pairs.
	 */
	public static final String ZIP_EXTENSION_WITH_DOT = ".zip";
	public static final String KEY_EXTENSION_WITH_DOT = ".key";

	public static final String ACTIVATION_FILE_NAME_PART = "activate";
	public static final String DIALOG_TITLE_STRANGE_ACTIVATION_FILE = "Confirmation";
	/**
	 * The parts are all constants, so the whole expression is still a compile-time constant.
	 * "activate" + ".key" gives "activate.key", and the dialog reads "…default filename
	 * (activate.key).\nDo you want to continue?".
	 */
	public static final String DIALOG_TEXT_STRANGE_ACTIVATION_FILE = "The filename provided doesn't match the default filename (" + ACTIVATION_FILE_NAME_PART + KEY_EXTENSION_WITH_DOT
			+ ").\nDo you want to continue?"; 

	public static final String PROGRESS_TITLE_INSTALL_FLOATING_LICENSE = "Install license";
	/**
	 * The three spaces on each side are part of the value. Any component that shows it receives
	 * the padding as well.
	 */
	public static final String PROGRESS_TEXT_WAIT_LICENSE_FOR_MODULE_S = "   Please wait while the %s license is being installed...   ";

	/**
	 * %s calls toString on its argument, and a null argument prints "null". A date should
	 * therefore be formatted into a string before it is passed in.
	 */
	public static final String MESSAGE_RENEWAL_LICENSE_INSTALLED_ACTIVATE_ON_DATE_S = "The renewal license has been installed successfully and will be activated on %s.";
	public static final String MESSAGE_LICENSE_FOR_MODULE_S_INSTALLED = "The license for %s has been successfully installed and activated.";
	public static final String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED = "The licenses for modules [%s] have been successfully installed and activated.";
	public static final String MESSAGE_VALID_FLOATING_LICENSE_FOR_MODULE_S_EXISTS="A valid floating license already exists for %s. No license will be checked out for it.";
	public static final String MESSAGE_FLOATING_LICENSE_FOR_MODULE_S_INSTALLED="The %s license was installed successfully!";
	/**
	 * There are two %s slots, filled in order. The first takes the modules that were installed and
	 * the second the modules that failed. Passing one argument makes String.format throw
	 * MissingFormatArgumentException.
	 */
	public static final String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED_FOR_MODULES_S_NOT = "The licenses for modules [%s] have been successfully installed and activated.\n"
			+ "The licenses for modules [%s] could not be activated. Please contact SmartBear Customer Care.";

	public static final String ERROR_CANNOT_READ_LICENSE = "No license could be read from the file.";
	public static final String ERROR_NO_LICENSE_FOR_MODULE_S_IN_FILE = "No license is present for %s in the selected file.";
	public static final String ERROR_NO_LICENSE_INSTALLED_FROM_FILE = "No licenses installed.";
	public static final String ERROR_CANNOT_INSTALL_LICENSE_FOR_MODULE_S = "The license could not be installed for %s.";
	public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE = "Failed to install the %s license.";
	public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_DATE_S_IN_FUTURE = "Failed to install the %s license because the license start date is in the future: %s";
	/**
	 * The module name goes first. The reason then appears on its own line after the \n. The same
	 * order applies to the activate variant below.
	 */
	public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_REASON_S = "Failed to install the %s license.\n%s";
	public static final String ERROR_FAILED_TO_ACTIVATE_MODULE_S_LICENSE_REASON_S = "Failed to activate the %s license.\n%s";
	/**
	 * This text has no placeholder, so it needs no formatting and can be added to any other
	 * message as it stands.
	 */
	public static final String CONTACT_SUPPORT_IF_PROBLEM_PERSISTS = "If the problem persists, please contact SmartBear Customer Care.";
	/**
	 * The file name is written here as a literal instead of being built from
	 * ACTIVATION_FILE_NAME_PART and KEY_EXTENSION_WITH_DOT. Renaming those constants does not
	 * change this text.
	 */
	public static final String ERROR_INVALID_ACTIVATION_KEY_FILE = "The activation key is not valid for this license.\nEnsure that you are using the activate.key file received from SmartBear in the previous step.";
	public static final String ERROR_FAILED_TO_ACTIVATE_MODULE_LICENSE_NO_CONNECTION = "It looks like you don't have an active Internet connection, or your firewall blocks the "
			+ "connection to the SmartBear license server (https://activation.licensing.example) at port 443.\n" 
			+ "Please check your local network connection, Web connection, and proxy settings.\n"
			+ "Try to activate your license offline or contact your network administrator to resolve the connection issues.";

	/**
	 * The two %s slots take, in order, the issue date and then the expiry date.
	 */
	public static final String ERROR_LICENSE_IN_FILE_ISSUED_AT_S_EXPIRED_AT_S = "The license file contains an expired license.\nThe license was issued on %s and expired on %s.";
	public static final String ERROR_UNABLE_INSTALL_FLOATING_LICENSE_FOR_MODULE_S = "Unable to apply the floating license to %s.\nThe floating license should be installed on the License Server.";
	public static final String ERROR_LICENSE_NOT_ACTIVATED_REASON_S = "The license is not activated.\n%s";
	public static final String ERROR_OFFLINE_ACTIVATION_FAILED_REASON_S = "Couldn't complete the offline activation. Error: %s";

	public static final String LOG_WARNING_FAIL_EXTRACT_ACTIVATION_MESSAGE = "Failed to install license and extract offline activation message";
	public static final String LOG_ERROR_READ_LICENSE = "Unexpected error while reading license";
	public static final String LOG_ERROR_OFFLINE_ACTIVATION_FAILED = "Offline activation not completed due to error";
	/**
	 * This log text uses %s, unlike the {} style above. It has to pass through String.format
	 * before it is logged, or the %s stays in the output literally.
	 */
	public static final String LOG_ERROR_UNABLE_TO_BACKUP_MODULE_S_LICENSE = "Unable to create %s license backup";

	public static final String DIALOG_TITLE_INVALID_LICENSE = "Invalid License";
	/**
	 * The %s wraps a whole earlier message. Formatting it with "X" gives "X\nDo you want to
	 * install it?". Any literal percent sign added to these patterns must be written as %% or
	 * formatting fails.
	 */
	public static final String ANOTHER_MODULE_MESSAGE_S_INSTALL_IT_QUESTION = "%s\nDo you want to install it?";

	/**
	 * This has the same value as ACTIVATE_LICENSE_PRODUCT_S_STEP_TITLE. Editing one leaves the
	 * other unchanged.
	 */
	public static final String LOCATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
	public static final String LOCATE_LICENSE_STEP_SHORT_LABEL = "Locate License";

	public static final String PANEL_WELCOME_USER_S_TITLE_LABEL = "Welcome, %s";
	public static final String ONLINE_PANEL_LOGIN_TITLE_LABEL = "You have to log in with your SmartBear ID or SwaggerHub credentials";
	public static final String ONLINE_PANEL_LOGIN_BUTTON = "Log In...";
	public static final String ONLINE_PANEL_SET_PROXY_SETTINGS_BUTTON_TOOLTIP = "Configure Proxy";
	public static final String ONLINE_PANEL_REFRESH_BUTTON = "Refresh";
	public static final String ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE = "No license available";
	public static final String ONLINE_PANEL_STATUS_LICENSE_EXPIRED_AT_S = "License expired at %s";
	public static final String ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S = "License available, will expire at %s";
	public static final String ONLINE_PANEL_STATUS_TRIAL_LICENSE_AVAILABLE_EXPIRE_AT_S = "Trial license available, will expire at %s";
	
	public static final String ONLINE_PANEL_STATUS_LICENSE_ACQUIRED_ON_PREM = "Your current license is from a local license server.";
	public static final String ONLINE_PANEL_STATUS_LICENSE_ACQUIRED_ON_PREM_LOGOUT_MSG = "To change license type,  please log out from local server and choose the preferred licensing option.";
	public static final String ONLINE_PANEL_STATUS_LICENSE_ACQUIRED_ON_PREM_LOGOUT_BTN = "Logout from local server";

	public static final String FILE_PANEL_TITLE_LABEL = "License from file";
	public static final String FILE_PANEL_BROWSE_BUTTON = "Browse...";
	public static final String FILE_PANEL_BROWSE_DIALOG_TITLE = "Select license file";
	/**
	 * The filter description is display text only. The extensions that are actually matched come
	 * from the constants around it, so the two must be kept in agreement by hand.
	 */
	public static final String FILE_PANEL_BROWSE_DIALOG_FILE_FILTER = "ZIP (*.zip), License (*.key)";
	public static final String ZIP_EXTENSION = "zip";
	public static final String KEY_EXTENSION = "key";
	public static final String FILE_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL = "Enter path or select file";

	public static final String FLOATING_PANEL_TITLE_LABEL = "License server";
	public static final String FLOATING_PANEL_SERVER_ADDRESS_FIELD_LABEL = "Enter the License Server address provided by your License Administrator";
	public static final String FLOATING_PANEL_USE_PROXY_CHECK_BOX = "Use Proxy";
	public static final String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_1 = "A valid fixed license already exists. It will be overwritten and lost if the floating license is checked out.";
	public static final String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_2 = "Please uninstall and back up the fixed license first if you want to be able to use it in the future.";
	/**
	 * This has no placeholder, so it is shown as written without any formatting.
	 */
	public static final String ERROR_ENTER_VALID_FLOATING_SERVER_ADDRESS = "Please enter a valid license server IP and port.";

	public static final String HAVE_NO_LICENSE_PANEL_NOTIFICATION_1 = "Select this option if you have neither a SmartBear account nor a license file.";
	public static final String HAVE_NO_LICENSE_PANEL_NOTIFICATION_2 = "On the next screen, you will be able to start a trial or purchase a license.";

	public static final String ACTIVATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
	public static final String ACTIVATE_LICENSE_STEP_SHORT_LABEL = "Activation Options";

	public static final String ACTIVATE_ONLINE_CAPTION = "Online";
	public static final String ACTIVATE_ONLINE_DESCRIPTION = "If you have Internet access.";
	public static final String ACTIVATE_ONLINE_PROXY_CAPTION = "Online with Proxy";
	public static final String ACTIVATE_ONLINE_PROXY_DESCRIPTION = "If you need to use a proxy for Internet access.";

	public static final String ACTIVATE_OFFLINE_CAPTION = "Offline";
	public static final String ACTIVATE_OFFLINE_DESCRIPTION = "If you don't have Internet access. You will have to send us an email.";

	public static final String OFFLINE_PANEL_TITLE_LABEL = "Offline Activation";
	public static final String OFFLINE_PANEL_INSTRUCTION_LABEL = "Copy the following text into an email body and send it to ";
	/**
	 * The label and the address constant currently hold identical values. They are separate
	 * fields, so both must be edited together to stay the same.
	 */
	public static final String OFFLINE_PANEL_INSTRUCTION_EMAIL_LABEL = "license-activation@licensing.example";
	public static final String OFFLINE_PANEL_INSTRUCTION_EMAIL_ADDRESS = "license-activation@licensing.example";
	public static final String OFFLINE_PANEL_COPY_BUTTON = "Copy Text to Clipboard";
	public static final String OFFLINE_PANEL_NOTE_LABEL = "You will receive a confirmation email containing an activation file to use in the next step";
	public static final String OFFLINE_PANEL_IMPORTANT_LABEL = "Important:";
	public static final String OFFLINE_PANEL_IMPORTANT_NOTE_LABEL = "once you send the email, please click Next and complete the activation. Otherwise, your license may be lost.";
	public static final String LOG_WARNING_UNABLE_REGISTER_PENDING_ACTIVATION = "Unable to register license pending offline activation";
	public static final String LOG_WARNING_UNABLE_UNREGISTER_PENDING_ACTIVATION = "Unable to unregister license pending offline activation";

	public static final String ONLINE_ACTIVATION_STEP_TITLE = "Provide Contact Information";
	/**
	 * The short label is identical to OFFLINE_ACTIVATION_STEP_SHORT_LABEL, so the two steps show
	 * the same text.
	 */
	public static final String ONLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";

	public static final String COUNTRY_CANADA = "Canada";
	public static final String COUNTRY_UNITED_STATES = "United States";
	public static final String ONLINE_ACTIVATION_SELECT_COMBOBOX_ITEM = "Select...";
	public static final String ONLINE_ACTIVATION_LONGEST_COMBOBOX_ITEM = "Northwest Territories";

	/**
	 * The three *_VALIDATE_NAME values are bare names. The *_FIELD_LABEL values below end in ": "
	 * and are separate strings.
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
	 * There is one %s, so several missing fields must be joined into one string before formatting.
	 * For example, "First Name\nLast Name" gives one field per line under the heading.
	 */
	public static final String ERROR_ENTER_FIELDS_S = "You need to enter the following:\n%s";

	public static final String LOG_ERROR_UNABLE_LOAD_COUNTRIES = "Unable to load list of countries";
	public static final String LOG_WARNING_EMPTY_COUNTRIES = "List of countries is empty";
	public static final String LOG_ERROR_UNABLE_LOAD_STATES = "Unable to load list of states";
	public static final String LOG_WARNING_EMPTY_STATES = "List of states is empty";

	public static final String OFFLINE_ACTIVATION_STEP_TITLE = "Complete Offline Activation";
	public static final String OFFLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";
	public static final String OFFLINE_ACTIVATION_PANEL_TITLE_LABEL = "Select the activation file received in the email response";
	public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_BUTTON = "Browse...";
	public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_TITLE = "Select license activation file";
	/**
	 * Only *.key is offered here, while the license file filter above offers both zip and key.
	 */
	public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_FILE_FILTER = "License (*.key)";
	public static final String OFFLINE_ACTIVATION_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL = "Enter a path or select a file";
}
