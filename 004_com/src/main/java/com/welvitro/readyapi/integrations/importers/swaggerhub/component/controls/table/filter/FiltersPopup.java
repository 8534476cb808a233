/*
 * Builds a Swing popup of search filters for a SwaggerHub API list: visibility checkboxes, spec
 * options that act like radio buttons and, when a project was given at construction, "In project"
 * and "Update available" checkboxes. Clicking an option, pressing Enter on it, or using Select All
 * / Deselect All changes label state and then either calls filter(), which turns the selections
 * into SwaggerHubParam values for FilterListener.onFilteredSearch, or runWorker(), which builds an
 * entry list from the project's REST services in the background and passes it to
 * FilterListener.updateTableData. The optionLabels map, the filterParams list and the current
 * worker are shared by both paths, and each new search cancels the running worker.
 * addFilterListener and addLoadingListener must be called before the user changes anything, and
 * setSearchField before the project path runs, because these callbacks are dereferenced without
 * null checks.
 */
package com.welvitro.readyapi.integrations.importers.swaggerhub.component.controls.table.filter;

import com.eviware.soapui.impl.rest.RestServiceEx;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.style.SwaggerHubSearchFilterComponentStyle;
import com.welvitro.readyapi.integrations.importers.swaggerhub.auth.SwaggerHubCredentials;
import com.welvitro.readyapi.integrations.importers.swaggerhub.auth.SwaggerHubCredentialsStorage;
import com.welvitro.readyapi.integrations.importers.swaggerhub.component.SearchField;
import com.welvitro.readyapi.integrations.importers.swaggerhub.component.controls.FilterListener;
import com.welvitro.readyapi.integrations.importers.swaggerhub.component.controls.table.animation.LoadingListener;
import com.welvitro.readyapi.integrations.importers.swaggerhub.component.controls.table.filter.param.SwaggerHubProjectParameters;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerApiDescriptionEntry;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerHostType;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerHubServiceManager;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.SwaggerHubServiceUtils;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.Owner;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.Query;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.Spec;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.SwaggerHubParam;
import com.welvitro.readyapi.integrations.importers.swaggerhub.engine.param.Visibility;
import com.welvitro.soapui.ui.common.cellrenderer.CellRendererStyle;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.miginfocom.swing.MigLayout;

/**
 * As a Releasable, release() detaches the listener callbacks and the popup menu listener from this
 * popup.
 */
public class FiltersPopup extends JPopupMenu implements Releasable {
	
	/**
	 * Shared by the Select All / Deselect All labels, and also used to restore their font when
	 * hover underlining ends.
	 */
	public final static Font SELECT_OPTIONS_FONT = FontFactory.createSemibold(12);
	private static final String SHOW_LABEL = "Show";
	private static final String PUBLIC_LABEL = "Public";
	private static final String PRIVATE_LABEL = "Private";
	private static final String SWAGGER_SPEC_LABEL = "Swagger Spec";
	private static final String OAS2_LABEL = "OAS2";
	private static final String OAS3_LABEL = "OAS3";
	private static final String OAS3_1_LABEL = "OAS3.1";
	private static final String ASYNC_API_LABEL = "AsyncAPI";
	private static final String ALL_LABEL = "All";
	private static final String ALL_OPTION_LABEL = "All";
	private static final String IN_PROJECT_LABEL = "In project";
	private static final String UPDATE_AVAILABLE_LABEL = "Update available";
	private static final String SELECT_ALL_LABEL = "Select All";
	private static final String DESELECT_ALL_LABEL = "Deselect All";
	/**
	 * For a definition URL such as "/apis/owner1/spec1/2.0", the lazy group stops at the first
	 * slash after "/apis/" and yields "owner1".
	 */
	private static final Pattern OWNER_PATTERN = Pattern.compile("\\/apis\\/(.*?)\\/");
	/**
	 * The greedy ".*" backtracks until a "/name/" pair still fits, so "/apis/owner1/spec1/2.0"
	 * yields "spec1", because nothing follows "2.0" as a trailing slash.
	 */
	private static final Pattern SPEC_NAME_PATTERN = Pattern.compile("\\/apis\\/.*\\/(.*?)\\/");
	/**
	 * For "/apis/owner1/spec1/2.0", the two ".*" parts settle on "owner1" and "spec1", and the
	 * group captures "2.0".
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("\\/apis\\/.*\\/.*\\/(.*)?");
	/**
	 * Nullable; only its value during construction decides whether the project section and its two
	 * option labels are built.
	 */
	private WsdlProject project;
	/**
	 * When false, the visibility section is hidden the next time the popup opens, and
	 * buildFilterParams always sends Visibility.ANY.
	 */
	private boolean visibilityEnabled = true;
	private JPanel mainPanel;
	private JPanel visibilityPanel;
	private FiltersPanel filtersPanel;
	private FilterPopupMenuListener popupMenuListener = new FilterPopupMenuListener();
	private FilterListener filterListener;
	private LoadingListener loadingListener;
	/**
	 * The most recently started RequestWorker; filter() and runWorker() cancel it before starting
	 * new work.
	 */
	private RequestWorker worker;
	/**
	 * Keyed by the param object each label stands for (Visibility, Spec or
	 * SwaggerHubProjectParameters constants); a second label with the same param would replace the
	 * first.
	 */
	private Map<Object, FilterPopupOptionLabel> optionLabels = new HashMap<>();
	/**
	 * Replaced by buildFilterParams and extended by addUrlParams; the list handed to the filter
	 * listener.
	 */
	private List<SwaggerHubParam> filterParams = new ArrayList<>();
	private SearchField searchField;
	/**
	 * Built once in the constructor from the credentials active at that moment; later credential
	 * changes are not picked up.
	 */
	private SwaggerHubServiceManager serviceManager;
	
	
	/**
	 * Sets project before buildPopup because buildPopup reads it to decide whether to add the
	 * project section.
	 */
	FiltersPopup(FiltersPanel filtersPanel, @Nullable WsdlProject project) {
		super();
		this.project = project;
		initServiceManager();
		buildPopup();
		this.filtersPanel = filtersPanel;
		this.addPopupMenuListener(popupMenuListener);
	}
	
	
	private void buildPopup() {
		// One filling column 160 px wide with no insets or gaps; each section panel stacks in its
		// own row.
		mainPanel = new JPanel(new MigLayout("wrap,gap 0, ins 0", "[fill,grow,160px]", ""));
		/*
		 *  SHOW SECTION 
		 */
		visibilityPanel = createOptionPanel(true, SHOW_LABEL);
		// Visibility labels with their params
		visibilityPanel.add(createOptionLabel(PUBLIC_LABEL, true, Visibility.PUBLIC, CellRendererStyle.IconType.CHECKBOX));
		visibilityPanel.add(createOptionLabel(PRIVATE_LABEL, true, Visibility.PRIVATE, CellRendererStyle.IconType.CHECKBOX));
		
		// MigLayout hidemode 2 gives the panel zero size and zero gaps while it is hidden, so a
		// hidden visibility section leaves no blank space.
		mainPanel.add(visibilityPanel, "hidemode 2");
		
		/*
		 *  SWAGGER SPEC SECTION 
		 */
		JPanel swaggerSpecPanel = createSectionPanel(SWAGGER_SPEC_LABEL);
		// Spec labels with their params
		swaggerSpecPanel.add(createOptionLabel(OAS2_LABEL, false, Spec.OAS2, CellRendererStyle.IconType.RADIO_BUTTON));
		swaggerSpecPanel.add(createOptionLabel(OAS3_LABEL, false, Spec.OAS3, CellRendererStyle.IconType.RADIO_BUTTON));
		swaggerSpecPanel.add(createOptionLabel(OAS3_1_LABEL, false, Spec.OAS3_1, CellRendererStyle.IconType.RADIO_BUTTON));
		swaggerSpecPanel.add(createOptionLabel(ASYNC_API_LABEL, false, Spec.ASYNC_API, CellRendererStyle.IconType.RADIO_BUTTON));
		// "All" starts selected and the other specs unselected; ALL itself is never sent, so the
		// initial search carries no Spec parameter.
		swaggerSpecPanel.add(createOptionLabel(ALL_LABEL, true, Spec.ALL, CellRendererStyle.IconType.RADIO_BUTTON));
		
		swaggerSpecPanel.add(createSeparator());
		
		mainPanel.add(swaggerSpecPanel);
		
		/*
		 *  PROJECT SECTION
		 */
		if(project != null) {
			// Untitled, so the shorter row constraints without a title row are used.
			JPanel projectPanel = createOptionPanel(false, "");
			// Project labels with their params
			projectPanel.add(createOptionLabel(IN_PROJECT_LABEL, false, SwaggerHubProjectParameters.IN_PROJECT, CellRendererStyle.IconType.CHECKBOX));
			projectPanel.add(createOptionLabel(UPDATE_AVAILABLE_LABEL, false, SwaggerHubProjectParameters.UPDATE_AVAILABLE, CellRendererStyle.IconType.CHECKBOX));
		
			projectPanel.add(createSeparator());
			
			mainPanel.add(projectPanel);
		}
		
		/*
		 *  SELECT ALL
		 */
		JPanel selectAllPanel = createSelectAllPanel();
		mainPanel.add(selectAllPanel);
		this.add(mainPanel);
		
		this.setBorder(SwaggerHubSearchFilterComponentStyle.createFilterComboboxPopupBorder());
		UISupport.setFocusLineBorder(this);
		// Matches the defaults (Public and Private both checked) so the parameter list is valid
		// before the first filter() call.
		filterParams.add(Visibility.ANY);
	}
	
	
	private JPanel createSelectAllPanel() {
		// 12 px left and right insets, Select All fills the left cell and Deselect All is aligned
		// right.
		JPanel panel = new JPanel(new MigLayout("" , "12[fill,grow][fill,grow,al right]12" , "6[]4"));

		HoverSelectLabelMouseListener listener = new HoverSelectLabelMouseListener();

		JLabel selectAllLabel = createSelectLabel(SELECT_ALL_LABEL, true, SwingConstants.LEFT);
		selectAllLabel.addMouseListener(listener);
		JLabel deselectAllLabel = createSelectLabel(DESELECT_ALL_LABEL, false, SwingConstants.RIGHT);
		deselectAllLabel.addMouseListener(listener);
		
		panel.add(selectAllLabel);
		panel.add(deselectAllLabel);
		return panel;
	}
	

	/**
	 * The label applies its action on mouse release or Enter; Space closes the whole popup,
	 * because setVisible here resolves to the popup.
	 */
	private JLabel createSelectLabel(String text, boolean selectAll, int alignment) {
		JLabel label = new JLabel(text, alignment);
		label.setOpaque(true);
		label.setFocusable(true);
		label.setFont(SELECT_OPTIONS_FONT);
		
		label.setForeground(SwaggerHubSearchFilterComponentStyle.SELECT_OPTIONS_COLOR);
		label.setBorder(SwaggerHubSearchFilterComponentStyle.SELECT_OPTION_LABEL_EMPTY_BORDER);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				setAllOptionsSelected(selectAll);
			}
		});
		UISupport.setFocusLineBorder(label);
		
		label.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					setAllOptionsSelected(selectAll);
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					setVisible(false);
				}
			}
		});
		return label;
	}


	/**
	 * Only labels whose parent panel is visible are changed, so a hidden visibility section keeps
	 * its state; spec labels are all set together, so Deselect All leaves no spec selected and
	 * Select All sends every spec except ALL.
	 */
	private void setAllOptionsSelected(boolean selected) {
		for(FilterPopupOptionLabel label : optionLabels.values()) {
			if(label.getParent().isVisible()) {
				label.setSelected(selected);
			}
		}
		if(project != null) {
			FilterPopupOptionLabel inProjectLabel = optionLabels.get(SwaggerHubProjectParameters.IN_PROJECT);
			FilterPopupOptionLabel updateAvailableLabel = optionLabels.get(SwaggerHubProjectParameters.UPDATE_AVAILABLE);
			
			// After Select All, "Update available" is selected and "In project" is frozen as
			// disabled; after Deselect All it is re-enabled and cleared.
			if(updateAvailableLabel.isSelected()) {
				inProjectLabel.setDisabled(true);
			} else {
				inProjectLabel.setDisabled(false);
				inProjectLabel.setSelected(false);
			}
			
			// Either project option needs the background worker; otherwise the plain parameter
			// search runs.
			if(inProjectLabel.isSelected() || updateAvailableLabel.isSelected()) {
				runWorker();
			} else {
				filter();
			}
		} else {
			filter();
		}
	}


	/**
	 * Without active credentials the manager is built with only the default host type, with no API
	 * key and no URL.
	 */
	private void initServiceManager() {
		SwaggerHubServiceManager.Builder serviceManagerBuilder = new SwaggerHubServiceManager.Builder();
		SwaggerHubCredentials credentials = SwaggerHubCredentialsStorage.instance().getActiveCredentials();

		serviceManagerBuilder.defaultHostType(SwaggerHostType.APP);

		if (credentials == null) {
			serviceManager = serviceManagerBuilder.build();
			return;
		}

		serviceManagerBuilder.apiKey(credentials.getAPIKey());
		SwaggerHubServiceUtils.normalizeBuilderParameters(credentials.getUrlHolder().getSwaggerHubUrlValue(), serviceManagerBuilder);
		serviceManager = serviceManagerBuilder.build();
	}

	
	/**
	 * Holds a single listener; a later call replaces the earlier one.
	 */
	public void addFilterListener(FilterListener controller) {
		filterListener = controller;
	}
	
	public void addLoadingListener(LoadingListener controller) {
		loadingListener = controller;
	}

	public void setProject(@Nullable WsdlProject project) {
		this.project = project;
	}

	/**
	 * Takes effect the next time the popup opens and at the next buildFilterParams call.
	 */
	void setVisibilityEnabled(boolean visibilityEnabled) {
		this.visibilityEnabled = visibilityEnabled;
	}
	
	private JPanel createOptionPanel(boolean showSectionLabel, String sectionLabelText) {
		// The row constraints put 3 px above the first row, 0 px between rows and one 4 px gap;
		// the titled variant adds one row for the section title.
		return createPanel(showSectionLabel, sectionLabelText, showSectionLabel ? "3[]0[]0[]4[]0" : "3[]0[]4[]0" );
	}
	
	private JPanel createSectionPanel(String sectionLabelText) {
		return createPanel(true, sectionLabelText, "3[]0[]0[]0[]0[]4[]0");
	}
	
	private JPanel createPanel(boolean showSectionLabel, String sectionLabelText, String layoutConstraints) {
		JPanel panel = new JPanel(new MigLayout("wrap,gapy 0,ins 0", "[fill,grow]", layoutConstraints));
		if(showSectionLabel) {
			panel.add(createSectionTitleLabel(sectionLabelText));
		}
		return panel;
	}
	
	/**
	 * Registers the label in optionLabels under its param so that selection state can later be
	 * read by param.
	 */
	private FilterPopupOptionLabel createOptionLabel(String labelText, boolean isSelected, Object param, CellRendererStyle.IconType type) {
		FilterPopupOptionLabel label = new FilterPopupOptionLabel(labelText, isSelected, param, type);
		optionLabels.put(param, label);
		label.setFocusable(true);
		label.setFocusTraversalKeysEnabled(true);
		// Keyboard focus mirrors mouse hover: a hovered icon on focus and the plain icon on blur,
		// with no change while disabled.
		label.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (!label.isDisabled()) {
					label.setIcon(CellRendererStyle.getIcon(label.getType(), label.isSelected() ? CellRendererStyle.SelectionState.CHECKED_HOVERED : CellRendererStyle.SelectionState.UNCHECKED_HOVERED));
					if (!label.isSelected()) {
						label.setBackground(SwaggerHubSearchFilterComponentStyle.HOVERED_ROW_BACKGROUND);
					}
				}
			}
			@Override
			public void focusLost(FocusEvent e) {
				if (!label.isDisabled()) {
					label.setIcon(CellRendererStyle.getIcon(label.getType(), label.isSelected() ? CellRendererStyle.SelectionState.CHECKED : CellRendererStyle.SelectionState.UNCHECKED));
				}
				// The background is reset for any unselected label, disabled or not, unlike the
				// icon.
				if (!label.isSelected()) {
					e.getComponent().setBackground(SwaggerHubSearchFilterComponentStyle.WHITE_BACKGROUND);
				}
			}
		});
		// Enter toggles the option the same way a click does; Space closes the popup.
		label.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					openSelectedFilterPopup(label);
				} else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
					setVisible(false);
				}
			}
		});
		return label;
	}
	
	private JLabel createSectionTitleLabel(String sectionLabelText) {
		JLabel label = new JLabel(sectionLabelText);
		label.setBorder(SwaggerHubSearchFilterComponentStyle.POPUP_NAME_LABEL_EMPTY_BORDER);
		label.setMinimumSize(new Dimension(this.getWidth(), 24));
		return label;
	}
	
	private JSeparator createSeparator() {
		JSeparator separator = new JSeparator();
		separator.setForeground(SwaggerHubSearchFilterComponentStyle.BORDER_COLOR);
		return separator;
	}
	
	public void setSearchField(SearchField searchField) {
		this.searchField = searchField;
	}
	
	
	public void filter() {
		// A running worker's entries would overwrite this newer search when it ends.
		if(worker != null) {
			worker.cancel(true);
		}
		// buildFilterParams replaces filterParams with a new list before it is handed to the
		// listener.
		buildFilterParams();
		filterListener.onFilteredSearch(filterParams);
	}
	
	/**
	 * Skips parameter building and pushes finished entries straight into the table;
	 * RequestWorker.done calls it.
	 */
	public void filter(List<SwaggerApiDescriptionEntry> inProjectEntries) {
		filterListener.updateTableData(inProjectEntries);
	}
	
	/**
	 * Example: Public checked and Private unchecked gives [PUBLIC]; both checked and only OAS3
	 * selected gives [ANY, OAS3]; only "All" selected adds no Spec value.
	 */
	private void buildFilterParams() {
		filterParams = new ArrayList<>();

		// The flags are read even if the visibility section is hidden; visibilityEnabled false
		// then overrides them to ANY.
		boolean isPublicVisible = optionLabels.get(Visibility.PUBLIC).isSelected();
		boolean isPrivateVisible = optionLabels.get(Visibility.PRIVATE).isSelected();
		
		// If both PUBLIC and PRIVATE or neither of them are checked, then the ANY parameter is added
		if((isPublicVisible && isPrivateVisible) || (!isPublicVisible && !isPrivateVisible) || !visibilityEnabled) {
			filterParams.add(Visibility.ANY);
		}
		else {
			filterParams.add(isPublicVisible ? Visibility.PUBLIC : Visibility.PRIVATE);
		}
		
		// ALL means "no spec restriction", so it is skipped and only concrete spec labels that are
		// selected are sent.
		for(Spec spec : Spec.values()) {
			if(spec != Spec.ALL) {
				if(optionLabels.get(spec).isSelected()) {
					filterParams.add(spec);
				}
			}
		}		
	}
	
	/**
	 * Appends a Query and an Owner to the current filterParams, so it must run right after
	 * buildFilterParams and needs searchField to be set.
	 */
	private void addUrlParams(String url) {
		Matcher ownerMatcher = OWNER_PATTERN.matcher(url);
		Matcher specNameMatcher = SPEC_NAME_PATTERN.matcher(url);
		
		String ownerName = findFirstGroup(ownerMatcher);
		String specName = findFirstGroup(specNameMatcher);
		
		String queryText = searchField.getText();
		// With spec name "spec1": empty search text gives "spec1", text "spec" (contained in the
		// name) gives "spec1", and text "pet" gives "spec1 pet".
		String query = specName + (specName != null && queryText.equals("") || (specName != null && specName.contains(queryText)) ? "" : " " + queryText);
		
		Owner owner = new Owner(ownerName);
		if(StringUtils.hasContent(query)) {
			filterParams.add(new Query(query));
		}
		filterParams.add(owner);
	}
	
	/**
	 * Uses only the first match and returns null when the pattern does not match.
	 */
	private @Nullable String findFirstGroup(Matcher matcher) {
		String result = null;
		if(matcher.find()) {
			result = matcher.group(1);
		}
		return result;
	}
	
	/**
	 * Runs on the worker thread. For each REST service it searches by owner and spec name taken
	 * from the definition URL, then keeps the matching entry either directly (In project) or only
	 * when SwaggerHub holds a newer version (Update available).
	 */
	private List<SwaggerApiDescriptionEntry> loadInProjectEntries(RequestWorker requestWorker) throws Exception {
		boolean isInProjectSelected = optionLabels.get(SwaggerHubProjectParameters.IN_PROJECT).isSelected();
		boolean isUpdateAvailableSelected = optionLabels.get(SwaggerHubProjectParameters.UPDATE_AVAILABLE).isSelected();
		
		List<SwaggerApiDescriptionEntry> result = new ArrayList<>();
		for(Interface intface : project.getInterfaceList()) {
			// Stops early once runWorker or filter cancels this worker; entries collected so far
			// are still returned, but done() ignores them.
			if(requestWorker.isCancelled()) {
				break;
			}
			// Only REST services carry a definition URL that the patterns can parse.
			if(!(intface instanceof RestServiceEx)) {
				continue;
			}
			RestServiceEx restService = (RestServiceEx) intface;
			String url = restService.getDefinitionContext().getUrl();
			// Rebuilt for every REST service so the Query and Owner parameters that addUrlParams
			// adds for one service never carry over to the next. The visibility and spec
			// selections are re-read each time, on the event thread that the labels and filter() use.
			List<SwaggerHubParam> params = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> {
				buildFilterParams();
				addUrlParams(url);
				params.addAll(filterParams);
			});
			// For "/apis/owner1/spec1/2.0" this yields version "2.0", which hasNewerVersion looks
			// up.
			Matcher versionMatcher = VERSION_PATTERN.matcher(url);


			String specName = findFirstGroup(SPEC_NAME_PATTERN.matcher(url));
			String version = findFirstGroup(versionMatcher);

			// The listener's search runs on the worker thread; only the first result whose spec
			// name equals the URL's spec name exactly is used.
			SwaggerApiDescriptionEntry searchDescriptionEntry = filterListener.onInProjectSearch(params).stream()
					.filter(entry -> entry.getSpecName().equals(specName))
					.findFirst().orElse(null);

			// When "Update available" is selected, "In project" has no further effect and the
			// version check decides.
			if(isInProjectSelected && !isUpdateAvailableSelected) {
				if(searchDescriptionEntry != null) {
					result.add(searchDescriptionEntry);
				}
			} else {
				// A failed version lookup is logged and that service is skipped; the loop
				// continues with the next one.
				try {
					if (searchDescriptionEntry != null && version != null &&
							hasNewerVersion(
									serviceManager.getApiService().getApis(searchDescriptionEntry.getOwner(),
											searchDescriptionEntry.getSpecName()), version)) {
						result.add(searchDescriptionEntry);
					}
				} catch (Exception ex) {
					Logging.logError(ex);
				}
			}
		}
		// Several services can point to the same SwaggerHub API and produce the same entry.
		return removeDuplicates(result);
	}
	
	/**
	 * Removes duplicates in place and keeps the first occurrence, with compareEntry deciding
	 * equality; for [A, B, A2] where A2 compares equal to A, the result is [A, B].
	 */
	private List<SwaggerApiDescriptionEntry> removeDuplicates(List<SwaggerApiDescriptionEntry> result) {
		for(int i = 0; i < result.size(); i++) {
			SwaggerApiDescriptionEntry element = result.get(i);
			for(int j = 0; j < i; j++) {
				SwaggerApiDescriptionEntry prevElement = result.get(j);
				if(element.compareEntry(prevElement)) {
					result.remove(i);
					// Steps back because removal shifts the next element into index i, which must
					// still be checked.
					i--;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * The list holds every version SwaggerHub returned for the API. The URL's version is looked up
	 * by default version, and the result is true only if some entry was created strictly later
	 * than it.
	 */
	private boolean hasNewerVersion(List<SwaggerApiDescriptionEntry> removeDuplicates, String versionFromUrl) {
		Date[] creationDates = removeDuplicates.stream()
				.map(SwaggerApiDescriptionEntry::getCreated)
				.toArray(Date[]::new);
		
		// If no entry's default version equals the URL version, there is nothing to compare
		// against, and the result is false.
		Date relatedVersionDate = null;
		for(SwaggerApiDescriptionEntry entry : removeDuplicates) {
			if(versionFromUrl.equals(entry.getDefaultVersion())) {
				relatedVersionDate = entry.getCreated();
				break;
			}
		}
		// before() is strict, so the matched entry's own date never counts as newer; an entry
		// created later than it does.
		if(relatedVersionDate != null) {
			for(Date date : creationDates) {
				if(relatedVersionDate.before(date)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Each call uses a fresh worker because a SwingWorker runs only once; the loading animation
	 * shown here is hidden in done().
	 */
	public void runWorker() {
		if(worker != null) {
			worker.cancel(true);
		}
		worker = new RequestWorker();
		loadingListener.showLoadingAnimation();
		try {
			worker.execute();
		} catch(Exception ex) {
			Logging.logError(ex);
		}
	}

	/**
	 * Always false without a project, since the project labels do not exist then.
	 */
	public boolean isProjectRelatedParamsSelected() {
		if(project != null) {
			if(optionLabels.get(SwaggerHubProjectParameters.IN_PROJECT).isSelected() || optionLabels.get(SwaggerHubProjectParameters.UPDATE_AVAILABLE).isSelected()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Class that listens events produced by popup menu of the FiltersPopup.
	 */
	private class FilterPopupMenuListener implements PopupMenuListener {
		
		/**
		 * On opening, marks the filters panel active and shows or hides the visibility section
		 * according to visibilityEnabled.
		 */
		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			filtersPanel.setVisibilityEnabled(true);
			if(visibilityEnabled) {
				visibilityPanel.setVisible(true);
			} else {
				visibilityPanel.setVisible(false);
			}
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			// Deferred with invokeLater, so the panel's flag is cleared only after the events
			// being handled now have finished.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					filtersPanel.setVisibilityEnabled(false);
				}
			});
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent e) {}
	}
	
	/**
	 * Worker that loads the project related entries in background and passes them to the filter listener.
	 */
	public class RequestWorker extends SwingWorker<List<SwaggerApiDescriptionEntry>, Integer> {

		/**
		 * Runs on the event thread after doInBackground finishes; a cancelled worker leaves the
		 * table untouched, and failures from get() are logged.
		 */
		@Override
		protected void done() {
			try {
				if(!isCancelled()) {
					filter(get());
				}
			} catch(Exception ex) {
				Logging.logError(ex);
			}
			// Runs on every path, including cancellation and errors.
			loadingListener.hideLoadingAnimation();
		}

		@Override
		protected List<SwaggerApiDescriptionEntry> doInBackground() throws Exception {
			return loadInProjectEntries(this);
		}
		 
	}
	
	/**
	 * Class that listens to different events performed by mouse.
	 */
	private class FilterPopupOptionMouseListener extends MouseAdapter {

		/**
		 * The same class is attached twice to each label, once as mouse listener and once as
		 * motion listener; clicks toggle the option as Enter does.
		 */
		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getComponent() instanceof FilterPopupOptionLabel) {
				FilterPopupOptionLabel label = (FilterPopupOptionLabel) e.getComponent();
				openSelectedFilterPopup(label);
			}
		}
		
		/**
		 * Shows the hovered icon and, for unselected labels, the hover background; disabled labels
		 * do not react.
		 */
		@Override
		public void mouseMoved(MouseEvent e) {
			if(e.getComponent() instanceof FilterPopupOptionLabel) {
				FilterPopupOptionLabel label = (FilterPopupOptionLabel) e.getComponent();
				if (!label.isDisabled()) {
					label.setIcon(CellRendererStyle.getIcon(label.getType(), label.isSelected() ? CellRendererStyle.SelectionState.CHECKED_HOVERED : CellRendererStyle.SelectionState.UNCHECKED_HOVERED));
					if (!label.isSelected()) {
						label.setBackground(SwaggerHubSearchFilterComponentStyle.HOVERED_ROW_BACKGROUND);
					}
				}
			}
		}
		
		/**
		 * Restores the plain icon unless the label is disabled; unselected labels also get the
		 * white background back.
		 */
		@Override
		public void mouseExited(MouseEvent e) {
			if(e.getComponent() instanceof FilterPopupOptionLabel) {
				FilterPopupOptionLabel label = (FilterPopupOptionLabel) e.getComponent();
				if (!label.isDisabled()) {
					label.setIcon(CellRendererStyle.getIcon(label.getType(), label.isSelected() ? CellRendererStyle.SelectionState.CHECKED : CellRendererStyle.SelectionState.UNCHECKED));
				}
				if (!label.isSelected()) {
					e.getComponent().setBackground(SwaggerHubSearchFilterComponentStyle.WHITE_BACKGROUND);
				}
			}
		}
	}
	
	private class HoverSelectLabelMouseListener extends MouseAdapter {
		
		/**
		 * Underlines the text by deriving a font with the underline attribute added.
		 */
		@Override
		public void mouseEntered(MouseEvent e) {
			if (e.getSource() instanceof JLabel)  {
				final JLabel label = (JLabel) e.getSource();
				Font labelFont = label.getFont();
				Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) labelFont.getAttributes();
				attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				label.setFont(labelFont.deriveFont(attributes));
			}
		}

		/**
		 * Restores the shared font, which drops the underline.
		 */
		@Override
		public void mouseExited(MouseEvent e) {
			if (e.getSource() instanceof JLabel) {
				((JLabel)e.getSource()).setFont(SELECT_OPTIONS_FONT);
			}
		}
	}
	
	/**
	 * The option labels keep their own mouse listeners; only the popup-level callbacks are cleared
	 * here.
	 */
	@Override
	public void release() {
		filterListener = null;
		loadingListener = null;
		if(popupMenuListener != null) {
			this.removePopupMenuListener(popupMenuListener);
		}
	}
	
	/**
	 * Toggles one option and re-runs the search; disabled labels are ignored. The background is
	 * set first to the color of the new state: white when the label is about to be unchecked.
	 */
	protected void openSelectedFilterPopup(FilterPopupOptionLabel label) {
		if(label.isDisabled()) {
			return;
		}
		label.setBackground(label.isSelected() ? SwaggerHubSearchFilterComponentStyle.WHITE_BACKGROUND : SwaggerHubSearchFilterComponentStyle.SELECTED_ROW_BACKGROUND);
		// Spec labels go through radio-style selection; all other labels simply flip.
		if(label.param instanceof Spec) {
			selectSpecExclusively(label);
		} else {
			label.setSelected(!label.isSelected());
		}
		
		if(project != null) {
			FilterPopupOptionLabel inProjectLabel = optionLabels.get(SwaggerHubProjectParameters.IN_PROJECT);
			FilterPopupOptionLabel updateAvailableLabel = optionLabels.get(SwaggerHubProjectParameters.UPDATE_AVAILABLE);

			// "In project" stays frozen while "Update available" is checked, because the update
			// check already covers it.
			inProjectLabel.setDisabled(updateAvailableLabel.isSelected());
			if(inProjectLabel.isSelected() || updateAvailableLabel.isSelected()) {
				runWorker();
			} else {
				filter();
			}
		} else {
			filter();
		}
	}
	
	/**
	 * Clicking an already selected spec changes nothing, so one spec always stays selected; labels
	 * missing from the map are skipped.
	 */
	private void selectSpecExclusively(FilterPopupOptionLabel label) {
		// Spec options behave like radio buttons: checking one spec unchecks all the others.
		if(!label.isSelected()) {
			label.setSelected(true);
			for(Spec spec : Spec.values()) {
				if(spec != label.param) {
					FilterPopupOptionLabel optionLabel = optionLabels.get(spec);
					if(optionLabel != null) {
						optionLabel.setSelected(false);
					}
				}
			}
		} else {
			return;
		}
	}	

	/**
	 * Custom JLabel for the lists of parameters in the FiltersPopup panel.
	 */
	private class FilterPopupOptionLabel extends JLabel implements Releasable {

		/**
		 * Two separate listener instances, one per listener type, so release() can remove each
		 * one; selection and disabled state live in this label's own fields.
		 */
		private MouseListener mouseListener = new FilterPopupOptionMouseListener();
		private MouseMotionListener motionListener = new FilterPopupOptionMouseListener();

		private boolean selected;
		private boolean disabled;
		
		private Object param;
		private CellRendererStyle.IconType type;

		/**
		 * type is set before initLabel because the icon depends on it; initLabel forces the
		 * selected state, then setSelected applies the requested one.
		 */
		FilterPopupOptionLabel(String labelName, boolean selected, Object param, CellRendererStyle.IconType type) {
			super(labelName);
			this.param = param;
			this.type = type;
			initLabel();
			setSelected(selected);
			addListeners();
		}
		
		private void initLabel() {
			this.setMinimumSize(new Dimension(this.getWidth(), 24));
			this.setBorder(SwaggerHubSearchFilterComponentStyle.POPUP_OPTION_LABEL_EMPTY_BORDER);
			this.setOpaque(true);
			this.setHorizontalTextPosition(SwingConstants.RIGHT);
			// Starts as checked; the constructor then sets the requested state.
			this.setIcon(CellRendererStyle.getIcon(type, CellRendererStyle.SelectionState.CHECKED));
			this.setSelected(true);
		}
		
		private void addListeners() {
			this.addMouseListener(mouseListener);
			this.addMouseMotionListener(motionListener);
		}
		
		public Object getParam() {
			return param;
		}

		public CellRendererStyle.IconType getType() {
			return type;
		}

		public void setParam(Object param) {
			this.param = param;
		}

		public boolean isDisabled() {
			return disabled;
		}

		/**
		 * While disabled, the icon is the checked-disabled one whatever the stored flag is, and
		 * setSelected is ignored.
		 */
		public void setDisabled(boolean disabled) {
			this.disabled = disabled;
			if(disabled) {
				setIcon(CellRendererStyle.getIcon(type, CellRendererStyle.SelectionState.CHECKED_DISABLED));
			} else {
				// The flag is cleared first so that this call is not ignored; it redraws the icon
				// and background for the stored selection.
				setSelected(isSelected());
			}
		}

		public boolean isSelected() {
			return selected;
		}

		/**
		 * No-op while disabled, so a disabled label keeps its stored selection.
		 */
		public void setSelected(boolean selected) {
			if (!isDisabled()) {
				this.selected = selected;
				this.setBackground(this.selected ? SwaggerHubSearchFilterComponentStyle.SELECTED_ROW_BACKGROUND : SwaggerHubSearchFilterComponentStyle.WHITE_BACKGROUND);
				setIcon(CellRendererStyle.getIcon(type, this.selected ? CellRendererStyle.SelectionState.CHECKED : CellRendererStyle.SelectionState.UNCHECKED));
			}
		}

		@Override
		public void release() {
			if(mouseListener != null) {
				this.removeMouseListener(mouseListener);
			}
			if(motionListener != null) {
				this.removeMouseMotionListener(motionListener);
			}
		}
	}


}
