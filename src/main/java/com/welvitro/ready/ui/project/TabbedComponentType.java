package com.welvitro.ready.ui.project;

/**
 * The import tab whose input a {@link TabbedComponentMessage} reports.
 */
public enum TabbedComponentType {
    URL, MY_COMPUTER
}
