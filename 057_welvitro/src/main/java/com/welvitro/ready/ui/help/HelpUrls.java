/*
 * Holds help-page locations as string constants for the user interface to point at. The class has
 * no behaviour and cannot be instantiated. Most values are paths that start with '/' and carry no
 * scheme or host, grouped under comment banners by the screen they document. Two values are
 * complete http addresses, and two are readable labels rather than paths. Many constants share a
 * value. Those defined by naming another constant follow it when it changes, while repeated
 * literals have to be edited one by one.
 */
package com.welvitro.ready.ui.help;

/**
 * Generic Help Urls
 */
public final class HelpUrls {

    /**
     * The private constructor is the only constructor, so no instance can exist and every member
     * is read statically.
     */
    private HelpUrls() {
    }

    /**
     * The root path '/' is the shortest entry here; every other relative value extends below it.
     */
    public static final String USER_GUIDE = "/";

    /*--------------------------------------------------------------------*
    * Creating a New Project
    *--------------------------------------------------------------------*/

    public final static String NEW_PROJECT = "/projects/intro/new_project";

    /**
     * These five names refer to NEW_PROJECT instead of repeating its text, so editing NEW_PROJECT
     * moves all of them together.
     */
    public static final String NEW_PROJECT_WIZARD = NEW_PROJECT;
    public static final String NEW_SOAP_PROJECT = NEW_PROJECT;
    public static final String NEW_SOAP_PROJECT_WSDL = NEW_PROJECT;
    public static final String NEW_REST_PROJECT = NEW_PROJECT;
    public static final String NEW_REST_PROJECT_WADL = NEW_PROJECT;

    /*-----------------------------------------------------------------------*
   * Adding API / Interface
   *-----------------------------------------------------------------------*/

    // Soap
    public final static String ADD_SOAP_URI = "/projects/services/soap/interface";
    /**
     * This has the same text as ADD_SOAP_URI but is a separate literal, so changing one leaves the
     * other on the old path.
     */
    public final static String ADD_SOAP_WSDL = "/projects/services/soap/interface";

    /**
     * The URI and WADL entries share one interface page, written twice as separate literals.
     */
    public final static String ADD_REST_URI = "/projects/services/rest/interface";
    public final static String ADD_REST_WADL = "/projects/services/rest/interface";
    /**
     * Resource, method and request each get their own page in the same rest folder, one level
     * below the interface page.
     */
    public final static String NEW_REST_RESOURCE = "/projects/services/rest/resource";
    public final static String NEW_REST_METHOD = "/projects/services/rest/method";
    public final static String NEW_REST_REQUEST = "/projects/services/rest/request";
    /**
     * Both XML-RPC entries repeat the same interface path, mirroring the SOAP and REST pairs
     * above.
     */
    public final static String ADD_XMLRPC_URI = "/projects/services/xmlrpc/interface";
    public final static String ADD_XMLRPC_FILE = "/projects/services/xmlrpc/interface";

    /**
     * Three differently named entries all open the same plugins introduction page.
     */
    public final static String ADD_API_FROM_APIHUB = "/projects/services/intro/plugins";
    public final static String ADD_RAML_INTERFACE = "/projects/services/intro/plugins";
    public final static String ADD_API_FROM_3SCALE = "/projects/services/intro/plugins";


    /**
     * These two sit under a different top-level folder from the project and service paths above.
     */
    public static final String DEBUGGING_ENVIRONMENT_HANDLING = "/readyapi/environments/introduction";
    public static final String JDBC_CONNECTION = "/readyapi/databases/intro/configuration";
    // Preferences
    public final static String PREFERENCES = "/readyapi/preferences/intro/start";

    //New Licence Dialog
    public final static String INSTALL_NEW_LICENSE = "/about/licenses/start";

    /*-----------------------------------------------------------------------*
    * Refactoring Wizard
    *-----------------------------------------------------------------------*/
    public final static String LEARN_ABOUT_REFACTORING = "Learn about Refactoring";

    /**
     * Unlike the label just above it, which has no leading slash and reads as plain text, this
     * value is a path.
     */
    public final static String READMORE_REFACTORING = "/projects/refactor/intro/start";

    /*-----------------------------------------------------------------------*
   * Request Editor
   * *-----------------------------------------------------------------------*/
    public final static String VIRT_SOAP_REQUEST_EDITOR = "/features/editors/servicev/soap/request/start";
    /**
     * This repeats the literal of VIRT_SOAP_REQUEST_EDITOR, so both editors land on the same page.
     */
    public final static String SOAP_RESPONSE_REQUEST_EDITOR = "/features/editors/servicev/soap/request/start";

    /*-----------------------------------------------------------------------*
   * Endpoint Editor
   * *-----------------------------------------------------------------------*/
    public final static String ENDPOINTS_EDITOR = "/features/editors/endpoint/start";

    /*-----------------------------------------------------------------------*
   * Project View
   *-----------------------------------------------------------------------*/
    public final static String PROJECT_OVERVIEW = "/structure/projects/";

    /*-----------------------------------------------------------------------*
   * Tips
   *-----------------------------------------------------------------------*/
    public final static String WS_ATTACHMENTS = "/projects/ws/attachments/start";

    /**
     * The HTTP and AMF header pages differ only in the protocol folder.
     */
    public final static String HEADERS_HTTP = "/features/inspectors/request/headers/http/introduction";
    public final static String HEADERS_AMF = "/features/inspectors/request/headers/amf/introduction";
    /**
     * WSS is the start page, and the four entries below it are pages in its configure folder:
     * outgoing, incoming, keystore and truststore.
     */
    public static final String WSS = "/projects/ws/wss/start";
    public static final String WSS_OUTGOING = "/projects/ws/wss/configure/outgoing";
    public static final String WSS_INCOMING = "/projects/ws/wss/configure/incoming";
    public static final String WSS_KEYSTORE = "/projects/ws/wss/configure/keystore";
    public static final String WSS_TRUSTSTORE = "/projects/ws/wss/configure/truststore";

    /*-----------------------------------------------------------------------*
   * Explorer
   *-----------------------------------------------------------------------*/
    public static final String HOW_TO_RECORD_TRAFFIC_DESC = "How to record REST or SOAP";
    /**
     * The _DESC constant above holds display text; this is the matching path.
     */
    public static final String HOW_TO_RECORD_TRAFFIC = "/projects/discovery/start";

    /*-----------------------------------------------------------------------*
    * HTTP Monitor
    *-----------------------------------------------------------------------*/
    public final static String SOAPMONITOR_MONITOR = "/projects/discovery/http/intro/start";
    /**
     * The options window has its own page, while SOAPMONITOR_GENERAL_OPTIONS further down reuses
     * the monitor's intro page.
     */
    public final static String SOAPMONITOR_MONITOR_OPTIONS = "/projects/discovery/http/monitor/window";

    /*-----------------------------------------------------------------------*
    * Assertions
    *-----------------------------------------------------------------------*/
    public static final String CLONEASSERTION = "/structure/assertions/intro/clone";

    /**
     * ProHelpUrls.ASSERTIONTESTSTEP holds the same path as a separate literal in another class.
     */
    public static final String DEBUGGING_ASSERTION_TEST_STEP = "/structure/steps/validation/assertion/start";

    /*-----------------------------------------------------------------------*
    * Test Suite
    *-----------------------------------------------------------------------*/

    public final static String GENERATE_TESTSUITE = "/structure/suites/generate/start";
    /**
     * Each protocol gets its own page in the generate folder, next to the GENERATE_TESTSUITE start
     * page.
     */
    public final static String GENERATE_SOAP_SUITE = "/structure/suites/generate/soap";
    public final static String GENERATE_REST_SUITE = "/structure/suites/generate/rest";
    public final static String GENERATE_XMLRPC_SUITE = "/structure/suites/generate/xmlrpc";


    /*-----------------------------------------------------------------------*
    * Assertions
    *-----------------------------------------------------------------------*/
    public static final String RESPONSE_ASSERTIONS = "/structure/assertions/intro/start";
    /**
     * This is the second Assertions block. CLONEASSERTION sits in the first block, and
     * ProHelpUrls.CLONEASSERTIONS repeats its path.
     */
    public static final String GROOVYASSERTION = "/structure/assertions/script/start";

    /**
     * These two use a top-level servicev folder, unlike the structure paths around them.
     */
    public static final String SIMPLE_CONTAINS = "/servicev/assertions/property/contains";
    public static final String SIMPLE_NOT_CONTAINS = "/servicev/assertions/property/not_contains";
    public static final String ADD_ASSERTION_PANEL = "/structure/assertions/intro/managing";
    /**
     * XPath and XQuery editors share the xpath folder and differ only in the last folder before
     * match.
     */
    public static final String ASSERTION_XPATH_EDITOR = "/structure/assertions/property/xpath/xpath/match";
    public static final String ASSERTION_XQUERY_EDITOR = "/structure/assertions/property/xpath/xquery/match";
    public static final String ASSERTION_JSON_EDITOR = "/structure/assertions/property/json/match/start";
    /**
     * The JMS timeout and status assertions each have their own page in a jms folder.
     */
    public static final String ASSERTION_JMS_TIMEOUT_EDITOR = "/structure/assertions/jms/timeout";
    public static final String ASSERTION_JMS_STATUS_EDITOR = "/structure/assertions/jms/status";

    /*-----------------------------------------------------------------------*
    * TestStep editors
    * *-----------------------------------------------------------------------*/

    public final static String MANUALTESTSTEP = "/structure/steps/misc/manual/start";
    public final static String GROOVYSTEPEDITOR = "/structure/steps/script/groovy/start";
    public final static String GOTOSTEPEDITOR = "/structure/steps/exec/goto/start";
    public final static String PROPERTY_TRANSFER = "/structure/steps/property/transfer/start";
    /**
     * The transfer step has both a start page and a separate step page.
     */
    public final static String PROPERTY_TRANSFER_EDITOR = "/structure/steps/property/transfer/step";

    /**
     * These differ in folder, tc versus run, and so open different pages.
     */
    public final static String RUN_TC_EDITOR = "/structure/steps/exec/tc/start";
    public final static String RUN_TESTCASE = "/structure/steps/exec/run/start";
    public final static String SET_VIRTRESPONSE_OPERATION="/structure/steps/misc/response/operation";
    public final static String ADD_VIRTRESPONSE_TO_CASE="/structure/steps/misc/response/start";
    /**
     * This one lives under requests rather than steps, unlike its neighbours.
     */
    public final static String CREATE_VIRTRESPONSE_STEP="/structure/requests/soap/intro/response";
    public final static String JDBC_EDITOR="/structure/steps/request/jdbc/start";
    /**
     * The prepared-properties page sits under sources, outside the steps tree.
     */
    public final static String PREPARED_PROPERTIES = "/structure/sources/prepared/start";
    public static final String PROPERTIES_STEP_EDITOR = "/structure/steps/property/properties/start";

    /*-----------------------------------------------------------------------*
   * Clone Project Tree Items
   *-----------------------------------------------------------------------*/
    public final static String CLONE_SUITE = "/structure/suites/intro/clone";
    /**
     * CLONE_STEP has the same path as ProHelpUrls.CLONETESTSTEPS.
     */
    public static final String CLONE_CASE = "/structure/cases/intro/clone";
    public final static String CLONE_STEP = "/structure/steps/intro/clone";

    /*-----------------------------------------------------------------------*
   * Project Tree Item Editors/Options Dialogs
   *-----------------------------------------------------------------------*/
    public final static String CASE_EDITOR = "/structure/cases/window/intro/start";
    public final static String CASE_OPTIONS = "/structure/cases/options/start";
    public final static String SOAP_REQUEST_STEP_EDITOR = "/structure/steps/request/soap/start";
    public final static String REST_REQUEST_STEP_EDITOR = "/structure/steps/request/rest/start";
    /**
     * NEW_HTTP_REQUEST further down repeats this exact path.
     */
    public final static String HTTP_REQUEST_STEP_EDITOR = "/structure/steps/request/http/start";
    /**
     * All three REST interface editors open one shared page.
     */
    public final static String REST_INTERFACE_RESOURCE_EDITOR = "/structure/interfaces/rest/start";
    public final static String REST_INTERFACE_METHOD_EDITOR = "/structure/interfaces/rest/start";
    public final static String REST_INTERFACE_REQUEST_EDITOR = "/structure/interfaces/rest/start";

    public static final String SUITE_EDITOR = "/structure/suites/window/intro/start";
    /**
     * TESTSUITELIST and SUITE are identical literals.
     */
    public static final String TESTSUITELIST = "/structure/suites/start";
    public static final String SUITE = "/structure/suites/start";


    /*-----------------------------------------------------------------------*
     * Authorization
     *-----------------------------------------------------------------------*/

    public static final String AUTHORIZATION = "/soapui/auth/intro/start";
    /**
     * Inheriting from the parent reuses the general authorization start page.
     */
    public static final String AUTHORIZATION_INHERIT_FROM_PARENT = "/soapui/auth/intro/start";
    /**
     * Each auth type has an introduction page, and SPNEGO/Kerberos also has a config page.
     */
    public static final String AUTHORIZATION_BASIC = "/soapui/auth/basic/introduction";
    public static final String AUTHORIZATION_NTLM = "/soapui/auth/ntlm/introduction";
    public static final String AUTHORIZATION_SPNEGO_KERBEROS = "/soapui/auth/spnego/introduction";
    public static final String AUTHORIZATION_SPNEGO_KERBEROS_CONFIG = "/soapui/auth/spnego/config";
    public static final String ADD_AUTH_PROFILE = "/soapui/auth/profile/add";
    /**
     * The OAuth2-specific intro and the overview are different pages in the same intro folder.
     */
    public static final String AUTHORIZATION_OAUTH2 = "/soapui/auth/oauth2/intro/oauth2";
    public static final String OAUTH_OVERVIEW = "/soapui/auth/oauth2/intro/start";

    /**
     * These OAuth2 pages sit directly in the oauth2 folder rather than under intro.
     */
    public static final String OAUTH_ACCESS_TOKEN_FROM_SERVER = "/soapui/auth/oauth2/access_token_from_server";
    public static final String OAUTH_ACCESS_TOKEN_RETRIEVAL = "/soapui/auth/oauth2/access_token_retrieval";
    public static final String OAUTH_ADVANCED_OPTIONS = "/soapui/auth/oauth2/advanced_options";
    public static final String OAUTH_AUTOMATED_TOKEN_PROFILE_EDITOR = "/soapui/auth/oauth2/automated_token_profile_editor";
    public static final String OAUTH_AUTOMATING_ACCESS_TOKEN_RETRIEVAL = "/soapui/auth/oauth2/automating_access_token_retrieval";



    /**
     * The WADL document page sits next to the REST interface editors.
     */
    public final static String CREATE_WADL_DOC = "/structure/interfaces/rest/document";

    public final static String NEW_HTTP_REQUEST = "/structure/steps/request/http/start";


    /**
     * This has the same text as SOAPMONITOR_MONITOR, so general options open the monitor intro
     * page.
     */
    public static final String SOAPMONITOR_GENERAL_OPTIONS = "/projects/discovery/http/intro/start";
    /**
     * This points to the parameters start page.
     */
    public static final String WADL_PARAMS = "/structure/parameters/start";

    /**
     * This and FORUMS carry their own scheme and host, so each is a complete address on its own,
     * unlike the relative paths.
     */
    public final static String ALERTSITE_OVERVIEW = "http://help.alertsite.com/WebHome";
    public final static String FORUMS = "http://community.welvitro.com";
}
