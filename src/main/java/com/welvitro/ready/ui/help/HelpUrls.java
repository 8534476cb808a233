/*
 * Maps help topics to page paths, each a constant string with a leading slash, the same form
 * Common.GETTING_STARTED appends to Common.ONLINE_HELP. A few entries break that form: two hold
 * display text rather than a path, and the last two hold full addresses. Many constants share a
 * value with another, yet each is independent. As compile-time constants, they are copied into the
 * classes that read them.
 */
package com.welvitro.ready.ui.help;

/**
 * Help page paths and links.
 */

public final class HelpUrls {

    /**
     * The private constructor means the class only serves its static constants.
     */
    private HelpUrls() {
    }

    /**
     * A lone slash, the root path, unlike every other path entry, which names a deeper page.
     */
    public static final String USER_GUIDE = "/";
    public static final String NEW_PROJECT = "/projects/intro/new_project/start";
    public static final String NEW_FUNCTIONAL_TEST_WIZARD = "/soapui/getting_started/createproject";
    public static final String NEW_FUNCTIONAL_TEST_ADD_DATASOURCE = "/soapui/data_driven/tutorial/files/start";
    public static final String NEW_LOADUI_TEST_WIZARD = "/loadui_ng/getting_started/start";
    /**
     * Same path as NEW_PROJECT. The two are separate constants, so changing one does not change
     * the other.
     */
    public static final String NEW_PROJECT_WIZARD = "/projects/intro/new_project/start";
    public static final String NEW_SOAP_PROJECT = "/projects/intro/new_project/project/start";
    public static final String NEW_SOAP_PROJECT_WSDL = "/projects/intro/new_project/project/wsdl";
    /**
     * Same path as NEW_SOAP_PROJECT, while NEW_SOAP_PROJECT_WSDL and NEW_REST_PROJECT_WADL point
     * to sibling pages in that section.
     */
    public static final String NEW_REST_PROJECT = "/projects/intro/new_project/project/start";
    public static final String NEW_REST_PROJECT_WADL = "/projects/intro/new_project/project/wadl";
    /**
     * The SOAP URI and WSDL pair, the REST URI and WADL pair, and the two XML-RPC entries below
     * each resolve to a single interface page per service type.
     */
    public static final String ADD_SOAP_URI = "/projects/services/soap/interface";
    public static final String ADD_SOAP_WSDL = "/projects/services/soap/interface";
    public static final String ADD_REST_URI = "/projects/services/rest/interface";
    public static final String ADD_REST_WADL = "/projects/services/rest/interface";
    public static final String INTERFACE_AND_TESTCASE_INTRO = "/projects/services/intro/cases";
    public static final String PRO_FEATURE_INTRO = "/about/intro/pro";
    public static final String NEW_REST_RESOURCE = "/projects/services/rest/resource";
    public static final String NEW_REST_METHOD = "/projects/services/rest/method";
    public static final String NEW_REST_REQUEST = "/projects/services/rest/request";
    public static final String ADD_XMLRPC_URI = "/projects/services/xmlrpc/interface";
    public static final String ADD_XMLRPC_FILE = "/projects/services/xmlrpc/interface";
    /**
     * These three entries share one path in the plugins section.
     */
    public static final String ADD_API_FROM_APIHUB = "/projects/services/plugins/start";
    public static final String ADD_RAML_INTERFACE = "/projects/services/plugins/start";
    public static final String ADD_API_FROM_3SCALE = "/projects/services/plugins/start";
    public static final String DEBUGGING_ENVIRONMENT_HANDLING = "/readyapi/environments/introduction";
    public static final String ENVIRONMENTS = "/readyapi/environments/start";
    public static final String JDBC_CONNECTION = "/readyapi/databases/intro/configuration";
    public static final String PREFERENCES = "/readyapi/preferences/intro/start";
    /**
     * The three license entries share one licenses section, and activating and deactivating each
     * have their own start page below it.
     */
    public static final String INSTALL_NEW_LICENSE = "/about/licenses/start";
    public static final String UNINSTALLING_LICENSE = "/about/licenses/deactivate/start";
    public static final String LICENSE_NEW_ACTIVATION = "/about/licenses/activate/start";
    /**
     * Holds plain text with spaces rather than a slash-led path, unlike its neighbour
     * READMORE_REFACTORING.
     */
    public static final String LEARN_ABOUT_REFACTORING = "Learn about Refactoring";
    public static final String READMORE_REFACTORING = "/projects/refactor/intro/start";
    /**
     * VIRT_SOAP_REQUEST_EDITOR and SOAP_RESPONSE_REQUEST_EDITOR share one editor page path.
     */
    public static final String VIRT_SOAP_REQUEST_EDITOR = "/features/editors/servicev/soap/request/start";
    public static final String SOAP_RESPONSE_REQUEST_EDITOR = "/features/editors/servicev/soap/request/start";
    public static final String ENDPOINTS_EDITOR = "/features/editors/endpoint/start";
    public static final String PROJECT_OVERVIEW = "/structure/projects/";
    public static final String WS_ATTACHMENTS = "/projects/ws/attachments/start";
    public static final String HEADERS_HTTP = "/features/inspectors/request/headers/http/introduction";
    public static final String HEADERS_AMF = "/features/inspectors/request/headers/amf/introduction";
    /**
     * The WSS entries share one section prefix. The outgoing, incoming, keystore and truststore
     * pages sit one level below its configure part.
     */
    public static final String WSS = "/projects/ws/wss/start";
    public static final String WSS_OUTGOING = "/projects/ws/wss/configure/outgoing";
    public static final String WSS_INCOMING = "/projects/ws/wss/configure/incoming";
    public static final String WSS_KEYSTORE = "/projects/ws/wss/configure/keystore";
    public static final String WSS_TRUSTSTORE = "/projects/ws/wss/configure/truststore";
    /**
     * Like LEARN_ABOUT_REFACTORING, this is text with spaces, and HOW_TO_RECORD_TRAFFIC on the
     * next line holds the path.
     */
    public static final String HOW_TO_RECORD_TRAFFIC_DESC= "How to record REST or SOAP";
    public static final String HOW_TO_RECORD_TRAFFIC = "/projects/discovery/start";
    /**
     * SOAPMONITOR_GENERAL_OPTIONS further down holds this same path, not the monitor window path
     * of SOAPMONITOR_MONITOR_OPTIONS.
     */
    public static final String SOAPMONITOR_MONITOR = "/projects/discovery/http/intro/start";
    public static final String SOAPMONITOR_MONITOR_OPTIONS = "/projects/discovery/http/monitor/window";
    public static final String CLONEASSERTION = "/structure/assertions/intro/clone";
    public static final String DEBUGGING_ASSERTION_TEST_STEP= "/structure/steps/validation/assertion/start";
    public static final String GENERATE_TESTSUITE = "/structure/suites/generate/start";
    public static final String GENERATE_SOAP_SUITE = "/structure/suites/generate/soap";
    public static final String GENERATE_REST_SUITE = "/structure/suites/generate/rest";
    public static final String GENERATE_XMLRPC_SUITE = "/structure/suites/generate/xmlrpc";
    public static final String RESPONSE_ASSERTIONS = "/structure/assertions/intro/start";
    public static final String GROOVYASSERTION = "/structure/assertions/script/start";
    /**
     * SIMPLE_CONTAINS and SIMPLE_NOT_CONTAINS sit in a servicev section, while the surrounding
     * assertion entries sit under the structure assertions section.
     */
    public static final String SIMPLE_CONTAINS = "/servicev/assertions/property/contains";
    public static final String SIMPLE_NOT_CONTAINS = "/servicev/assertions/property/not_contains";
    public static final String ADD_ASSERTION_PANEL = "/structure/assertions/intro/managing";
    /**
     * The XPath and XQuery editors share a parent path and differ only in the segments after it.
     */
    public static final String ASSERTION_XPATH_EDITOR = "/structure/assertions/property/xpath/xpath/match";
    public static final String ASSERTION_XQUERY_EDITOR = "/structure/assertions/property/xpath/xquery/match";
    public static final String ASSERTION_JSON_EDITOR = "/structure/assertions/property/json/match/start";
    public static final String ASSERTION_JMS_TIMEOUT_EDITOR = "/structure/assertions/jms/timeout";
    public static final String ASSERTION_JDBC_TIMEOUT_EDITOR = "/structure/assertions/jdbc/timeout";
    public static final String ASSERTION_JMS_STATUS_EDITOR = "/structure/assertions/jms/status";
    /**
     * The three JSON path assertion entries differ only in the segment naming count, existence or
     * regex.
     */
    public static final String ASSERTION_JSON_PATH_COUNT_MATCH = "/structure/assertions/property/json/count/introduction";
    public static final String ASSERTION_JSON_PATH_EXISTENCE_MATCH = "/structure/assertions/property/json/exist/introduction";
    public static final String ASSERTION_JSON_PATH_REGEX_MATCH = "/structure/assertions/property/json/regex/introduction";
    public static final String MANUALTESTSTEP = "/structure/steps/misc/manual/start";
    public static final String GROOVYSTEPEDITOR = "/structure/steps/script/groovy/start";
    public static final String GOTOSTEPEDITOR = "/structure/steps/exec/goto/start";
    public static final String PROPERTY_TRANSFER = "/structure/steps/property/transfer/start";
    public static final String PROPERTY_TRANSFER_EDITOR = "/structure/steps/property/transfer/intro/start";
    public static final String RUN_TC_EDITOR = "/structure/steps/exec/tc/start";
    public static final String RUN_TESTCASE = "/structure/steps/exec/run/start";
    public static final String SET_VIRTRESPONSE_OPERATION = "/structure/steps/misc/response/operation";
    /**
     * ADD_SOAP_VIRTRESPONSE_TO_CASE and CREATE_SOAP_VIRTRESPONSE_STEP share one path, while the
     * REST variant has its own page.
     */
    public static final String ADD_SOAP_VIRTRESPONSE_TO_CASE = "/structure/steps/misc/response/start";
    public static final String CREATE_SOAP_VIRTRESPONSE_STEP = "/structure/steps/misc/response/start";
    public static final String CREATE_REST_VIRTRESPONSE_STEP = "/structure/steps/misc/rest_response/start";
    public static final String JDBC_EDITOR = "/structure/steps/request/jdbc/start";
    /**
     * Points to the data-driven section that NEW_FUNCTIONAL_TEST_ADD_DATASOURCE reaches deeper
     * into.
     */
    public static final String DATA_SOURCE = "/soapui/data_driven/start";
    public static final String PREPARED_PROPERTIES = "/structure/sources/prepared/start";
    public static final String PROPERTIES_STEP_EDITOR = "/structure/steps/property/properties/start";
    public static final String CLONE_SUITE = "/structure/suites/intro/clone";
    public static final String CLONE_CASE = "/structure/cases/intro/clone";
    public static final String CLONE_STEP = "/structure/steps/intro/clone";
    public static final String CASE_EDITOR = "/structure/cases/window/intro/start";
    public static final String CASE_OPTIONS = "/structure/cases/options/start";
    public static final String SOAP_REQUEST_STEP_EDITOR = "/structure/steps/request/soap/start";
    public static final String REST_REQUEST_STEP_EDITOR = "/structure/steps/request/rest/start";
    public static final String HTTP_REQUEST_STEP_EDITOR = "/structure/steps/request/http/start";
    public static final String AMF_REQUEST_STEP_EDITOR = "/structure/steps/request/amf/step";
    /**
     * All three REST interface editor constants resolve to the same page.
     */
    public static final String REST_INTERFACE_RESOURCE_EDITOR = "/structure/interfaces/rest/start";
    public static final String REST_INTERFACE_METHOD_EDITOR = "/structure/interfaces/rest/start";
    public static final String REST_INTERFACE_REQUEST_EDITOR = "/structure/interfaces/rest/start";
    public static final String SUITE_EDITOR = "/structure/suites/window/intro/start";
    /**
     * TESTSUITELIST and SUITE hold the same path, which differs from the window page of
     * SUITE_EDITOR.
     */
    public static final String TESTSUITELIST = "/structure/suites/start";
    public static final String SUITE = "/structure/suites/start";
    /**
     * AUTHORIZATION and AUTHORIZATION_INHERIT_FROM_PARENT share the authorization introduction
     * path.
     */
    public static final String AUTHORIZATION = "/features/auth/intro/start";
    public static final String AUTHORIZATION_INHERIT_FROM_PARENT = "/features/auth/intro/start";
    public static final String AUTHORIZATION_BASIC = "/features/auth/types/basic/introduction";
    public static final String AUTHORIZATION_NTLM = "/features/auth/types/ntlm/introduction";
    public static final String AUTHORIZATION_SPNEGO_KERBEROS = "/features/auth/types/spnego/introduction";
    public static final String AUTHORIZATION_SPNEGO_KERBEROS_CONFIG = "/features/auth/types/spnego/config";
    public static final String ADD_AUTH_PROFILE = "/features/auth/profile/dialog";
    public static final String AUTHORIZATION_OAUTH1 = "/features/auth/types/oauth1/intro/start";
    /**
     * AUTHORIZATION_OAUTH2 and OAUTH2_OVERVIEW share one path, whereas AUTHORIZATION_OAUTH1 and
     * OAUTH1_OVERVIEW point to different pages.
     */
    public static final String AUTHORIZATION_OAUTH2 = "/features/auth/types/oauth2/intro/start";
    public static final String OAUTH1_OVERVIEW = "/features/auth/types/oauth1/intro/introduction";
    public static final String OAUTH1_ADVANCED_OPTIONS = "/features/auth/types/oauth1/intro/advanced_options";
    /**
     * Each OAuth version has a retrieval page and a from-server page. The OAuth 2 from-server page
     * sits in a grants section rather than the retrieve section.
     */
    public static final String OAUTH1_ACCESS_TOKEN_RETRIEVAL = "/features/auth/types/oauth1/retrieve/access_token";
    public static final String OAUTH1_ACCESS_TOKEN_FROM_SERVER = "/features/auth/types/oauth1/retrieve/oauth1";
    public static final String OAUTH2_OVERVIEW = "/features/auth/types/oauth2/intro/start";
    public static final String OAUTH2_ACCESS_TOKEN_FROM_SERVER = "/features/auth/types/oauth2/grants/access_token_from_server";
    public static final String OAUTH2_ACCESS_TOKEN_RETRIEVAL = "/features/auth/types/oauth2/retrieve/access_token";
    public static final String OAUTH2_ADVANCED_OPTIONS = "/features/auth/types/oauth2/intro/advanced_options";
    public static final String OAUTH_AUTOMATED_TOKEN_PROFILE_EDITOR = "/features/auth/types/oauth2/automate/profile_editor";
    public static final String OAUTH_AUTOMATING_ACCESS_TOKEN_RETRIEVAL = "/features/auth/types/oauth2/automate/introduction";
    public static final String CREATE_WADL_DOC = "/structure/interfaces/rest/document";
    public static final String ASSERTIONS_READMORE = "/structure/assertions/start";
    /**
     * Same path as HTTP_REQUEST_STEP_EDITOR.
     */
    public static final String NEW_HTTP_REQUEST = "/structure/steps/request/http/start";
    public static final String SOAPMONITOR_GENERAL_OPTIONS = "/projects/discovery/http/intro/start";
    public static final String WADL_PARAMS = "/structure/parameters/start";
    /**
     * A full address rather than a path, equal in value to Common.ALERT_SITE but a separate
     * constant.
     */
    public static final String ALERTSITE_OVERVIEW = "http://monitoring-help.example/WebHome";
    /**
     * Also a full address. Its value equals Common.COMMUNITY, not Common.FORUMS, so code that sees
     * both classes' FORUMS constants must qualify the name to pick one.
     */
    public static final String FORUMS = "http://community.vendor.example";


}
