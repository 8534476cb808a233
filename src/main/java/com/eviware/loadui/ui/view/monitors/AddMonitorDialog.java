/*
 * Collects the settings for a performance monitor and posts a command that creates it, either on
 * an existing monitoring server or together with a new server. The constructor decides the mode: a
 * null targetServer adds server-name and host fields and makes handleOk post a
 * MonitoringServerCreateCommand, while a given server makes it post a
 * MonitoringMonitorCreateCommand instead. buildContent must run before handleOk, because it
 * creates the text fields and, through the type combo box, the credentials object that handleOk
 * names and sends. Each change of monitor type swaps the credentials editor shown below the
 * settings panel.
 */
package com.eviware.loadui.ui.view.monitors;

import com.eviware.loadui.api.events.command.monitors.MonitoringMonitorCreateCommand;
import com.eviware.loadui.api.events.command.monitors.MonitoringServerCreateCommand;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.AbstractMonitorCredentials;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.MonitorType;
import com.welvitro.load.facade.MonitoringMonitor;
import com.welvitro.load.facade.MonitoringServer;
import com.welvitro.loadui.view.monitoring.AbstractCredentialsEditor;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.util.ReadyTools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class AddMonitorDialog extends FlatDialog implements ActionListener {
   private static final MessageSupport messages = MessageSupport.getMessages( AddMonitorDialog.class );
   private static final int DIALOG_PREFERRED_WIDTH = 350;
   private static final int DIALOG_PREFERRED_HEIGHT = 500;
   private static final String DEFAULT_HOSTNAME = "127.0.0.1";

   private JTextField nameTextEdit;
   private JTextField hostNameTextEdit;
   private JLabel connectionTestResultLabel;
   /**
    * Offers the MonitorType constants left after createServerSettingsPanel removes some; its
    * action events make actionPerformed rebuild the credentials editor.
    */
   private JComboBox<MonitorType> serviceTypeComboBox;
   /**
    * Child 0 is the settings panel and child 1 the credentials editor; actionPerformed replaces
    * the component at index 1, so this order must be kept.
    */
   private JPanel contentPanel;

   /**
    * Starts as the platform default from initialize and then follows the combo selection;
    * createCredentialsPanel reads it to pick the credentials kind.
    */
   private MonitorType monitorMonitorType;
   private LoadTestFacade loadTestFacade;
   private ReadyApiEventBus eventBus;
   /**
    * Replaced on every type change, so handleOk always sends the credentials behind the editor
    * currently shown.
    */
   private AbstractMonitorCredentials credentials;
   /**
    * Null in new-server mode; it also decides whether nameTextEdit and hostNameTextEdit are
    * created at all, since both stay null when a server is given.
    */
   private MonitoringServer targetServer;
   private JTextField monitorNameTextEdit;

   // Adds a monitor to an existing server
   public AddMonitorDialog( LoadTestFacade loadTestFacade, ReadyApiEventBus eventBus, MonitoringServer server ) {
      super( messages.get( "AddMonitorDialog.MonitorModeHeader" ), messages.get( "AddMonitorDialog.MonitorModeDescription" ), "/loadui_ng/monitor/reference/start",
            messages.get( "AddMonitorDialog.MonitorModeHelpLinkName" ), true );

      initialize( loadTestFacade, eventBus, server );
   }

   /**
    * Shared by both constructors. The default type is Windows on Windows hosts and Unix elsewhere;
    * both stay in the combo on their own platform, so buildContent can select them.
    */
   private void initialize( LoadTestFacade loadTestFacade, ReadyApiEventBus eventBus, MonitoringServer server ) {
      this.loadTestFacade = loadTestFacade;

      if( ReadyTools.isWindows() ) {
         // default monitor type for new host
         monitorMonitorType = MonitorType.Windows;
      } else {
         monitorMonitorType = MonitorType.Unix;
      }

      targetServer = server;
      this.eventBus = eventBus;

      setPreferredSize( new Dimension( DIALOG_PREFERRED_WIDTH, DIALOG_PREFERRED_HEIGHT ) );
      setResizable( false );
   }

   // Creates a new server together with its first monitor
   public AddMonitorDialog( LoadTestFacade loadTestFacade, ReadyApiEventBus eventBus ) {
      super( messages.get( "AddMonitorDialog.ServerModeHeader" ), messages.get( "AddMonitorDialog.ServerModeDescription" ), "/loadui_ng/monitor/howto/creatingserver",
            messages.get( "AddMonitorDialog.ServerModeHelpLinkName" ), true );

      initialize( loadTestFacade, eventBus, null );
   }

   @Override
   protected Component buildContent() {
      contentPanel = new JPanel( new MigLayout( "wrap 1, ins 8 8 8 8, gap 8! 8!", "[grow, fill]" ) );

      JPanel serverSettingsPanel = createServerSettingsPanel();
      contentPanel.add( serverSettingsPanel );

      // The listener is attached before the selection is set because JComboBox fires an action
      // event even when the item is already selected, and that event is what builds the first
      // credentials editor at index 1.
      serviceTypeComboBox.addActionListener( this );
      serviceTypeComboBox.setSelectedItem( monitorMonitorType );

      return contentPanel;
   }

   /**
    * Exact, case-sensitive comparison against every server the facade knows; the name is not
    * trimmed first.
    */
   private boolean serverNameExists( String serverName ) {
      List<MonitoringServer> servers = loadTestFacade.getMonitoringServers();

      for( MonitoringServer s : servers ) {
         final String cmpServerName = s.getName();
         if( cmpServerName.equals( serverName ) ) {
            return true;
         }
      }

      return false;
   }

   /**
    * Tries the localized base name N, then "N 1", "N 2" and so on; if N and "N 1" are taken, the
    * result is "N 2". The final return is reached only if the loop ends without finding a free
    * name.
    */
   private String getDefaultServerName() {
      String serverName = messages.get( "AddMonitorDialog.DefaultServerName" );

      if( !serverNameExists( serverName ) ) {
         return serverName;
      }

      String compareName = serverName;

      for( int i = 1; i < Integer.MAX_VALUE; i++ ) {
         compareName = serverName + " " + i;
         if( !serverNameExists( compareName ) ) {
            return compareName;
         }
      }

      return serverName;
   }


   /**
    * A null server has no monitors, so in new-server mode every name counts as free.
    */
   private boolean monitorNameExists( String monitorName, MonitoringServer server ) {

      if( server != null ) {
         List<MonitoringMonitor> monitors = server.getMonitors();

         for( MonitoringMonitor m : monitors ) {
            final String cmpMonitorName = m.getName();
            if( cmpMonitorName.equals( monitorName ) ) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Same numbering as getDefaultServerName but checked against targetServer's monitors; with no
    * target server it always returns the base name.
    */
   private String getDefaultMonitorName() {
      String monitorName = messages.get( "AddMonitorDialog.DefaultMonitorName" );

      if( !monitorNameExists( monitorName, targetServer ) ) {
         return monitorName;
      }

      String compareName = monitorName;

      for( int i = 1; i < Integer.MAX_VALUE; i++ ) {
         compareName = monitorName + " " + i;
         if( !monitorNameExists( compareName, targetServer ) ) {
            return compareName;
         }
      }

      return monitorName;
   }

   /**
    * Builds a two-column grid of label and field pairs; the server name and host rows exist only
    * in new-server mode.
    */
   private JPanel createServerSettingsPanel() {
      JPanel serverSettingsPanel = new JPanel( new MigLayout( "wrap 2, ins 0, gap 8! 8!", AbstractCredentialsEditor.LAYOUT_COLUMNS_CONSTRAINTS ) );

      if( targetServer == null ) {
         JLabel serverNameLabel = new JLabel( messages.get( "AddMonitorDialog.ServerName" ) );
         serverSettingsPanel.add( serverNameLabel );

         nameTextEdit = new JTextField( getDefaultServerName() );
         serverSettingsPanel.add( nameTextEdit );

         JLabel monitorHostNameLavel = new JLabel( messages.get( "AddMonitorDialog.HostName" ) );
         serverSettingsPanel.add( monitorHostNameLavel );

         hostNameTextEdit = new JTextField( DEFAULT_HOSTNAME );
         serverSettingsPanel.add( hostNameTextEdit );
      }

      JLabel monitorNameLabel = new JLabel( messages.get( "AddMonitorDialog.MonitorName" ) );
      serverSettingsPanel.add( monitorNameLabel );

      monitorNameTextEdit = new JTextField( getDefaultMonitorName() );
      serverSettingsPanel.add( monitorNameTextEdit );


      JLabel monitorTypeLabel = new JLabel( messages.get( "AddMonitorDialog.MonitorType" ) );
      serverSettingsPanel.add( monitorTypeLabel );

      MonitorType[] allTypes = MonitorType.class.getEnumConstants();
      serviceTypeComboBox = new JComboBox<>( allTypes );
      // Sized to the full enum before items are removed, so the popup never needs to scroll.
      serviceTypeComboBox.setMaximumRowCount( allTypes.length );


      // Unsupported server types
      serviceTypeComboBox.removeItem( MonitorType.Oracle );

      // Oracle is removed on every platform; on non-Windows hosts MSSQL, Windows and IIS are
      // removed as well.
      if( !ReadyTools.isWindows() ) {
         serviceTypeComboBox.removeItem( MonitorType.MSSQL );
         serviceTypeComboBox.removeItem( MonitorType.Windows );
         serviceTypeComboBox.removeItem( MonitorType.IIS );
      }

      serverSettingsPanel.add( serviceTypeComboBox );

      return serverSettingsPanel;
   }

   private JPanel createTestConnectionPanel() {

      JPanel testPanel = new JPanel( new MigLayout( "wrap, ins 0, gap 8! 8!" ) );

      connectionTestResultLabel = new JLabel( messages.get( "AddMonitorDialog.NoneTested" ) );
      testPanel.add( connectionTestResultLabel );

      return testPanel;
   }


   /**
    * Creates a fresh credentials object on each call, so values typed into the previous editor are
    * dropped when the type changes.
    */
   private Component createCredentialsPanel() {
      credentials = AbstractMonitorCredentials.createCredentials( monitorMonitorType );

      return AbstractCredentialsEditor.createCredentialsEditor( credentials );
   }

   @Override
   protected boolean handleOk() {
      //================================  Check HostName  ========================================
      if( hostNameTextEdit != null && StringUtils.isNullOrEmpty( hostNameTextEdit.getText() ) ) {
         UISupport.showErrorMessage( messages.get( "AddMonitorDialog.ErrorMessage.EmptyHostName" ) );
         return false;
      }

      if( targetServer == null ) {
         if( !checkHostUnique() ) {
            return false;
         }
      }

      //===============================  Check Monitor Name  =========================================================

      String monitorName = monitorNameTextEdit.getText().trim();
      MonitorType monitorType = ( MonitorType )serviceTypeComboBox.getSelectedItem();

      if( monitorName.isEmpty() ) {
         UISupport.showErrorMessage( messages.get( "AddMonitorDialog.ErrorMessage.EmptyMonitorName" ) );
         return false;
      }

      if( targetServer == null ) {
         String testServerName = getNewServerMonitorName();
         if( testServerName.isEmpty() ) {
            UISupport.showErrorMessage( messages.get( "AddMonitorDialog.ErrorMessage.EmptyServerName" ) );
            return false;
         }
         if( serverNameExists( testServerName ) ) {
            UISupport.showErrorMessage( String.format( messages.get( "AddMonitorDialog.ErrorMessage.ServerNameAlreadyExist" ), testServerName ) );
            return false;
         }
      } else {
         // For an existing server, uniqueness is decided by the facade using the trimmed name, the
         // selected type's enum name and the target server.
         if( !loadTestFacade.verifyIsUniqueMonitorName( monitorName, null, monitorType.name(), targetServer ) ) {
            UISupport.showErrorMessage( messages.get( "AddMonitorDialog.ErrorMessage.DuplicateName" ) );
            return false;
         }
      }

      //================================  Apply new monitor parameters  ======================================================
      credentials.name = monitorName;

      if( targetServer == null ) {
         // postAsync queues the command, so the dialog closes without waiting for the server or
         // monitor to be created.
         eventBus.postAsync( new MonitoringServerCreateCommand( loadTestFacade.getProjectItem().getId(), getNewServerMonitorName(), getIPAddress(), credentials, true ) );
      } else {
         eventBus.postAsync( new MonitoringMonitorCreateCommand( loadTestFacade.getProjectItem().getId(), targetServer.getId(), credentials, true ) );
      }

      return true;
   }

   private String getIPAddress() {
      // Returns an empty string in existing-server mode, where the host field is never created.
      return hostNameTextEdit != null ? hostNameTextEdit.getText() : "";
   }

   private String getNewServerMonitorName() {
      return nameTextEdit != null ? nameTextEdit.getText() : "";
   }

   private void setTestConnectionStatus( String status ) {
      connectionTestResultLabel.setText( status );
   }

   @Override
   public void actionPerformed( ActionEvent e ) {
      if( e.getSource() == serviceTypeComboBox ) {
         monitorMonitorType = ( MonitorType )serviceTypeComboBox.getSelectedItem();

         if(contentPanel.getComponentCount() > 1) {
            contentPanel.remove( 1 );
         }
         Component credentialsPanel = createCredentialsPanel();
         contentPanel.add( credentialsPanel, 1 );

         contentPanel.revalidate();
         contentPanel.repaint();
      }
   }

   /**
    * Consults the facade only when the host field exists; the facade's answer decides whether
    * handleOk goes on.
    */
   private boolean checkHostUnique() {
      //==================================  HostName unique check  ==========================================================
      if( hostNameTextEdit != null ) {
         if( !loadTestFacade.isMonitoringServerIPOk( hostNameTextEdit.getText(), true ) ) {
            return false;
         }
      }

      return true;
   }

   class TestConnectionAction extends AbstractAction {

      public TestConnectionAction( String title ) {
         super( title );
      }

      @Override
      public void actionPerformed( ActionEvent e ) {
         UISupport.showInfoMessage( "Test connection not implemented" );
         setTestConnectionStatus( messages.get( "AddMonitorDialog.FailureTested" ) );
      }
   }
}
