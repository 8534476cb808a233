/*
 * Row model for a test case results table. Each value is held in a JavaFX property, the status is
 * shown as a Label colored by result, and the action cell is either an Open button or a label
 * saying the item no longer exists. The constructor finds the test case in the workspace by
 * project name and model item id to choose that cell. The button checks the item again on each
 * click and hands selection and analytics to the Swing thread.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.Date;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestCaseTableModel
{
	private static final MessageSupport messages = MessageSupport.getMessages( TestCaseTableModel.class );
	private static final Logger logger = LoggerFactory.getLogger( TestCaseTableModel.class );
	private static final String PASSED = messages.get( "TestCaseTableModel.Status.Passed" );
	private static final String FAILED = messages.get( "TestCaseTableModel.Status.Failed" );
	/**
	 * The two Long values are unboxed into long properties in the constructor and setters, so they
	 * must not be null.
	 */
	private StringProperty testCaseName;
	private StringProperty testSuiteName;
	private StringProperty projectName;
	private SimpleObjectProperty<Label> status;
	private LongProperty testStepCount;
	private LongProperty timeTaken;
	private SimpleObjectProperty<Node> openButton;
	private SimpleStringProperty modelItemId;
	private StringProperty lastRunDate;
	private String tileType;

	public TestCaseTableModel( String testCaseName, String testSuiteName, String projectName, String status, Long testStepCount, Long timeTaken, String modelItemId, Date lastRun, String tileType )
	{
		this.testCaseName = new SimpleStringProperty( testCaseName );
		this.testSuiteName = new SimpleStringProperty( testSuiteName );
		this.projectName = new SimpleStringProperty( projectName );
		// Case is normalized before replaceStatus, for example "FAILED" and "failed" both become
		// "Failed"; an empty or null status throws here.
		status = Character.toUpperCase( status.charAt( 0 ) ) + status.substring( 1 ).toLowerCase();
		this.status = new SimpleObjectProperty<>( makeStatusLabel( TestStatusReportBase.replaceStatus( status ) ) );
		this.testStepCount = new SimpleLongProperty( testStepCount );
		this.timeTaken = new SimpleLongProperty( timeTaken );
		this.modelItemId = new SimpleStringProperty( modelItemId );
		this.tileType = tileType;

		// The project is looked up by name, and the item by id inside that project; when no item
		// is found, the row shows the removed label instead of a button.
		WsdlProject project = (WsdlProject)ApplicationEnvironment.getWorkspace().getProjectByName( projectName );
		ModelItem item = ModelSupport.findModelItemById( modelItemId, project );

		if( item == null )
		{
			this.openButton = new SimpleObjectProperty<>( makeRemoveLabel() );
			this.openButton.get().getStyleClass().add( "default-text" );
		}
		else
		{
			this.openButton = new SimpleObjectProperty<>( new Button( "Open" ) );
			this.openButton.get().getStyleClass().addAll( "test-suite-stat-button", "clickable-object" );

			Button button = (Button)this.openButton.get();
			button.setOnAction( event -> {
				// Checks again at click time: the item must still be found, and the project must
				// be open and have an active environment. Otherwise an error is logged, an error
				// dialog is queued on the Swing thread, and the button is disabled.
				if( ModelSupport.findModelItemById( modelItemId, project ) == null || !project.isOpen() || project.getActiveEnvironment() == null )
				{
					logger.error( messages.get( "TestCaseTableModel.TestCaseNotExist.Error" ) );
					SwingUtilities.invokeLater( () -> UISupport.showErrorMessage( messages.get( "TestCaseTableModel.TestCaseNotExist.Error" ) ) );
					this.openButton.get().setDisable( true );
					return;
				}

				this.openButton.get().setDisable( false );
				// The item found at construction time, not the one from the click-time check, is
				// selected and shown; this and the analytics call run on the Swing event thread.
				SwingUtilities.invokeLater( () -> {
					UISupport.selectAndShow( item );
					Analytics.trackAction( ReadyApiActions.OPEN_ITEM_IN_OVERLAY, "TileType", tileType, "TestCase", item.getId() );
				} );
			} );
		}

		// The property must exist before setLastRunDate is called, because that setter writes into
		// it.
		this.lastRunDate = new SimpleStringProperty();
		setLastRunDate( lastRun );
	}

	public String getTestCaseName()
	{
		return testCaseName.get();
	}

	public String getTestSuiteName()
	{
		return testSuiteName.get();
	}

	public String getProjectName()
	{
		return projectName.get();
	}

	public Label getStatus()
	{
		return status.get();
	}

	public Long getTestStepCount()
	{
		return testStepCount.get();
	}

	public Long getTimeTaken()
	{
		return timeTaken.get();
	}

	public Node getOpenButton() {return openButton.get();}

	public String getModelItemId() {return modelItemId.get();}

	public String getTileType()
	{
		return tileType;
	}

	private Node makeRemoveLabel()
	{
		Label removedItem = new Label( messages.get( "TestCaseTableModel.TestCaseNotExist.Text" ) );
		removedItem.setTooltip( new Tooltip( messages.get( "TestCaseTableModel.TestCaseNotExist.Tooltip" ) ) );

		return removedItem;
	}

	/**
	 * Status is compared with the localized passed and failed texts: failed gets red, passed
	 * green, and any other value the default text color.
	 */
	private Label makeStatusLabel( String status )
	{
		Label statusLabel = new Label( status );
		if( status.equals( FAILED ) )
		{
			statusLabel.getStyleClass().add( "red-text" );
		}
		else if( status.equals( PASSED ) )
		{
			statusLabel.getStyleClass().add( "green-text" );
		}
		else
		{
			statusLabel.getStyleClass().add( "default-text-color" );
		}

		return statusLabel;
	}

	public void setTestCaseName( String testCaseName )
	{
		this.testCaseName.set( testCaseName );
	}

	public void setTestSuiteName( String testSuiteName )
	{
		this.testSuiteName.set( testSuiteName );
	}

	public void setProjectName( String projectName )
	{
		this.projectName.set( projectName );
	}

	/**
	 * Unlike the constructor, this passes the status to replaceStatus without normalizing its case
	 * first.
	 */
	public void setStatus( String status )
	{
		this.status.set( makeStatusLabel( TestStatusReportBase.replaceStatus( status ) ) );
	}

	public void setTestStepCount( Long testStepCount )
	{
		this.testStepCount.set( testStepCount );
	}

	public void setTimeTaken( Long timeTaken )
	{
		this.timeTaken.set( timeTaken );
	}

	public String getLastRunDate() {return lastRunDate.get();}

	public void setTileType( String tileType ){ this.tileType = tileType; }

	/**
	 * The date is shown in the shared two-line dashboard date format.
	 */
	public void setLastRunDate( Date lastRunDate ) {this.lastRunDate.set( DashboardTileBase.getTwoLineDateFormat().format( lastRunDate ) );}
}
