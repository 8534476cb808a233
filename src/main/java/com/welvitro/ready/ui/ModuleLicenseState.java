package com.welvitro.ready.ui;

/**
 * Whether a module of the main window may be used under the installed licences.
 */
public enum ModuleLicenseState {
    LICENSED,
    NOT_LICENSED
}
