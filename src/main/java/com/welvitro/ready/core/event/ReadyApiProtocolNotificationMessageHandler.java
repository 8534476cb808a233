package com.welvitro.ready.core.event;

import com.welvitro.ready.ui.BrowserLoginDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the browser logins that wait for the code that the program's address scheme brings back.
 */
public class ReadyApiProtocolNotificationMessageHandler {
    private static final List<BrowserLoginDialog.BrowserLoginDialogRunnable> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(BrowserLoginDialog.BrowserLoginDialogRunnable listener) {
        listeners.add(listener);
    }
}
