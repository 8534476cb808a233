package com.welvitro.ready.core;

/**
 * A Guice module that the application finds and installs by itself.
 */
public interface ScannableReadyApiModule {
    String getName();
}
