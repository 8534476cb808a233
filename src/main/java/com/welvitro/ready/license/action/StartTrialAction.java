/*
 * Starts a trial license from a form dialog: the user enters a name and work email, and the
 * entered values go to a background task on the shared thread pool. That task first asks the trial
 * server to send a verification email. If the server answers EMAIL_SENT, it polls the server every
 * three seconds for a license zip until one is served, then installs it. Modules that already have
 * a type are left out of the request, and optional organisation data joins the query string when
 * supplied.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.SimpleForm;
import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartTrialAction extends AbstractLicenseUpdateAction {

    public static final String FIRST_NAME = "First name";
    public static final String LAST_NAME = "Last name";
    public static final String WORK_EMAIL = "Work email";
    private static Logger logger = LoggerFactory.getLogger(StartTrialAction.class);
    // The trial server, set by -DtrialLicenseServerUrl; by default a server on this machine.
    private static final String TRIAL_SERVER_URL = System.getProperty("trialLicenseServerUrl", "http://localhost:8082/protection-license-server-1.0/");
    private ThreadPoolExecutor threadPool = SoapUI.getThreadPool();
    private Set<LicenseInstallationValidator> validators;

    @Inject
    public StartTrialAction(Set<LicenseInstallationValidator> validators) {
        super("Start Trial", "Starts a trial from inside Ready! API");
        this.validators = validators;
    }

    /**
     * The second argument must be a Parameters instance; any other type fails the cast before a
     * dialog is shown.
     */
    public void perform(Workspace workspace, Object o) {
        new TrialDialog((Parameters)o).setVisible(true);
    }

    public static class Parameters {
        private final List<ModuleLicenseInfo> moduleLicenses;
        private final LicenseData licenseData;

        /**
         * Leaves licenseData null, so the trial URL carries only name, email and product.
         */
        public Parameters(List<ModuleLicenseInfo> moduleLicenses) {
            this(moduleLicenses, null);
        }

        public Parameters(List<ModuleLicenseInfo> moduleLicenses, LicenseData licenseData) {
            this.moduleLicenses = moduleLicenses;
            this.licenseData = licenseData;
        }
    }

    private class TrialDialog extends SimpleDialog {
        private SimpleForm form;
        private Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

        private List<ModuleLicenseInfo> moduleLicenses;
        private final LicenseData licenseData;

        /**
         * Keeps only modules whose getType() is null. For example, from three modules where one
         * has a type, two are kept and later joined into the product parameter.
         */
        TrialDialog(Parameters parameters) {
            super("Start Trial", "Fill out this form to download and install a trial license.",
                    "http://products.example/product/ready-api/free-trial/");

            licenseData = parameters.licenseData;
            List<ModuleLicenseInfo> list = new ArrayList<ModuleLicenseInfo>();
            for (ModuleLicenseInfo moduleLicenseInfo : parameters.moduleLicenses) {
                if (moduleLicenseInfo.getType() == null) {
                    list.add(moduleLicenseInfo);
                }
            }
            moduleLicenses = list;
        }

        @Override
        protected Component buildContent()
        {
            form = new SimpleForm();
            form.appendTextField(FIRST_NAME, "Your first name");
            form.appendTextField(LAST_NAME, "Your last name");
            form.appendTextField(WORK_EMAIL, "Your email at work. We will send you an email and ask you to verify it.");
            return form.getPanel();
        }

        @Override
        protected boolean handleOk() {
            // A failed check returns false at once, so no request is submitted and no info message
            // appears.
            if (!validateForm()) {
                return false;
            } else {
                UISupport.showInfoMessage("Ready! API will now try to start your trial.");
                // The network work runs on the application thread pool, so the wait for
                // verification does not hold the dialog or the calling thread. The field values
                // are read here, once, when OK is pressed.
                threadPool.submit(new TrialLicenseRetriever(moduleLicenses, licenseData,
                        form.getComponentValue(FIRST_NAME), form.getComponentValue(LAST_NAME),
                        form.getComponentValue(WORK_EMAIL)));
                return true;
            }
        }

        private boolean validateForm() {
            // Errors add up rather than stopping at the first one. A blank last name together with
            // "bob@" yields both lines in a single error dialog.
            String error = "";
            if (StringUtils.isNullOrEmpty(form.getComponentValue(FIRST_NAME)) || StringUtils.isNullOrEmpty(form.getComponentValue(LAST_NAME)))
                error+="You must enter your name\n";
            if (!isValidEmail(form.getComponentValue(WORK_EMAIL)))
                error+="You must enter a valid email address";
            if (error.isEmpty())
                return true;
            UISupport.showErrorMessage(error);
            return false;
        }

        private boolean isValidEmail(String email) {
            // hasContent guards null and empty input before the regex runs.
            if (StringUtils.hasContent(email) && emailPattern.matcher(email).matches())
                return true;
            return false;
        }
    }

    private class TrialLicenseRetriever implements Runnable {
        private List<ModuleLicenseInfo> moduleLicenses;
        private LicenseData licenseData;
        private final String firstName;
        private final String lastName;
        private final String workEmail;

        private TrialLicenseRetriever(List<ModuleLicenseInfo> moduleLicenses, LicenseData licenseData, String firstName, String lastName, String workEmail) {
            this.moduleLicenses = moduleLicenses;
            this.licenseData = licenseData;
            this.firstName = firstName;
            this.lastName = lastName;
            this.workEmail = workEmail;
        }

        public void run() {
            try {
                String email = URLEncoder.encode(workEmail);
                URL url = new URL(TRIAL_SERVER_URL + "verification?mode=create&email=" + email);
                String s = IOUtils.toString((InputStream) url.getContent()).trim();
                // Any reply other than EMAIL_SENT after trimming ends the task with no message to
                // the user.
                if ("EMAIL_SENT".equals(s)) {
                    UISupport.showInfoMessage("An email has now been sent to the address you entered.\nClick on the link in it to verify your address. This will start your trial.");
                    try {
                        // Blocks this pool thread until the user has verified the address and the
                        // license has been downloaded.
                        installTrialLicense(email);
                    } catch (IOException e) {
                        logger.error("Error downloading license", e);
                        UISupport.showErrorMessage("License could not be downloaded. Please try again.");
                    } catch (InvalidLicenseException e) {
                        logger.error("Error installing license", e);
                        UISupport.showErrorMessage("License could not be installed. Please contact Ready! API support.");
                    }

                }
            } catch (IOException e) {
                logger.error("Couldn't create email verification request", e);
                UISupport.showErrorMessage("Your request could not be processed at the moment. Please try again.");
            }
        }

        /**
         * Each pass waits three seconds before trying again. A FileNotFoundException from the
         * download is taken to mean the license is not yet available, and the loop repeats. Any
         * other IOException or an InvalidLicenseException leaves the loop and is reported by run.
         */
        private void installTrialLicense(String email) throws IOException, InvalidLicenseException {
            boolean done = false;

            //Retry every three seconds until the license is available
            while(!done) {
                try {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {

                    }
                    downloadLicense(email);
                    Analytics.trackAction(ReadyApiActions.INSTALL_LICENSE);
                    UISupport.showInfoMessage("Your trial has been started");
                    // Set only after download, install and the analytics call all succeed, so a
                    // failed install is never counted as started.
                    done = true;
                } catch (FileNotFoundException e) {

                }
            }
        }

        /**
         * Returns a comma-separated list of module names, for example "A,B" for two modules, or an
         * empty string for no modules.
         */
        private String joinModuleNames(List<ModuleLicenseInfo> moduleLicenses) {
            StringBuilder jsons = new StringBuilder();
            for (ModuleLicenseInfo info : moduleLicenses) {
                if (jsons.length()  > 0)
                    jsons.append(",");
                jsons.append(info.getModuleName());
            }
            return jsons.toString();
        }

        private void downloadLicense(String email) throws IOException, InvalidLicenseException {
            String product = joinModuleNames(moduleLicenses);
            URL url = new URL(buildTrialUrl(email, product));
            // Each attempt writes to a new temporary zip file.
            File licenseFile = File.createTempFile("ready-license", ".zip");
            OutputStream outputStream = null;

            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(licenseFile));
                IOUtils.copy((InputStream) url.getContent(), outputStream);
            } finally {
                if (outputStream!= null)
                    outputStream.close();
            }

            // installLicensesFromFile and licenseManagerServiceFactory come from the base action.
            // Its InvalidLicenseException passes up through installTrialLicense to run.
            installLicensesFromFile(new BackupLicense(licenseManagerServiceFactory), licenseFile);
        }

        /**
         * email arrives already URL-encoded and product is appended without encoding, while the
         * name fields are encoded here as UTF-8. With licenseData null the result is
         * TRIAL_SERVER_URL + "external_trial?email=...&firstName=...&lastName=...&product=A,B".
         */
        private String buildTrialUrl(String email, String product) throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder(TRIAL_SERVER_URL);
            sb.append("external_trial?email=").append(email);
            sb.append("&firstName=").append(URLEncoder.encode(firstName, "UTF-8"));
            sb.append("&lastName=").append(URLEncoder.encode(lastName, "UTF-8"));
            sb.append("&product=").append(product);
            // Each optional parameter is added only when its own value is non-null, so either one
            // may appear without the other.
            if (licenseData != null) {
                if (licenseData.getSalesForceId() != null)
                    sb.append("&sfid=").append(URLEncoder.encode(licenseData.getSalesForceId(), "UTF-8"));
                if (licenseData.getOrganization() != null)
                    sb.append("&organization=").append(URLEncoder.encode(licenseData.getOrganization(), "UTF-8"));
            }
            return sb.toString();
        }
    }
}
