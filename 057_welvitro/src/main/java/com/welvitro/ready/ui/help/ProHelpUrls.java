/*
 * Holds more help-page paths as string constants in the same relative, host-less form, and cannot
 * be instantiated. All values start with '/' except the two VCS labels ending in _DESC, which are
 * display text. Several paths repeat ones in HelpUrls as independent literals, so the two classes
 * do not stay in step unless both are edited. Some near matches differ, for example LICENSE_URL
 * adds an intro folder that HelpUrls.INSTALL_NEW_LICENSE lacks.
 */
package com.welvitro.ready.ui.help;

public final class ProHelpUrls {

    /**
     * The private constructor prevents instances, so members are used statically.
     */
    private ProHelpUrls() {}


    public final static String LICENSE_URL = "/about/licenses/intro/start";

    /**
     * Importing settings has its own page beside the preferences start page used in HelpUrls.
     */
    public final static String IMPORTPROSETTINGS = "/readyapi/preferences/intro/import";
    public static final String REQUIREMENTSEDITOR = "/features/requirements/introduction";

    /**
     * This has the same text as HelpUrls.CLONE_STEP.
     */
    public static final String CLONETESTSTEPS = "/structure/steps/intro/clone";

    /**
     * The data steps each have a start page under the data folder: gen, source, sink and loop.
     */
    public final static String DATAGEN_TESTSTEP = "/structure/steps/data/gen/start";
    public final static String DATASOURCESTEP = "/structure/steps/data/source/start";
    public final static String DATASINKSTEP = "/structure/steps/data/sink/start";
    public final static String DATASOURCELOOPSTEP = "/structure/steps/data/loop/start";

    /**
     * This repeats HelpUrls.DEBUGGING_ASSERTION_TEST_STEP, and the entry below sits in the same
     * folder.
     */
    public final static String ASSERTIONTESTSTEP = "/structure/steps/validation/assertion/start";

    public final static String CHANGE_ASSERTION_SOURCE_AND_PROPERTY = "/structure/steps/validation/assertion/change";

    public final static String SENDMAIL_EDITOR = "/structure/steps/misc/send_mail/start";
    public final static String CREATEFILE_EDITOR = "/structure/steps/file/create/start";
    public final static String PROPERTYWAIT_EDITOR = "/structure/steps/property/wait/start";


    /**
     * This repeats HelpUrls.CLONEASSERTION.
     */
    public static final String CLONEASSERTIONS = "/structure/assertions/intro/clone";
    public final static String EQUALSASSERTION = "/structure/assertions/property/content/equals";

    /**
     * Binary equality has its own page next to the plain equals page.
     */
    public static final String BINARY_EQUALS_ASSERTION = "/structure/assertions/property/content/equals_binary";

    public static final String MESSAGE_CONTENT = "/structure/assertions/property/content/message";

    /**
     * Each coverage scope has its own start page, and the options page sits under intro.
     */
    public static final String COVERAGE_PROJECT = "/projects/coverage/types/project/start";
    public static final String COVERAGE_SUITE = "/projects/coverage/types/suite/start";
    public static final String COVERAGE_CASE = "/projects/coverage/types/case/start";
    public static final String COVERAGE_MONITOR = "/projects/coverage/types/http/start";
    public static final String COVERAGE_OPTIONS = "/projects/coverage/intro/options";
    /**
     * Virtual coverage lives under servicev rather than the projects coverage tree.
     */
    public static final String VIRT_COVERAGE="/servicev/coverage/introduction";

    public static final String EVENT_HANDLERS = "/readyapi/events/start";

    // Environments
    public static final String ENVIRONMENTS = "/readyapi/environments/start";
    /**
     * The SOAP and REST environment pages sit beside the environments start page.
     */
    public static final String ENVIRONMENTS_SOAP = "/readyapi/environments/soap";
    public static final String ENVIRONMENTS_REST = "/readyapi/environments/rest";

    // Reporting
    public final static String REPORTING = "/readyapi/reporting/start";

    public final static String COPY_SOAP_TO_REQUEST = "/structure/requests/soap/intro/copy";

    // Form and Outline Editor
    public static final String FORM_EDITOR_URL = "/features/editors/request/form/start";
    public static final String OUTLINE_EDITOR_URL = "/features/editors/request/outline/start";

    // REST explorer
    public final static String REST_DISCOVERY = "/projects/discovery/rest/intro/start";
    /**
     * The browser and proxy pages each split into start, select, config or generate pages.
     */
    public final static String REST_DISCOVERY_INTERNAL_BROWSER = "/projects/discovery/rest/browser/start";
    public final static String REST_DISCOVERY_PROXY = "/projects/discovery/rest/proxy/start";
    public final static String REST_DISCOVERY_SELECTION = "/projects/discovery/rest/browser/select";
    public final static String REST_DISCOVERY_PROXY_CONFIGURATION = "/projects/discovery/rest/proxy/config";
    public final static String REST_DISCOVERY_GENERATE_SERVICES = "/projects/discovery/rest/browser/generate";

    // Plugins
    public final static String PLUGIN_MANAGER_URL = "/readyapi/plugins/manager/introduction";
    /**
     * PLUGIN_DEV lives under a separate top-level dev folder.
     */
    public final static String PLUGIN_BROWSER_URL = "/readyapi/plugins/manager/browser";
    public final static String PLUGIN_DEV = "/dev/start";

    /**
     * The _DESC values are labels, and the share and import paths that follow them are the same
     * literal.
     */
    public static final String VCS_SHARE_PROJECT_DESC = "Learn about sharing projects using a VCS";
    public static final String VCS_SHARE_PROJECT = "/features/vcs/start";
    public static final String VCS_IMPORT_PROJECT_DESC = "Learn about importing projects from a VCS";
    public static final String VCS_IMPORT_PROJECT = "/features/vcs/start";
}
