package com.welvitro.loadui.view;

import com.eviware.loadui.api.events.command.targets.AddLoopCommand;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Adds a loop to a scenario: its virtual users go back from the last target of the loop to its
 * first one, as many times as the loop count says.
 */
public class AddLoopDialog extends FlatDialog
{
	private final LoadScenario loadScenario;
	private JComboBox<TargetItem> fromTarget;
	private JComboBox<TargetItem> toTarget;
	private final JSpinner loopCount = new JSpinner( new SpinnerNumberModel( 2, 1, Integer.MAX_VALUE, 1 ) );

	public AddLoopDialog( LoadScenario loadScenario, String title, String description, String helpUrl, String helpLinkName )
	{
		super( title, description, helpUrl, helpLinkName, true );
		this.loadScenario = loadScenario;
	}

	@Override
	protected Component buildContent()
	{
		fromTarget = new JComboBox<>();
		toTarget = new JComboBox<>();
		for( LoadTarget target : loadScenario.getLoadTargets() )
		{
			fromTarget.addItem( new TargetItem( target ) );
			toTarget.addItem( new TargetItem( target ) );
		}
		toTarget.setSelectedIndex( toTarget.getItemCount() - 1 );
		JPanel panel = new JPanel( new MigLayout( "wrap 2, ins 8", "[]8[grow, fill]" ) );
		panel.add( new JLabel( "From target" ) );
		panel.add( fromTarget );
		panel.add( new JLabel( "To target" ) );
		panel.add( toTarget );
		panel.add( new JLabel( "Loops" ) );
		panel.add( loopCount );
		return panel;
	}

	/**
	 * Refuses a loop whose first target comes after its last one.
	 */
	@Override
	protected boolean handleOk()
	{
		if( fromTarget.getSelectedIndex() < 0 || fromTarget.getSelectedIndex() > toTarget.getSelectedIndex() )
		{
			UISupport.showErrorMessage( "The loop must start at or before the target it goes back from." );
			return false;
		}
		ReadyApiCoreModule.getEventBus().post( new AddLoopCommand( loadScenario.getLoadTestFacade().getProjectId(),
				loadScenario, ( ( TargetItem )fromTarget.getSelectedItem() ).target,
				( ( TargetItem )toTarget.getSelectedItem() ).target, ( ( Number )loopCount.getValue() ).longValue() ) );
		return true;
	}

	private static final class TargetItem
	{
		private final LoadTarget target;

		private TargetItem( LoadTarget target )
		{
			this.target = target;
		}

		@Override
		public String toString()
		{
			return target instanceof TestCaseLoadTarget ? ( ( TestCaseLoadTarget )target ).getTestCase().getName()
					: target.getId();
		}
	}
}
