package com.eviware.loadui.ui.view.chart;

import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoadUIChartTest
{
	private final LoadUIChart chart = new LoadUIChart( "Statistics", 100 );
	private final LoadUIChartModel model = chart.createModel( "Time taken", "Average time taken", Color.BLUE, true );

	private List<Chartable> plotted( String name )
	{
		DefaultChartModel plottedModel = chart.chart.getModel( name );
		return plottedModel == null ? null : plottedModel.getPoints();
	}

	@Test
	public void pointsAreScaledToTheirAxisAndTheSlaLineAndHintFollowTheAssertion()
	{
		chart.addPointToModel( model, 1, 50 );
		chart.addPointToModel( model, 1, 80 );
		chart.addPointToModel( model, 2, 20 );

		// the axis grows to 50 plus 3%, rounded up to a multiple of 7; the hidden range is 0..7000
		assertEquals( 56, model.axis.getMaxValue(), 0 );
		assertEquals( 2, model.getPointsCount() );
		assertEquals( 6250, plotted( "MODEL_0" ).get( 0 ).getY(), 0.001 );
		assertEquals( 2500, plotted( "MODEL_0" ).get( 1 ).getY(), 0.001 );
		assertEquals( 50, model.getMaxValue(), 0 );
		assertEquals( 20, model.getMinValue(), 0 );

		model.setSLA( 40, "Max 40 ms" );
		assertEquals( 5000, plotted( "MODEL_0SLA" ).get( 0 ).getY(), 0.001 );
		String over = ( (LoadUIChartPoint)plotted( "MODEL_0" ).get( 0 ) ).getPointHint();
		String under = ( (LoadUIChartPoint)plotted( "MODEL_0" ).get( 1 ) ).getPointHint();
		assertTrue( over.contains( "Max 40 ms" ) && over.contains( ">50<" ) );
		assertFalse( under.contains( "Max 40 ms" ) );

		model.setSLA( 0 );
		assertNull( plotted( "MODEL_0SLA" ) );

		// clearing the chart with its series takes the series' SLA line too
		model.setSLA( 40 );
		chart.clear( true );
		assertNull( plotted( "MODEL_0SLA" ) );
	}

	@Test
	public void zoomStaysWithinTheDataAndWholeChartShowsEveryPoint()
	{
		Action reset = ( (JMenuItem)chart.popupMenu.getComponent( 3 ) ).getAction();
		assertFalse( chart.allowZoomOut() );
		assertFalse( reset.isEnabled() );

		chart.zoomIn();
		assertEquals( 80, chart.visiblePointsCount );
		assertTrue( reset.isEnabled() );
		chart.zoomOut();
		chart.zoomOut();
		assertEquals( 100, chart.visiblePointsCount );
		assertFalse( reset.isEnabled() );

		// whole-chart mode chosen while zoomed in on few points stays on
		chart.zoomIn();
		chart.setWholeChart( true );
		assertTrue( chart.getWholeChart() );
		assertEquals( 100, chart.visiblePointsCount );
		chart.setWholeChart( false );

		for( int time = 1; time <= 250; time++ )
			chart.addPointToModel( model, time, time );
		chart.setWholeChart( true );
		assertEquals( 250, chart.visiblePointsCount );
		assertFalse( chart.allowZoomIn() );
		chart.setWholeChart( false );
		assertEquals( 100, chart.visiblePointsCount );
	}

	@Test
	public void theLegendHidesAndShowsItsModel()
	{
		chart.addPointToModel( model, 1, 10 );
		JCheckBox item = find( chart, JCheckBox.class );
		assertTrue( item.isSelected() );

		item.doClick();
		assertFalse( model.getVisible() );
		assertTrue( plotted( "MODEL_0" ).isEmpty() );

		item.doClick();
		assertTrue( model.getVisible() );
		assertEquals( 1, plotted( "MODEL_0" ).size() );
	}

	private static <T> T find( Container container, Class<T> type )
	{
		for( Component child : container.getComponents() )
		{
			if( type.isInstance( child ) )
				return type.cast( child );
			if( child instanceof Container )
			{
				T found = find( (Container)child, type );
				if( found != null )
					return found;
			}
		}
		return null;
	}
}
