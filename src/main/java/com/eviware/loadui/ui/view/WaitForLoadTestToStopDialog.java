/*
 * Modal dialog shown while a load test stops, tied to that test's project. The constructor
 * subscribes to the core event bus and registers a task with the test runner for PRE_STOP and
 * POST_STOP. On PRE_STOP for the matching project the dialog is shown; on POST_STOP its label
 * changes to a preparing message and abort is disabled. A TestCompletedNotification from the bus
 * hides the dialog, and the abort button cancels through the execution controller. Every UI change
 * from these callbacks is posted to the Swing event thread, and release must be called to undo
 * both registrations.
 */
package com.eviware.loadui.ui.view;

import com.eviware.loadui.api.events.notify.test.TestCompletedNotification;
import com.eviware.loadui.api.execution.Phase;
import com.eviware.loadui.api.execution.TestExecution;
import com.eviware.loadui.api.execution.TestExecutionTask;
import com.eviware.loadui.api.execution.TestRunner;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.controller.LoadUITestExecutionController;
import com.welvitro.ready.core.ReadyApiCoreModule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

public class WaitForLoadTestToStopDialog extends JDialog
{
   private static MessageSupport messages = MessageSupport.getMessages( WaitForLoadTestToStopDialog.class );

   private final TestRunner testRunner;
   private final LoadUITestExecutionController executionController;
   private final TestExecutionTask executionTask;
   private JProgressBar progressBar;
   private JButton abortButton;

   private static final String TITLE = messages.get( "WaitForLoadTestToStopDialog.Title" );
   private static final String LABEL = messages.get( "WaitForLoadTestToStopDialog.StateWaiting" );
   private static final String LABEL_CANCELED = messages.get( "WaitForLoadTestToStopDialog.StateAborting" );
   private static final String CANCEL_LABEL = messages.get( "WaitForLoadTestToStopDialog.CancelAction" );
   private final JLabel progressLabel;

   public WaitForLoadTestToStopDialog( final TestRunner testRunner, final LoadTestFacade loadTest,
         LoadUITestExecutionController executionController ) throws HeadlessException
   {
      // TITLE is a format string that takes the test's title; the dialog is modal over the main
      // frame.
      super( UISupport.getMainFrame(), String.format( TITLE, loadTest.getTitle() ), true );

      this.testRunner = testRunner;
      this.executionController = executionController;

      // Subscribing to the bus is what routes TestCompletedNotification to handleTestCompleted.
      ReadyApiCoreModule.getEventBus().register( this );

      executionTask = new TestExecutionTask()
      {
         @Override
         public void invoke( final TestExecution execution, Phase phase )
         {
            // Identity comparison: only executions whose canvas project is the same object as this
            // test's project item affect the dialog, so stops in other projects are ignored.
            if( execution.getCanvas().getProject() == loadTest.getProjectItem() )
            {
               switch( phase )
               {
               case PRE_STOP :
                  // The task callback can run off the event thread, so showing the dialog is
                  // posted with invokeLater.
                  SwingUtilities.invokeLater( new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        setVisible( true );
                     }
                  } );

                  break;
               case POST_STOP :
                  SwingUtilities.invokeLater( new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        // After the stop completes, the dialog stays up with a preparing message,
                        // and abort is disabled because there is nothing left to cancel.
                        progressLabel.setText( messages.get( "WaitForLoadTestToStopDialog.StatePreparing" ) );
                        abortButton.setEnabled( false );
                     }
                  } );
                  break;
               default :
                  break;
               }
            }
         }
      };

      // Only these two phases are registered, so the default branch of the switch does nothing for
      // them.
      testRunner.registerTask( executionTask, Phase.PRE_STOP, Phase.POST_STOP );

      setPreferredSize( new Dimension( 350, 130 ) );
      setResizable( false );
      progressBar = new JProgressBar( 0, 100 );
      JPanel mainPanel = UISupport.createProgressBarPanel( progressBar, 10, true );

      getContentPane().setLayout( new BorderLayout() );

      progressLabel = new JLabel( LABEL );
      progressLabel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 0, 10 ) );
      getContentPane().add( progressLabel, BorderLayout.NORTH );

      getContentPane().add( mainPanel, BorderLayout.CENTER );

      ButtonBarBuilder buttonBarBuilder = ButtonBarBuilder.createLeftToRightBuilder();

      buttonBarBuilder.addGlue();
      abortButton = new JButton( new AbortAction() );
      buttonBarBuilder.addFixed( abortButton );
      buttonBarBuilder.addGlue();
      buttonBarBuilder.setBorder( BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );

      getContentPane().add( buttonBarBuilder.getPanel(), BorderLayout.SOUTH );

      pack();

      // If the test is already running, the dialog opens at once; because the dialog is modal, a
      // successful show blocks here until it is hidden.
      setVisible( loadTest.getRunning() );

   }

   @Override
   public void setVisible( boolean b )
   {
      // Each show centers the dialog and restores the waiting label and enabled button, so a
      // previous abort or POST_STOP state does not carry over. When another module is active, the
      // show is skipped, while hiding always goes through.
      if( b )
      {
         UISupport.centerDialog( this );
         reset();
         if( !UISupport.getActiveModuleId().equals( LoadUIUIModule.ID ) )
         {
            return;
         }
      }
      super.setVisible( b );
   }

   private void reset()
   {
      abortButton.setEnabled( true );
      progressLabel.setText( LABEL );
   }

   private class AbortAction extends AbstractAction
   {
      public AbortAction()
      {
         super( CANCEL_LABEL );
      }

      @Override
      public void actionPerformed( ActionEvent e )
      {
         // Cancels first, then disables abort and shows the aborting label. The dialog closes at
         // once only if the controller already reports completion; otherwise it waits for the
         // completion notification.
         executionController.cancel();
         abortButton.setEnabled( false );
         progressLabel.setText( LABEL_CANCELED );
         if( executionController.isCompleted() )
         {
            setVisible( false );
            return;
         }
      }
   }

   /**
    * Invoked by the event bus on a thread that may not be the event thread, so hiding is posted
    * with invokeLater.
    */
   @Handler
   public void handleTestCompleted( TestCompletedNotification notification )
   {
      SwingUtilities.invokeLater( new Runnable()
      {

         @Override
         public void run()
         {
            setVisible( false );
         }
      } );
   }

   /**
    * Unregisters from the bus and the test runner, as the start dialog does; after this the
    * dialog no longer reacts to test stops.
    */
   public void release()
   {
      ReadyApiCoreModule.getEventBus().unregister( this );
      testRunner.unregisterTask( executionTask, Phase.PRE_STOP, Phase.POST_STOP );
   }
}
