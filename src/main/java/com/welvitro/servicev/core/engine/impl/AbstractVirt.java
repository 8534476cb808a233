/*
 * Base for a virt that wraps a mock service: its name, id, description and auto-start setting are
 * read from and written to that service. dispatch stores the run context in the runner's context
 * and asks shouldDispatchRegularMessage whether the time since the runner's last start falls in
 * the configured error window. Subclasses supply both the regular and the error response, plus the
 * mock runner and run context. onStart and onStop record the runner and running flag and run the
 * service's start or stop script.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockRunContext;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockRunner;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.eviware.soapui.ready.virt.constraints.VirtConstraints;
import com.eviware.soapui.ready.virt.constraints.error.VirtError;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;
import com.welvitro.servicev.core.model.Virt;
import com.welvitro.servicev.core.model.VirtDispatchException;
import com.welvitro.servicev.core.model.VirtRequest;
import com.welvitro.servicev.core.model.VirtResponse;

import javax.annotation.Nullable;

import org.slf4j.Logger;

public abstract class AbstractVirt<VirtRunnerType extends VirtRunner, MockServiceType extends GenericMockService, Response extends VirtResponse, Req extends VirtRequest> implements Virt<VirtRunnerType,Req> {

    protected final MockServiceType mockService;
    protected VirtRunnerType virtRunner;
    private boolean isRunning;
    protected final ListenerRegistry listenerRegistry;
    private final Logger log;


    protected AbstractVirt(MockServiceType mockService, ListenerRegistry listenerRegistry, Logger log) {
        this.mockService = mockService;
        this.listenerRegistry = listenerRegistry;
        this.log = log;
    }

    protected abstract MockRunner getMockRunner();

    public MockServiceType getGenericMockService() {
        return mockService;
    }

    @Override
    public String getName() {
        return this.mockService.getName();
    }

    @Override
    public String getDescription() {
        return this.mockService.getDescription();
    }

    @Override
    public String getVirtID() {
        return this.mockService.getId();
    }

    @Override
    public boolean getAutoStart() {
        return getGenericMockService().getAutoStart();
    }

    @Override
    public void setAutoStart(boolean autoStart) {
        getGenericMockService().setAutoStart(autoStart);
    }

    public VirtConstraints getConstraints(){
        return mockService.getConstraints();
    }

    /**
     * Blocks the calling thread for latency plus minimum application delay, which Thread.sleep
     * takes as milliseconds. An interrupt ends the wait early and restores the thread's interrupt
     * flag.
     */
    public void simulateDelay(){
        final long delay = getConstraints().getLatency() + getConstraints().getMinApplicationDelay();
        if(delay > 0){
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected abstract WsdlMockRunContext getMockRunContext();

    protected abstract Response errorDispatch(VirtContext context, Req incomingRequest) throws Exception ;

    protected abstract Response regularDispatch(Req incomingRequest) throws VirtDispatchException;

    /**
     * Subclasses may return false to skip the error window for a given setting, so every request
     * is dispatched regularly.
     */
    protected boolean shouldCheckVirtError(VirtError virtError) {
        return true;
    }

    /**
     * Returns false only inside the error window. For example, with start 10 and duration 5, a
     * runner started 12 seconds ago gets an error response; at 16 seconds it gets a regular one
     * unless the error is endless. Users without ServiceV access, a negative start or duration, or
     * a subclass opting out always get regular responses.
     */
    private boolean shouldDispatchRegularMessage(VirtContext context){
        if (!LicenseCheckUtils.userHasAccessToServiceV()){
            return true;
        }
        final VirtError virtError = getConstraints().getVirtError();
        if(!shouldCheckVirtError(virtError)
            || virtError.getStartTime() < 0
            || virtError.getDuration() < 0){
            return true;
        }
        // Counts whole seconds since the last start. The cast requires that the context passed in
        // is also a VirtRunner.
        int pastSeconds = (int) ((System.currentTimeMillis() - ((VirtRunner)context).getLastStartedTime())/1000);

        int finishErrorTime = virtError.getStartTime() + virtError.getDuration();

        if( !(pastSeconds < virtError.getStartTime()) &&
                (
                        pastSeconds <= finishErrorTime ||
                                virtError.getEndless())){
            log.debug("Dispatching error result");
            return false;
        }
        return true;
    }

    /**
     * Exceptions from errorDispatch are wrapped in VirtDispatchException, while a
     * VirtDispatchException from regularDispatch passes through unchanged; the result may be null.
     */
    @Override
    @Nullable
    public final Response dispatch(VirtContext context, Req incomingRequest) throws VirtDispatchException {
        Response result;
        // Stored under the key MockRunContext before a branch is chosen, so it is set for both the
        // regular and the error path.
        context.setProperty("MockRunContext", getMockRunContext());
        if(shouldDispatchRegularMessage(context)) {
            result = regularDispatch(incomingRequest);
        }
        else{
            try {
                result = errorDispatch(context, incomingRequest);
            } catch (Exception e) {
                throw new VirtDispatchException(e);
            }
        }
        return result;
    }

    @Override
    public VirtRunnerType getVirtRunner(){
        return virtRunner;
    }

    @Override
    public void onStart(VirtRunnerType virtRunner) {
        // The runner and running flag are recorded before the start script runs; script failures
        // are only logged and do not stop the start.
        this.virtRunner = virtRunner;
        isRunning = true;
        try {

            getGenericMockService().runStartScript((WsdlMockRunContext) getMockRunner().getMockContext(), getMockRunner());

        } catch (Exception e) {
            log.error("Error calling startScript", e);
        }
    }

    protected boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onStop() {
        // The running flag is cleared before the stop script runs; script failures are only
        // logged.
        isRunning = false;
        try {
            getGenericMockService().runStopScript((WsdlMockRunContext) getMockRunner().getMockContext(), getMockRunner());
        } catch (Exception e) {
            log.error("Error calling stopScript", e);
        }
    }
}
