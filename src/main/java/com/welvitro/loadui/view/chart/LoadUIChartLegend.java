package com.welvitro.loadui.view.chart;

import com.eviware.loadui.ui.view.chart.LoadUIChart;
import com.eviware.loadui.ui.view.chart.LoadUIChartModel;
import com.eviware.loadui.util.ColorUtil;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The legend under a load chart: a check box for each of the chart's models, in its colour, that
 * shows or hides the model; grouped under a label for each category when asked.
 */
public class LoadUIChartLegend extends JPanel
{
	private final LoadUIChart chart;
	private final boolean byCategories;
	private final Icon categoryIcon;
	private final List<JCheckBox> items = new ArrayList<>();

	public LoadUIChartLegend( LoadUIChart chart, boolean byCategories, Icon categoryIcon )
	{
		this.chart = chart;
		this.byCategories = byCategories;
		this.categoryIcon = categoryIcon;
		setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
	}

	public boolean hasItems()
	{
		return !items.isEmpty();
	}

	/**
	 * Builds the check boxes anew from the chart's models.
	 */
	public void refresh()
	{
		removeAll();
		items.clear();
		Map<String, JPanel> rows = new LinkedHashMap<>();
		for( int i = 0; i < chart.getModelCount(); i++ )
		{
			LoadUIChartModel model = chart.getChartModelAt( i );
			String category = byCategories && model.getCategory() != null ? model.getCategory() : "";
			JPanel row = rows.computeIfAbsent( category, name -> {
				JPanel panel = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
				if( !name.isEmpty() )
					panel.add( new JLabel( name, categoryIcon, JLabel.LEFT ) );
				add( panel );
				return panel;
			} );
			JCheckBox item = new JCheckBox( model.getName(), model.getVisible() );
			item.setToolTipText( model.getDescription() );
			JLabel color = new JLabel( ColorUtil.getColorIcon( model.getColor() ) );
			final int index = i;
			item.addActionListener( e -> chart.setModelVisible( index, item.isSelected() ) );
			row.add( color );
			row.add( item );
			items.add( item );
		}
		revalidate();
		repaint();
	}

	public void setSelected( int index, boolean selected )
	{
		if( index >= 0 && index < items.size() )
			items.get( index ).setSelected( selected );
	}
}
