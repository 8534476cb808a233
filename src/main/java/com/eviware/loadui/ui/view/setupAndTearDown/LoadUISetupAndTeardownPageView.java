/*
 * Shows a panel with two Groovy script editors, one for the load test's setup script and one for
 * its teardown script, each followed by a help link. The editors read and write their script text
 * through the injected LoadTestFacade via two inner editor models. Those models share a base class
 * that supplies the script keywords and their types for completion. The constructor must store the
 * facade before it creates the models, because their base constructor reads it. Calling release
 * frees both editors.
 */
package com.eviware.loadui.ui.view.setupAndTearDown;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.autoCompletion.SoapUITypeDeclarations;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.ArrayUtils;

public class LoadUISetupAndTeardownPageView extends JPanel implements Releasable {

	/**
	 * Resolves the label keys used for captions, the editor names and the help link text.
	 */
	private final static MessageSupport messages = MessageSupport.getMessages(LoadUISetupAndTeardownPageView.class);

	public static final String SETUP_TEARDOWN = "Scripts";
	private static final int X_OFFSET = 8;

	/**
	 * Static, so the completion classes are registered once for all instances rather than once per
	 * view.
	 */
	private static boolean codeCompletionTypesAlreadyRegistered = false;
	private LoadTestFacade loadTestFacade;

	private GroovyEditorComponent setupScriptEditor;
	private GroovyEditorComponent teardownScriptEditor;

	private static final Class[] SETUP_AND_TEARDOWN_CODE_COMPLETION_CLASSES = new Class[] { LoadUISetupAndTeardownScript.class };

	@Inject
	public LoadUISetupAndTeardownPageView(@Assisted LoadTestFacade loadTestFacade) {
		// With X_OFFSET 8 the formats give "8[grow,fill]8" and "8[grow, fill]": a single growing
		// column with 8-pixel side gaps, and "wrap" puts each added component on its own row.
		super(new MigLayout("wrap", String.format("%d[grow,fill]%d", X_OFFSET, X_OFFSET), String.format("%d[grow, fill]", X_OFFSET)));
		// Must be assigned before the editor models below are built, since
		// BaseSetupAndTeardownGroovyEditorModel reads loadTestFacade in its constructor.
		this.loadTestFacade = loadTestFacade;

		// Without the flag, every new view would prepend LoadUISetupAndTeardownScript again,
		// adding a duplicate entry to globalClasses each time.
		if (!codeCompletionTypesAlreadyRegistered) {
			codeCompletionTypesAlreadyRegistered = true;
			// Puts LoadUISetupAndTeardownScript ahead of the existing global classes; its static
			// fields have the same names and types that getKeywordType reports.
			SoapUITypeDeclarations.globalClasses = ArrayUtils.addAll(SETUP_AND_TEARDOWN_CODE_COMPLETION_CLASSES, SoapUITypeDeclarations.globalClasses);
		}

		JLabel labelSpecial = new JLabel(messages.get("setup.script"));
		labelSpecial.setFont(new Font("Dialog", Font.PLAIN, 18));
		add(labelSpecial);
		setupScriptEditor = new GroovyEditorComponent(new SetupGroovyEditorModel(), null);
		add(setupScriptEditor);
		add(new HelpPanel(messages.get("setup.help.label"), "/loadui_ng/configure/script/start"));

		// An empty panel with only a 1-pixel bottom border acts as the divider between the setup
		// and teardown sections.
		JPanel border = new JPanel();
		border.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.defaultBorderColor()));
		add(border);

		labelSpecial = new JLabel(messages.get("teardown.script"));
		labelSpecial.setFont(new Font("Dialog", Font.PLAIN, 18));
		add(labelSpecial);
		teardownScriptEditor = new GroovyEditorComponent(new TeardownGroovyEditorModel(), null);
		add(teardownScriptEditor);
		add(new HelpPanel(messages.get("teardown.help.label"), "/loadui_ng/configure/script/start"));
	}

	/**
	 * Releases both editors created in the constructor; the null checks tolerate an editor that
	 * was never assigned.
	 */
	@Override
	public void release() {
		if (setupScriptEditor != null) {
			setupScriptEditor.release();
		}
		if (teardownScriptEditor != null) {
			teardownScriptEditor.release();
		}
	}

	/**
	 * Wraps one link label, with a 4-pixel left inset and no vertical gaps.
	 */
	private class HelpPanel extends JPanel {

		public HelpPanel(String helpCaption, String helpURL) {
			super(new MigLayout("wrap", "4[]0", "0[]0"));
			add(UISupport.createLabelLink(helpURL, helpCaption));
		}
	}

	/**
	 * Binds each editor to the facade's load test model item and gives both editors the same four
	 * keywords.
	 */
	private abstract class BaseSetupAndTeardownGroovyEditorModel extends AbstractGroovyEditorModel {

		public BaseSetupAndTeardownGroovyEditorModel(String label) {
			super(LoadUISetupAndTeardownPageView.this.loadTestFacade.getLoadTestModelItem(), label);
		}

		@Override
		public String[] getKeywords() {
			return new String[] { "context", "log", "loadTestRunner", "virtRunner" };
		}

		@Override
		public String getKeywordType(String keyword) {
			if (keyword.equalsIgnoreCase("log")) {
				return "org.apache.log4j.Logger";
			} else if (keyword.equalsIgnoreCase("loadTestRunner")) {
				return "com.welvitro.load.script.LoadUITestRunner";
			} else if (keyword.equalsIgnoreCase("context")) {
				return "com.eviware.soapui.model.testsuite.LoadTestRunContext";
			} else if (keyword.equalsIgnoreCase("virtRunner")) {
				return "com.eviware.soapui.ready.virt.ReadyApiVirtRunner";
			} else {
				return null;
			}
		}
	}

	private class SetupGroovyEditorModel extends BaseSetupAndTeardownGroovyEditorModel {
		public SetupGroovyEditorModel() {
			super(messages.get("setup"));
		}

		@Override
		public String getScript() {
			// Reads straight from the facade on each call, so this model keeps no copy of the
			// script.
			return LoadUISetupAndTeardownPageView.this.loadTestFacade.getSetupScript();
		}

		@Override
		public void setScript(String script) {
			LoadUISetupAndTeardownPageView.this.loadTestFacade.setSetupScript(script);
		}
	}

	private class TeardownGroovyEditorModel extends BaseSetupAndTeardownGroovyEditorModel {

		public TeardownGroovyEditorModel() {
			super(messages.get("teardown"));
		}

		@Override
		public String getScript() {
			// Like the setup model, both accessors go straight to the facade's teardown script.
			return LoadUISetupAndTeardownPageView.this.loadTestFacade.getTeardownScript();
		}

		@Override
		public void setScript(String script) {
			LoadUISetupAndTeardownPageView.this.loadTestFacade.setTeardownScript(script);
		}
	}

}
