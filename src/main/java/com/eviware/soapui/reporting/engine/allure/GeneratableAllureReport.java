/*
 * Produces Allure report data from collected test results and opens finished reports by running
 * the Allure command-line tool. The output folder is kept in Settings under a class-specific key.
 * The configuration form reads it, the interactive generate writes the form's value back before
 * building, and the export variant computes and stores its own folder. openInBrowser passes the
 * work to a shared thread pool, where openReport starts "allure serve" on the given path, logs its
 * merged output and waits for it to end.
 */
package com.eviware.soapui.reporting.engine.allure;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.report.allure.AllureReportCollector;
import com.eviware.soapui.reporting.GeneratableReport;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.x.form.XForm;
import com.eviware.x.impl.swing.SwingXFormImpl;
import com.welvitro.ready.core.ThreadPools;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ReadyTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class GeneratableAllureReport implements GeneratableReport {

	public static final String RUN_IN_CMD = "cmd /c";
	public static final String ALLURE_SERVE_COMMAND = "allure serve %s";
	public static final String ARGUMENT_SEPARATOR = " ";
	public static final String ALLURE_REPORT_NOT_OPENED_MESSAGE_KEY = "GeneratableAllureReport.NotOpened";
	public static final String ALLURE_REPORT_INTERRUPTED_MESSAGE_KEY = "GeneratableAllureReport.Interrupted";

	/**
	 * The key is derived from the class name, giving "GeneratableAllureReport@Folder".
	 */
	private static final String folderSettingKey = GeneratableAllureReport.class.getSimpleName() + "@Folder";
	private static final Logger log = Logger.getLogger(GeneratableAllureReport.class);
	private static final MessageSupport messages = MessageSupport.getMessages(GeneratableAllureReport.class);
	private static final String FOLDER_DESCRIPTION = "The folder that will contain Allure report data.";
	private static final String configFormName = "Config";
	private final String folderFieldName = "Folder";
	private final ThreadPoolExecutor threadPool;
	private SwingXFormImpl configForm;
	private AllureReportCollector reportCollector;

	GeneratableAllureReport(AllureReportCollector reportCollector) {
		this.reportCollector = reportCollector;
		this.threadPool = ThreadPools.getThreadPool();
	}

	@Override
	public String getName() {
		return "Allure Report";
	}

	@Override
	public String generate(Settings settings) throws Exception {
		// The form exists only after getConfigurationComponent has run; until then the stored
		// setting, or an empty string, is used unchanged.
		if (configForm != null)
			settings.setString(folderSettingKey, configForm.getComponentValue(folderFieldName));
		return AllureReportEngine.createReport(settings.getString(folderSettingKey, ""), reportCollector);
	}

	@Override
	public String[] generate(Settings settings, String[] contexts, String exportPath) throws Exception {
		String exportPathWithFolder;
		// Data goes to an "allure-results" folder. With no export path it is relative; otherwise
		// it sits under the path, so "/tmp/out" becomes "/tmp/out/allure-results" on Unix.
		if (StringUtils.isNullOrEmpty(exportPath)) {
			exportPathWithFolder = "allure-results";
		} else {
			exportPathWithFolder = exportPath + File.separator + "allure-results";
		}

		// Stored so that a later configuration form shows the folder this export used.
		settings.setString(folderSettingKey, exportPathWithFolder);
		return new String[]{AllureReportEngine.createReport(exportPathWithFolder, reportCollector)};
	}

	@Override
	public JComponent getConfigurationComponent(Settings settings) {
		// The form is built once and reused, and its folder value is refreshed from the settings
		// on every call.
		if (configForm == null) {
			configForm = new SwingXFormImpl(configFormName);
			configForm.addTextField(folderFieldName, FOLDER_DESCRIPTION, XForm.FieldType.FOLDER);
		}

		configForm.setComponentValue(folderFieldName, settings.getString(folderSettingKey, ""));
		final JLabel label = UISupport.createLabelLink("/testing/reports/existing/allure.html", String.format("Learn about %s", getName()));
		final JPanel panel = configForm.getPanel();
		panel.setBackground(GlobalStyles.FormDialog.BACKGROUND);
		UISupport.setFocusLineBorder(label);
		return UISupport.createPanelWithLearnAboutLink(panel, label);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void release() {
	}

	@Override
	public void openInBrowser(String url) {
		// The work runs on the pool because openReport blocks until the serve process ends.
		threadPool.execute(() -> openReport(url));
	}

	private void openReport(String url) {
		// The empty argument leaves "allure serve " with a trailing space; String.split drops the
		// trailing empty token, so no empty argument appears before the path.
		final String command = buildServeCommand("");
		try {
			// The command is split on single spaces into arguments, e.g. "allure", "serve", and the
			// path is added whole as the last argument.
			final List<String> arguments = new ArrayList<>(Arrays.asList(command.split(" ")));
			arguments.add(url);
			final ProcessBuilder processBuilder = new ProcessBuilder(arguments);
			// Merging stderr into stdout lets a single reader drain both streams, so the process
			// cannot stall on a full error pipe.
			processBuilder.redirectErrorStream(true);
			log.info("Opening allure report at path %s".formatted(url));
			final Process process = processBuilder.start();
			logProcessOutput(process);
			process.waitFor();
		} catch (IOException e) {
			// Starting the process throws IOException when the executable cannot be run, and the
			// user gets an info message instead.
			UISupport.showInfoMessage(messages.get(ALLURE_REPORT_NOT_OPENED_MESSAGE_KEY), "Allure executable not found");
		} catch (InterruptedException e) {
			// Restores the pool thread's interrupt flag before telling the user.
			Thread.currentThread().interrupt();
			UISupport.showInfoMessage(messages.get(ALLURE_REPORT_INTERRUPTED_MESSAGE_KEY), "Allure serve command interrupted");
		}
	}

	private String buildServeCommand(final String url) {
		final String serveCommand = ALLURE_SERVE_COMMAND.formatted(url);
		// On Windows the command runs through "cmd /c", which yields the arguments "cmd", "/c",
		// "allure", "serve" before the path.
		if (ReadyTools.isWindows()) {
			return "%s %s".formatted(RUN_IN_CMD, serveCommand);
		}
		return serveCommand;
	}

	private void logProcessOutput(Process process) {
		final BufferedReader processOutputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			String line;
			// Reads until the stream ends, which happens once the process closes its output, so
			// waitFor is reached only after that.
			while ((line = processOutputReader.readLine()) != null) {
				log.info(line);
			}
		} catch (IOException e) {
			log.warn("Could not redirect process output!");
		}
	}
}
