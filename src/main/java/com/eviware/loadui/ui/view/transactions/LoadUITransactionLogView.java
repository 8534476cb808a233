/*
 * Shows a load test's transaction items in a Swing table, with a toolbar to export to CSV, clear
 * the log, follow the newest row and cap how many rows are kept. The table model copies items from
 * the facade's transaction table into its own list. It appends only the items after the last one
 * it already holds, trims from the front down to the row cap and fires the matching row events.
 * Column visibility and width live in ColumnInfo objects, are saved as parameters of the "Log"
 * panel data, and decide which columns the model exposes. testStarted schedules a refresh every
 * 300 ms on the injected executor, testStopped cancels it, and model refreshes are handed to the
 * Swing event thread.
 */
package com.eviware.loadui.ui.view.transactions;

import au.com.bytecode.opencsv.CSVWriter;

import com.eviware.loadui.ui.utils.LoadUIInspectorHelper;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.actions.iface.AbstractSwingAction;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequest;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.LoadTestRunner;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.panels.LoadUIPanelData;
import com.welvitro.load.facade.panels.LoadUIPanelsData;
import com.welvitro.load.facade.transactionLog.LoadTransactionItem;
import com.welvitro.loadui.view.LoadUILongPropertyPicker;
import com.welvitro.loadui.view.inspectors.LoadUITransactionLogInspector;
import com.welvitro.loadui.view.utils.FlatButton;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.validate.Validators;

import groovy.lang.Closure;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadUITransactionLogView extends JPanel {

	/**
	 * The same key selects this view's panel data and names the inspector that the inspector
	 * helper shows or empties.
	 */
	public static final String TRANSACTION_LOG = "Log";
	/**
	 * This separator and the next one are used when columnValueToText flattens a map; for example
	 * a map {url=x, n=5} becomes "url: x; n: 5".
	 */
	private static final String NAME_VALUE_SEPARATOR = ": ";
	private static final String ITEM_SEPARATOR = "; ";

	/**
	 * Holds the saved column widths and visibilities, keyed by a ColumnInfo prefix plus the column
	 * id.
	 */
	private final LoadUIPanelData panelData;
	private JCheckBox followCheckBox;
	private LoadUILongPropertyPicker rowsCount;
	private final ScheduledExecutorService executor;
	private final LoadTestFacade loadTestFacade;

	/**
	 * Toolbar button that lists every column as a check box menu item; picking an item flips that
	 * column's visibility, rebuilds the table structure, reapplies widths, refreshes the caption
	 * count and saves the column settings.
	 */
	private class ColumnsSelector extends FlatButton {
		private final TransactionsTableModel tableModel;
		private final JTable table;
		private final JPopupMenu dropDownMenu;

		/**
		 * Carries its ColumnInfo as the action's model item, so one action class serves every
		 * column.
		 */
		public class ShowHideColumnAction extends AbstractSwingAction<ColumnInfo> {

			public ShowHideColumnAction(ColumnInfo info) {
				super(info.displayName, null, null, info);
			}

			@Override
			public void actionPerformed(ActionEvent event, ColumnInfo info) {
				if (info.visible) {
					hideColumn(info);
				} else {
					showColumn(info);
				}
			}

		}

		public ColumnsSelector(JTable table, TransactionsTableModel tableModel) {
			this.tableModel = tableModel;
			this.table = table;
			setHorizontalAlignment(SwingConstants.RIGHT);
			setIcon(UISupport.createImageIcon("/pop-down-open.png"));
			dropDownMenu = new JPopupMenu("drop-down");
			this.setHorizontalTextPosition(SwingConstants.LEFT);
			updateCaption();
			this.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// The menu is rebuilt on each click so the check marks match the current
					// visibility, including changes made elsewhere since the last click.
					ColumnsSelector.this.dropDownMenu.removeAll();
					for (ColumnInfo info : ColumnsSelector.this.tableModel.tableColumns) {
						JCheckBoxMenuItem item = new JCheckBoxMenuItem(new ShowHideColumnAction(info));
						item.setSelected(info.visible);
						dropDownMenu.add(item);
					}

					ColumnsSelector.this.setComponentPopupMenu(dropDownMenu);

					// Opens the menu just below the button, at its bottom edge.
					dropDownMenu.show(ColumnsSelector.this, 0, ColumnsSelector.this.getHeight());
				}
			});
		}

		private void updateCaption() {
			// The column model count equals the model's visible column count once the structure is
			// rebuilt; with the nine default columns the caption reads "Columns (9)".
			this.setText(String.format("Columns (%d)", table.getColumnModel().getColumnCount()));
		}

		private void hideColumn(ColumnInfo info) {
			info.visible = false;
			// A structure change makes the JTable rebuild its column model from getColumnCount,
			// and the new columns start at default widths. The stored widths are reapplied before
			// saving, so the save records them rather than the defaults.
			tableModel.fireTableStructureChanged();
			tableModel.updateColumnsWidth();
			updateCaption();
			tableModel.saveColumnsInformation();
		}

		private void showColumn(ColumnInfo info) {
			info.visible = true;
			tableModel.fireTableStructureChanged();
			tableModel.updateColumnsWidth();
			updateCaption();
			tableModel.saveColumnsInformation();
		}

	}

	/**
	 * Handle of the periodic refresh; null means none is scheduled, which is how testStarted
	 * avoids scheduling a second one.
	 */
	private ScheduledFuture<?> updatingThread = null;
	private final JTable table;
	final private JScrollPane scrollPane;
	private final TransactionsTableModel tableModel;
	/**
	 * Row cap used by the model's updateData; starts at 1000 and is replaced by values entered in
	 * the rows picker.
	 */
	private long maxRowCount = 1000;
	/**
	 * Also used in FlatCellRenderer's row constraint, so the renderer panel's height matches the
	 * table row height.
	 */
	private static Integer ROW_HEIGHT = 26;
	private final ColumnsSelector columnsSelector;

	public static final Logger log = LoggerFactory.getLogger(LoadUITransactionLogView.class);
	private static final MessageSupport messages = MessageSupport.getMessages(LoadUITransactionLogView.class);

	private LoadUIInspectorHelper inspectorHelper;

	@Inject
	public LoadUITransactionLogView(@Named("loadui-scheduled-executor-service") ScheduledExecutorService executor,
			@Assisted final LoadTestFacade loadTestFacade) {
		// Three stacked rows: toolbar, table header and scroll pane, with only the last one
		// growing.
		super(new MigLayout("wrap", "0[grow, fill]0", "0[]0[]0[grow, fill]0"));

		this.loadTestFacade = loadTestFacade;
		this.executor = executor;

		inspectorHelper = LoadUIInspectorHelper.getHelperForTest(loadTestFacade.getProjectId());

		LoadUIPanelsData panelsData = loadTestFacade.getLoadUIPanelsData();
		this.panelData = panelsData.getPanelData(TRANSACTION_LOG);

		// Seven cells, in the order components are added: export, clear, follow box, rows label,
		// rows picker, a growing filler panel, and the columns selector at the right edge.
		JPanel toolbarPanel = new JPanel(new MigLayout("wrap", "0[]0[]8[]16[]8[]0[grow, fill]0[]0", "8[]8"));
		toolbarPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.defaultBorderColor()));
		toolbarPanel.add(new FlatButton(new ExportAction()));
		toolbarPanel.add(new FlatButton(new ClearAction()));
		followCheckBox = new JCheckBox(messages.get("LoadUITransactionsTable.Follow.Caption"));
		followCheckBox.setSelected(true);
		toolbarPanel.add(followCheckBox);
		toolbarPanel.add(new JLabel(messages.get("LoadUITransactionsTable.RowsCount.Caption")));
		// Accepts only values that are valid longs and positive; for example 500 passes, while 0
		// and -5 fail.
		final Closure<Boolean> validator = new Closure<Boolean>(this, this) {
			public Boolean doCall(final Object v) {
				if (Validators.validLong(v) && Validators.positive(v)) {
					return true;
				}
				return false;
			}
		};
		// Stores the new cap and asks for a refresh, which trims the held rows down to the new cap
		// from the oldest end.
		rowsCount = new LoadUILongPropertyPicker(maxRowCount, null, null, validator) {
			@Override
			public boolean doUpdate(long value) {
				maxRowCount = value;
				updateData();
				return true;
			}
		};
		rowsCount.setPreferredSize(new Dimension(50, 10));
		toolbarPanel.add(rowsCount);
		add(toolbarPanel);

		tableModel = new TransactionsTableModel();
		table = new JTable(tableModel);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// While a test runs, selection changes open no inspector, including the selection
				// that follow mode makes on every refresh.
				if (LoadUITransactionLogView.this.loadTestFacade.isRunning())
					return;
				// Only the final event of a selection gesture is acted on.
				if (!event.getValueIsAdjusting()) {
					int row = table.getSelectedRow();
					if (row >= 0) {
						// The view row is used directly as an index into tableData; no row sorter
						// is installed, so view and model rows coincide.
						LoadTransactionItem item = ((TransactionsTableModel) table.getModel()).tableData.get(row);
						List<ColumnInfo> tableColumns = ((TransactionsTableModel) table.getModel()).tableColumns;
						LinkedHashMap<String, String> infoView = getInfoView(tableColumns);
						List<String> specialItems = getSpecialItems(tableColumns);
						inspectorHelper.showInspector(TRANSACTION_LOG, new LoadUITransactionLogInspector(item,
								infoView, specialItems));
					} else {
						inspectorHelper.showEmptyInspector(TRANSACTION_LOG);
					}
				}
			}
		});
		final JTableHeader tableHeader = table.getTableHeader();
		// getColumnByInfo finds a ColumnInfo's TableColumn by its position among the visible
		// columns, which holds only while the columns stay in model order, so dragging headers is
		// disabled.
		tableHeader.setReorderingAllowed(false);
		tableHeader.setDefaultRenderer(FlatCellRendererBuilder.createTableHeaderRenderer(getFont()));
		table.setRowHeight(ROW_HEIGHT);
		table.setShowGrid(false);
		table.setDragEnabled(false);
		table.setIntercellSpacing(new Dimension(0, 0));

		// Renderers are picked through getColumnClass: String columns are drawn left-aligned, Long
		// columns right-aligned.
		table.setDefaultRenderer(String.class, FlatCellRendererBuilder.createStringValueCellRenderer());
		table.setDefaultRenderer(Long.class, FlatCellRendererBuilder.createLongValueCellRenderer());

		// Auto resize is off so columns keep their stored widths and a horizontal scroll bar
		// appears when they are wider than the view.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		add(tableHeader);
		scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setPreferredSize(new Dimension(1000, 1000));
		scrollPane.getViewport().setBackground(GlobalStyles.defaultPanelBackgroundColor());
		scrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, GlobalStyles.defaultBorderColor()));
		columnsSelector = new ColumnsSelector(table, tableModel);
		toolbarPanel.add(new JPanel());
		toolbarPanel.add(columnsSelector);


		this.add(scrollPane);
		// The rows that the load test already holds are shown when the page opens.
		tableModel.updateData(false);

		// updateColumnsWidth does nothing while the scroll pane still has zero width, so a
		// background thread waits a second and then, on the event thread, applies the stored
		// widths and refreshes the caption.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						tableModel.updateColumnsWidth();
						columnsSelector.updateCaption();
					}
				});
			}
		}.start();

		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
				// not used
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
				// not used
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
				// not used
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						tableModel.saveColumnsInformation();
					}
				});
			}

			@Override
			public void columnAdded(TableColumnModelEvent e) {
				// not used
			}
		});

	}

	/**
	 * Reloads every row from scratch, then starts a refresh that runs at once and then every 300
	 * ms, unless one is already scheduled.
	 */
	public void testStarted() {
		tableModel.updateData(true);
		if (updatingThread == null) {
			updatingThread = executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					updateData();
				}
			}, 0, 300, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * After cancelling the periodic refresh, one more refresh runs 3000 ms later on the event
	 * thread, so items added after the last tick still reach the table.
	 */
	public void testStopped() {
		if (updatingThread != null) {
			updatingThread.cancel(true);
			updatingThread = null;
			executor.schedule(new Runnable() {
				@Override
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							tableModel.updateData(false);
						}
					});
				}
			}, 3000, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * A hidden view skips refreshes; it catches up later because the model appends everything
	 * after the last item it holds.
	 */
	private void updateData() {
		if (isShowing()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tableModel.updateData(false);
				}
			});
		}
	}

	/**
	 * Text for a cell or CSV field: a negative number becomes "N/A", a map is flattened into
	 * name-value pairs, and anything else uses toString. The model's getValueAt substitutes "" or
	 * "N/A" for absent or null fields, so table values reaching here are not null.
	 */
	private static String columnValueToText(Object value) {
		String labelText;

		if (value instanceof Number && ((Number) value).doubleValue() < 0) {
			labelText = "N/A";
		} else if (value instanceof StringToObjectMap) {
			StringBuilder stringBuilder = new StringBuilder();
			for (Map.Entry<String, Object> entry : ((StringToObjectMap) value).entrySet()) {
				// Map entries with a null value or a LoadTestRunner value are left out; for
				// example {url=x, runner=<runner>, n=null} gives just "url: x".
				if (entry.getValue() == null)
					continue;
				if (entry.getValue() instanceof LoadTestRunner)
					continue;

				if (stringBuilder.length() > 0) {
					stringBuilder.append(ITEM_SEPARATOR);
				}

				stringBuilder.append(entry.getKey());
				stringBuilder.append(NAME_VALUE_SEPARATOR);

				// If toString on a RestTestRequest throws, the entry keeps its name and separator
				// with an empty value.
				if (entry.getValue() instanceof RestTestRequest) {
					try {
						stringBuilder.append(entry.getValue().toString());
					} catch (Exception e) {
						stringBuilder.append("");
					}
				} else {
					stringBuilder.append(entry.getValue().toString());
				}

			}
			labelText = stringBuilder.toString();
		} else {
			labelText = value.toString();
		}
		return labelText;
	}

	public class ExportAction extends AbstractSwingAction<Object> {
		public ExportAction() {
			super(null, messages.get("LoadUITransactionsTable.ExportAction.Description"), "/export.png");
		}

		@Override
		public void actionPerformed(ActionEvent event, Object modelItem) {
			// The suggested file name is this prefix plus the current time in the pattern
			// yyyy-MM-dd_HH-mm-ss and a .csv extension.
			String suggestedLocation = "LoadUI-NG-data-";
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

			File selectedLocation = UISupport.getFileDialogs().saveAs(this,
					messages.get("LoadUITransactionsTable.SaveDialog.Caption"), "csv", "CSV (.csv)",
					new File(suggestedLocation + dateFormat.format(date) + ".csv"));
			// A null result means the save dialog was cancelled, and nothing is written.
			if (selectedLocation != null) {

				CSVWriter writer = null;
				try {
					writer = new CSVWriter(new FileWriter(selectedLocation.getPath()), ',');
					// Write the header line
					StringList values = new StringList();
					// Only the visible columns, in display order, form the header and rows, and
					// only the rows the table currently holds (at most the row cap) are exported.
					for (int i = 0; i < table.getColumnCount(); i++) {
						values.add(table.getColumnName(i));
					}
					writer.writeNext(values.toStringArray());
					values.clear();

					// Write content lines
					for (int c = 0; c < table.getRowCount(); c++) {
						for (int i = 0; i < table.getColumnCount(); i++) {
							Object value = table.getValueAt(c, i);
							// Fields use the same text as the cells, so negative numbers appear as
							// "N/A" and maps appear flattened.
							values.add(columnValueToText(value));
						}
						writer.writeNext(values.toStringArray());
						values.clear();
					}

					writer.close();
				} catch (Exception e) {
					UISupport.showErrorMessage(messages.get("LoadUITransactionsTable.ExportError"));
				} finally {
					// Closes the writer when an exception skipped the close above; a second close
					// after a successful export is caught and ignored.
					if (writer != null) {
						try {
							writer.close();
						} catch (Exception e) {
							// already reported or already closed
						}
					}
				}
			}
		}
	}

	public class ClearAction extends AbstractSwingAction<Object> {
		public ClearAction() {
			super(null, messages.get("LoadUITransactionsTable.ClearAction.Description"), "/clear.png");
		}

		@Override
		public void actionPerformed(ActionEvent event, Object modelItem) {
			if (UISupport.confirm(messages.get("LoadUITransactionsTable.ClearConform.Prompt"),
					messages.get("LoadUITransactionsTable.ClearConform.Caption"))) {
				// Empties the facade's transaction table; on the refresh that follows, the model
				// sees fewer real items than it holds and clears its own rows.
				loadTestFacade.getLoadTransactionTable().clear();
				updateData();
				inspectorHelper.showEmptyInspector(TRANSACTION_LOG);
			}
		}
	}

	private static class FlatCellRendererBuilder {
		static TableCellRenderer createStringValueCellRenderer() {
			final FlatCellRenderer result = new FlatCellRenderer();
			result.setLeftTextAlignment();
			return result;
		}

		static TableCellRenderer createLongValueCellRenderer() {
			final FlatCellRenderer result = new FlatCellRenderer();
			return result;
		}

		static TableCellRenderer createTableHeaderRenderer(Font baseFont) {
			final FlatHeaderCellRenderer result = new FlatHeaderCellRenderer(baseFont);
			return result;
		}
	}

	/**
	 * Header renderer that reuses one panel and label for every header cell, refilling the text
	 * and direction on each call and drawing captions in a bold version of the view's font.
	 */
	private static class FlatHeaderCellRenderer implements TableCellRenderer {

		private JLabel textLabel;
		JPanel renderPanel;
		MigLayout panelLayout = new MigLayout("wrap", "8[]8", "7[32!, al top]7");

		public FlatHeaderCellRenderer(Font baseFont) {
			renderPanel = new JPanel(panelLayout);
			renderPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, GlobalStyles.defaultBorderColor()));
			textLabel = new JLabel();
			textLabel.setFont(getHeaderFont(baseFont));
			renderPanel.add(textLabel);
		}

		public static Font getHeaderFont(Font baseFont) {
			return new Font(baseFont.getName(), Font.BOLD, baseFont.getSize());
		}

		private String prepareLabel(String msg) {
			if (msg.contains("\n")) {
				// A caption with line breaks becomes HTML so the label shows several lines; for
				// example "Time\nTaken" becomes "<html>Time<br>Taken</html>".
				return String.format("<html>%s</html>", msg.replaceAll("\n", "<br>"));
			} else {
				return msg;
			}
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			// String columns lay the caption out left to right; other columns use right to left,
			// so numeric headers line up on the right like their values.
			if (table.getColumnClass(column) == String.class) {
				panelLayout.setLayoutConstraints("wrap");
			} else {
				panelLayout.setLayoutConstraints("wrap, rtl");
			}
			textLabel.setText(prepareLabel(String.valueOf(value)));
			return renderPanel;
		}

	}

	/**
	 * Cell renderer that reuses one panel and label; it defaults to right-to-left layout
	 * (right-aligned values) unless setLeftTextAlignment switches it to left to right.
	 */
	private static class FlatCellRenderer implements TableCellRenderer {
		private JLabel textLabel;
		private JPanel renderPanel;
		MigLayout panelLayout;

		private String layoutConstraints = "wrap, rtl";

		public void setFont(Font font) {
			textLabel.setFont(font);
		}

		public void setLeftTextAlignment() {
			layoutConstraints = "wrap, ltr";
			panelLayout.setLayoutConstraints(layoutConstraints);
		}

		public FlatCellRenderer() {
			panelLayout = new MigLayout(layoutConstraints, "8[al right]8", "0[" + ROW_HEIGHT + "!, al center]0");
			renderPanel = new JPanel(panelLayout);
			renderPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.defaultBorderColor()));
			textLabel = new JLabel();
			renderPanel.add(textLabel);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			textLabel.setText(columnValueToText(value));
			int textPrefWidth = textLabel.getPreferredSize().width;
			// Preferred width is the text width plus 16, the two 8-pixel gaps in the column
			// constraint, so a 40-pixel value asks for 56 pixels.
			renderPanel.setPreferredSize(new Dimension(textPrefWidth + 16, table.getRowHeight()));
			if (isSelected) {
				renderPanel.setBackground(GlobalStyles.defaultSelectedColor());
			} else {
				renderPanel.setBackground(GlobalStyles.defaultPanelBackgroundColor());
			}
			return renderPanel;

		}
	}

	/**
	 * Inner class because it reads the view's panel data and the font metrics of the view's font.
	 */
	private class ColumnInfo {
		static final String COLUMN_VISIBLE_PREFIX = "column_visible@";
		static final String COLUMN_WIDTH_PREFIX = "column_width@";
		protected final String id;
		protected final String displayName;
		protected final Class<?> valueClass;
		protected int columnWidth;
		protected int minWidth;
		protected boolean visible;
		protected boolean canAutoresize = false;

		public ColumnInfo(String id, String displayName, Class<?> valueClass, boolean showByDefault) {
			this.id = id;
			this.displayName = displayName;
			this.valueClass = valueClass;
			String savedWidthStr = panelData.getParamValue(COLUMN_WIDTH_PREFIX + id);
			minWidth = calculateTextWidth(displayName) + 20;
			if (savedWidthStr == null) {
				columnWidth = minWidth;
			} else {
				columnWidth = Integer.parseInt(savedWidthStr);
			}
			String savedVisibility = panelData.getParamValue(COLUMN_VISIBLE_PREFIX + id);
			if (savedVisibility == null) {
				visible = showByDefault;
			} else {
				// Only the exact text "true" makes the column visible; any other saved text hides
				// it.
				visible = Boolean.TRUE.toString().equals(savedVisibility);
			}
		}

		private int calculateTextWidth(String text) {
			int maxWidth = 0;
			for (String line : text.split("\n")) {
				int lineWidth = getFontMetrics(FlatHeaderCellRenderer.getHeaderFont(getFont())).stringWidth(line);
				if (lineWidth > maxWidth) {
					maxWidth = lineWidth;
				}
			}
			return maxWidth;
		}

		public int getColumnWidth() {
			return columnWidth;
		}

		public void setColumnWidth(int value) {
			this.columnWidth = value;
		}

	}

	/**
	 * Model whose rows are the held transaction items and whose columns are only the visible
	 * ColumnInfo entries, kept in the fixed order of tableColumns.
	 */
	private class TransactionsTableModel extends DefaultTableModel {
		private List<LoadTransactionItem> tableData = new ArrayList<LoadTransactionItem>();
		private List<ColumnInfo> tableColumns = new ArrayList<LoadUITransactionLogView.ColumnInfo>();
		/**
		 * Together with the next flag, lets saveColumnsInformation skip work while the columns are
		 * not loaded or while widths are being applied.
		 */
		private boolean loaded = true;
		private boolean updatingColumnsWidth = false;

		public TransactionsTableModel() {
			super();
			// This order is the display order, and each id is also the key looked up in an item's
			// field map. The first nine columns are shown by default; Request, Response and
			// soapui_context stay hidden until chosen.
			tableColumns.add(new ColumnInfo("Timestamp", messages
					.get("LoadUITransactionsTable.TimestampColumn.Caption"), String.class, true));
			tableColumns.add(new ColumnInfo("ID", messages.get("LoadUITransactionsTable.TargetColumn.Caption"),
					String.class, true));
			tableColumns.add(new ColumnInfo("Status", messages.get("LoadUITransactionsTable.StatusColumn.Caption"),
					String.class, true));
			tableColumns.add(new ColumnInfo("TriggerTimestamp", messages
					.get("LoadUITransactionsTable.TriggerColumn.Caption"), String.class, true));
			tableColumns.add(new ColumnInfo("TimeTaken", messages
					.get("LoadUITransactionsTable.TimeTakenColumn.Caption"), Long.class, true));
			tableColumns.add(new ColumnInfo("_wait_time_", messages
					.get("LoadUITransactionsTable.WaitTimeColumn.Caption"), Long.class, true));
			tableColumns.add(new ColumnInfo("Bytes", messages.get("LoadUITransactionsTable.BytesColumn.Caption"),
					Long.class, true));
			tableColumns.add(new ColumnInfo("HTTP Status", messages
					.get("LoadUITransactionsTable.StatusCodeColumn.Caption"), Long.class, true));
			tableColumns.add(new ColumnInfo("CurrentlyRunning", messages
					.get("LoadUITransactionsTable.CurrentlyColumn.Caption"), Long.class, true));
			tableColumns.add(new ColumnInfo("Request", messages.get("LoadUITransactionsTable.RequestColumn.Caption"),
					String.class, false));
			tableColumns.add(new ColumnInfo("Response", messages.get("LoadUITransactionsTable.ResponseColumn.Caption"),
					String.class, false));
			tableColumns.add(new ColumnInfo("soapui_context", messages
					.get("LoadUITransactionsTable.ContextColumn.Caption"), String.class, false));
		}

		/**
		 * Linear search by id; returns null when no column has that id.
		 */
		private ColumnInfo columnInfoById(String columnId) {
			for (ColumnInfo info : this.tableColumns) {
				if (info.id.equals(columnId)) {
					return info;
				}
			}
			return null;
		}

		/**
		 * Writes every column, hidden ones too: a visible column's width is read from its live
		 * TableColumn, a hidden one keeps its stored width.
		 */
		public void saveColumnsInformation() {
			if (!loaded) {
				return;
			}

			if (updatingColumnsWidth) {
				return;
			}

			for (ColumnInfo info : tableColumns) {
				int columnWidth = info.getColumnWidth();
				TableColumn column = getColumnByInfo(info);
				if (column != null) {
					columnWidth = column.getWidth();
					info.setColumnWidth(columnWidth);
				}
				panelData.setParamValue(ColumnInfo.COLUMN_WIDTH_PREFIX + info.id, Integer.toString(columnWidth));
				panelData.setParamValue(ColumnInfo.COLUMN_VISIBLE_PREFIX + info.id, Boolean.toString(info.visible));
			}

		}

		/**
		 * Reads entries "id:visible:width" separated by ";" from the settings. It stops at the
		 * first entry with fewer than three parts and ignores unknown ids; for example
		 * "Bytes:false:120;ID:true:90" hides Bytes and widens ID to 90. An empty setting gives one
		 * empty entry, so nothing changes.
		 */
		public void loadColumnsInformation() {
			Settings settings = SoapUI.getSoapUICore().getSettings();
			String columnsInfo = settings.getString(UISettings.LOADUI_TRANSACTIONS_COLUMNS, "");
			for (String infoStr : columnsInfo.split(";")) {
				String[] values = infoStr.split(":");
				if (values.length < 3) {
					break;
				}
				String columnId = values[0];
				boolean columnVisible = Boolean.parseBoolean(values[1]);
				int columnWidth = Integer.parseInt(values[2]);
				ColumnInfo info = columnInfoById(columnId);
				if (info != null) {
					info.visible = columnVisible;
					info.setColumnWidth(columnWidth);
				}
			}
			tableModel.fireTableStructureChanged();
			tableModel.updateColumnsWidth();
			loaded = true;
		}

		/**
		 * Maps a table column index to its ColumnInfo by counting only the visible entries; with
		 * ID hidden, index 1 is Status. Past the last visible column it returns null.
		 */
		public ColumnInfo getColumnInfo(int columnIndex) {
			int visibleColumnIndex = -1;
			for (ColumnInfo info : tableColumns) {
				if (!info.visible) {
					continue;
				}
				visibleColumnIndex++;
				if (columnIndex == visibleColumnIndex) {
					return info;
				}
			}
			return null;
		}

		/**
		 * Inverse of getColumnInfo: counts the visible entries up to this one to find its index in
		 * the table's column model, and returns null for a hidden column.
		 */
		public TableColumn getColumnByInfo(ColumnInfo info) {
			if (!info.visible) {
				return null;
			}
			int columnIndex = -1;
			for (ColumnInfo infoItem : tableColumns) {
				if (!infoItem.visible) {
					continue;
				}
				columnIndex++;
				if (infoItem == info) {
					return table.getColumnModel().getColumn(columnIndex);

				}
			}
			return null;
		}

		/**
		 * A stored width of zero or less is left alone; otherwise width, preferred width and
		 * minimum width are all set.
		 */
		public void updateColumnWidth(ColumnInfo info) {
			int width = info.getColumnWidth();
			if (width > 0) {
				TableColumn column = getColumnByInfo(info);
				if (column != null) {
					column.setWidth(width);
					column.setPreferredWidth(width);
					column.setMinWidth(info.minWidth);
				}
			}

		}

		public void updateColumnsWidth() {

			// The flag makes any save triggered during this pass return at once; the finally block
			// resets it even on the early return.
			updatingColumnsWidth = true;
			try {
				int tableWidth = scrollPane.getWidth();
				if (tableWidth == 0) {
					return;
				}
				for (ColumnInfo info : tableColumns) {
					updateColumnWidth(info);
				}
			} finally {
				updatingColumnsWidth = false;
			}
		}

		@Override
		public int getRowCount() {
			if (tableData == null) {
				return 0;
			}

			return tableData.size();
		}

		@Override
		public int getColumnCount() {
			int visibleColumnCount = 0;

			for (ColumnInfo info : tableColumns) {
				if (info.visible) {
					visibleColumnCount++;
				}
			}

			return visibleColumnCount;
		}

		@Override
		public String getColumnName(int columnIndex) {
			return getColumnInfo(columnIndex).displayName;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return getColumnInfo(columnIndex).valueClass;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public Object getValueAt(int row, int columnIndex) {
			LoadTransactionItem item = tableData.get(row);
			String columnId = getColumnInfo(columnIndex).id;

			// A field the item lacks shows as an empty string, a field present but null shows as
			// "N/A".
			if (!item.getFieldMap().containsKey(columnId)) {
				return "";
			}

			Object value = item.getFieldMap().get(columnId);

			if (value == null) {
				return "N/A";
			} else {
				return value;
			}
		}

		/**
		 * Appends new items and trims old ones. Example: the table holds A..E, the facade holds
		 * A..H and the row cap is 6. E is found at index 4, so F, G and H are appended from row 5;
		 * the size of 8 leaves removed 2, so A and B go, rows 0-1 are reported deleted and rows
		 * 3-5 inserted.
		 */
		private void updateData(boolean needClear) {
			int startIndex = 0;
			List<LoadTransactionItem> realItems = loadTestFacade.getLoadTransactionTable().getItems();
			// Starts over when the facade holds fewer items than the table (as after clearing) or
			// the caller asks for a full reload.
			if (realItems.size() < tableData.size() || needClear) {
				int oldSize = tableData.size();
				tableData.clear();
				if (oldSize > 0) {
					fireTableRowsDeleted(0, oldSize - 1);
				}
			}
			if (tableData.size() > 0) {
				LoadTransactionItem lastMessage = tableData.get(tableData.size() - 1);
				// Searches from the newest end, by identity, for the last held item, so appending
				// starts right after it.
				for (int index = realItems.size() - 1; index >= 0; index--) {
					if (lastMessage == realItems.get(index)) {
						startIndex = index + 1;
						break;
					}
				}
			}
			int startRow = tableData.size();
			int removed = 0;
			for (int index = startIndex; index < realItems.size(); index++) {
				LoadTransactionItem transactionItem = realItems.get(index);
				tableData.add(transactionItem);
			}

			if (tableData.size() > maxRowCount) {
				removed = tableData.size() - (int) maxRowCount;
				while (tableData.size() > maxRowCount) {
					tableData.remove(0);
				}
			}
			startRow = startRow - removed;
			int endRow = tableData.size() - 1;
			if (removed > 0) {
				fireTableRowsDeleted(0, removed - 1);
			}
			fireTableRowsInserted(startRow, endRow);
			// In follow mode the last row is scrolled into view and becomes the only selection.
			if (followCheckBox.isSelected()) {
				table.scrollRectToVisible(table.getCellRect(endRow, 0, true));
				table.clearSelection();
				table.changeSelection(endRow, 0, false, false);
			}
		}

	}

	/**
	 * Maps every column id to its caption, hidden columns included, in column order, for the
	 * inspector.
	 */
	private LinkedHashMap<String, String> getInfoView(List<ColumnInfo> tableColumns) {
		LinkedHashMap<String, String> hm = new LinkedHashMap<String, String>();
		for (ColumnInfo info : tableColumns) {
			hm.put(info.id, info.displayName);
		}
		return hm;
	}

	/**
	 * The same three ids as the columns hidden by default, passed to the inspector as its special
	 * items.
	 */
	private List<String> getSpecialItems(List<ColumnInfo> tableColumns) {
		List<String> specials = new ArrayList<String>();
		specials.add("Request");
		specials.add("Response");
		specials.add("soapui_context");
		return specials;
	}
}
