package com.welvitro.ready.core.module;

public interface ModuleActivationListener {
    void moduleActivated(ReadyApiModule module);
}
