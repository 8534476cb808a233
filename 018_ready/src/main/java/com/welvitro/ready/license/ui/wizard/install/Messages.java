/*
 * Holds the wizard's user-facing and log text as compile-time String constants in one interface;
 * interface fields are implicitly public static final, so callers read them as Messages.NAME.
 * Entries whose names end in _S or _DATE_S carry %s slots that callers fill with String.format in
 * argument order, as OnlineLicenseHelper does for the online status lines. Because each value is a
 * compile-time constant, the compiler inlines it into every class that uses it, so an edited text
 * only shows up in a caller after that caller is recompiled.
 */
package com.welvitro.ready.license.ui.wizard.install;

public interface Messages
{
	// CHECKSTYLE:OFF Should allow long lines for resources 

    public static final String WIZARD_TITLE = "Install License";
    public static final String WIZARD_HELP_LINK_TEXT = "Learn about license activation";

    /**
     * These two use "{}" slots rather than %s. String.format leaves "{}" untouched, so they only
     * fill in when passed to a logger that substitutes "{}" placeholders with its arguments.
     */
    public static final String LOG_ACTIVATING_LICENSE_FOR_MODULE_S = "Activating installed license for {}";
    public static final String LOG_HAS_PENDING_ACTIVATION_FOR_MODULE_S = "Pending offline installation for {}";

    /**
     * The single %s is the tool name. "\n\n" leaves an empty line between the two sentences when
     * the text is shown.
     */
    public static final String MESSAGE_YOU_HAVE_PENDING_OFFLINE_ACTIVATION_FOR_MODULE_S =
	    "You have pending offline activation for the %s tool.\n\nTo complete the activation, you need to supply the activation.key file, which has been sent to you in an email.";

    // Locate license step
    public static final String ONLINE_LICENSE_SOURCE = "SmartBear Login";
    /**
     * Holds the same text as FILE_PANEL_TITLE_LABEL, but the two are separate constants, so
     * editing one leaves the other unchanged.
     */
    public static final String FILE_LICENSE_SOURCE = "License from file";
    public static final String SERVER_LICENSE_SOURCE = "License from server";
    public static final String NO_LICENSE = "I have no licenses";

    /**
     * The dotted forms can be tested directly as filename suffixes: "license.zip".endsWith(".zip")
     * is true. The undotted ZIP_EXTENSION and KEY_EXTENSION further down hold the bare extension
     * instead.
     */
    public static final String ZIP_EXTENSION_WITH_DOT = ".zip";
    public static final String KEY_EXTENSION_WITH_DOT = ".key";

    /**
     * Joined with KEY_EXTENSION_WITH_DOT this gives "activate.key", the default filename quoted in
     * DIALOG_TEXT_STRANGE_ACTIVATION_FILE and ERROR_INVALID_ACTIVATION_KEY_FILE, so changing
     * either constant makes those texts disagree with it.
     */
    public static final String ACTIVATION_FILE_NAME_PART = "activate";

    public static final String DIALOG_TITLE_STRANGE_ACTIVATION_FILE = "Confirmation";
    public static final String DIALOG_TEXT_STRANGE_ACTIVATION_FILE =
	    "The filename provided doesn't match the default filename (activate.key).\nDo you want to continue?";

    public static final String PROGRESS_TITLE_INSTALL_FLOATING_LICENSE = "Install license";
    /**
     * The three spaces on each side are part of the value and widen the displayed text; %s is the
     * module name.
     */
    public static final String PROGRESS_TEXT_WAIT_LICENSE_FOR_MODULE_S =
	    "   Please wait while the %s license is being installed...   ";

    /**
     * The %s takes the activation date as already formatted text, so the caller chooses how the
     * date looks.
     */
    public static final String MESSAGE_RENEWAL_LICENSE_INSTALLED_ACTIVATE_ON_DATE_S =
	    "The renewal license has been installed successfully and will be activated on %s.";
    public static final String MESSAGE_LICENSE_FOR_MODULE_S_INSTALLED =
	    "The license for %s has been successfully installed and activated.";
    /**
     * The brackets are fixed in the template and the caller supplies only the list text: passing
     * "A, B" yields "The licenses for modules [A, B] have been...".
     */
    public static final String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED =
	    "The licenses for modules [%s] have been successfully installed and activated.";
    public static final String MESSAGE_VALID_FLOATING_LICENSE_FOR_MODULE_S_EXISTS =
	    "A valid floating license already exists for %s. No license will be checked out for it.";
    public static final String MESSAGE_FLOATING_LICENSE_FOR_MODULE_S_INSTALLED =
	    "The %s license was installed successfully!";
    /**
     * Takes two arguments in order, succeeded modules first and failed modules second;
     * String.format(X, "A, B", "C") puts "A, B" in the first brackets and "C" in the second.
     * Supplying only one argument makes String.format throw MissingFormatArgumentException.
     */
    public static final String MESSAGE_LICENSE_FOR_MODULES_S_INSTALLED_FOR_MODULES_S_NOT =
	    "The licenses for modules [%s] have been successfully installed and activated.\nThe licenses for modules [%s] could not be activated. Please contact SmartBear Customer Care.";

    public static final String ERROR_CANNOT_READ_LICENSE = "No license could be read from the file.";
    public static final String ERROR_NO_LICENSE_FOR_MODULE_S_IN_FILE =
	    "No license is present for %s in the selected file.";
    public static final String ERROR_NO_LICENSE_INSTALLED_FROM_FILE = "No licenses installed.";
    public static final String ERROR_CANNOT_INSTALL_LICENSE_FOR_MODULE_S =
	    "The license could not be installed for %s.";
    public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE = "Failed to install the %s license.";
    /**
     * The first %s is the module name and the second the start date, in that order.
     */
    public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_DATE_S_IN_FUTURE =
	    "Failed to install the %s license because the license start date is in the future: %s";
    /**
     * Here and in the next message the second argument lands on its own line after the fixed first
     * line, so a multi-line reason keeps its own line breaks.
     */
    public static final String ERROR_FAILED_TO_INSTALL_MODULE_S_LICENSE_REASON_S =
	    "Failed to install the %s license.\n%s";
    public static final String ERROR_FAILED_TO_ACTIVATE_MODULE_S_LICENSE_REASON_S =
	    "Failed to activate the %s license.\n%s";
    public static final String CONTACT_SUPPORT_IF_PROBLEM_PERSISTS =
	    "If the problem persists, please contact SmartBear Customer Care.";
    public static final String ERROR_INVALID_ACTIVATION_KEY_FILE =
	    "The activation key is not valid for this license.\nEnsure that you are using the activate.key file received from SmartBear in the previous step.";
    /**
     * This message has no placeholder and no '%', so it reads the same whether or not it is passed
     * through String.format.
     */
    public static final String ERROR_FAILED_TO_ACTIVATE_MODULE_LICENSE_NO_CONNECTION =
	    "It looks like you don't have an active Internet connection, or your firewall blocks the connection to the SmartBear license server (https://license.vendor.example) at port 443.\nPlease check your local network connection, Web connection, and proxy settings.\nTry to activate your license offline or contact your network administrator to resolve the connection issues.";
    /**
     * The issue date comes first and the expiry date second; swapping the arguments swaps the
     * dates in the sentence.
     */
    public static final String ERROR_LICENSE_IN_FILE_ISSUED_AT_S_EXPIRED_AT_S =
	    "The license file contains an expired license.\nThe license was issued on %s and expired on %s.";
    public static final String ERROR_UNABLE_INSTALL_FLOATING_LICENSE_FOR_MODULE_S =
	    "Unable to apply the floating license to %s.\nThe floating license should be installed on the License Server.";
    public static final String ERROR_LICENSE_NOT_ACTIVATED_REASON_S = "The license is not activated.\n%s";
    public static final String ERROR_OFFLINE_ACTIVATION_FAILED_REASON_S =
	    "Couldn't complete the offline activation. Error: %s";

    public static final String LOG_WARNING_FAIL_EXTRACT_ACTIVATION_MESSAGE =
	    "Failed to install license and extract offline activation message";
    public static final String LOG_ERROR_READ_LICENSE = "Unexpected error while reading license";
    public static final String LOG_ERROR_OFFLINE_ACTIVATION_FAILED = "Offline activation not completed due to error";
    public static final String LOG_ERROR_UNABLE_TO_BACKUP_MODULE_S_LICENSE = "Unable to create %s license backup";
    public static final String DIALOG_TITLE_INVALID_LICENSE = "Invalid License";
    /**
     * The %s takes an entire message and the question is added on the next line, e.g. wrapping
     * ERROR_NO_LICENSE_FOR_MODULE_S_IN_FILE after it has been formatted.
     */
    public static final String ANOTHER_MODULE_MESSAGE_S_INSTALL_IT_QUESTION = "%s\nDo you want to install it?";

    /**
     * Same value as ACTIVATE_LICENSE_PRODUCT_S_STEP_TITLE; the two steps are titled separately, so
     * each can be changed without the other.
     */
    public static final String LOCATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
    public static final String LOCATE_LICENSE_STEP_SHORT_LABEL = "Locate License";

    public static final String ONLINE_PANEL_LOGIN_TITLE_LABEL =
	    "You have to log in with your SmartBear ID or SwaggerHub credentials";
    public static final String ONLINE_PANEL_WELCOME_USER_S_TITLE_LABEL = "Welcome, %s";
    public static final String ONLINE_PANEL_LOGIN_BUTTON = "Log In...";
    public static final String ONLINE_PANEL_REFRESH_BUTTON = "Refresh";
    public static final String ONLINE_PANEL_STATUS_NO_LICENSE_AVAILABLE = "No license available";
    public static final String ONLINE_PANEL_STATUS_LICENSE_EXPIRED_AT_S = "License expired at %s";
    public static final String ONLINE_PANEL_STATUS_LICENSE_AVAILABLE_EXPIRE_AT_S =
	    "License available, will expire at %s";
    public static final String ONLINE_PANEL_STATUS_TRIAL_LICENSE_AVAILABLE_EXPIRE_AT_S =
	    "Trial license available, will expire at %s";

    public static final String FILE_PANEL_TITLE_LABEL = "License from file";
    public static final String FILE_PANEL_BROWSE_BUTTON = "Browse...";
    public static final String FILE_PANEL_BROWSE_DIALOG_TITLE = "Select license file";

    /**
     * Only the description shown in the file dialog; the extensions themselves are ZIP_EXTENSION
     * and KEY_EXTENSION below, written without the dot.
     */
    public static final String FILE_PANEL_BROWSE_DIALOG_FILE_FILTER = "ZIP (*.zip), License (*.key)";
    public static final String ZIP_EXTENSION = "zip";
    public static final String KEY_EXTENSION = "key";

    public static final String FILE_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL = "Enter path or select file";

    public static final String FLOATING_PANEL_TITLE_LABEL = "Floating license";
    public static final String FLOATING_PANEL_SERVER_ADDRESS_FIELD_LABEL =
	    "Enter License Server IP and Port (e.g. 127.0.0.1:443) or Hostname and Port (e.g. localhost:443)";
    public static final String FLOATING_PANEL_USE_PROXY_CHECK_BOX = "Use Proxy";
	public static final String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_1 =
	    "A valid fixed license already exists. It will be overwritten and lost if the floating license is checked out.";
	public static final String FLOATING_PANEL_FIXED_LICENSE_EXISTS_NOTIFICATION_2 =
	    "Please uninstall and back up the fixed license first if you want to be able to use it in the future.";

    public static final String ERROR_ENTER_VALID_FLOATING_SERVER_ADDRESS =
	    "Please enter a valid floating license server IP and port.";

    public static final String HAVE_NO_LICENSE_PANEL_NOTIFICATION_1 =
	    "Select this option if you have neither a SmartBear account nor a license file.";
    public static final String HAVE_NO_LICENSE_PANEL_NOTIFICATION_2 =
	    "On the next screen, you will be able to start a trial or purchase a license.";

    public static final String ACTIVATE_LICENSE_PRODUCT_S_STEP_TITLE = "Activate %s License";
    public static final String ACTIVATE_LICENSE_STEP_SHORT_LABEL = "Activation Options";

    public static final String ACTIVATE_ONLINE_CAPTION = "Online";
    public static final String ACTIVATE_ONLINE_DESCRIPTION = "If you have Internet access.";

    public static final String ACTIVATE_ONLINE_PROXY_CAPTION = "Online with Proxy";
    public static final String ACTIVATE_ONLINE_PROXY_DESCRIPTION = "If you need to use a proxy for Internet access.";

    public static final String ACTIVATE_OFFLINE_CAPTION = "Offline";
    public static final String ACTIVATE_OFFLINE_DESCRIPTION =
	    "If you don't have Internet access. You will have to send us an email.";

    public static final String OFFLINE_PANEL_TITLE_LABEL = "Offline Activation";
    public static final String OFFLINE_PANEL_INSTRUCTION_LABEL = "Copy the following text into an email body and send it to ";
    /**
     * The label and the address hold identical text; editing one does not change the other.
     */
    public static final String OFFLINE_PANEL_INSTRUCTION_EMAIL_LABEL = "licensing@vendor.example";
    public static final String OFFLINE_PANEL_INSTRUCTION_EMAIL_ADDRESS = "licensing@vendor.example";
    public static final String OFFLINE_PANEL_COPY_BUTTON = "Copy Text to Clipboard";
    public static final String OFFLINE_PANEL_NOTE_LABEL =
	    "You will receive a confirmation email containing an activation file to use in the next step";
    public static final String OFFLINE_PANEL_IMPORTANT_LABEL = "Important:";
    public static final String OFFLINE_PANEL_IMPORTANT_NOTE_LABEL =
	    "once you send the email, please click Next and complete the activation. Otherwise, your license may be lost.";

    public static final String LOG_WARNING_UNABLE_REGISTER_PENDING_ACTIVATION =
	    "Unable to register license pending offline activation";
    public static final String LOG_WARNING_UNABLE_UNREGISTER_PENDING_ACTIVATION =
	    "Unable to unregister license pending offline activation";

    public static final String ONLINE_ACTIVATION_STEP_TITLE = "Provide Contact Information";
    /**
     * Same text as OFFLINE_ACTIVATION_STEP_SHORT_LABEL, so both activation paths show the same
     * short step label.
     */
    public static final String ONLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";

    public static final String COUNTRY_CANADA = "Canada";
    public static final String COUNTRY_UNITED_STATES = "United States";
    
    public static final String ONLINE_ACTIVATION_SELECT_COMBOBOX_ITEM = "Select...";
    // Extra wide row
    public static final String ONLINE_ACTIVATION_LONGEST_COMBOBOX_ITEM = "Northwest Territories";

    /**
     * These are the names listed when a field is missing, and they differ from the on-screen
     * labels: no trailing ": ", and the email entry reads "Valid Email Address" rather than
     * "Email".
     */
    public static final String FIRST_NAME_FIELD_VALIDATE_NAME = "First Name";
    public static final String LAST_NAME_FIELD_VALIDATE_NAME = "Last Name";
    public static final String EMAIL_FIELD_VALIDATE_NAME = "Valid Email Address";
    
    /**
     * Each label ends with ": " so it can be shown directly in front of its input field without
     * extra punctuation.
     */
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
     * The %s goes on the line after the fixed text; e.g. passing "First Name\nLast Name" lists
     * each missing field on its own line.
     */
    public static final String ERROR_ENTER_FIELDS_S = "You need to enter the following:\n%s";

    public static final String LOG_ERROR_UNABLE_LOAD_COUNTRIES = "Unable to load list of countries";
    public static final String LOG_WARNING_EMPTY_COUNTRIES = "List of countries is empty";
    public static final String LOG_ERROR_UNABLE_LOAD_STATES = "Unable to load list of states";
    public static final String LOG_WARNING_EMPTY_STATES = "List of states is empty";

    public static final String OFFLINE_ACTIVATION_STEP_TITLE = "Complete Offline Activation";
    public static final String OFFLINE_ACTIVATION_STEP_SHORT_LABEL = "Complete Activation";

    public static final String OFFLINE_ACTIVATION_PANEL_TITLE_LABEL =
	    "Select the activation file received in the email response";
    public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_BUTTON = "Browse...";
    public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_TITLE = "Select license activation file";
    /**
     * Unlike FILE_PANEL_BROWSE_DIALOG_FILE_FILTER, this description names only .key files, because
     * this step asks for the activation file alone.
     */
    public static final String OFFLINE_ACTIVATION_PANEL_BROWSE_DIALOG_FILE_FILTER = "License (*.key)";
    public static final String OFFLINE_ACTIVATION_PANEL_FILENAME_FIELD_DESCRIPTION_LABEL =
	    "Enter a path or select a file";

	// CHECKSTYLE:ON
}
