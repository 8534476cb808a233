/*
 * Lets the user tick load tests from every workspace project and copies the given monitoring
 * server, with cloned credentials for each of its monitors, into each ticked test. The tree's
 * selection listener rebuilds selectedProjectList, and the OK button is enabled only while that
 * list is non-empty. handleOk first has each target test's facade check the source server's IP,
 * then runs the copies on a background thread. That thread posts one MonitoringServerCloneCommand
 * per test, shows a waiting dialog, reports any failures, and disposes the dialog on the event
 * thread.
 */
package com.eviware.loadui.ui.view.monitors;

import com.eviware.loadui.api.events.command.monitors.MonitoringServerCloneCommand;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringList;
import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.welvitro.load.facade.AbstractMonitorCredentials;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.MonitoringMonitor;
import com.welvitro.load.facade.MonitoringServer;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class CloneMonitorDialog extends FlatDialog implements ActionListener {
   /**
    * Messages come from AddMonitorDialog's bundle, using keys prefixed with CloneMonitorDialog.
    */
   private static final MessageSupport messages = MessageSupport.getMessages( AddMonitorDialog.class );
   private static final int DIALOG_PREFERRED_WIDTH = 400;
   private static final int DIALOG_PREFERRED_HEIGHT = 500;
   private static final int DIALOG_MAX_WIDTH = 400;
   private static final int DIALOG_MAX_HEIGHT = 500;
   private final LoadUITestUtils loadUITestUtils;

   private LoadTestFacade loadTestFacade;
   private MonitoringServer monitorsServer;
   private ReadyApiEventBus eventBus;
   /**
    * Holds the LoadTestModelItem entries currently ticked in the tree. The selection listener
    * rebuilds it, and handleOk and the clone thread read it.
    */
   private List<LoadTestModelItem> selectedProjectList = new ArrayList<LoadTestModelItem>();
   private WaitCloningDialog waitingDialog = new WaitCloningDialog();

   @Inject
   public CloneMonitorDialog(LoadUITestUtils loadUITestUtils, @Assisted LoadTestFacade loadTestFacade, @Assisted MonitoringServer monitorsServer, ReadyApiEventBus eventBus ) {
      super( messages.get( "CloneMonitorDialog.ServerModeHeader" ), messages.get( "CloneMonitorDialog.ServerModeDescription" ), "/loadui_ng/monitor/howto/cloningserver",
            messages.get( "CloneMonitorDialog.ServerModeHelpLinkName" ), true );

      this.loadUITestUtils = loadUITestUtils;
      initialize( loadTestFacade, monitorsServer, eventBus );
   }

   private void initialize( LoadTestFacade loadTestFacade, MonitoringServer monitorsServer, ReadyApiEventBus eventBus ) {
      this.loadTestFacade = loadTestFacade;

      setPreferredSize( new Dimension( DIALOG_PREFERRED_WIDTH, DIALOG_PREFERRED_HEIGHT ) );
      setMaximumSize( new Dimension( DIALOG_MAX_WIDTH, DIALOG_MAX_HEIGHT ) );
      setResizable( false );

      this.monitorsServer = monitorsServer;
      this.eventBus = eventBus;
      // The list is still empty here, so OK starts disabled until something is ticked.
      setOkButtonEnabled(selectedProjectList.size() > 0);

   }

   @Override
   protected Component buildContent() {
      JPanel contentPanel = new JPanel( new MigLayout( "wrap", "8[grow, fill]8", "8[grow,fill]" ) );

      JLabel label = new JLabel( "Projects list:");
      contentPanel.add(label);

      LoadTestTree loadTestTree = new LoadTestTree("Projects list:")
      {
         };

      // Rebuilds the list from scratch on every change. A ticked node that allows children,
      // meaning the root or a project, adds every load test beneath it through prepareChildren,
      // and a ticked load-test node adds itself.
      loadTestTree.getTree().getCheckBoxTreeSelectionModel().addTreeSelectionListener(new TreeSelectionListener()
      {
         @Override
         public void valueChanged( TreeSelectionEvent e )
         {
            selectedProjectList.clear();
            TreePath[] paths = ((CheckBoxTreeSelectionModel) e.getSource()).getSelectionPaths();
            for( TreePath path : paths ) {
               if( ((DefaultMutableTreeNode)path.getLastPathComponent()).getAllowsChildren() ) {
                  prepareChildren( ((DefaultMutableTreeNode)path.getLastPathComponent()).children() );
               }

               Object userObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
               if( userObject instanceof LoadTestModelItem)
               {
                  selectedProjectList.add( (LoadTestModelItem)userObject );
               }
            }
            setOkButtonEnabled(selectedProjectList.size() > 0);
         }
      });
      contentPanel.add(loadTestTree);

      return contentPanel;
   }

   /**
    * Walks depth-first. A leaf's children() is an empty enumeration, which ends the recursion.
    * Only LoadTestModelItem user objects are collected, so project and root nodes add nothing
    * themselves.
    */
   void prepareChildren( Enumeration children ) {
      while( children.hasMoreElements() ) {
         Object child = children.nextElement();
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)child;
         if( null != node.children() ) {
            prepareChildren( node.children() );
         }

         Object userObject = ((DefaultMutableTreeNode)child).getUserObject();
         if( userObject instanceof LoadTestModelItem) {
            selectedProjectList.add((LoadTestModelItem)userObject);
         }
      }
   }

   /**
    * A CloneNotSupportedException from cloning any monitor's credentials propagates to the clone
    * thread, which records this item as failed. post delivers the command synchronously on the
    * calling thread, and the true result is not used by the caller.
    */
   private boolean cloneMonitorToProject( LoadTestModelItem item ) throws CloneNotSupportedException {
      MonitoringServer server = monitorsServer;

      List<MonitoringMonitor> monitors = server.getMonitors();

      ArrayList<AbstractMonitorCredentials> credentialsArray = new ArrayList<AbstractMonitorCredentials>();

      for( MonitoringMonitor monitor : monitors ) {
         AbstractMonitorCredentials monitorCredentials = (AbstractMonitorCredentials)monitor.getCredentials().clone();
         credentialsArray.add( monitorCredentials );
      }

      String serverName = server.getName();
      String serverIP = server.getIP();

      eventBus.post(new MonitoringServerCloneCommand( loadTestFacade.getProjectItem().getId(), item, serverName, serverIP, credentialsArray));
      return true;
   }

   private void closeDialog() {
      dispose();
   }

   /**
    * Every target facade must accept the source IP before any cloning starts; one refusal aborts
    * the whole operation. The method always returns false so the dialog stays open, and the worker
    * thread has it disposed on the event thread when done.
    */
   @Override
   protected boolean handleOk() {

      // One target facade refusing the source IP stops the whole operation before any command is
      // sent.
      for(LoadTestModelItem modelItem : selectedProjectList) {
         LoadTestFacade selectedTestFacade = loadUITestUtils.asLoadUITest(modelItem).getLoadTestFacade();
         if(!selectedTestFacade.isMonitoringServerIPOk( monitorsServer.getIP(), true ))
            return false;
      }


      // Disabled so a second click cannot start another run while the thread is working.
      setOkButtonEnabled( false );

      // Posting runs off the event thread, and every Swing change inside is wrapped in invokeLater
      // so it runs on the event thread.
      final Thread cloneThread = new Thread( new Runnable() {
         @Override
         public void run() {

            SwingUtilities.invokeLater( new Runnable() {
               @Override
               public void run() {
                  waitingDialog.setVisible( true );
               }
            } );

            boolean cloneIsCorrect = true;
            final StringList errItems = new StringList();
            // A failing item does not stop the loop; its name is recorded and the remaining items
            // are still processed.
            for( LoadTestModelItem modelItem : selectedProjectList ) {
               try {
                  cloneMonitorToProject( modelItem );
               } catch( Exception ee ) {
                  errItems.add(modelItem.getName());
                  cloneIsCorrect = false;
               }
            }

            // Copied into a final local so the anonymous Runnable below can capture it.
            final boolean allCloned = cloneIsCorrect;
            SwingUtilities.invokeLater( new Runnable() {
               @Override
               public void run() {
                  waitingDialog.setVisible( false );
                  if( !allCloned ) {
                     // Failed test names are joined one per line into the message.
                     UISupport.showInfoMessage( String.format( messages.get( "CloneMonitorDialog.NotAllCloned" ), Joiner.on( "\n" ).join( errItems ) ) );
                  }
                  closeDialog();
               }
            } );
         }
      } );

      cloneThread.start();

      return false;
   }

   @Override
   public void actionPerformed( ActionEvent e ) {

   }
}
