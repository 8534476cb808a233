/*
 * Exposes start-page actions to JavaScript in the embedded browser: starting the main onboarding
 * tutorial, showing the bundled quick start PDF in a dialog, and reading or writing whether the
 * starter page shows on launch. The two UI actions queue their work on the Swing event thread with
 * invokeLater and return at once. The settings methods read and write the shared application
 * settings through SoapUIProCore.
 */
package com.welvitro.ready.functional.view.startpage;

import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponent;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponentFactory;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.startpage.LaunchQuickTourEvent;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.teamdev.jxbrowser.js.JsAccessible;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Marks the class so JxBrowser lets page scripts call its public methods.
 */
@JsAccessible
public class FunctionalModuleButtonCallback {

	public static final Logger logger = LoggerFactory.getLogger(FunctionalModuleButtonCallback.class);

	public final static String FILE_NAME = "ReadyAPI-Quick-Start-Guide";
	public static final String READY_API_QUICK_START_GUIDE_PDF_PATH = "/starter-pages/offline/ReadyAPI-Quick-Start-Guide.pdf";
	public static final String QUICK_START_GUIDE_TITLE = "Quick Start Guide";
	public static String CALLBACK = "buttonCallback";

	@SuppressWarnings( "unused" )
	private final ClassicModuleGui classicModuleGui;

	public FunctionalModuleButtonCallback( final ClassicModuleGui classicModuleGui )
	{
		this.classicModuleGui = classicModuleGui;
	}

	public void openGuide()
	{
		// Runs later on the Swing event thread, recording the quick-tour analytics event first and
		// then starting the main tutorial.
		SwingUtilities.invokeLater( new Runnable()
		{
			@Override
			public void run()
			{
				Analytics.getAnalyticsManager().trackEvent( new LaunchQuickTourEvent() );
				OnBoarding.runTutorial( OnBoarding.MAIN_TUTORIAL );
			}
		} );

	}

	public void openQuickStart()
	{
		SwingUtilities.invokeLater( () -> {

			// try-with-resources closes the stream; a missing resource gives null, and the method
			// then ends with no dialog and no log entry.
			try ( InputStream is = getClass().getResourceAsStream( READY_API_QUICK_START_GUIDE_PDF_PATH ) ) {
				if( is == null ) {
					return;
				}

				File tempFile = File.createTempFile( FILE_NAME, ".pdf" );
				tempFile.deleteOnExit();
				// createTempFile has already made an empty file, so REPLACE_EXISTING is needed for
				// the copy to overwrite it; deleteOnExit removes it only when the JVM exits, so
				// each call leaves one file until then.
				Files.copy( is, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING );

				final JDialog dialog = new JDialog( UISupport.getMainFrame(), QUICK_START_GUIDE_TITLE );
				WebViewBasedBrowserComponent browser = WebViewBasedBrowserComponentFactory.createBrowserComponent( true,
						false, false, WebViewBasedBrowserComponent.PopupStrategy.DISABLED );
				Container contentPane = dialog.getContentPane();
				contentPane.setLayout( GlobalStyles.growFillLayout() );
				contentPane.add( browser.getComponent() );
				browser.navigate( tempFile.toURI().toString() );
				dialog.setSize( 900, 700 );
				dialog.addWindowListener( new WindowAdapter()
				{
					@Override
					public void windowClosing( WindowEvent e )
					{
						dialog.dispose();
						browser.close( true );
					}
				} );
				UISupport.centerDialog( dialog, UISupport.getMainFrame() );
				dialog.setVisible( true );
			}
			catch( IOException e ) {
				// A failure to create or copy the temp file is only logged, and no dialog appears.
				logger.error( e.getMessage(), e );
			}
		} );
	}

	public void setUseThisPageAsDefault( boolean checked )
	{
		Settings settings = SoapUIProCore.getInstance().getSettings();
		settings.setBoolean( UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, checked );
	}

	/**
	 * Returns one of three values: true when the starter page is set to show on launch, null when
	 * only the dashboard starter page is set, and false when neither is; e.g. starter false and
	 * dashboard true gives null, which the boxed Boolean allows.
	 */
	public Boolean getUseThisPageAsDefault()
	{
		Settings settings = SoapUIProCore.getInstance().getSettings();
		boolean isPageDefault = settings.getBoolean( UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, false );
		if( isPageDefault ) {
			return true;
		}
		if( settings.getBoolean( UISettings.SHOW_DASHBOARD_STARTER_PAGE_ON_LAUNCH, false ) ) {
			return null;
		}
		return false;
	}
}
