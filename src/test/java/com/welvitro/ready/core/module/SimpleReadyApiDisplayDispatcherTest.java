package com.welvitro.ready.core.module;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.utils.ReadyMetaDataProvider;

import java.awt.Component;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class SimpleReadyApiDisplayDispatcherTest {

    public static class SecureModule implements ReadyApiModule, ModuleGui {
        public String getId() { return "secure"; }
        public String getName() { return "Secure"; }
        public boolean isEnabled() { return true; }
        public void displayActivationGui() { }
        public void activate() { }
        public void deactivate() { }
        public ModuleGui getGui() { return this; }
        public ModuleType getModuleType() { return ModuleType.SECURE; }
        public int getMenuPosition() { return 3; }
        public boolean canDisplay(Object objectToDisplay) { return objectToDisplay instanceof String; }
        public Object display(Object objectToDisplay) { return "shown " + objectToDisplay; }
        public void moduleUIPrefsChanged() { }
        public Component getComponent() { return null; }
    }

    private final Injector injector = Guice.createInjector(new ReadyApiCoreModule(), new AbstractModule() {
        @Override
        protected void configure() {
            Multibinder.newSetBinder(binder(), ReadyApiModule.class).addBinding().to(SecureModule.class);
        }
    });

    @Test
    public void displayActivatesTheModuleThatCanShowTheItemAndTellsTheBus() throws Exception {
        ReadyMetaDataProvider metaData = injector.getInstance(ReadyMetaDataProvider.class);
        ReadyApiDisplayDispatcher dispatcher = injector.getInstance(ReadyApiDisplayDispatcher.class);

        assertEquals("shown project", dispatcher.display("project"));

        assertSame(ModuleType.SECURE, dispatcher.getActiveModule().getModuleType());
        for (int i = 0; i < 100 && metaData.getCurrentModuleType() != ModuleType.SECURE; i++) {
            Thread.sleep(20);
        }
        assertSame(ModuleType.SECURE, metaData.getCurrentModuleType());
    }

    @Test
    public void settingsChangeBeforeAnyModuleIsActiveDoesNothing() {
        ReadyApiDisplayDispatcher dispatcher = injector.getInstance(ReadyApiDisplayDispatcher.class);

        dispatcher.workspaceSettingsChanged();

        assertEquals(null, dispatcher.getActiveModule());
    }
}
