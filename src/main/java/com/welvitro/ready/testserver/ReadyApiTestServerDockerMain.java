/*
 * Entry point for running the test server in a container, adding two environment-variable controls
 * to the base server. A sandbox flag bars four test step types before the base run starts. A
 * license variable supplies either a file path or a URL; a URL is downloaded to a temporary file,
 * installed through the injected LicenseHandler, and then deleted. Server start is tracked as its
 * own analytics action.
 */
package com.welvitro.ready.testserver;

import com.eviware.soapui.impl.wsdl.support.http.HttpClientSupport;
import com.eviware.soapui.support.Tools;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.license.LicenseHandler;
import com.welvitro.ready.testserver.resource.execution.ProjectValidator;

import io.dropwizard.setup.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;

public class ReadyApiTestServerDockerMain extends ReadyApiTestServerMain {

	private static final String licenseEnvVarName = "TestEngineLicense";
	private static final String sandboxEnvVarName = "TestEngineSandbox";

	public static void main(String[] args) {
		System.out.println( "Starting ReadyAPI TestEngine for Docker" );
		// main only constructs the instance, so any startup work has to come from the constructor
		// chain.
		new ReadyApiTestServerDockerMain(args);
	}

	public ReadyApiTestServerDockerMain(String[] args) {
		super(args);
	}

	@Override
	public void run(TestServerConfiguration configuration, Environment environment) throws Exception {
		// Exact, case-sensitive match: an unset variable or a value such as TRUE leaves all step
		// types allowed.
		if("true".equals(System.getenv(sandboxEnvVarName))) {
			System.out.println("Running in Sandbox mode - disabling Groovy, DataSource and DataSink TestSteps");
			ProjectValidator.prohibitTestStep("groovy");
			ProjectValidator.prohibitTestStep("datasource");
			ProjectValidator.prohibitTestStep("datasourceloop");
			ProjectValidator.prohibitTestStep("datasink");
		}
		// The prohibitions are registered before delegating, so they already apply during the base
		// run.
		super.run(configuration, environment);
	}

	@Override
	protected void logServerStarted( int port ) {
		Analytics.trackAction( AnalyticsAction.START_READY_API_TEST_SERVER_IN_DOCKER.getCategory(), AnalyticsAction.START_READY_API_TEST_SERVER_IN_DOCKER.getActionName() );
	}

	/**
	 * Returns false only when the variable is unset; any install failure is thrown as
	 * InvalidLicenseException instead of returning false.
	 */
	@Override
	protected boolean checkForRemoteLicense() throws IOException, InvalidLicenseException {
		String license = System.getenv( licenseEnvVarName );

		if( license != null ) {
			// A leading slash means an absolute file path, e.g. /keys/engine.key installs that
			// file; any other value is treated as a URL.
			if( license.startsWith("/")) {
				return configureLog4j(license);
			} // if
			return installRemoteLicense( license );
		} // if

		return false;
	}

	/**
	 * Installs the license file at the given path; any exception is printed and rethrown as
	 * InvalidLicenseException carrying the path and the original cause.
	 */
	private boolean configureLog4j(String licensePath) throws InvalidLicenseException {
		System.out.println( "Installing license from [" + licensePath + "]" );
		try {
			getInjector().getInstance(LicenseHandler.class).installLicenseFromFile(new File(licensePath), null);
			System.out.println( "Installed license from [" + licensePath + "]");
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			throw new InvalidLicenseException( "Failed to install license at [" + licensePath + "]; " + e.getMessage(), e );
		}
	}

	private boolean installRemoteLicense( String url ) throws IOException, InvalidLicenseException {
		System.out.println( "Requesting remote license from [" + url + "]" );
		File file = File.createTempFile("TestEngine-", ".key");
		HttpGet get = new HttpGet( url );

		// The resources are closed before finally runs, so the stream is closed when the temporary
		// file is deleted. The file is deleted whether installation succeeds or throws.
		try (FileOutputStream stream = new FileOutputStream(file); CloseableHttpResponse response = HttpClientSupport.getHttpClient().execute(get)) {
			Tools.writeAll(stream, response.getEntity().getContent());
			System.out.println( "Saved license to " + file.getAbsolutePath() + ", fileSize: " + file.length());
			try {
				getInjector().getInstance(LicenseHandler.class).installLicenseFromFile(file, null);
				System.out.println( "Installed remote license from [" + url + "]");
				return true;
			} catch( Exception e ) {
				System.out.println("Failed to install remote license");
				e.printStackTrace();
				throw new InvalidLicenseException( "Failed to install license from [" + url + "]; " + e.getMessage(), e );
			}
		} finally {
			file.delete();
		} // try
	}
}
