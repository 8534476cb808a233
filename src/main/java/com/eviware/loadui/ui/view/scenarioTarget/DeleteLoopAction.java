/*
 * Removes one loop flow-control item from a scenario by posting a RemoveLoopFromScenarioCommand
 * asynchronously on the injected event bus, with no confirmation step. The scenario and loop come
 * from assisted injection. The action starts disabled while the scenario's load test is running,
 * and a delivered TestStoppedNotification turns it back on.
 */
package com.eviware.loadui.ui.view.scenarioTarget;

import com.eviware.loadui.api.events.command.targets.RemoveLoopFromScenarioCommand;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.soapui.support.MessageSupport;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.impl.flow.LoadLoopFlowControlItem;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import java.awt.event.ActionEvent;

import javax.inject.Inject;
import javax.swing.AbstractAction;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class DeleteLoopAction extends AbstractAction {

    private final static MessageSupport messages = MessageSupport.getMessages( DeleteLoopAction.class );

    LoadLoopFlowControlItem loop;

    LoadScenario loadScenario;

    ReadyApiEventBus eventBus;

    @Inject
    public DeleteLoopAction(ReadyApiEventBus eventBus, @Assisted LoadScenario scenario, @Assisted LoadLoopFlowControlItem loop ) {
        super( messages.get( "DeleteLoopAction.Caption" ) );
        this.loadScenario = scenario;
        this.loop = loop;
        this.eventBus = eventBus;
        setEnabled(!loadScenario.getLoadTestFacade().isRunning());
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // Only the loop's id is sent, together with the project id from the scenario's facade and
        // the scenario itself.
        eventBus.postAsync(
                new RemoveLoopFromScenarioCommand( loadScenario.getLoadTestFacade().getProjectId(), loadScenario, loop.getId() ) );

    }
    
    @Handler
    public void onTestStopped( TestStoppedNotification notification ) {
        setEnabled( true );
    }
}
