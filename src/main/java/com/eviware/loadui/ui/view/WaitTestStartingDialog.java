/*
 * Modal dialog that shows a load test is starting, tied to that test's project. The constructor
 * registers a task with the test runner for PRE_START and POST_START. PRE_START for the matching
 * project shows the dialog and POST_START hides it, both posted to the Swing event thread. Unlike
 * the stop dialog, it never opens at construction and does not use the event bus, so release only
 * unregisters the task.
 */
package com.eviware.loadui.ui.view;

import com.eviware.loadui.api.execution.Phase;
import com.eviware.loadui.api.execution.TestExecution;
import com.eviware.loadui.api.execution.TestExecutionTask;
import com.eviware.loadui.api.execution.TestRunner;
import com.eviware.loadui.ui.LoadUIUIModule;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.controller.LoadUITestExecutionController;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class WaitTestStartingDialog extends JDialog
{

   private final TestRunner testRunner;
   private final LoadUITestExecutionController executionController;
   private final TestExecutionTask executionTask;
   private JProgressBar progressBar;
   private static MessageSupport messageSupport = MessageSupport.getMessages( WaitTestStartingDialog.class );
   private final JLabel progressLabel;

   public WaitTestStartingDialog( final TestRunner testRunner, final LoadTestFacade loadTest,
         LoadUITestExecutionController executionController )
   {
      super( UISupport.getMainFrame(), messageSupport.get( "WaitTestStartingDialog.Title" ), true );

      this.testRunner = testRunner;
      this.executionController = executionController;

      executionTask = new TestExecutionTask()
      {
         @Override
         public void invoke( final TestExecution execution, Phase phase )
         {
            // The project is compared by reference, so starts of other projects' executions leave
            // this dialog alone.
            if( execution.getCanvas().getProject() == loadTest.getProjectItem() )
            {
               switch( phase )
               {
               case PRE_START :
                  SwingUtilities.invokeLater( new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        // Opening a modal dialog blocks the event thread's runnable until
                        // POST_START posts the hide.
                        setVisible( true );
                     }
                  } );

                  break;
               case POST_START :
                  SwingUtilities.invokeLater( new Runnable()
                  {
                     @Override
                     public void run()
                     {
                        setVisible( false );
                     }
                  } );
                  break;
               default :
                  break;
               }
            }
         }
      };

      testRunner.registerTask( executionTask, Phase.PRE_START, Phase.POST_START );

      setPreferredSize( new Dimension( 350, 130 ) );
      progressBar = new JProgressBar( 0, 100 );
      JPanel mainPanel = UISupport.createProgressBarPanel( progressBar, 10, true );

      {
         // One column, with each component wrapped onto its own row and 8-pixel insets; the column
         // grows and fills, so the label and the progress panel share the full width.
         MigLayout mig = new MigLayout( "wrap 1, ins 8", "[grow, fill, al center]" );
         getContentPane().setLayout( mig );
      }
      // The Body message is a format string that takes the test's title.
      progressLabel = new JLabel( String.format( messageSupport.get( "WaitTestStartingDialog.Body" ), loadTest.getTitle() ) );
      progressLabel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 0, 10 ) );

      getContentPane().add( progressLabel );
      getContentPane().add( mainPanel );
      pack();
      setResizable( false );
   }

   @Override
   public void setVisible( boolean b )
   {
      if( b )
      {
         UISupport.centerDialog( this );
         // Centering happens on every show; when another module is active, the show is skipped,
         // but hiding from POST_START still goes through.
         if( !UISupport.getActiveModuleId().equals( LoadUIUIModule.ID ) )
         {
            return;
         }
      }
      super.setVisible( b );
   }

   /**
    * Until this is called, the runner keeps calling this dialog's task on every start of the
    * matching project.
    */
   public void release()
   {
      testRunner.unregisterTask( executionTask, Phase.PRE_START, Phase.POST_START );
   }

}
