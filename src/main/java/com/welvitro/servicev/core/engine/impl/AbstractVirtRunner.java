/*
 * Base runner that is also the virt's context: it keeps a property map, request and response
 * counters, running state and last start time, and updates them from messages on the event bus.
 * onStart registers the runner on the bus before calling the virt's and transaction log's start
 * hooks, and onStop unregisters it first. Every handler ignores messages whose runner is not this
 * instance, so several runners can share one bus.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.impl.MutableAssertionSummaryContainer;
import com.welvitro.servicev.core.model.impl.ObservableMutableAssertionSummaryContainer;
import com.welvitro.servicev.event.SvpOnRequestMessage;
import com.welvitro.servicev.event.SvpOnResponseMessage;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

import net.engio.mbassy.listener.Handler;

public abstract class AbstractVirtRunner<VirtType extends Virt, ExchangeType extends MessageContainer> implements VirtContext, VirtRunner {

    private StringToObjectMap properties = new StringToObjectMap();

    protected MutableAssertionSummaryContainer virtAssertionsSummary = new ObservableMutableAssertionSummaryContainer();
    protected final VirtType virt;

    /**
     * Not set here; onStart and onStop call it, so a subclass must assign it before those run.
     */
    protected TransactionLog<ExchangeType> transactionLog;

    private boolean isRunning = false;
    /**
     * Milliseconds since the epoch of the last start message for this runner, and 0 until one
     * arrives. AbstractVirt measures its error window from this value.
     */
    private long lastStartedTime = 0;
    private long requestCounter = 0;
    private long responseCounter = 0;



    private final ReadyApiEventBus eventBus;

    public AbstractVirtRunner(VirtType virt, ReadyApiEventBus eventBus) {
        this.eventBus = eventBus;
        this.virt = virt;
    }

    protected ReadyApiEventBus getEventBus(){
        return eventBus;
    }

    @Override
    public VirtType getVirt() {
        return virt;
    }

    @Override
    public VirtContext getVirtContext() {
        return this;
    }

    public TransactionLog<ExchangeType> getTransactionLog() {
        return transactionLog;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public long getLastStartedTime() {
        return lastStartedTime;
    }

    public long getResponseCounter() {
        return responseCounter;
    }

    @Override
    public AssertionSummaryContainer getVirtAssertionsSummary() {
        return virtAssertionsSummary;
    }

    public long getRequestCounter() {
        return requestCounter;
    }

    @Override
    public Object getProperty(String name) {
        return properties.get(name);
    }

    @Override
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public String[] getPropertyNames() {
        // Returns a new array holding the names present at the time of the call.
        return properties.keySet().toArray(new String[properties.size()]);
    }


    @Handler
    public void handleVirtResponse(SvpOnResponseMessage responseMessage){
        if(!isMessageForMe(responseMessage.getVirtRunner())) return;
        responseCounter++;
    }

    @Handler
    public void handleVirtRequest(SvpOnRequestMessage requestMessage){
        if(!isMessageForMe(requestMessage.getVirtRunner())) return;
        requestCounter++;
    }

    @Handler
    public void handleOnVirtStop(SvpOnVirtStopMessage virtStopMessage){
        if(!isMessageForMe(virtStopMessage.getVirtRunner())) return;
        isRunning = false;
    }

    @Handler(priority = 42) //here we need to handle SvpOnVirtStartMessage before all other handlers implemented in sub classes as they will be probably handling SvpOnVirtStartMessage
    public void handleOnVirtStart(SvpOnVirtStartMessage virtStartMessage){
        if(!isMessageForMe(virtStartMessage.getVirtRunner())) return;
        isRunning = true;
        lastStartedTime = System.currentTimeMillis();
    }

    /**
     * Compares by identity, so an equal but distinct runner does not match.
     */
    protected final boolean isMessageForMe(VirtRunner runner){
        if(runner == this){
            return true;
        }
        return false;
    }

    /**
     * Registration happens before the virt's start hook, so messages posted from then on reach
     * this runner's handlers; transactionLog must be non-null here.
     */
    public void onStart() {
        getEventBus().register(this);
        virt.onStart(this);
        transactionLog.onStart();
    }

    /**
     * Unregisters before the hooks, so messages posted while stopping no longer update this
     * runner's counters or state.
     */
    public void onStop() {
        getEventBus().unregister(this);
        virt.onStop();
        transactionLog.onStop();
    }

}
