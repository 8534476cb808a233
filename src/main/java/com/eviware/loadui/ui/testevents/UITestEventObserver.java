/*
 * Forwards message test events from the test event manager to a log4j logger and, for modal
 * messages, also shows an information dialog. The observer registers itself with the manager in
 * initialize rather than in the constructor, so it only receives events once that
 * post-construction step has run. Each event is logged at a level that depends on its message
 * level.
 */
package com.eviware.loadui.ui.testevents;

import com.eviware.loadui.api.testevents.TestEvent;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.ui.utils.ForceShowErrorDialogHelper;
import com.eviware.loadui.util.testevents.MessageTestEvent;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.annotation.PostConstruct;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@Singleton
public class UITestEventObserver implements TestEventManager.TestEventObserver
{
	private static final MessageSupport messages = MessageSupport.getMessages( UITestEventObserver.class );

	private final TestEventManager manager;
   private final Logger logger;

   @Inject
   public UITestEventObserver(TestEventManager testEventManager)
   {
		this.manager = testEventManager;
      // The logger is looked up by name, not by class, so output follows whatever log4j
      // configuration exists for that name.
      logger = Logger.getLogger("loadui.log");
   }

	@PostConstruct
	protected void initialize()
	{
		manager.registerObserver( this );
	}

	@Override
	public void onTestEvent( TestEvent.Entry entry )
	{
		// Entries whose event is not a MessageTestEvent are ignored without logging.
		if( entry.getTestEvent() instanceof MessageTestEvent )
		{
			MessageTestEvent te = ( MessageTestEvent )entry.getTestEvent();
         // MODAL is logged at ERROR just like ERROR, but it also shows a dialog that uses the
         // message as its text. A level without a case here is neither logged nor shown.
         switch( te.getLevel()) {
             case NOTIFICATION:
                 logger.log(Level.INFO, te.getMessage());
                 break;
             case WARNING:
                 logger.log(Level.WARN, te.getMessage());
                 break;
             case ERROR:
                 logger.log(Level.ERROR, te.getMessage());
				 break;
			 case MODAL:
				 logger.log(Level.ERROR, te.getMessage());
				 ForceShowErrorDialogHelper.forceShowInfoMessage(te.getMessage(),
						 messages.get("UITestEventObserver.DialogTitle"));
				 break;
         }
		}
	}
}
