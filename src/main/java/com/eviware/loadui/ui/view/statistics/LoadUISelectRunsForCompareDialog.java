/*
 * Modal dialog where the user picks two load test runs to compare. The constructor fetches the
 * facade's executions and the label of the current execution. buildContent turns each of these
 * into a list of radio rows. handleOk then checks that a different run is chosen in each list and
 * stores the two Execution objects. Callers read the public result fields after the dialog closes.
 */
package com.eviware.loadui.ui.view.statistics;

import com.eviware.loadui.api.statistics.store.Execution;
import com.eviware.loadui.api.statistics.store.ExecutionManager;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class LoadUISelectRunsForCompareDialog extends FlatDialog {

	private final static MessageSupport messages = MessageSupport.getMessages(LoadUISelectRunsForCompareDialog.class);
	private static final int DEFAULT_DIALOG_WIDTH = 600;
	private static final int DEFAULT_DIALOG_HEIGHT = 550;

	/**
	 * Created in buildContent, so handleOk depends on buildContent having run first.
	 */
	private ExecutionsList list1 = null;
	private ExecutionsList list2 = null;

	private List<Execution> executions;
	private String currentExecutionLabel = "";

	/**
	 * Set to true only when handleOk accepts the selection; both selected executions are filled at
	 * that point.
	 */
	public boolean modalResult = false;
	public Execution selectedExecution1 = null;
	public Execution selectedExecution2 = null;
	

	@Inject
	public LoadUISelectRunsForCompareDialog(ExecutionManager executionManager, @Assisted LoadTestFacade loadTestFacade)  {
		super(messages.get("LoadUISelectRunsForCompareDialog.Title"), messages.get("LoadUISelectRunsForCompareDialog.Description"), "/loadui_ng/results/compare/start", messages.get("LoadUISelectRunsForCompareDialog.HelpLinkName"), true, false);
		this.executions = loadTestFacade.getExecutions();
		// When there is no current execution, the label keeps its initial value and no row gets
		// the "(current)" mark.
		if (executionManager.getCurrentExecution() != null) {
			this.currentExecutionLabel = executionManager.getCurrentExecution().getLabel();
		}
	}

	@Override
	protected Component buildContent() {

		JPanel panel = new JPanel();
		// With "wrap 2" the two captions fill the first row and the two lists fill the second,
		// which grows with the dialog.
		panel.setLayout(new MigLayout("wrap 2", "8[grow,fill]8[grow,fill]8", "8[]8[grow,fill]8"));

		panel.add(new JLabel(messages.get("LoadUISelectRunsForCompareDialog.Label.FirstRun")));
		panel.add(new JLabel(messages.get("LoadUISelectRunsForCompareDialog.Label.SecondRun")));

		// Only the first list preselects row 0 (when there is one); the second list starts with
		// nothing chosen, so the user must pick a second run.
		list1 = new ExecutionsList(executions, true);
		list2 = new ExecutionsList(executions, false);

		panel.add(list1);
		panel.add(list2);

		this.setMinimumSize(new Dimension(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT));
		this.setPreferredSize(new Dimension(DEFAULT_DIALOG_WIDTH, DEFAULT_DIALOG_HEIGHT));

		return panel;

	}

	@Override
	protected boolean handleOk() {
		// A value of -1 means no radio is chosen in that list, for example when there are no
		// executions at all.
		if (list1.selectedIndex == -1 || list2.selectedIndex == -1)  {
			UISupport.showErrorMessage(messages.get("LoadUISelectRunsForCompareDialog.Error.SelectRuns"));
			return false;
		}

		// Both lists are built from the same executions in the same order, so equal indexes mean
		// the same run, such as row 0 in both.
		if (list1.selectedIndex == list2.selectedIndex) {
			UISupport.showErrorMessage(messages.get("LoadUISelectRunsForCompareDialog.Error.SelectDifferentRuns"));
			return false;
		}

		// The indexes map back into executions because each list added exactly one row per
		// execution, in order.
		this.selectedExecution1 = this.executions.get(list1.selectedIndex);
		this.selectedExecution2 = this.executions.get(list2.selectedIndex);
		this.modalResult = true;

		return true;
	}


	private class ExecutionsList extends JPanel  {

		private DefaultListModel model;
		private JList list;
		/**
		 * The chosen run, kept apart from the JList selection highlight; it changes only through
		 * the preselect or a click in the radio area.
		 */
		private int selectedIndex = -1;

		public ExecutionsList(List<Execution> executions, boolean getTheFirstSelected) {
			super(new BorderLayout());

			model = new DefaultListModel();
			list = new JList(model);
			list.setCellRenderer(new CheckListCellRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			for (Execution execution: executions) {
				String executionLabel = execution.getLabel();
				// Metadata takes priority, so a run that has metadata never gets the "(current)"
				// suffix, even when its label matches.
				if ( ! StringUtils.isNullOrEmpty(execution.getMetadata())) {
					// executions with metadata are shown by their display name
					executionLabel = execution.getDisplayName();
				} else  if (executionLabel.equals(LoadUISelectRunsForCompareDialog.this.currentExecutionLabel)) { // mark the current execution
					executionLabel = String.format("%s (current)", executionLabel);
				}
				model.addElement(executionLabel);
			}

			if (getTheFirstSelected && executions.size() > 0) {
				selectedIndex = 0;
			}

			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent event) {
					Point point = event.getPoint();
					// locationToIndex returns the nearest row, or -1 for an empty list; point.x <
					// 20 limits changes to clicks near the radio button on the left.
					int index = list.locationToIndex(point);

					if (index != -1 && point.x < 20) {
						selectedIndex = index;
						// Repainting makes the renderer redraw every row against the new
						// selectedIndex.
						list.validate();
						list.repaint();
					}
				}
			});

			JScrollPane scrollPane = new JScrollPane(list);
			scrollPane.setPreferredSize(new Dimension(300, 250));

			this.add(scrollPane, BorderLayout.CENTER);
		}

		/**
		 * One renderer instance draws every row; the radio state comes from the enclosing
		 * selectedIndex, while the colours follow the JList highlight.
		 */
		public class CheckListCellRenderer extends JRadioButton implements ListCellRenderer {
			public CheckListCellRenderer() {
				setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
			}

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {

				setText(value.toString());
				// Ticks only the row whose index equals the tracked choice, so a highlighted row
				// can still show an unticked radio.
				setSelected(index == selectedIndex);

				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}

				return this;
			}
		}
	}
}
