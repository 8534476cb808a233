package com.welvitro.ready.ui;

import com.welvitro.ready.core.ReadyApiCoreModule;
import static org.junit.Assert.assertTrue;

import com.google.inject.Injector;
import com.welvitro.ready.ui.swing.SwingReadyApiUi;

import java.util.Collections;

import javax.swing.JFrame;

import org.junit.Test;

public class ReadyApiMainTest {

    @Test
    public void startBuildsTheInjectorAndShowsTheMainWindow() throws Exception {
        Injector injector = ReadyApiMain.createInjector(Collections.emptyList());
        ReadyApiMain.start(injector);
        ReadyApiUi ui = injector.getInstance(ReadyApiUi.class);
        ui.runReadyApi();

        JFrame window = ((SwingReadyApiUi) ui).getMainWindow();
        try {
            assertTrue(window.isShowing());
            assertTrue(window.getTitle().startsWith(ReadyApiCoreModule.READY_API_NAME));
        } finally {
            window.dispose();
        }
    }
}
