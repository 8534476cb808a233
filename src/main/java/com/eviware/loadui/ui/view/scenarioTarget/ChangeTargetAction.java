/*
 * Opens a ChangeTargetDialog for one test-case target of a scenario and hands it the injected
 * event bus. Guice assisted injection supplies the scenario and target for each instance, while
 * the bus comes from the injector. The action starts disabled while the scenario's load test is
 * running, and onTestStopped turns it back on.
 */
package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.targets.TestCaseLoadTarget;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.awt.event.ActionEvent;

import javax.inject.Inject;
import javax.swing.AbstractAction;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class ChangeTargetAction extends AbstractAction {

    private static final MessageSupport messages = MessageSupport.getMessages(ChangeTargetAction.class);

    private TestCaseLoadTarget target;

    private LoadScenario loadScenario;

    ReadyApiEventBus eventBus;

    @Inject
    public ChangeTargetAction(ReadyApiEventBus eventBus, @Assisted LoadScenario loadScenario, @Assisted TestCaseLoadTarget target ) {
        super(messages.get("TargetPopupActions.ChangeTargetAction.Caption"));
        this.target = target;
        this.loadScenario = loadScenario;
        this.eventBus = eventBus;
        setEnabled(!loadScenario.getLoadTestFacade().isRunning());
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        ChangeTargetDialog dialog = new ChangeTargetDialog( loadScenario, target, eventBus );
        dialog.setVisible( true );
    }
    
    /**
     * Re-enables on any delivered TestStoppedNotification, with no check of which test stopped.
     */
    @Handler
    public void onTestStopped( TestStoppedNotification notification ) {
        setEnabled( true );
    }
}
