/*
 * User-facing and log texts for licensing: dialog titles, questions, tooltips, error and warning
 * messages, request token names, command-line option descriptions and license server discovery
 * diagnostics. Constants whose names carry _S are templates to fill with String.format, while the
 * FORMAT_* templates join a message, a reason and an optional question. The interface holds no
 * mutable state, so reading a constant has no side effects beyond the class initialization noted
 * further down.
 */
package com.welvitro.ready.license.slm;

import com.eviware.soapui.impl.support.HttpUtils;
import com.welvitro.ready.core.ReadyApiCoreModule;

/**
 * Text constants; as interface fields they are implicitly public static final. Each _S in a name
 * marks one %s placeholder, in argument order. For example, ERROR_LOAD_TOKEN_FROM_FILE_S_ERROR_S
 * takes the file first and the error second.
 */
public interface SlmMessages {
    // Formatting
    String FORMAT_DIALOG_MESSAGE_S_REASON_S_QUESTION_S = "%s\n\n%s\n\n%s";
    /**
     * Blank lines separate the parts in a dialog: formatting with ERROR_LOGIN and
     * ERROR_INVALID_CREDENTIALS gives "Unable to log in.\n\nThe email or password is incorrect."
     */
    String FORMAT_DIALOG_MESSAGE_S_REASON_S = "%s\n\n%s";
    /**
     * A log entry uses a single newline instead of the blank line used in dialogs, so the same
     * message and reason look like "Unable to log in.\nThe email or password is incorrect."
     */
    String FORMAT_LOG_MESSAGE_S_REASON_S = "%s\n%s";
    /**
     * The first argument is the exception class name and the second its message, e.g.
     * "Cause:\njava.io.IOException: Broken pipe".
     */
    String FORMAT_CAUSED_BY_EXCEPTION_CLASS_S_MESSAGE_S = "Cause:\n%s: %s";

    // Errors
    String ERROR_AUTH_TOKEN_IS_MISSING = "The authorization token is missing.";
    /**
     * This covers a token that exists but is rejected, while ERROR_AUTH_TOKEN_IS_MISSING covers an
     * absent one; ERROR_AUTH_TOKEN_IS_MISSING_OR_INVALID below covers both cases in one text.
     */
    String ERROR_INVALID_AUTH_TOKEN = "The authorization token is invalid or expired.";
    String ERROR_UNEXPECTED_SERVER_ERROR_OCCURRED = "An unexpected server error occurred.";
    String ERROR_NOT_SLM_SERVER_RESPONSE = "Not a license server response.";
    /**
     * The pieces are all literals, so the joined text is still a compile-time constant; the
     * embedded \n puts the advice on its own line.
     */
    String ERROR_NO_LICENSE_SERVER_CONNECTION = "Unable to connect to the "
            + "Acme license server.\nPlease check "
            + "your local network connection, Web connection, and proxy settings.";
    /**
     * The text matches the reason phrase of HTTP status 502, and nothing is filled in at format
     * time.
     */
    String ERROR_502 = "Bad gateway.";

    // Tokens
    String AUTHORIZATION_TOKEN_NAME = "Authorization";
    /**
     * Used as a token name next to the standard Authorization header name above; this name and the
     * next are fixed strings, not templates.
     */
    String FINGERPRINT_TOKEN_NAME = "Client-Info";
    String USER_PROFILE_TOKEN_NAME = "User-Profile";
    /**
     * The module name goes before the suffix: a module "X" yields "X-License".
     */
    String MODULE_S_LICENSE_TOKEN_NAME = "%s-License";
    /**
     * A single fixed name, unlike MODULE_S_LICENSE_TOKEN_NAME, which needs a module name filled in
     * first.
     */
    String LICENSE_KEY_TOKEN_NAME = "License-Key";

    // General errors
    String ERROR_AES_KEY_LENGTH = "The key length should be equal to 256 bits.";

    // Shared data
    String LOG_DEBUG_INITIALIZING_SML_DATA = "Initializing SLM data.";
    /**
     * The %s takes the error text, so a cause such as "disk full" gives "Unable to load SLM data.
     * Error: disk full".
     */
    String ERROR_S_LOAD_SML_DATA = "Unable to load SLM data. Error: %s";
    String ERROR_S_SAVE_SML_DATA = "Unable to save SLM data. Error: %s";
    /**
     * This save-side message reports an encryption failure, and the next one is its load-side
     * counterpart for decryption.
     */
    String ERROR_S_SAVE_SML_DATA_FALLBACK_ENCRYPTION_FAILED = "Unable to encrypt SLM data. Error: %s";
    String ERROR_S_LOAD_SML_DATA_FALLBACK_DECRYPTION_FAILED = "Unable to decrypt SLM data. Error: %s";

    // Token files
    String ERROR_LOAD_TOKEN_FROM_FILE_S_ERROR_S = "Unable to load a token from %s. Error: %s";
    /**
     * Only the file is filled in here, with no error part, because it reports an action rather
     * than a failure.
     */
    String MESSAGE_REMOVING_TOKEN_FILE_S = "Removing token file %s.";
    String ERROR_SAVE_TOKEN_TO_FILE_S_ERROR_S = "Unable to save a token to %s. Error: %s";
    /**
     * There is a single placeholder, for the error; the file is not named in this text.
     */
    String WARNING_UNABLE_UNLOCK_TOKEN_FILE_ERROR_S = "Unable to unlock the token file. Error: %s";
    /**
     * The %s names the token; the two literals join into one sentence with no newline.
     */
    String MESSAGE_TOKEN_S_LOADED_FROM_SHARED_DATA_FILE = "The %s token has been loaded from "
            + "the shared data file.";
    String ERROR_TOKEN_S_IN_SHARED_DATA_FILE_IS_INVALID = "The %s token in the shared data file is not valid.";
    /**
     * Two placeholders in order: the token name, then the error text.
     */
    String ERROR_UNABLE_TO_CREATE_TOKEN_S_FROM_LOADED_DATA_ERROR_S = "Unable to create the %s token "
            + "from the stored data. Error: %s";

    // JWKS files
    String ERROR_JWKS_FILE_NOT_FOUND = "Unable to find a JWKS file.";

    // User names
    String USER_NAME_SYSTEM_PROPERTY = "user.name";
    /**
     * A fixed fallback text with no placeholder.
     */
    String UNKNOWN_COMPUTER = "Unknown computer";
    /**
     * UNKNOWN_USER and UNKNOWN_USER_NAME differ only in letter case and are separate constants, so
     * changing one leaves the other as it is.
     */
    String UNKNOWN_USER = "Unknown user";
    String UNKNOWN_USER_NAME = "Unknown User";

    // User profile errors
    String ERROR_ACQUIRE_USER_PROFILE = "Failed to get the data of your user profile.";

    //Change password
    String MESSAGE_PASSWORD_CHANGED = "Your password has been changed successfully.";

    //Reset password
    String TITLE_PASSWORD_RESET = "Reset Password";
    /**
     * This question and MESSAGE_PASSWORD_RESET after it pair with TITLE_PASSWORD_RESET: one asks
     * before the reset, the other reports success, and its \n starts the mailbox hint on a new
     * line.
     */
    String ASK_PASSWORD_RESET = "Do you want to reset your password?";
    String MESSAGE_PASSWORD_RESET = "Your password has been reset successfully.\nCheck your mailbox for further instructions.";

    //Password errors
    String ERROR_CHANGE_PASSWORD = "Unable to change the password.";
    String ERROR_RESET_PASSWORD = "Unable to reset the password.";
    String ERROR_EMPTY_PASSWORD = "Empty passwords are not allowed.";
    /**
     * The login-required texts for change and reset are separate constants, so either can be
     * reworded alone.
     */
    String ERROR_LOGIN_NEEDED_TO_CHANGE_PASSWORD = "You have to be logged in to change the password.";
    String ERROR_LOGIN_NEEDED_TO_RESET_PASSWORD = "You have to be logged in to reset the password.";

    //Offline mode
    String WARNING_NO_NETWORK_S_HOURS_TILL_EXPIRATION = "<html><b>Unable to connect to the "
            + "Acme license server.</b>"
            + "<p>Your license session will expire in %s hour(s).</p></html>";

    // Command-line
    String ERROR_UNABLE_LOGIN_WITH_ACCESS_KEY = "Unable to get a license by using "
            + "the access key specified in the command line.";
    /**
     * This is the credentials counterpart of the access-key failure above; MESSAGE_ACCESS_KEY_USED
     * and MESSAGE_CREDENTIALS_USED below are the matching success texts.
     */
    String ERROR_UNABLE_LOGIN_WITH_CREDENTIALS = "Unable to get a license by using "
            + "the Acme ID specified in the command line.";
    String MESSAGE_ACCESS_KEY_USED = "Consumed the license by using the specified access key.";
    String MESSAGE_CREDENTIALS_USED = "Consumed the license by using the specified Acme ID.";

    // Login errors
    String ERROR_PROCESSING_TOKEN = "An error occurred while processing the authorization token.";
    String ERROR_LOGIN = "Unable to log in.";
    String ERROR_INVALID_CREDENTIALS = "The email or password is incorrect.";
    String TITLE_LOGIN_DIALOG = "Enter your Acme ID";
    String ERROR_MAIN_WINDOW_NOT_INITIALIZED = "The main window is not initialized.";
    /**
     * This combines ERROR_AUTH_TOKEN_IS_MISSING and ERROR_INVALID_AUTH_TOKEN into one text for
     * when the two cases are not told apart.
     */
    String ERROR_AUTH_TOKEN_IS_MISSING_OR_INVALID = "The authorization token is missing or invalid.";

    // Logout
    String INFO_S_USER_NAME_HAS_LOGGED_IN = "%s has logged in.";
    /**
     * The %s is the user name, the same as for INFO_S_USER_NAME_HAS_LOGGED_IN.
     */
    String INFO_S_USER_NAME_HAS_LOGGED_OUT = "%s has logged out.";
    /**
     * Three lines are joined with \n and the last line is split over two literals; there is no
     * placeholder.
     */
    String MESSAGE_LOGOUT_DIALOG = "Do you want to release the license?\n"
            + "Note: your license will be released on the server and then can be used on another machine.\n"
            + "To continue using the product, you will need to enter your "
            + "Acme ID credentials.";
    String TITLE_LOGOUT_DIALOG = "Release the license";
    String TOOLTIP_LOGOUT = "Log out and release the licenses "
            + "to make them available for use on another computer.";
    /**
     * This tooltip and TOOLTIP_LOGOUT above are the two texts for the login and logout actions.
     */
    String TOOLTIP_LOGIN = "Get the license by using your Acme ID or SwaggerHub credentials.";

    // Trial
    String LOG_START_TRIAL_USING_DOWNLOAD_ID_S = "Starting a trial with the %s download ID";
    /**
     * The %s takes the download ID, e.g. "Starting a trial with the 42 download ID"; the next two
     * lines log the outcome.
     */
    String LOG_TRIAL_ACTIVATED_SUCCESSFULLY = "The trial account is successfully activated";
    String LOG_TRIAL_NOT_ACTIVATED = "Unable to activate the trial account";
    String START_TRIAL_ACTION_NAME = "Start Trial";
    /**
     * Concatenates another module's name constant, so this text follows that value.
     */
    String START_TRIAL_ACTION_DESCRIPTION = "Starts a new trial right from "
            + ReadyApiCoreModule.READY_API_NAME;

    // Trial errors
    String ERROR_STARTING_TRIAL = "Unable to start the trial.";
    String ERROR_TRIAL_USER_ALREADY_EXIST = "You are trying to start the trial for an existing user.";
    String MESSAGE_USER_ALREADY_EXIST = "Our records say you already have a "
            + "Acme account.\nPlease use your Acme ID "
            + "or SwaggerHub credentials to proceed.";
    /**
     * The \n breaks put the reason and the advice on separate lines.
     */
    String ERROR_TRIAL_USER_ALREADY_ACTIVATED = "You are using the installer that "
            + "has already been used.\n"
            + "Please get a new trial version on our website.";
    String ERROR_LICENSE_ALREADY_EXIST = "You specified the Acme account that "
            + "already has a commercial or trial license. "
            + "Please use another account.";
    String TITLE_GET_TRIAL_DIALOG = "ReadyAPI: Start trial";
    String ERROR_ACTIVATE_TRIAL_LICENSE = "Unable to activate the trial license.";
    /**
     * Two placeholders, module then reason; the template adds its own period after the reason, so
     * a reason that already ends in one shows two.
     */
    String ERROR_ACTIVATE_TRIAL_FOR_MODULE_S_REASON_S = "Failed to get a trial license for %s.\n\n%s.";
    String SUPPORT_CAPTION = "Acme Support";
    String SUPPORT_LINK = "https://support.acme.example";
    /**
     * Arguments in order are module, support caption and support link; SUPPORT_CAPTION and
     * SUPPORT_LINK fit the last two. Here the caller supplies the link, unlike the two prebuilt
     * messages below.
     */
    String ERROR_TRIAL_NOT_ALLOWED_FOR_S_MODULE_S_SUPPORT_S_LINK =
            "Unable to activate the trial license for %s.\n"
                    + "Our records say that you "
                    + "might have used a trial or commercial license earlier.\n"
                    + "Please contact %s for help.\n%s";
    /**
     * HttpUtils.prepareLink is a method call, so this field and
     * ERROR_UNKNOWN_PRODUCT_CONTACT_SUPPORT are not compile-time constants. They are computed when
     * SlmMessages is initialized, and a failure there makes that initialization fail. The plain
     * literal fields are inlined into callers and do not trigger initialization.
     */
    String ERROR_TRIAL_NOT_ALLOWED_CONTACT_SUPPORT = "Unable to start the trial.\n"
            + "Our records say that you might have used a trial or commercial "
            + "license earlier.\n"
            + "Please contact " + HttpUtils.prepareLink(SUPPORT_CAPTION, SUPPORT_LINK) + " "
            + "for help.";
    /**
     * This is built like ERROR_TRIAL_NOT_ALLOWED_CONTACT_SUPPORT, with the same link computed at
     * initialization.
     */
    String ERROR_UNKNOWN_PRODUCT_CONTACT_SUPPORT = "You've requested a license for the "
            + "product that is not supported or unknown.\n"
            + "Please contact " + HttpUtils.prepareLink(SUPPORT_CAPTION, SUPPORT_LINK) + " "
            + "for help.";

    // Module licensing errors
    String LOG_ERROR_ACQUIRE_LICENSE_FOR_MODULE_S_ERROR_S = "Failed to get the license for %s. Error: %s.";
    /**
     * Two placeholders for the log entry, module then error; ERROR_ACQUIRE_S_MODULE_LICENSE is the
     * shorter user-facing text with the module only.
     */
    String ERROR_ACQUIRE_S_MODULE_LICENSE = "Unable to get a license for the %s module.";
    String ERROR_NO_LICENSE_FOUND = "You have no license, or all the available license seats are in use.";
    String ERROR_LICENSE_LOCK_FAILED = "Your license seat is in use on another machine.";
    String ERROR_ALL_LICENSES_EXPIRED = "All your licenses have expired.\n"
            + "Please contact the Acme Support Team "
            + "or your Sales Representative for an update.";
    /**
     * This is a fixed text shown when a time change is detected; it carries no amount of time.
     */
    String ERROR_CLIENT_TIME_DIFFERS = "The license subsystem has detected "
            + "significant time change on your machine. "
            + "Please correct time on your machine.";

    // Offline
    String MSG_ENTER_LOGIN = "Logging in.\n"
            + "Enter the email of your Acme or "
            + "SwaggerHub account or leave it empty if you want to skip the check:";
    /**
     * This prompt follows MSG_ENTER_LOGIN, which says an empty email skips the check.
     */
    String MSG_ENTER_PASSWORD = "Enter the password:";
    /**
     * The reason follows after a blank line, in the same layout as the dialog FORMAT_* templates.
     */
    String ERROR_INSTALL_LICENSE_KEY_REASON_S = "Failed to install the license key.\n\n%s";
    String LOG_ERROR_FAILED_TO_GET_LICENSE_STATUS_FOR_MODULE_S =
            "Failed to get a license status for %s.";
    /**
     * The first %s is the reason, the second the support contact.
     */
    String EXCEPTION_FAILED_PROCESS_KEY_FILE_REASON_S_CONTACT_SUPPORT_LINK_S =
            "An error occurred while processing the key data file.\n%s\n"
                    + "Your installation may be corrupted.\n\n"
                    + "Please contact %s for help.";

    // License Token parsing
    String ERROR_LICENSED_SESSION_EXPIRED = "Your locally stored license token has expired. "
            + "Connect to the Acme license server for an updated license token.";
    /**
     * The %s is filled with the start moment as text; its format is up to the caller.
     */
    String ERROR_LICENSED_SESSION_IN_S_FUTURE = "Your license starts working only after %s.";

    /**
     * This is a fixed text, unlike the expired and not-yet-valid messages above, which give a
     * specific reason.
     */
    String ERROR_PROCESSING_LICENSE_TOKEN =
            "An error occurred while processing the license data.";

    // Validation
    String EXCEPTION_TOKEN_IS_DISABLED = "The license is disabled on this computer.";
    /**
     * The reason starts on a new line after a space. The SIGNATURE_MISMATCH_REASON_* texts below
     * fit this placeholder.
     */
    String ERROR_CLIENT_SIGNATURE_MISMATCH_REASON_S =
            "The license cannot be used in this environment.\n %s";
    /**
     * Each of these four reasons names one compared property: machine ID, user name, MAC address
     * or machine name.
     */
    String SIGNATURE_MISMATCH_REASON_UUID = "The machine ID differs from the expected one.";
    String SIGNATURE_MISMATCH_REASON_USER_NAME = "The user name differs from the expected one.";
    String SIGNATURE_MISMATCH_REASON_MAC_ADDRESS = "The MAC address differs from the expected one.";
    String SIGNATURE_MISMATCH_REASON_MACHINE_NAME = "The machine name differs from the expected one.";
    String EXCEPTION_INVALID_CLIENT_SIGNATURE_DATA = "The client signature data is invalid.";
    /**
     * Signature data and destination data each have their own invalid-data text.
     */
    String EXCEPTION_INVALID_DESTINATION_DATA = "The license destination data is invalid.";
    /**
     * The %s names the missing claim.
     */
    String EXCEPTION_EMPTY_CLAIM_S = "The %s data is missing.";
    /**
     * The load texts are named for the open and closed key states, and the import texts below are
     * named for the closed and in-use states.
     */
    String EXCEPTION_LOAD_LICENSE_KEY_IN_OPEN_STATE =
            "The license key has not been imported properly, "
                    + "or the license key storage is corrupted.";
    String EXCEPTION_LOAD_LICENSE_KEY_IN_CLOSED_STATE =
            "The license key has been exported back to the license server"
                    + " and cannot be used anymore.";
    String EXCEPTION_IMPORT_LICENSE_KEY_IN_CLOSED_STATE =
            "The license key has been exported back to the license server and cannot be imported.";
    String EXCEPTION_IMPORT_LICENSE_KEY_IN_USE_STATE =
            "The license key is already in use and cannot be imported.";

    // Refresh
    String ERROR_REFRESH_S_MODULE_LICENSE = "Unable to refresh the license for %s.";
    /**
     * This group has one template, ERROR_REFRESH_S_MODULE_LICENSE with the module name; the other
     * refresh texts here are fixed.
     */
    String ERROR_LICENSE_NO_LONGER_VALID = "Your license has expired.";
    String ERROR_LICENSE_TOKEN_VALIDATION_FAILED = "The License Server has rejected your request.";
    String ERROR_LICENSE_LOCK_NOT_FOUND = "The license lock file was not found.";
    /**
     * A lock revoked by the administrator ends only the session, while an assignment revoked below
     * removes the license itself.
     */
    String ERROR_LICENSE_LOCK_REVOKED = "The license administrator has interrupted "
            + "your license session to free the license seat.";
    String ERROR_LICENSE_ASSIGNMENT_REVOKED = "The license administrator has revoked your license.";
    // Other errors
    String LOG_ERROR_EXECUTING_COMMAND = "An error occurred while executing the command.";

    // Begin a licensed session dialog
    String TITLE_LOGIN_REQUIRED = "Login Required";
    /**
     * The two questions are for the login-required and license-required titles;
     * ASK_FOR_START_TRIAL offers the trial instead.
     */
    String ASK_FOR_LOGIN = "Would you like to log in to proceed?";
    String ASK_FOR_LICENSE = "Would you like to try to acquire a license?";
    String TITLE_LICENSE_REQUIRED = "License Required";
    String ASK_FOR_START_TRIAL = "Would you like to start a trial?";

    // CLI Descriptions
    String ACCESS_KEY_CLI_OPTION_DESCRIPTION = "Specifies the license access key.";
    /**
     * These describe the email and password options declared as option names in SlmConsts.
     */
    String USER_LOGIN_CLI_OPTION_DESCRIPTION = "Specifies the email of your Acme ID or SwaggerHub account.";
    String USER_PASSWORD_CLI_OPTION_DESCRIPTION = "Specifies the password of your Acme ID or SwaggerHub account.";

    //SLM Discovery
    String TRACE_SLM_DISCOVERY_STARTED = "The license server discovery started.";
    /**
     * This trace pairs with TRACE_SLM_DISCOVERY_STARTED above, and ERROR_SLM_DISCOVERY below is a
     * general error for the same process.
     */
    String TRACE_SLM_DISCOVERY_FAILED = "The license server discovery failed.";

    String ERROR_SLM_DISCOVERY = "An error occurred while discovering the license server.";
    /**
     * SlmConsts.getDiscoveryTimeoutMs fills this with the raw property value. The quotes keep an
     * empty value visible, e.g. "Invalid timeout value '' specified."
     */
    String ERROR_SLM_DISCOVERY_INVALID_TIMEOUT_VALUE_S = "License server discovery: "
            + "Invalid timeout value '%s' specified.";
    /**
     * This is the port counterpart of the timeout message above, and its quotes around the value
     * likewise keep an empty value visible.
     */
    String ERROR_SLM_DISCOVERY_INVALID_PORT_VALUE_S = "License server discovery: "
            + "Invalid port value '%s' specified.";
    String ERROR_SLM_DISCOVERY_SOCKET_CREATE_FAILED = "Failed to create the license server discovery socket.";
    String ERROR_SLM_DISCOVERY_PACKET_CREATE_FAILED = "Failed to create the license server discovery packet.";
    /**
     * The format text and the header text each quote the received value so that whitespace or
     * empty input can be seen.
     */
    String ERROR_SLM_DISCOVERY_RESPONSE_DATA_UNKNOWN_FORMAT_S = "License server discovery: "
            + "Unknown received data format '%s'.";
    String ERROR_SLM_DISCOVERY_RESPONSE_DATA_UNKNOWN_HEADER_S = "License server discovery: "
            + "Unknown received data header '%s'.";
    /**
     * Empty API and Portal URLs get separate texts, so the log shows which of the two was missing.
     */
    String ERROR_SLM_DISCOVERY_RESPONSE_DATA_EMPTY_API_URL = "License server discovery: "
            + "received API URL is empty.";
    String ERROR_SLM_DISCOVERY_RESPONSE_DATA_EMPTY_PORTAL_URL = "License server discovery: "
            + "received Portal URL is empty.";
}
