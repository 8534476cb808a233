package com.welvitro.servicev.core.model;

import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.engine.VirtRunner;

/**
 * A virtual service: what it is called, how it answers a request, and the runner that serves it
 * while it runs.
 */
public interface Virt<R extends VirtRunner, Q extends VirtRequest> {

    String getName();

    String getDescription();

    String getVirtID();

    boolean getAutoStart();

    void setAutoStart(boolean autoStart);

    VirtResponse dispatch(VirtContext context, Q request) throws VirtDispatchException;

    R getVirtRunner();

    void onStart(R virtRunner);

    void onStop();
}
