package com.welvitro.servicev.core.engine;

/**
 * Named values that live as long as a virt runs, shared by the requests it handles.
 */
public interface VirtContext {

    Object getProperty(String name);

    void setProperty(String name, Object value);

    String[] getPropertyNames();
}
