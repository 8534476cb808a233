package com.welvitro.ready.ui;

/**
 * The desktop program's user interface: its main window and how it ends.
 */
public interface ReadyApiUi {
    void runReadyApi();

    void shutdown(boolean relaunch);

    boolean isViewComponentVisible(String componentName);
}
