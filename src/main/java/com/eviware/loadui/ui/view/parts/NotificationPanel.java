/*
 * Shows one message at a time, with a severity icon and a severity background, as a panel that is
 * hidden when no message is shown. The info, warning and error methods all go through showMessage,
 * which records the type, sets the icon and colours, makes the panel visible and finally sets the
 * text. hideMessage resets the type to None and hides the panel. The constructor ends by hiding,
 * so getShownNotificationType reports None rather than null before any message is shown.
 */
package com.eviware.loadui.ui.view.parts;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class NotificationPanel extends JPanel {

	private static final Icon INFO_ICON = UISupport.createImageIcon( "/info.png" );
	private static final Icon WARNING_ICON = UISupport.createImageIcon( "/warning.png" );
	private static final Icon ERROR_ICON = UISupport.createImageIcon( "/agent_busy.png" );

	private NotificationType shownNotificationType;

	private JLabel messageIcon;
	private JTextArea messageTextArea;

	public NotificationPanel() {
		// The columns are an 8px margin, the icon cell, an 8px gap, a text cell that grows and
		// fills the remaining width, and an 8px margin; the single row has 6px above and below.
		setLayout( new MigLayout( "", "8[]8[grow, fill]8", "6[]6" ) );

		// Create the components
		messageIcon = new JLabel();
		messageTextArea = new JTextArea();
		messageTextArea.setWrapStyleWord( true );
		messageTextArea.setLineWrap( true );
		// Read-only and unfocusable, so the wrapping text area behaves like a multi-line label
		// instead of an input field.
		messageTextArea.setEditable( false );
		messageTextArea.setFocusable( false );

		add( messageIcon );
		add( messageTextArea );
		hideMessage();
	}

	public NotificationType getShownNotificationType() {
		return shownNotificationType;
	}

	public synchronized void setMessage( String message ) {
		this.messageTextArea.setText( message );
		updateNotificationUI();
	}

	private void setPanelBackground( Color backgroundColor ) {
		setBackground( backgroundColor );
		messageTextArea.setBackground( backgroundColor );
	}

	private void updateNotificationUI() {
		updateUI();
	}

	private void showMessage( String message, NotificationType type, Icon icon, Color panelBackground ) {
		this.shownNotificationType = type;
		messageIcon.setIcon( icon );
		setPanelBackground( panelBackground );
		setVisible( true );
		setMessage( message );
	}

	public void showInfoMessage( String message ) {
		showMessage( message, NotificationType.Info, INFO_ICON, GlobalStyles.infoPanelBackgroundColor() );
	}

	public void showWarningMessage( String message ) {
		showMessage( message, NotificationType.Warning, WARNING_ICON, GlobalStyles.warningPanelBackgroundColor() );
	}

	public void showErrorMessage( String message ) {
		showMessage( message, NotificationType.Error, ERROR_ICON, GlobalStyles.errorPanelBackgroundColor() );
	}

	public void hideMessage() {
		shownNotificationType = NotificationType.None;
		setVisible( false );
	}

	public enum NotificationType {
		None,
		Info,
		Warning,
		Error
	}
}
