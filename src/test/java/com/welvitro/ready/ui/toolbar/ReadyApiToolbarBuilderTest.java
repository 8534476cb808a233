package com.welvitro.ready.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.SoapUIAction;
import com.eviware.soapui.support.action.SoapUIActionMapping;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.eviware.soapui.support.action.swing.SwingToolbarActionDelegate;
import com.google.inject.Guice;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.core.module.ReadyApiModule;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.lang.reflect.Proxy;
import java.util.SortedSet;

import javax.swing.Action;

import org.junit.Test;

public class ReadyApiToolbarBuilderTest {

    private static class Group extends DefaultSoapUIActionGroup<ModelItem> implements ToolbarComponentGroup {
        private final DefaultToolbarComponentGroup items = new DefaultToolbarComponentGroup("TestToolbar");

        Group() {
            super("TestToolbar", "Test");
        }

        public String getToolbarGroupId() {
            return "TestToolbar";
        }

        public SortedSet<ToolbarItem> getToolbarItems() {
            return items.getToolbarItems();
        }

        public void addToolbarItem(ToolbarItem toolbarItem) {
            items.addToolbarItem(toolbarItem);
        }
    }

    /** An action of no licensed module, which the toolbar enables for a target. */
    private static class Named extends AbstractSoapUIAction<ModelItem> {
        Named(String name) {
            super(name, "Named action");
        }

        public void perform(ModelItem target, Object param) {
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Object answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> method.getReturnType() == boolean.class || method.getName().equals("getId") ? answer : null);
    }

    @Test
    public void enablesActionsByTargetAndLicenceAndFillsAnEmptyTooltip() {
        Group group = new Group();
        SwingToolbarActionDelegate licensed = new SwingToolbarActionDelegate(
                new SoapUIActionMapping("a", "A", "licensed", null, null, null), new Named("Licensed"), 1);
        SwingToolbarActionDelegate unlicensed = new SwingToolbarActionDelegate(
                new SoapUIActionMapping("b", "B", "unlicensed", null, null, null), new Named("Unlicensed") {
                    @Override
                    public boolean isLicenseValid() {
                        return false;
                    }
                }, 2);
        SwingToolbarActionDelegate plain = new SwingToolbarActionDelegate(
                new SoapUIActionMapping("c", "C", "plain", null, null, null), proxy(SoapUIAction.class, true), 3);
        licensed.putValue(Action.SHORT_DESCRIPTION, null);
        group.addToolbarItem(licensed);
        group.addToolbarItem(unlicensed);
        group.addToolbarItem(plain);
        SoapUI.getActionRegistry().addActionGroup(group);

        ReadyApiToolbarBuilder builder = Guice.createInjector(binder -> Multibinder.newSetBinder(binder, LicenseInstallationValidator.class))
                .getInstance(ReadyApiToolbarBuilder.class);
        try {
            builder.buildToolBar(proxy(ReadyApiModule.class, ModuleType.APIS.getId()), "TestToolbar");
            ReadyApiCoreModule.getEventBus().post(new ModelItemSelectionMessage(proxy(ModelItem.class, false), this));
            assertTrue(licensed.isEnabled());
            assertFalse("a refused licence disables the action", unlicensed.isEnabled());
            assertTrue(plain.isEnabled());
            assertEquals("licensed", licensed.getValue(Action.SHORT_DESCRIPTION));

            ReadyApiCoreModule.getEventBus().post(new ModelItemSelectionMessage(null, this));
            assertFalse("no target, no action", licensed.isEnabled());
            assertFalse(plain.isEnabled());
        } finally {
            builder.release();
        }
    }
}
