/*
 * Starts the test server for a Docker container, where settings come from environment variables
 * rather than files. When TestEngineSandbox is exactly "true", four test step types are barred
 * before the parent's run starts the server. The TestEngineLicense variable selects where the
 * license comes from: a value starting with "/" is installed as a local file, and any other value
 * is fetched as a URL into a temporary file, installed, then deleted. Any failure during
 * installation is rethrown as InvalidLicenseException, which carries the source and the cause.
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

    private static final String LICENSE_ENV_VAR = "TestEngineLicense";
    private static final String SANDBOX_ENV_VAR = "TestEngineSandbox";

    public static void main(String[] args) {
        System.out.println("Starting ReadyAPI TestEngine for Docker");
        new ReadyApiTestServerDockerMain(args);
    }

    public ReadyApiTestServerDockerMain(String[] args) {
        super(args);
    }

    @Override
    public void run(TestServerConfiguration configuration, Environment environment) throws Exception {
        // check if running in 'sandbox' mode
        if ("true".equals(System.getenv(SANDBOX_ENV_VAR))) {
            // disable Groovy, DataSource and DataSink test step types
            System.out.println("Running in Sandbox mode - disabling Groovy, DataSource and DataSink TestSteps");
            // These are registered before super.run, so the limits are already in force when the
            // server starts taking projects.
            ProjectValidator.prohibitTestStep("groovy");
            ProjectValidator.prohibitTestStep("datasource");
            ProjectValidator.prohibitTestStep("datasourceloop");
            ProjectValidator.prohibitTestStep("datasink");
        }

        super.run(configuration, environment);
    }

    @Override
    protected void logServerStarted(int port) {
        // The port is ignored; only the Docker start analytics action is recorded.
        Analytics.trackAction(AnalyticsAction.START_READY_API_TEST_SERVER_IN_DOCKER.getCategory(), AnalyticsAction.START_READY_API_TEST_SERVER_IN_DOCKER.getActionName());
    }

    @Override
    protected boolean checkForRemoteLicense() throws IOException, InvalidLicenseException {
        // check for license via env.var
        String property = System.getenv(LICENSE_ENV_VAR);
        if (property != null) {
            // A value starting with "/" is taken as an absolute file path, and anything else is
            // passed to HttpGet as a URL. If the variable is unset, this returns false.
            return property.startsWith("/") ? installLocalLicense(property) : installRemoteLicense(property);
        }

        return false;
    }

    private boolean installLocalLicense(String path) throws InvalidLicenseException {
        System.out.println("Installing license from [" + path + "]");
        try {
            new LicenseHandler().installLicenseFromFile(new File(path), null);
            System.out.println("Installed license from [" + path + "]");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, checked or not, becomes InvalidLicenseException with the path and the
            // cause's message.
            throw new InvalidLicenseException("Failed to install license at [" + path + "]; " + e.getMessage(), e);
        }
    }

    private boolean installRemoteLicense(final String url) throws IOException, InvalidLicenseException {
        System.out.println("Requesting remote license from [" + url + "]");

        // The download is staged on disk because the license is installed from a file.
        final File temp = File.createTempFile("TestEngine-", ".key");
        HttpGet getTarget = new HttpGet(url);
        // Try-with-resources closes the stream and the response before the finally block runs, so
        // the temporary file is no longer open when it is deleted.
        try (FileOutputStream fos = new FileOutputStream(temp);
             CloseableHttpResponse response = HttpClientSupport.getHttpClient().execute(getTarget)) {

            Tools.writeAll(fos, response.getEntity().getContent());
            System.out.println("Saved license to " + temp.getAbsolutePath() + ", fileSize: " + temp.length());
            try {
                new LicenseHandler().installLicenseFromFile(temp, null);
                System.out.println("Installed remote license from [" + url + "]");
                return true;
            } catch (Exception e) {
                System.out.println("Failed to install remote license");
                e.printStackTrace();
                throw new InvalidLicenseException("Failed to install license from [" + url + "]; " + e.getMessage(), e);
            }
        } finally {
            //noinspection ResultOfMethodCallIgnored
            temp.delete();
        }
    }

}
