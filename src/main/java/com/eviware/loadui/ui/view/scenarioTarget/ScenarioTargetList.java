package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.api.events.LoadUIMessage;
import com.eviware.loadui.api.events.notify.targets.AddLoopNotification;
import com.eviware.loadui.api.events.notify.targets.AddTargetToScenarioNotification;
import com.eviware.loadui.api.events.notify.targets.LoopRemovedNotification;
import com.eviware.loadui.api.events.notify.targets.MoveTargetToPositionNotification;
import com.eviware.loadui.api.events.notify.targets.TargetRemovedNotification;
import com.eviware.loadui.api.events.notify.targets.TestCaseUpdateNotification;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadFlowContolItem;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.impl.flow.LoadLoopFlowControlItem;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

/**
 * The load view that createScenarioTargetList of LoadUIViewFactory builds: the targets and loops of
 * a scenario in the order they run, under the toolbar of the target actions; a test case target's
 * popup changes it.
 */
public class ScenarioTargetList extends JPanel
{
	private final LoadScenario loadScenario;
	private final TargetsToolbarActions toolbarActions;
	private final DefaultListModel<Object> targets = new DefaultListModel<>();
	private final JList<Object> targetList = new JList<>( targets );

	@Inject
	public ScenarioTargetList( @Assisted LoadTestFacade loadTestFacade, @Assisted LoadScenario loadScenario )
	{
		super( new BorderLayout() );
		this.loadScenario = loadScenario;
		toolbarActions = new TargetsToolbarActions( loadScenario, null, TargetsToolbarActions.ToolbarKind.EXTENDED );
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable( false );
		for( int i = 0; i < toolbarActions.getActionCount(); i++ )
			toolBar.add( toolbarActions.getAction( i ) );

		targetList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		targetList.setCellRenderer( new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus )
			{
				return super.getListCellRendererComponent( list, nameOf( value ), index, isSelected, cellHasFocus );
			}
		} );
		targetList.addListSelectionListener( e -> {
			if( !e.getValueIsAdjusting() )
				toolbarActions.onTargetSelected( targetList.getSelectedValue() );
		} );
		targetList.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				showPopup( e );
			}

			@Override
			public void mouseReleased( MouseEvent e )
			{
				showPopup( e );
			}
		} );
		add( toolBar, BorderLayout.NORTH );
		add( new JScrollPane( targetList ), BorderLayout.CENTER );
		refresh();
		ReadyApiCoreModule.getEventBus().register( this );
	}

	/**
	 * Lists the targets and loops again after a change of this scenario's targets (the move
	 * notification is a command of the engine's, so the handler takes every load message).
	 */
	@Handler
	public void onTargetsChanged( LoadUIMessage notification )
	{
		if( notification instanceof AddTargetToScenarioNotification || notification instanceof TargetRemovedNotification
				|| notification instanceof MoveTargetToPositionNotification || notification instanceof TestCaseUpdateNotification
				|| notification instanceof AddLoopNotification || notification instanceof LoopRemovedNotification )
			SwingUtilities.invokeLater( this::refresh );
	}

	public void release()
	{
		ReadyApiCoreModule.getEventBus().unregister( this );
		ReadyApiCoreModule.getEventBus().unregister( toolbarActions );
	}

	private void refresh()
	{
		Object selected = targetList.getSelectedValue();
		targets.clear();
		for( LoadTarget target : loadScenario.getLoadTargets() )
			targets.addElement( target );
		for( LoadFlowContolItem flowControl : loadScenario.getFlowContols() )
			targets.addElement( flowControl );
		targetList.setSelectedValue( selected, true );
		toolbarActions.onTargetSelected( targetList.getSelectedValue() );
		toolbarActions.onTargetCountChanged();
	}

	private void showPopup( MouseEvent e )
	{
		int index = targetList.locationToIndex( e.getPoint() );
		if( !e.isPopupTrigger() || index < 0 || !( targets.get( index ) instanceof TestCaseLoadTarget ) )
			return;
		targetList.setSelectedIndex( index );
		ReadyApiEventBus eventBus = ReadyApiCoreModule.getEventBus();
		ChangeTargetAction changeTargetAction = new ChangeTargetAction( eventBus, loadScenario,
				( TestCaseLoadTarget )targets.get( index ) );
		JPopupMenu popup = new JPopupMenu();
		popup.add( changeTargetAction );
		popup.show( targetList, e.getX(), e.getY() );
	}

	private static String nameOf( Object item )
	{
		if( item instanceof TestCaseLoadTarget )
			return ( ( TestCaseLoadTarget )item ).getTestCase().getName();
		if( item instanceof LoadLoopFlowControlItem )
		{
			LoadLoopFlowControlItem loop = ( LoadLoopFlowControlItem )item;
			return String.format( "Loop %s - %s, %d times", nameOf( loop.getInitialTarget() ), nameOf( loop.getFinalTarget() ),
					loop.getLoopCount() );
		}
		return item instanceof LoadTarget ? ( ( LoadTarget )item ).getId() : String.valueOf( item );
	}
}
