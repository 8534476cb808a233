/*
 * Gives page scripts one method per bundled sample project. Each method records an
 * OpenSampleProjectEvent naming the project file, then passes that name and the functional
 * module's ID to the inherited importSampleProject and returns its boolean result. The event is
 * sent before the import, so it is recorded whether or not the import succeeds. Two of the names
 * carry subfolder prefixes (load/ and mcp/), resolved by the base importer.
 */
package com.welvitro.ready.functional.view.startpage;

import com.eviware.soapui.ui.AbstractSampleProjectImporter;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.startpage.OpenSampleProjectEvent;
import com.welvitro.ready.functional.FunctionalModule;
import com.teamdev.jxbrowser.js.JsAccessible;

/**
 * JsAccessible makes the public import methods callable from the start page's JavaScript.
 */
@JsAccessible
public class FunctionalModuleSampleCallback extends AbstractSampleProjectImporter {
	public static final String CALLBACK = "samples";

	/**
	 * The unused warning is suppressed because calls come through the JavaScript bridge rather
	 * than from Java code.
	 */
	@SuppressWarnings("unused")
	public boolean importRestSampleProject() {
		String projectName = "REST-Sample-Project-readyapi-project.xml";
		Analytics.getAnalyticsManager().trackEvent(new OpenSampleProjectEvent(projectName));
		return importSampleProject(projectName, FunctionalModule.ID);
	}

	@SuppressWarnings("unused")
	public boolean importLoadUISampleProject() {
		// The performance sample is also imported under the functional module ID.
		String projectName = "load/Performance-Sample-Project-readyapi-project.xml";
		Analytics.getAnalyticsManager().trackEvent(new OpenSampleProjectEvent(projectName));
		return importSampleProject(projectName, FunctionalModule.ID);
	}

	@SuppressWarnings("unused")
	public boolean importUsingVirtualizedServicesSampleProject() {
		String projectName = "VirtualServices-readyapi-project.xml";
		Analytics.getAnalyticsManager().trackEvent(new OpenSampleProjectEvent(projectName));
		return importSampleProject(projectName, FunctionalModule.ID);
	}

	@SuppressWarnings("unused")
	public boolean importOauth2SampleProject() {
		String projectName = "Sample-Authentication-project.xml";
		Analytics.getAnalyticsManager().trackEvent(new OpenSampleProjectEvent(projectName));
		return importSampleProject(projectName, FunctionalModule.ID);
	}

	@SuppressWarnings("unused")
	public boolean importKafkaSampleProject() {
		String projectName = "Sample-Kafka-project.xml";
		Analytics.getAnalyticsManager().trackEvent(new OpenSampleProjectEvent(projectName));
		return importSampleProject(projectName, FunctionalModule.ID);
	}

	@SuppressWarnings("unused")
	public boolean importGrpcSampleProject() {
		String projectName = "Sample-gRPC-project.xml";
		Analytics.getAnalyticsManager().trackEvent(new OpenSampleProjectEvent(projectName));
		return importSampleProject(projectName, FunctionalModule.ID);
	}

	@SuppressWarnings("unused")
	public boolean importMcpSampleProject() {
		String projectName = "mcp/MCP-Sample-Project.xml";
		Analytics.getAnalyticsManager().trackEvent(new OpenSampleProjectEvent(projectName));
		return importSampleProject(projectName, FunctionalModule.ID);
	}
}
