/*
 * Shows an XML request as an editable form built from a FormEditorModel, with a validation error
 * list below it and, when the request has a body, an outline view of that body under the form.
 * buildEditorPanel is the central path: it builds form components from the model, or a placeholder
 * when the XML passes size, depth or node-count limits, and wraps them through buildContent. It
 * runs on activation, on model or view-type changes and when the editor document changes. Edits
 * come back through particleChanged, which writes the model XML into the document unless a save or
 * a build is in progress. A call-to-action helper owns the outer component and picks either the
 * form or a prompt panel, based on the parameter count or the body content.
 */
package com.eviware.soapui.support.editor.views.xml.form2;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUIProSettings;
import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder;
import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.impl.support.http.HttpRequestInterface;
import com.eviware.soapui.impl.support.panels.AbstractHttpXmlRequestDesktopPanel;
import com.eviware.soapui.impl.wsdl.submit.transports.http.DocumentContent;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.components.SimpleForm;
import com.eviware.soapui.support.editor.EditorDocument;
import com.eviware.soapui.support.editor.EditorLocation;
import com.eviware.soapui.support.editor.views.AbstractXmlEditorView;
import com.eviware.soapui.support.editor.views.xml.form2.components.AbstractContentEditorComponent;
import com.eviware.soapui.support.editor.views.xml.form2.components.AbstractEditorComponent;
import com.eviware.soapui.support.editor.views.xml.form2.components.SequenceEditorComponent;
import com.eviware.soapui.support.editor.views.xml.form2.components.SingleContentEditorComponent;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorModel;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorModelListener;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.model.SequenceEditorParticle;
import com.eviware.soapui.support.editor.views.xml.outline.XmlOutlineEditorFactory;
import com.eviware.soapui.support.editor.views.xml.outline.XmlOutlineEditorView;
import com.eviware.soapui.support.editor.xml.XmlDocument;
import com.eviware.soapui.support.editor.xml.XmlEditor;
import com.eviware.soapui.support.swing.SoapUISplitPaneUI;
import com.eviware.soapui.support.walkthrough.FeatureSlide;
import com.eviware.soapui.support.walkthrough.GuidedComponent;
import com.eviware.soapui.support.walkthrough.WalkthroughFeature;
import com.eviware.soapui.support.xml.XmlStats;
import com.eviware.soapui.support.xml.XmlUtils;
import com.eviware.soapui.ui.CallToActionPanelHelper;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ReadyTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.xml.parsers.ParserConfigurationException;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class FormEditorView extends AbstractXmlEditorView<XmlDocument> implements FormEditorModelListener,
		GuidedComponent {
	/**
	 * Settings key for the chosen view type; the stored value is a ViewType's display name, read
	 * back through ViewType.forString.
	 */
	public final static String FORMEDITORVIEWTYPE_SETTING = FormEditorView.class.getName() + "@ViewType";

	public static final String FORM_DEPTH_LIMIT_PROPERTY = "form.depth.limit";
	public static final String FORM_NODE_COUNT_LIMIT_PROPERTY = "form.nodecount.limit";

	private static final Logger logger = LoggerFactory.getLogger(FormEditorView.class);
	private static final MessageSupport messages = MessageSupport.getMessages(FormEditorView.class);

	private static final int defaultDepthLimit = 20;
	private static final int defaultNodeCountLimit = 1500;

	/**
	 * Read once when the class is initialized, with 20 passed as the default; changing the system
	 * property later has no effect on a running JVM. The node-count limit below works the same
	 * way, with 1500.
	 */
	private final static int depthLimit = ReadyTools.getIntegerSystemProperty(FORM_DEPTH_LIMIT_PROPERTY,
			defaultDepthLimit);
	private final static int nodeCountLimit = ReadyTools.getIntegerSystemProperty(FORM_NODE_COUNT_LIMIT_PROPERTY,
			defaultNodeCountLimit);

	/**
	 * The view registers itself as a listener on this model in the constructor and removes itself
	 * in release.
	 */
	private FormEditorModel model;
	private JPanel editorPanel;
	private JPanel mainPanel;
	/**
	 * Replaced on every build, either by the factory's component or by a
	 * DisabledFormEditorComponent.
	 */
	private FormEditorComponent formComponent;
	private DefaultListModel<ComponentValidationError> errorListModel;
	private JScrollPane errorScrollPane;
	private JSplitPane splitPane;
	private JComboBox viewTypeCombo;
	private JScrollPane formScrollPane;
	private boolean autoValidate;
	/**
	 * True while particleChanged is saving, so particle changes raised during that save are
	 * ignored.
	 */
	private boolean savingDocument;
	private XmlOutlineEditorView outlineView;
	/**
	 * Set from outside; while it is null, hasRequestBody2 is false and no outline view is built.
	 */
	private AbstractHttpXmlRequestDesktopPanel.HttpRequestDocument requestDocument;
	/**
	 * Created last in the constructor, after the first buildEditorPanel call, which is why
	 * updateContentPanel checks it for null.
	 */
	private CallToActionPanelHelper ctaHelper;
	/**
	 * Set around form construction so that change events fired while components are being built
	 * don't write back to the document.
	 */
	private boolean saveDisabled;

	public FormEditorView(FormEditorModel model, XmlEditor<XmlDocument> editor) {
		super("Form", editor, "Form");
		this.model = model;
		this.model.addFormEditorModelListener(this);

		// With no model item, property changes (including restMethod) never reach this view.
		if (this.model.getModelItem() != null) {
			this.model.getModelItem().addPropertyChangeListener(this);
		}

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBackground(Color.WHITE);
		mainPanel.setOpaque(true);
		mainPanel.add(createToolbar(), BorderLayout.NORTH);

		errorListModel = new DefaultListModel<ComponentValidationError>();
		JList list = new JList(errorListModel);
		list.addMouseListener(new ValidationListMouseAdapter(list));
		errorScrollPane = new JScrollPane(list);
		// Hidden until validate finds errors; the zero divider size set below keeps the split
		// looking like a single panel.
		errorScrollPane.setVisible(false);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setUI(new SoapUISplitPaneUI());
		splitPane.setDividerSize(0);
		splitPane.setOneTouchExpandable(true);
		// Passing true means the form itself is only built if the view is already active;
		// otherwise this just creates the panel and scroll pane.
		splitPane.setTopComponent(buildEditorPanel(true));
		splitPane.setBottomComponent(errorScrollPane);
		splitPane.setDividerLocation(300);
		splitPane.setBorder(null);

		mainPanel.add(splitPane, BorderLayout.CENTER);

		// Wraps mainPanel; getComponent returns this helper's component rather than mainPanel
		// itself.
		ctaHelper = new CallToActionPanelHelper(messages.get("FormEditorView.CTA.Text"),
				messages.get("FormEditorView.CTA.Description"), mainPanel);
	}

	/**
	 * For an HTTP request item the result is the request's parameter count, whatever form was
	 * built. Otherwise it is the number of child particles of a sequence form, and 0 for any other
	 * form. Example: a REST request with 3 parameters gives 3.
	 */
	private int countFormParameters() {
		int result = 0;

		ModelItem modelItem = model.getModelItem();

		if (modelItem instanceof HttpRequestInterface<?>) {
			HttpRequestInterface<?> httpRequest = (HttpRequestInterface<?>) modelItem;
			RestParamsPropertyHolder parameters = httpRequest.getParams();

			if (parameters != null) {
				result = parameters.getPropertyCount();
			}
		} else if (formComponent instanceof SequenceEditorComponent) {
			SequenceEditorParticle sequenceParticle = ((SequenceEditorComponent) formComponent).getParticle();

			if (sequenceParticle != null) {
				FormEditorParticle[] particles = sequenceParticle.getParticles();

				if (particles != null) {
					result = particles.length;
				}
			}

		}

		return result;
	}

	/**
	 * Shows the form when there is at least one parameter. With none, it still shows the form when
	 * no outline view exists, or when the outline view's document has non-empty raw content.
	 * Example: 0 parameters and an empty body show the prompt panel instead.
	 */
	private void updateContentPanel() {
		if (ctaHelper != null) {
			boolean enableFormPanelView = countFormParameters() > 0;

			if (!enableFormPanelView) {
				if (outlineView != null) {
					XmlDocument document = outlineView.getDocument();

					if (document != null) {
						enableFormPanelView = StringUtils.hasContent(document.getDocumentContent(
								EditorDocument.Format.RAW).getContentAsString());
					}
				} else {
					enableFormPanelView = true;
				}
			}

			ctaHelper.showContentPanel(enableFormPanelView);
		}
	}

	private JComponent createToolbar() {
		JXToolBar toolbar = UISupport.createToolbar();
		toolbar.addFixed(UISupport.createToolbarButton(new ValidateFormEditorAction()));
		toolbar.addSeparator();

		ActionList actions = model.getToolbarActions();
		// The model's own actions sit between the validate button and the view-type selector.
		for (int c = 0; c < actions.getActionCount(); c++) {
			toolbar.addFixed(UISupport.createToolbarButton(actions.getActionAt(c)));
		}

		toolbar.addGlue();

		toolbar.addFixed(new JLabel("View Type:"));
		toolbar.addRelatedGap();

		viewTypeCombo = new JComboBox(new ViewType[] { ViewType.ALL, ViewType.MANDATORY, ViewType.DATA,
				ViewType.MANDATORY_AND_DATA });

		// Unknown or missing stored names map to ALL through forString.
		viewTypeCombo.setSelectedItem(ViewType.forString(model.getSettings().getString(FORMEDITORVIEWTYPE_SETTING,
				ViewType.ALL.toString())));
		viewTypeCombo.setToolTipText("Select which input fields to show");
		toolbar.addFixed(viewTypeCombo);

		// Stores the new choice (All when nothing is selected) and rebuilds the form only if the
		// view is active.
		viewTypeCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				Object selectedItem = viewTypeCombo.getSelectedItem();

				model.getSettings().setString(FORMEDITORVIEWTYPE_SETTING,
						selectedItem == null ? ViewType.ALL.toString() : selectedItem.toString());
				buildEditorPanel(true);
			}
		});
		toolbar.addUnrelatedGap();
		toolbar.addFixed(UISupport.createToolbarButton(new ShowOnlineHelpAction("/features/editors/request/form/start")));

		return toolbar;
	}

	/**
	 * Rebuilds unconditionally before delegating, so the form matches the document each time the
	 * view is shown.
	 */
	@Override
	public boolean activate(EditorLocation<XmlDocument> location) {
		buildEditorPanel(false);

		return super.activate(location);
	}

	/**
	 * Rebuilds whether or not the view is active.
	 */
	public void rebuildEditor() {
		buildEditorPanel(false);
	}

	/**
	 * The first call creates the panel and scroll pane; later calls empty the panel and reuse it.
	 * The form is rebuilt only when onlyIfActive is false or the view is active; otherwise the
	 * scroll pane keeps its previous view. The same panel instance is returned each time.
	 */
	private JComponent buildEditorPanel(boolean onlyIfActive) {
		if (editorPanel == null) {
			editorPanel = new JPanel(new BorderLayout());

			formScrollPane = new JScrollPane();
			formScrollPane.getViewport().setBackground(Color.WHITE);
			formScrollPane.getVerticalScrollBar().setUnitIncrement(20);
			formScrollPane.getViewport().setOpaque(true);
			formScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			formScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			UISupport.addPreviewCorner(formScrollPane, false);
		} else {
			editorPanel.removeAll();
		}

		if (!onlyIfActive || isActive()) {
			UISupport.setHourglassCursor();

			try {
				// Saving stays disabled while components are built, so events they fire don't
				// write to the document; the finally block re-enables it even if building throws.
				disableSave();

				// Oversized content gets a placeholder offering the XML view or a forced build.
				if (isTooLarge()) {
					formComponent = new DisabledFormEditorComponent(model);
				} else {
					formComponent = new EditorComponentFactory().buildEditorComponent(model);
					// Gives the component a back-reference to this view.
					formComponent.setFormEditorView(this);
				}

				Component tmp = buildContent();

				formScrollPane.getViewport().setView(tmp);
			} finally {
				enableSave();
				UISupport.resetCursor();
			}
		}

		editorPanel.add(formScrollPane, BorderLayout.CENTER);
		editorPanel.revalidate();
		updateContentPanel();
		return editorPanel;
	}

	/**
	 * Returns true if the XML content exceeds the limits for the Form editor.
	 */
	private boolean isTooLarge() {
		String xml = getXmlContent();

		if (xml == null) {
			return false;
		}
		// Compared against String.length(), so the limit counts characters, not bytes.
		final long fileSizeLimitDefault = 200000;

		long fileSizeLimit = SoapUI.getSettings().getLong(SoapUIProSettings.FORM_EDITOR_LIMIT, fileSizeLimitDefault);

		// Example: with the default limit, 200,001 characters is too large without parsing the XML
		// at all.
		if (xml.length() > fileSizeLimit) {
			return true;
		}

		XmlStats stats = getXmlStats(xml);
		// Unparsable XML yields no stats and is treated as not too large, so a form is still
		// attempted.
		if (stats == null) {
			logger.warn("Couldn't read stats for request XML content!");
			return false;
		}
		// Example: with the defaults, a document 21 levels deep or with 1501 nodes is too large,
		// even if it is only a few kilobytes.
		if (stats.getMaxDepth() > depthLimit || stats.getNumberOfNodes() > nodeCountLimit) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null when no document is attached, which isTooLarge treats as not too large.
	 */
	private String getXmlContent() {
		if (getDocument() == null) {
			return null;
		}
		return getDocument().getDocumentContent(EditorDocument.Format.XML).getContentAsString();
	}

	/**
	 * Without a request body, outlineView is cleared, which makes updateContentPanel treat the
	 * case as "show the form".
	 */
	private Component buildContent() {
		final JPanel formPanel = buildFormPanel();

		if (hasRequestBody2()) {
			return buildSplitWithBody(formPanel);
		}

		outlineView = null;
		return formPanel;
	}

	private JPanel buildFormPanel() {
		JComponent formPanel;

		// A single-content component is placed in a SimpleForm that it starts itself; other
		// components supply their own Swing component.
		if (formComponent instanceof SingleContentEditorComponent) {
			SingleContentEditorComponent single = (SingleContentEditorComponent) formComponent;
			SimpleForm form = single.startForm();
			single.addEditorToForm(form, single, false);
			formPanel = form.getPanel();
		} else {
			formPanel = formComponent.getComponent();
		}

		// Adds 10 px of padding above and 20 px below the form on a white background.
		JPanel wrapped = (JPanel) UISupport.wrapInEmptyPanel(formPanel, BorderFactory.createEmptyBorder(10, 0, 20, 0));
		wrapped.setBackground(Color.WHITE);
		return wrapped;
	}

	@SuppressWarnings("unchecked")
	private Component buildSplitWithBody(JPanel formPanel) {
		// A new outline view is created on each build, bound to the current request document.
		outlineView = createOutlineView();
		outlineView.setDocument(requestDocument);
		JComponent outlineComponent = outlineView.getComponent();

		JPanel bodyPanel = new JPanel(new BorderLayout());

		JLabel bodyLabel = new JLabel("<html><b>Request body:</b></html>");
		bodyLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

		bodyPanel.add(bodyLabel, BorderLayout.NORTH);
		bodyPanel.add(outlineComponent, BorderLayout.CENTER);

		JSplitPane bodyFormSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, formPanel, bodyPanel);
		// Gives the form the top fifth of the split; the outline takes the rest.
		bodyFormSplit.setDividerLocation(0.2);
		bodyFormSplit.setDividerSize(5);

		return bodyFormSplit;
	}

	/**
	 * Any parser configuration, SAX or IO failure is turned into null rather than propagated.
	 */
	private XmlStats getXmlStats(String xml) {
		try {
			return (xml == null) ? null : XmlUtils.getStats(xml);
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns the view already activated with a null location; deactivate later deactivates it.
	 */
	private XmlOutlineEditorView createOutlineView() {
		XmlOutlineEditorFactory factory = new XmlOutlineEditorFactory();
		XmlOutlineEditorView retval = (XmlOutlineEditorView) factory.createRequestEditorView(getEditor(),
				requestDocument.getRequest());
		retval.getComponent();
		retval.activate(null);

		return retval;
	}

	/**
	 * Delegates to the request once a request document has been set.
	 */
	private boolean hasRequestBody2() {
		if (requestDocument == null) {
			return false;
		}

		return ((requestDocument.getRequest()).hasRequestBody());
	}

	/**
	 * Acts only when the document's XML differs from the model's. The model takes the new XML and
	 * the form is rebuilt if active. When the document holds the same XML that saveDocument wrote,
	 * the equality check skips the rebuild.
	 */
	public void documentUpdated() {
		XmlDocument document = getDocument();

		String content = document.getDocumentContent(EditorDocument.Format.XML).getContentAsString();

		if (content != null && !content.equals(model.getXml())) {
			model.setXml(content);
			buildEditorPanel(true);
			editorPanel.revalidate();
		}

	}

	/**
	 * Deactivates the outline view first, since it was activated when created.
	 */
	@Override
	public boolean deactivate() {
		if (outlineView != null) {
			outlineView.deactivate();
		}

		return super.deactivate();
	}

	/**
	 * With validate true and errors found, it returns false and writes nothing. Otherwise it
	 * writes the model XML as new document content with a null content type. It returns true even
	 * when nothing was written because the XML or the document is null.
	 */
	public boolean saveDocument(boolean validate) {
		if (validate && !validate()) {
			return false;
		}

		String xml = model.getXml();
		if (xml != null && getDocument() != null) {
			getDocument().setDocumentContent(new DocumentContent(null, xml));
		}

		return true;
	}

	@Override
	public JComponent getComponent() {
		// The helper's component, which shows either mainPanel or the prompt panel.
		return ctaHelper.getComponent();
	}

	/**
	 * Editability is ignored; the form stays as it is.
	 */
	public void setEditable(boolean editable) {
		return;
	}

	/**
	 * Collects errors from the current form component and refills the list. With errors, the list
	 * takes the bottom fifth behind a 10 px divider; without, the divider moves to the bottom and
	 * the list is hidden. Returns true only when no errors were found.
	 */
	public boolean validate() {
		if (splitPane == null) {
			return false;
		}

		List<ComponentValidationError> errors = new ArrayList<ComponentValidationError>();
		formComponent.validate(errors);

		errorListModel.clear();

		if (errors.size() != 0) {
			for (ComponentValidationError error : errors) {
				errorListModel.addElement(error);
			}

			errorScrollPane.setVisible(true);
			splitPane.setDividerLocation(.8);
			splitPane.setDividerSize(10);
		} else {
			splitPane.setDividerLocation(1D);
			splitPane.setDividerSize(0);
			errorScrollPane.setVisible(false);
		}

		return errors.isEmpty();
	}

	/**
	 * Same hidden layout as a validation run with no errors.
	 */
	public void clearErrors() {
		errorListModel.clear();
		splitPane.setDividerLocation(1D);
		splitPane.setDividerSize(0);
		errorScrollPane.setVisible(false);
	}

	/**
	 * Only sequence forms are updated. Each single-content child whose particle name equals
	 * parameterName gets the new value, so duplicates all change.
	 */
	public void parameterValueChanged(String parameterName, String value) {
		if (formComponent instanceof SequenceEditorComponent) {
			for (FormEditorComponent comp : ((SequenceEditorComponent) formComponent).getSubComponents()) {
				if (comp instanceof SingleContentEditorComponent) {
					SingleContentEditorComponent singleComp = (SingleContentEditorComponent) comp;

					if (parameterName.equals(singleComp.getParticle().getName())) {
						singleComp.getEditorComponent().setFieldValue(value);
					}
				}
			}
		}
	}

	public void setRequestDocument(AbstractHttpXmlRequestDesktopPanel.HttpRequestDocument requestDocument) {
		this.requestDocument = requestDocument;
	}

	/**
	 * On success it shows a confirmation and saves without validating again; on failure the error
	 * list that validate filled is the only feedback.
	 */
	public class ValidateFormEditorAction extends AbstractAction {
		public ValidateFormEditorAction() {
			putValue(SMALL_ICON, UISupport.createImageIcon("/validate_request.gif"));
			putValue(SHORT_DESCRIPTION, "Validates the current form values");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (validate()) {
				UISupport.showInfoMessage("Validation OK");
				saveDocument(false);
			}
		}
	}

	/**
	 * Double-clicking an error moves focus to the editor component that reported it.
	 */
	private final static class ValidationListMouseAdapter extends MouseAdapter {
		private final JList list;

		public ValidationListMouseAdapter(JList list) {
			this.list = list;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Single clicks are ignored so that selecting an entry doesn't move focus.
			if (e.getClickCount() < 2) {
				return;
			}

			int index = list.getSelectedIndex();
			if (index == -1) {
				return;
			}

			ListModel model = list.getModel();
			Object element = model.getElementAt(index);

			if (element instanceof ComponentValidationError) {
				ComponentValidationError error = (ComponentValidationError) element;
				error.getEditorComponent().requestFocus();
			}
		}
	}

	/**
	 * The display names below are the strings stored under FORMEDITORVIEWTYPE_SETTING.
	 */
	public enum ViewType {
		ALL {
			@Override
			public String toString() {
				return "All";
			}
		},
		DATA {
			@Override
			public String toString() {
				return "Data";
			}
		},
		MANDATORY {
			@Override
			public String toString() {
				return "Mandatory";
			}
		},
		MANDATORY_AND_DATA {
			@Override
			public String toString() {
				return "Mandatory and Data";
			}
		};

		/**
		 * The match is exact and case-sensitive; anything else, including null, gives ALL.
		 * Example: "data" gives ALL, "Data" gives DATA.
		 */
		public static ViewType forString(Object object) {
			if ("Data".equals(object)) {
				return DATA;
			}

			if ("Mandatory".equals(object)) {
				return MANDATORY;
			}

			if ("Mandatory and Data".equals(object)) {
				return MANDATORY_AND_DATA;
			}

			return ALL;
		}
	}

	/**
	 * Unregisters both listeners and releases the model; of the form components, only
	 * single-content ones are released here.
	 */
	@Override
	public void release() {
		super.release();

		if (this.model.getModelItem() != null) {
			this.model.getModelItem().removePropertyChangeListener(this);
		}

		model.removeFormEditorModelListener(this);
		model.release();
		if (formComponent instanceof SingleContentEditorComponent) {
			((SingleContentEditorComponent) formComponent).release();
		}
	}

	public FormEditorModel getEditorModel() {
		return model;
	}

	/**
	 * The rebuild happens only if the view is active; otherwise activate rebuilds later.
	 */
	public void modelChanged() {
		buildEditorPanel(true);
	}

	/**
	 * Skips while a save is running or while a build has disabled saving. Otherwise it saves,
	 * validating first only when autoValidate is on.
	 */
	public void particleChanged(FormEditorParticle particle) {
		if (savingDocument || saveDisabled) {
			return;
		}

		savingDocument = true;

		saveDocument(isAutoValidate());

		savingDocument = false;
	}

	/**
	 * A plain flag, not a counter: one enableSave call re-enables saving no matter how many
	 * disableSave calls came before it.
	 */
	public void disableSave() {
		saveDisabled = true;
	}

	public void enableSave() {
		saveDisabled = false;
	}

	/**
	 * False unless set, so edits are saved without validation by default.
	 */
	public boolean isAutoValidate() {
		return autoValidate;
	}

	public void setAutoValidate(boolean autoValidate) {
		this.autoValidate = autoValidate;
	}

	// Update the form elements when the model changes.
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A restMethod change rebuilds the form; every property change also re-evaluates whether
		// the form or the prompt is shown.
		super.propertyChange(evt);
		if (evt.getPropertyName().equals("restMethod")) {
			modelChanged();
		}

		updateContentPanel();
	}

	/**
	 * Handles only GET_DATA. While the prompt is shown, the slide points at the prompt; otherwise
	 * it scrolls to the first child of a sequence form and lets that child show the slide.
	 */
	@Override
	public void showFeatureSlide(WalkthroughFeature feature) {
		switch (feature) {
		case GET_DATA:
			if (!ctaHelper.isContentPanelDisplayed()) {
				FeatureSlide.showFeatureForComponent(feature, ctaHelper.getWalkthroughComponent());
			} else {
				if (formComponent instanceof SequenceEditorComponent) {
					FormEditorComponent component = ((SequenceEditorComponent) formComponent).getSubComponents()
							.get(0);
					if (component instanceof AbstractContentEditorComponent) {
						Rectangle componentBounds = component.getComponent().getBounds();
						formScrollPane.getViewport().scrollRectToVisible(componentBounds);
						((AbstractContentEditorComponent) component).showFeatureSlide(feature);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Placeholder used by buildEditorPanel for oversized content; it is built on the root particle
	 * and has no data.
	 */
	class DisabledFormEditorComponent extends AbstractEditorComponent {

		public static final String MESSAGE = "<html><div style='width: 300px;'>Warning:  The request is too large or complex to show in the Form editor.</div><html>";
		public static final String WARNING_MESSAGE = "(Not recommended. This can cause performance problems.)";

		public DisabledFormEditorComponent(FormEditorModel model) {
			super(model.getRootParticle(), null, null);
		}

		@Override
		public JComponent getComponent() {
			// A single centered column with 32 px on each side, 32 px above the first row and 16
			// px between the first two rows.
			JPanel panel = new JPanel(new MigLayout("wrap,center", "32[]32", "32[]16[]"));
			JLabel warningLabel = new JLabel(MESSAGE);
			warningLabel.setFont(GlobalStyles.titleFont());
			panel.add(warningLabel, "center");
			JButton showXMLEditor = new JButton("View in XML Editor instead");
			showXMLEditor.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Switches the enclosing editor to its view named "Source".
					FormEditorView.this.getEditor().selectView("Source");
				}
			});
			panel.add(showXMLEditor, "center");

			JLabel orLabel = new JLabel("or");
			panel.add(orLabel, "center");

			JButton showAnyway = new JButton("Show in Form editor anyway");
			showAnyway.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Repeats buildEditorPanel's build step without the size check, replacing this
					// placeholder as formComponent and keeping saving disabled while it runs.
					UISupport.setHourglassCursor();
					try {
						disableSave();
						formComponent = new EditorComponentFactory().buildEditorComponent(FormEditorView.this.model);
						formComponent.setFormEditorView(FormEditorView.this);
						Component tmp = buildContent();
						formScrollPane.getViewport().setView(tmp);
					} finally {
						enableSave();
						UISupport.resetCursor();
					}

				}
			});
			panel.add(showAnyway, "center");
			JLabel warningLabel2 = new JLabel(WARNING_MESSAGE);
			warningLabel2.setForeground(GlobalStyles.getSubtleInformationColor());
			panel.add(warningLabel2, "center");
			return panel;
		}

		/**
		 * Nothing to enable or disable on a placeholder.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			// Ignore
		}

		@Override
		public boolean hasData() {
			return false;
		}

		@Override
		public FormEditorView getFormEditorView() {
			return FormEditorView.this;
		}
	}
}
