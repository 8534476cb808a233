/*
 * Maps features such as licensing, data and file test steps, assertions, coverage, environments,
 * REST discovery, plugins and version control to help paths held as string constants. Nothing here
 * runs; callers read the fields directly. Like any literal-initialized static final String, each
 * field is inlined at compile time, so a changed value reaches callers only after they are
 * recompiled.
 */
package com.welvitro.ready.ui.help;

/**
 * Final with a private constructor, so it serves only as a namespace for constants.
 */
public final class ProHelpUrls {

	/**
	 * Apart from the two *_DESC strings, every value here is a path that begins with a slash and
	 * carries no scheme or host.
	 */
	public static final String LICENSE_URL = "/about/licenses/intro/start";

   public static final String IMPORTPROSETTINGS = "/readyapi/preferences/intro/import";
   public static final String REQUIREMENTSEDITOR = "/features/requirements/introduction";
   public static final String CLONETESTSTEPS = "/structure/steps/intro/clone";
   
   public static final String DATAGEN_TESTSTEP = "/structure/steps/data/gen/start";	
   public static final String DATASOURCESTEP = "/structure/steps/data/source/start";
   public static final String DATASOURCESTEPOPTIONS = "/structure/steps/data/source/options/start";
   public static final String DATASINKSTEP = "/structure/steps/data/sink/start";
   public static final String DATASOURCELOOPSTEP = "/structure/steps/data/loop/start";
   public static final String ASSERTIONTESTSTEP = "/structure/steps/validation/assertion/start";
   public static final String CHANGE_ASSERTION_SOURCE_AND_PROPERTY = "/structure/steps/validation/assertion/change";
   public static final String SENDMAIL_EDITOR = "/structure/steps/misc/send_mail/start";
   public static final String CREATEFILE_EDITOR = "/structure/steps/file/create/start";
   public static final String PROPERTYWAIT_EDITOR =  "/structure/steps/property/wait/start";

   public static final String CLONEASSERTIONS = "/structure/assertions/intro/clone";

   public static final String EQUALSASSERTION = "/structure/assertions/property/content/equals";
   public static final String BINARY_EQUALS_ASSERTION = "/structure/assertions/property/content/equals_binary";
   public static final String MESSAGE_CONTENT = "/structure/assertions/property/content/message";

   /**
    * Four coverage views plus VIRT_COVERAGE share one introduction page; only COVERAGE_OPTIONS
    * points elsewhere.
    */
   public static final String COVERAGE_PROJECT =  "/features/coverage/introduction";
   public static final String COVERAGE_SUITE =  "/features/coverage/introduction";
   public static final String COVERAGE_CASE =  "/features/coverage/introduction";
   public static final String COVERAGE_MONITOR =  "/features/coverage/introduction";
   public static final String COVERAGE_OPTIONS =  "/features/coverage/options";
   public static final String VIRT_COVERAGE =  "/features/coverage/introduction";

   public static final String EVENT_HANDLERS = "/readyapi/events/start";
   public static final String ENVIRONMENTS = "/readyapi/environments/start";
   public static final String ENVIRONMENTS_SOAP = "/readyapi/environments/soap";
   public static final String ENVIRONMENTS_REST = "/readyapi/environments/rest";
   public static final String REPORTING = "/readyapi/reporting/start";

   public static final String COPY_SOAP_TO_REQUEST = "/structure/requests/soap/intro/copy";

   public static final String FORM_EDITOR_URL = "/features/editors/request/form/start";
   public static final String OUTLINE_EDITOR_URL = "/features/editors/request/outline/start";

   public static final String REST_DISCOVERY = "/projects/discovery/rest/about";

   /**
    * The discovery paths split by mode: selection and service generation under the browser pages,
    * versus start and configuration under the proxy pages.
    */
   public static final String REST_DISCOVERY_INTERNAL_BROWSER = "/projects/discovery/rest/browser/start";
   public static final String REST_DISCOVERY_PROXY = "/projects/discovery/rest/proxy/start";
   public static final String REST_DISCOVERY_SELECTION = "/projects/discovery/rest/browser/select";
   public static final String REST_DISCOVERY_PROXY_CONFIGURATION = "/projects/discovery/rest/proxy/config";
   public static final String REST_DISCOVERY_GENERATE_SERVICES = "/projects/discovery/rest/browser/generate";
   
   public static final String PLUGIN_MANAGER_URL = "/readyapi/plugins/manager/introduction";
   public static final String PLUGIN_BROWSER_URL = "/readyapi/plugins/manager/browser";
   /**
    * PLUGIN_DEV points to a top-level developer section rather than the plugin manager pages above
    * it.
    */
   public static final String PLUGIN_DEV = "/dev/start";

   /**
    * The *_DESC fields are human-readable sentences, not paths, and each one pairs with the path
    * constant on the line after it. Both version-control paths are identical, so only the
    * description text tells sharing apart from importing.
    */
   public static final String VCS_SHARE_PROJECT_DESC = "Learn about sharing projects using a VCS";
   public static final String VCS_SHARE_PROJECT = "/features/vcs/start";

   public static final String VCS_IMPORT_PROJECT_DESC = "Learn about importing projects from a VCS";
   public static final String VCS_IMPORT_PROJECT = "/features/vcs/start";
   
	private ProHelpUrls() { }
}
