// Stand-in for the functional-test platform's registry of the panel builders of model item types
// (no part holds the platform). A builder registered for a class serves its subclasses too.
package com.eviware.soapui.ready;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.panels.project.WsdlProjectPanelBuilder;
import com.eviware.soapui.impl.wsdl.panels.testcase.WsdlTestCasePanelBuilder;
import com.eviware.soapui.impl.wsdl.panels.testsuite.WsdlTestSuitePanelBuilder;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.PanelBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class ReadyApiPanelBuilderRegistry {
    private final Map<Class<?>, PanelBuilder<?>> builders = new ConcurrentHashMap<>();

    public ReadyApiPanelBuilderRegistry() {
    }

    /** The platform's own builders: test cases, suites and projects open in their editors. */
    @Inject
    public ReadyApiPanelBuilderRegistry(WsdlTestCasePanelBuilder testCasePanelBuilder, WsdlTestSuitePanelBuilder testSuitePanelBuilder,
                                        WsdlProjectPanelBuilder projectPanelBuilder) {
        register(WsdlTestCase.class, testCasePanelBuilder);
        register(WsdlTestSuite.class, testSuitePanelBuilder);
        register(WsdlProjectPro.class, projectPanelBuilder);
    }

    public <T extends ModelItem> void register(Class<T> modelItemClass, PanelBuilder<T> panelBuilder) {
        builders.put(modelItemClass, panelBuilder);
    }

    @SuppressWarnings("unchecked")
    public <T extends ModelItem> PanelBuilder<T> getPanelBuilder(T modelItem) {
        if (modelItem == null) {
            return null;
        }
        for (Class<?> type = modelItem.getClass(); type != null; type = type.getSuperclass()) {
            PanelBuilder<?> builder = builders.get(type);
            if (builder == null) {
                for (Class<?> iface : type.getInterfaces()) {
                    builder = builder == null ? builders.get(iface) : builder;
                }
            }
            if (builder != null) {
                return (PanelBuilder<T>) builder;
            }
        }
        return null;
    }
}
