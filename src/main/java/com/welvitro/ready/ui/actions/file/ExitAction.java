package com.welvitro.ready.ui.actions.file;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.welvitro.ready.ui.ReadyApiUi;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Ends the desktop program; the main window's close button runs it too.
 */
@Singleton
public class ExitAction extends AbstractAction {
    private final Provider<ReadyApiUi> readyApiUi;

    @Inject
    public ExitAction(Provider<ReadyApiUi> readyApiUi) {
        super("Exit");
        this.readyApiUi = readyApiUi;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        readyApiUi.get().shutdown(false);
    }
}
