/*
 * Gathers help targets for project-level screens: interface editors, code-generation tools,
 * navigator bulk actions and the new-project dialog. Most constants are slash-led paths without a
 * host, but the starter-page fields and most *_READ_MORE fields are complete external addresses,
 * so whoever reads a given field receives whichever form it holds. All of them are compile-time
 * constants that callers inline, so an edited value only takes effect in classes recompiled
 * against it.
 */
package com.welvitro.ready.ui.help;

/**
 * A non-instantiable holder: it is final and has only a private constructor.
 */
public final class Projects {

	public static final String STARTER_PAGE_URL_PROJECTS_BASE = "http://www.soapui.org/Appindex/ready-starter-pages/base/projects-starter-page.html";
	public static final String STARTER_PAGE_URL_PROJECTS_PRO = "http://www.soapui.org/Appindex/ready-starter-pages/pro/projects-starter-page.html";
	public static final String STARTER_PAGE_URL_PROJECTS_TRIAL = "http://www.soapui.org/Appindex/ready-starter-pages/trial/projects-starter-page.html";
	
	/**
	 * A SOAP response and a SOAP request both lead to the same response page, while the REST
	 * variant sits under the REST requests section.
	 */
	public static final String ADD_RESPONSE_AS_VIRT_RESPONSE_STEP = "/structure/requests/soap/intro/response";
	public static final String ADD_REQUEST_AS_VIRT_RESPONSE = "/structure/requests/soap/intro/response";
	public static final String ADD_REST_REQUEST_AS_VIRT_RESPONSE = "/structure/requests/rest/intro/response";
	
	/**
	 * SOAP interface help splits into overview, content, compliance and update pages. The
	 * compliance link lives under projects rather than structure and holds the same value as
	 * MORE_WSI_COMPLIANCE in Ready.
	 */
	public static final String SOAP_INTERFACE = "/structure/interfaces/soap/overview";
	public static final String SOAP_INTERFACE_WSDL_CONTENT = "/structure/interfaces/soap/content";
	public static final String SOAP_INTERFACE_WSDL_WSI_COMPLIANCE = "/projects/compliance/introduction";
	public static final String SOAP_INTERFACE_UPDATE = "/structure/interfaces/soap/update";
	
	/**
	 * REST interfaces have only start and update pages here, with no content or compliance
	 * counterpart like the SOAP ones have.
	 */
	public static final String REST_INTERFACE = "/structure/interfaces/rest/start";
	public static final String REST_INTERFACE_UPDATE = "/structure/interfaces/rest/update";

	public static final String XML_RPC_INTERFACE = "/structure/interfaces/xmlrpc/start";

	public static final String REFACTOR_INTERFACE = "/projects/refactor/intro/start";
	/**
	 * Unlike the code-generation *_READ_MORE fields below, this one is a relative path equal to
	 * REFACTOR_INTERFACE itself.
	 */
	public static final String REFACTOR_INTERFACE_READ_MORE = "/projects/refactor/intro/start";

	public static final String JMS = "/features/jms/start";

	public static final String SOAP_CODE_GENERATION = "/features/code/soap/introduction";
	
	public static final String REST_CODE_GENERATION = "/features/code/rest/introduction";

	/**
	 * From here to the navigator block, each tool has an in-product path followed by a read-more
	 * field. The pairing exists only through the naming; nothing in the class links the two
	 * fields.
	 */
	public static final String AXIS1X = "/features/code/soap/axis_1x";
	public static final String AXIS1X_READ_MORE = "https://axis.apache.org/axis/java/index.html";
	
	public static final String AXIS2X = "/features/code/soap/axis_2x";
	public static final String AXIS2X_READ_MORE = "https://axis.apache.org/axis2/java/core/index.html";
	
	public static final String CXFWSDL2JAVA = "/features/code/soap/cxf";
	public static final String CXFWSDL2JAVA_READ_MORE = "http://cxf.apache.org/docs/wsdl-to-java.html";
	
	/**
	 * TCPMON is paired with a path into HTTP discovery rather than the code-generation pages that
	 * its neighbours use.
	 */
	public static final String TCPMON = "/projects/discovery/http/intro/introduction";
	public static final String TCPMON_READ_MORE = "http://ws.apache.org/commons/tcpmon/";
	
	public static final String XMLBEANS = "/features/code/soap/xmlbeans";
	public static final String XMLBEANS_READ_MORE = "http://xmlbeans.apache.org/docs/2.6.0/guide/tools.html";
	
	public static final String DOTNET = "/features/code/soap/dotnet_2";
	public static final String DOTNET_READ_MORE = "https://msdn.microsoft.com/en-us/library/7h3ystb6.aspx";
	
	public static final String GSOAP = "/features/code/soap/gsoap";
	public static final String GSOAP_READ_MORE = "http://www.cs.university.example/~gsoap/soap.html";
	
	public static final String JAXB2 = "/features/code/soap/jaxb2";
	public static final String JAXB2_READ_MORE = "https://java.net/projects/jax-rpc/";
	
	public static final String JBOSSWS_WSCONSUME = "/features/code/soap/jboss_jax_ws_a";
	public static final String JBOSSWS_WSCONSUME_READ_MORE = "https://docs.jboss.org/author/display/JBWS/wsconsume";
	
	public static final String ORACLEWSA = "/features/code/soap/jboss_ws_a";
	public static final String ORACLEWSA_READ_MORE = "http://docs.oracle.com/cd/E16439_01/doc.1013/e13982/devfromwsdl.htm";

	public static final String WADL2JAVA = "/features/code/rest/wadl2java";
	public static final String WADL2JAVA_READ_MORE = "http://docs.oracle.com/cd/E16439_01/doc.1013/e13982/devfromwsdl.htm";
	
	public static final String WSCOMPILE = "/features/code/soap/wscompile";
	public static final String WSCOMPILE_READ_MORE = "https://docs.oracle.com/javame/dev-tools/jme-sdk-3.0-mac/UserGuide-html/z400007747424.html";
	
	public static final String WSIMPORT = "/features/code/soap/jax_ws_a";
	public static final String WSIMPORT_READ_MORE = "https://docs.oracle.com/javase/6/docs/technotes/tools/share/wsimport.html";
	
	public static final String WSTOOLS = "/features/code/soap/jboss_ws_a";
	public static final String WSTOOLS_READ_MORE = "https://developer.jboss.org/wiki/JBossWS-JAX-WSTools";
	
	public static final String XFIRE1 = "/features/code/soap/xfire_1x";
	public static final String XFIRE1_READMORE = "/features/code/soap/xfire_1x";
	
	/**
	 * Navigator entries come in delete, move and clone triples for services, resources, methods
	 * and requests. Each path ends in the action name, and the segment before it names the node
	 * kind, all under the multi-edit section.
	 */
	public static final String NAVIGATOR_REST_SERVICE_DELETE = "/features/multiedit/service/delete";
	public static final String NAVIGATOR_REST_SERVICE_MOVE = "/features/multiedit/service/move";
	public static final String NAVIGATOR_REST_SERVICE_CLONE = "/features/multiedit/service/clone";
	
	public static final String NAVIGATOR_RESOURCE_DELETE = "/features/multiedit/resource/delete";
	public static final String NAVIGATOR_RESOURCE_MOVE = "/features/multiedit/resource/move";
	public static final String NAVIGATOR_RESOURCE_CLONE = "/features/multiedit/resource/clone";
	
	public static final String NAVIGATOR_METHOD_DELETE = "/features/multiedit/method/delete";
	public static final String NAVIGATOR_METHOD_MOVE = "/features/multiedit/method/move";
	public static final String NAVIGATOR_METHOD_CLONE = "/features/multiedit/method/clone";
	
	public static final String NAVIGATOR_REQUEST_DELETE = "/features/multiedit/request/delete";
	public static final String NAVIGATOR_REQUEST_MOVE = "/features/multiedit/request/move";
	public static final String NAVIGATOR_REQUEST_CLONE = "/features/multiedit/request/clone";
	
	public static final String REFACTORING_MULTI_SERVICES_WADL = "/projects/refactor/wadl/start"; 
	
	/**
	 * New-project dialog links: two of them sit under an in-product links section rather than the
	 * feature docs, and one points into a getting-started area.
	 */
	public static final String READY_NEW_PROJECT_DIALOG_ABOUT = "/projects/intro/new_project/start";
	public static final String READY_NEW_PROJECT_DIALOG_USE_URI = "/soapui/getting_started/createproject";
	public static final String READY_NEW_PROJECT_DIALOG_USE_DESCRIPTION = "/inproduct-links/new-project-dialog-description-files";
	public static final String READY_NEW_PROJECT_DIALOG_USE_DISCOVERY = "/features/discovery/rest/intro/introduction";
	public static final String READY_NEW_PROJECT_DIALOG_USE_EMPTY = "/inproduct-links/new-project-dialog-empty-project";

	private Projects() { }
}
