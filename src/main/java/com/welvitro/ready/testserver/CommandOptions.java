/*
 * Builds the Apache Commons CLI option set for the server's command line: four options, where help
 * and resetAdminAccount are plain switches and cfg and password each take one value. The public
 * constants hold the long names that callers can use to query a parsed command line.
 */
package com.welvitro.ready.testserver;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class CommandOptions {

    public static final String OPTION_HELP = "help";
    public static final String OPTION_CFG = "cfg";
    public static final String OPTION_RESET_ADMIN_ACCOUNT = "resetAdminAccount";
    public static final String OPTION_PASSWORD = "password";

    private CommandOptions() {

    }

    public static Options getOptions() {
        Options options = new Options();
        options.addOption(createOption("h", OPTION_HELP, false, "Show usage"));
        options.addOption(createOption("c", OPTION_CFG, true, "Configuration file path"));
        options.addOption(createOption("r", OPTION_RESET_ADMIN_ACCOUNT, false, "Restore the admin account and reset its password"));
        options.addOption(createOption("p", OPTION_PASSWORD, true, "Use this password instead of a random password when creating or restoring the admin account"));
        return options;
    }

    /**
     * Every option is marked not required, so parsing never fails because one is absent.
     */
    private static Option createOption(String opt, String longOpt, boolean hasArgs, String description) {
        Option option = new Option(opt, longOpt, hasArgs, description);
        option.setRequired(false);
        return option;
    }
}
