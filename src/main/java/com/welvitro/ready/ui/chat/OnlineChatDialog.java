/*
 * Shows a remote chat page in an embedded browser inside a Swing panel and tells that page who the
 * current user is through injected JavaScript. The constructor loads a script template, stores the
 * user info and schedules prepareOnlineChatDialog on a background thread. That method checks that
 * the server can be reached, builds a new browser component, injects the template with a
 * drift.identify call formatted into it, loads the page and schedules itself again two minutes
 * later. The page reports back through ChatCallbackController: setChatIsReady sets the volatile
 * isReady flag, which makes later rechecks return early. Panel children are added and removed
 * through invokeLater so that Swing changes happen on the event thread.
 */
package com.welvitro.ready.ui.chat;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponent;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponentFactory;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.ui.events.OnlineChatAvailableMessage;
import com.welvitro.ready.ui.swing.OnlineChatLink;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.Component;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineChatDialog extends JPanel
{

	/**
	 * Preferred width of the panel; the constructor pairs it with a height of 600.
	 */
	public static final int DEFAULT_DRIFT_SIDEBAR_WIDTH = 360;

	private static MessageSupport messageSupport = MessageSupport.getMessages( OnlineChatDialog.class );
	private static Logger log = LoggerFactory.getLogger( OnlineChatDialog.class );

	private static final Color BORDER_COLOR = Color.decode( "#1270AA" );
	private static final String CHAT_URL = "https://support-chat.example/driftchat.htm";
	private static final String BACKUP_BLANK_URL = "";
	/**
	 * Counted in minutes, because reconnectChatServer schedules with TimeUnit.MINUTES.
	 */
	private static final int PAUSE_FOR_RELOAD_CHAT_PAGE = 2;
	private static final String UNKNOWN_USER_NAME = "unknown-user";
	private static final String UNKNOWN_EMAIL = "";

	/**
	 * Loaded relative to this class's package and used as a String.format pattern whose single
	 * argument is the identify script.
	 */
	private static final String DRIFT_SCRIPT_PATH = "drift_chat_setup.js";

	private WebViewBasedBrowserComponent webViewComponent;
	private String userName = UNKNOWN_USER_NAME;
	private String userEmail = UNKNOWN_EMAIL;
	/**
	 * Receives read, new-message and online/offline notifications; the component-shown handler
	 * skips it when null.
	 */
	private OnlineChatLink.StatusImageChanger callback;

	// set once the chat page reports that it is ready to receive scripts
	private volatile boolean isReady;
	/**
	 * Stays empty if reading the resource fails.
	 */
	private String driftScript = "";

	public OnlineChatDialog( String currentUserName, String currentUserEmail, OnlineChatLink.StatusImageChanger callback )
	{
		// Zero insets and one growing cell, so the browser component fills the whole panel.
		super( new MigLayout( "", "0[grow, fill]0", "0[grow, fill]0" ) );
		try
		{
			// Read before reconnectChatServer is called, so the template is set before the first
			// scheduled preparation runs.
			driftScript = IOUtils.toString( getClass().getResourceAsStream( DRIFT_SCRIPT_PATH ) );
		}
		catch( IOException e )
		{
			log.error( messageSupport.get( "OnlineChatDialog.Getting.Script.Problem" ) );
		}
		this.callback = callback;
		setPreferredSize( new Dimension( DEFAULT_DRIFT_SIDEBAR_WIDTH, 600 ) );
		// Must come before reconnectChatServer, because the scheduled task builds the identify
		// script from userName and userEmail.
		initUserInfo( currentUserName, currentUserEmail );
		reconnectChatServer( true );
		setBorder( BorderFactory.createLineBorder( BORDER_COLOR ) );
		// Showing the panel counts as reading any pending chat messages.
		addComponentListener( new ComponentAdapter()
		{
			@Override
			public void componentShown( ComponentEvent e )
			{
				super.componentShown( e );
				if( callback != null )
				{
					callback.markMessagesAsRead();
				}
			}
		} );
	}

	private void initUserInfo( String currentUserName, String currentUserEmail )
	{
		// Null or empty input falls back to a placeholder, so makeIdentifyScript never receives
		// null.
		this.userName = StringUtils.isNullOrEmpty( currentUserName ) ? UNKNOWN_USER_NAME : currentUserName;
		this.userEmail = StringUtils.isNullOrEmpty( currentUserEmail ) ? UNKNOWN_EMAIL : currentUserEmail;
	}

	public void applyUserInfo( String currentUserName, String currentUserEmail )
	{
		// If the page is not ready yet, the values are only stored; setChatIsReady or the next
		// bootstrap script sends them later.
		initUserInfo( currentUserName, currentUserEmail );
		if( isReady() )
		{
			webViewComponent.executeJavaScript( makeIdentifyScript( userName, userEmail ) );
		}
	}

	private String getUserId( String realUserId )
	{
		return realUserId;
	}

	/**
	 * The timestamp makes each id distinct; for example, "unknown-user" at epoch millis 1000 gives
	 * "unknown-user-1000".
	 */
	private String getFakeId( String realUserName )
	{
		Date date = new Date();
		return String.format( "%s-%d", realUserName, date.getTime() );
	}

	// escapes a value so it can be placed inside a single-quoted JavaScript string
	private static String escapeForScript( String value )
	{
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again; for example, it's becomes it\'s.
		return value == null ? null : value.replace( "\\", "\\\\" ).replace( "'", "\\'" );
	}

	private String makeIdentifyScript( String currentUserName, String currentUserEmail )
	{
		// Logs a warning when either value is still a placeholder, but a script is built anyway.
		if( currentUserName.equals( UNKNOWN_USER_NAME ) || currentUserEmail.equals( UNKNOWN_EMAIL ) )
		{
			log.warn( String.format( messageSupport.get( "OnlineChatDialog.UserId.Info" ), currentUserName, currentUserEmail ) );
		}
		String identifyScript;
		// With no email, a timestamped fake id and only the name are sent.
		if( StringUtils.isNullOrEmpty( currentUserEmail ) )
		{
			identifyScript = String.format( "drift.identify('%s', {name: '%s'});", escapeForScript( getFakeId( currentUserName ) ),
					escapeForScript( currentUserName ) );
		}
		else
		{
			// When an email is present, it serves both as the identity id and as the email field.
			identifyScript = String.format( "drift.identify('%s', {name: '%s', email:'%s'});", escapeForScript( getUserId( currentUserEmail ) ),
					escapeForScript( currentUserName ), escapeForScript( currentUserEmail ) );
		}
		return identifyScript;
	}

	private void reconnectChatServer( boolean isFirstStart )
	{
		// A new single-thread executor is made per call; shutdown still lets the already scheduled
		// delayed task run, and the thread ends after it.
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		executor.schedule(
				this::prepareOnlineChatDialog,
				isFirstStart ? 0 : PAUSE_FOR_RELOAD_CHAT_PAGE, TimeUnit.MINUTES );
		executor.shutdown();
	}

	boolean isChatServerReachable()
	{
		// Any failure to open or connect counts as unreachable; no HTTP status is checked.
		boolean isReachable = true;
		try
		{
			URL url = new URL( CHAT_URL );
			URLConnection connection = url.openConnection();
			connection.connect();
			if( connection instanceof HttpURLConnection )
			{
				( ( HttpURLConnection )connection ).disconnect();
			}
		}
		catch( MalformedURLException e )
		{
			isReachable = false;
		}
		catch( IOException e )
		{
			isReachable = false;
		}
		return isReachable;
	}

	private void prepareOnlineChatDialog()
	{
		if( !isChatServerReachable() )
		{
			// When the server is unreachable, nothing is built; only a retry is scheduled.
			reconnectChatServer( false );
			return;
		}

		// A page that is already ready is left alone, which also ends the chain of periodic
		// rechecks.
		if( isReady() && webViewComponent != null )
		{
			return;
		}
		// A page that never reported ready is thrown away and rebuilt; its removal from the panel
		// is queued on the Swing thread.
		if( webViewComponent != null )
		{
			final Component oldComponent = webViewComponent.getComponent();
			SwingUtilities.invokeLater( () -> remove( oldComponent ) );
			webViewComponent = null;
		}

		webViewComponent = WebViewBasedBrowserComponentFactory
				.createBrowserComponent( false, WebViewBasedBrowserComponent.PopupStrategy.EXTERNAL_BROWSER );
		final Component newComponent = webViewComponent.getComponent();
		SwingUtilities.invokeLater( () -> add( newComponent ) );

		// Exposes ChatCallbackController to the page under the name CHAT_CONTROLLER, so page
		// script can call the methods below.
		webViewComponent.addBootstrapJavaScript(
				String.format( driftScript, makeIdentifyScript( userName, userEmail ) ), "CHAT_CONTROLLER", new ChatCallbackController() );

		webViewComponent.navigate( CHAT_URL, BACKUP_BLANK_URL );

		// check again later; the page is recreated if it has not reported being ready
		reconnectChatServer( false );
	}

	public boolean isReady()
	{
		return isReady;
	}

	public void setReady( boolean isReady )
	{
		this.isReady = isReady;
	}

	/**
	 * Called from the page's JavaScript.
	 */
	public class ChatCallbackController
	{
		public void setChatIsReady()
		{
			// The flag is set before the event is posted so listeners find the dialog ready;
			// identity is then sent again to the now-ready page.
			OnlineChatDialog.this.setReady( true );
			EventBus.getEventBus().postAsync( new OnlineChatAvailableMessage() );
			webViewComponent.executeJavaScript( makeIdentifyScript( userName, userEmail ) );
		}

		public void informNewMessage()
		{
			callback.messageReceived();
		}

		public void setOnlineMode( boolean isOnLine )
		{
			if( isOnLine )
			{
				callback.setOnlineMode();
			}
			else
			{
				callback.setOfflineMode();
			}
		}

		public void hideDialog()
		{
			// The page can hide this panel, which does not fire componentShown.
			setVisible( false );
		}
	}

}
