/*
 * Holds the user-visible text of the license manager UI as constants: button captions and
 * tooltips, field labels, dialog titles and descriptions, and confirmation and error messages.
 * Several are String.format templates whose %s slots callers must fill in order, others are HTML
 * fragments for Swing labels, and a few splice in the product-name constant from
 * ReadyApiCoreModule when the interface initializes. Because they are interface fields, all are
 * implicitly public, static and final, so the explicit modifiers change nothing.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.core.ReadyApiCoreModule;

public interface LicenseManagerMessages {
    public static final String EXCEPTION_SLM_LICENSE_INFO_NOT_SUPPORTED = "SlmLicenseInfo not supported.";


    public static final String BUY_RENEWAL_BUTTON_TEXT = "BUY RENEWAL";
    public static final String NOTIFY_PURCHASER_BUTTON_TEXT = "NOTIFY PURCHASER";
    public static final String BUY_PRO_BUTTON_TEXT = "BUY PRO";
    public static final String BUY_NOW_BUTTON_TEXT = "BUY NOW";

    public static final String EXPIRED_LABEL = "Expired";
    public static final String DAY_WORD = "day";
    /**
     * Takes two slots, the count then the unit word; for example, format(EXPIRES_IN_S_S_DAYS, 5,
     * "days") gives "Expires in 5 days", and DAY_WORD supplies only the singular form.
     */
    public static final String EXPIRES_IN_S_S_DAYS = "Expires in %s %s";
    /**
     * Uses the same two slots in the same order, and the span colors both the count and the word.
     */
    public static final String TRIAL_EXPIRES_IN_S_S_DAYS_HTML = "<html>The trial license expires in <span style='color: #ff6805'>%s %s</html>";
    /**
     * Its single slot receives the activation date as text already formatted by the caller.
     */
    public static final String HAS_RENEWAL_LICENSE_FROM_S_DATE_TEXT = "The renewal license is installed and will be activated on %s";

    public static final String START_PRO_TRIAL_BUTTON_TEXT = "START PRO TRIAL";
    public static final String START_PRO_TRIAL_BUTTON_DESCRIPTION = "Activation takes a few seconds. No download needed.";
    /**
     * Its single slot takes the module name; the product name is joined in when the interface
     * initializes, and the br tag breaks the label's line.
     */
    public static final String BASE_S_MODULE_LICENSE_ACTIVATED_LABEL =
            "<html>Since you have a Pro license for one of the products in "
                    + ReadyApiCoreModule.READY_API_NAME
                    + ", the Base <br/>functionality for %s and all other products is included.</html>";
    /**
     * Its single slot takes the module name.
     */
    public static final String NO_VALID_S_MODULE_LICENSE_FOUND_LABEL = "No valid %s license found";

    public static final String NOTIFY_PURCHASER_BUTTON_TOOLTIP = "Send an email to the person who will purchase the license for you.";

    public static final String MENU_ITEM_COPY = "Copy to Clipboard";
    public static final String INSTALL_LICENSE_BUTTON_TEXT = "Install license...";
    public static final String INSTALL_LICENSE_BUTTON_TOOLTIP = "Install the license to start using the product.";
    public static final String UNINSTALL_LICENSE_BUTTON_TEXT = "Uninstall license...";
    public static final String UNINSTALL_LICENSE_BUTTON_TOOLTIP = "Deactivate and export the license file.";
    public static final String RELEASE_LICENSE_BUTTON_TEXT = "Release license";
    public static final String RELEASE_LICENSE_BUTTON_TOOLTIP = "Release the license to make it available to other users.";
    public static final String UNINSTALL_LICENSE_KEY_BUTTON_TEXT = "Uninstall offline license...";
    /**
     * The + only splits the source line; the value is one sentence.
     */
    public static final String UNINSTALL_LICENSE_KEY_BUTTON_TOOLTIP = "Deactivate the offline license and return it back to " +
            "the license server.";

    public static final String CHECK_IN_LICENSE_BUTTON_TEXT = "Check in...";
    /**
     * Same text as RELEASE_LICENSE_BUTTON_TOOLTIP, but a separate constant, so editing one leaves
     * the other unchanged.
     */
    public static final String CHECK_IN_LICENSE_BUTTON_TOOLTIP =
            "Release the license to make it available to other users.";

    public static final String STATUS_LABEL = "Status:";
    public static final String STATUS_ACTIVE_LABEL = "Active";
    /**
     * Same text as EXPIRED_LABEL, but a separate constant, so the two can diverge independently.
     */
    public static final String STATUS_EXPIRED_LABEL = "Expired";

    public static final String LICENSE_TYPE_LABEL = "License Type:";
    public static final String LICENSE_TYPE_BASE_LABEL = "Base";
    public static final String LICENSE_TYPE_FIXED_LABEL = "Fixed";
    public static final String LICENSE_TYPE_FLOATING_LABEL = "Floating";

    public static final String LICENSE_NUMBER_LABEL = "License Number:";
    /**
     * Declared without modifiers, but it is still public, static and final because it is an
     * interface field.
     */
    String LICENSE_MAX_VUS = "Maximum VUs:";
    public static final String LICENSE_NUMBER_TOOLTIP = "Right-click to copy";

    public static final String LICENSE_SERVER_LABEL = "License server:";
    public static final String EXPIRATION_DATE_LABEL = "Expiration date:";


    public static final String OPEN_LICENSE_MANAGER_ACTION_NAME = "License Manager";
    public static final String OPEN_LICENSE_MANAGER_ACTION_DESCRIPTION = "Opens the dialog for managing licenses";

    /**
     * Passed to the JDialog constructor by LicenseManagerDialog as the window title.
     */
    public static final String LICENSE_MANAGER_DIALOG_TITLE = "Manage Licenses";
    public static final String LICENSE_MANAGER_DIALOG_DESCRIPTION = "Install, buy, renew, or uninstall licenses.";
    /**
     * Its single slot takes the description text; LicenseManagerDialog fills it with
     * LICENSE_MANAGER_DIALOG_DESCRIPTION and shows the result in the header label.
     */
    public static final String DIALOG_S_DESCRIPTION_LABEL = "<html><div style=\"font-size: 9px\">%s</div></html>";

    public static final String OK_BUTTON_TEXT = "Ok";
    public static final String CANCEL_BUTTON_TEXT = "Cancel";
    /**
     * Caption of the button that closes LicenseManagerDialog.
     */
    public static final String CLOSE_BUTTON_TEXT = "Close";

    /**
     * Tooltip of the gear toolbar button, which opens the proxy section of the preferences.
     */
    public static final String SET_PROXY_SETTINGS_BUTTON_TOOLTIP = "Set proxy settings...";
    /**
     * Tooltip of the toolbar button that starts acquiring an offline license key.
     */
    public static final String PAPER_LICENSE_BUTTON_TOOLTIP = "Install offline license...";

    /**
     * The double newline puts a blank line between the two sentences in the message dialog.
     */
    public static final String TEXT_NO_LICENSE_PRESENT = "No valid license found.\n\nDo you want to buy or install a license?";
    public static final String TITLE_NO_LICENSE_PRESENT = "No Valid License Found";
    /**
     * Joined with the product name when the interface initializes.
     */
    public static final String ASK_SAVE_PROJECTS = "No valid license found, " + ReadyApiCoreModule.READY_API_NAME +
            " will shut down.\nDo you want to save all your projects?";
    public static final String TITLE_SAVE_PROJECTS = "Save all your projects";
    public static final String ERROR_SAVE_PROJECTS = "Failed to save preferences/projects.";

    /**
     * Its single slot takes the reason text; the newlines keep the reason on its own line.
     */
    public static final String MESSAGE_ASK_LICENSE_LOST_S_REASON =
            "Your license has been lost.\nReason: %s\n\nDo you want to buy or install another license?";

    public static final String INSTALL_LICENSE_KEY_DIALOG_TITLE = "Install Offline License";
    public static final String INSTALL_LICENSE_KEY_DIALOG_DESCRIPTION = "Use the settings below to acquire and install your offline license.";
    public static final String INSTALL_LICENSE_KEY_ADMIN_DATA_DESCRIPTION = "Pass this data to your license administrator to acquire an offline license:";
    public static final String INSTALL_LICENSE_KEY_TOKEN_DATA_DESCRIPTION = "Enter your offline license data here:";

    public static final String UNINSTALL_LICENSE_KEY_DIALOG_TITLE = "Uninstall Offline License";
    public static final String UNINSTALL_LICENSE_KEY_DIALOG_DESCRIPTION = "Use the settings below to uninstall your offline license.";
    public static final String UNINSTALL_LICENSE_KEY_ADMIN_DATA_DESCRIPTION = "Pass this data to your license administrator to " +
            "return your offline license back to the license service:";
    public static final String UNINSTALL_LICENSE_KEY_CONFIRMATION_DIALOG_TITLE = "Uninstall Offline License";
    /**
     * The text after the double newline begins with a space, which appears at the start of the
     * question line.
     */
    public static final String UNINSTALL_LICENSE_KEY_CONFIRMATION_DIALOG_QUESTION = "The license should only be uninstalled if " +
            "you're moving it to another user or machine.\n\n Are you sure you want to uninstall it?";

    public static final String PROXY_DIALOG_TITLE = "Set Proxy Settings";
    /**
     * Joined with the product name when the interface initializes.
     */
    public static final String PROXY_DIALOG_DESCRIPTION = "Set global " + ReadyApiCoreModule.READY_API_NAME +
            " proxy preferences";
    public static final String HTTP_PROXY_CONFIGURATION_LABEL = "Proxy Configuration";
    /**
     * These four labels name the fields of the proxy form: host, port, user and password.
     */
    public static final String HTTP_PROXY_LABEL = "HTTP Proxy:";
    public static final String HTTP_PROXY_PORT_LABEL = "HTTP Port:";
    public static final String HTTP_PROXY_USER_LABEL = "User:";
    public static final String HTTP_PROXY_PASSWORD_LABEL = "Password:";

    public static final String DEBUG_LEGACY_SERVER_FOUND = "Legacy license server accessible";
    public static final String DEBUG_LEGACY_SERVER_NOT_FOUND = "Legacy license server not accessible";

    public static final String CONTACT_SUPPORT_LINK = "https://support.vendor.example/message/?prod=ReadyAPI";
    public static final String CONTACT_SUPPORT_LINK_TEXT = "SmartBear Support Team.";
    public static final String COPY_LINK_ADDRESS_MENU_ITEM_TEXT = "Copy link address";
    /**
     * The order final static is equivalent to static final.
     */
    public final static String CONTACT_SUPPORT_RESPONSE_NOTE_LABEL = "If you do not receive an email response within a few " +
            "minutes, send the email again.";
    /**
     * Ends with a trailing space so that text appended directly after it stays separated by a word
     * gap.
     */
    public final static String CONTACT_SUPPORT_PROBLEM_PERSISTS_NOTE_LABEL = "If the problem persists, please contact the ";
}
