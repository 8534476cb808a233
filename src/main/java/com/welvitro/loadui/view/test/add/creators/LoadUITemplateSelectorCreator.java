package com.welvitro.loadui.view.test.add.creators;

import com.eviware.loadui.ui.view.test.add.templates.helpers.LoadUICreatorTemplate;
import com.eviware.loadui.util.statistics.StatisticUtils.MonitorStatisticType;
import com.eviware.loadui.util.statistics.StatisticUtils.StatisticType;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadDistributionType;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.load.facade.impl.profiles.BurstVUProfileType;
import com.welvitro.load.facade.impl.profiles.FixedVUProfileType;
import com.welvitro.load.facade.impl.profiles.RampUpVUProfileType;

import groovy.swing.SwingBuilder;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Lets the user pick the template that a new load test starts from. It is armed when the load
 * module's licence is valid; with no valid licence a template can be picked but not used.
 */
public class LoadUITemplateSelectorCreator
{
	private static final List<StatisticType> TIME_STATISTICS = Arrays.asList( StatisticType.AvgTimeTaken,
			StatisticType.MaxTimeTaken, StatisticType.TPS, StatisticType.Failures );
	/**
	 * The statistics of the service-level step, each one that it names.
	 */
	private static final List<StatisticType> SLA_STATISTICS = Arrays.asList( StatisticType.AvgTimeTaken,
			StatisticType.MaxTimeTaken, StatisticType.Failures );

	private final boolean showLabel;
	private final List<LoadUICreatorTemplate> templates = Arrays.asList(
			new LoadUICreatorTemplate( "Baseline", "A steady number of virtual users, to measure normal response times.", null,
					new FixedVUProfileType(), LoadDistributionType.EACH_SCENARIO, 60000, SLA_STATISTICS, TIME_STATISTICS, false,
					5, 0, 0, 0, 0, 1000, 0, 0, Collections.<MonitorStatisticType>emptyList(),
					Collections.<MonitorStatisticType>emptyList(), true ),
			new LoadUICreatorTemplate( "Ramp up", "Virtual users added step by step, to find where response times grow.",
					null, new RampUpVUProfileType(), LoadDistributionType.EACH_SCENARIO, 120000, SLA_STATISTICS,
					TIME_STATISTICS, false, 20, 60000, 0, 0, 0, 1000, 0, 10000, Collections.<MonitorStatisticType>emptyList(),
					Collections.<MonitorStatisticType>emptyList(), false ),
			new LoadUICreatorTemplate( "Burst", "Short bursts of ten times the virtual users, to test recovery.", null,
					new BurstVUProfileType(), LoadDistributionType.EACH_SCENARIO, 120000, SLA_STATISTICS, TIME_STATISTICS,
					false, 5, 0, 0, 20000, 10000, 0, 0, 0, Collections.<MonitorStatisticType>emptyList(),
					Collections.<MonitorStatisticType>emptyList(), false ) );
	private final List<ActionListener> selectionListeners = new ArrayList<>();
	private LoadUICreatorTemplate selectedTemplate;
	private WsdlProject wsdlProject;

	@Inject
	public LoadUITemplateSelectorCreator( @Assisted( "showLabel" ) boolean showLabel )
	{
		this.showLabel = showLabel;
	}

	public void addSelectionListener( ActionListener listener )
	{
		selectionListeners.add( listener );
	}

	public void setWsdlProject( WsdlProject wsdlProject )
	{
		this.wsdlProject = wsdlProject;
	}

	public LoadUICreatorTemplate getSelectedTemplate()
	{
		return selectedTemplate;
	}

	public boolean getArmed()
	{
		return LicenseManagerServiceFactory.getInstance().getLicenseManagerServiceForModule( LicensedModule.loadUI )
				.isLicenseValid();
	}

	/**
	 * A choice a template: its caption, then its description. The first template is chosen at the start.
	 */
	public Component buildNewStyleUI( SwingBuilder builder )
	{
		if( selectedTemplate == null )
			select( templates.get( 0 ) );
		JPanel panel = new JPanel( new MigLayout( "wrap 1, ins 0" ) );
		if( showLabel )
			panel.add( new JLabel( "Template" ) );
		ButtonGroup group = new ButtonGroup();
		for( LoadUICreatorTemplate template : templates )
		{
			JRadioButton button = new JRadioButton( template.getCaption() );
			button.setToolTipText( template.getDescription() );
			button.setSelected( template == selectedTemplate );
			button.addActionListener( e -> select( template ) );
			group.add( button );
			panel.add( button );
			panel.add( new JLabel( template.getDescription() ), "gapleft 24" );
		}
		return panel;
	}

	private void select( LoadUICreatorTemplate template )
	{
		selectedTemplate = template;
		for( ActionListener listener : selectionListeners )
			listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, template.getCaption() ) );
	}
}
