// Stand-in for the functional-test platform's classic load test (no part holds the platform): it runs
// its test case in a number of threads for a time limit, the threads set by its load strategy.
package com.eviware.soapui.impl.wsdl.loadtest;

import com.eviware.soapui.impl.wsdl.loadtest.strategy.LoadStrategy;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.LoadTest;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.swing.ImageIcon;

public class WsdlLoadTest implements LoadTest {
    public static final String STRATEGY_CONFIG_PROPERTY = WsdlLoadTest.class.getName() + "@strategyConfig";

    private final String id = UUID.randomUUID().toString();
    private final WsdlTestCase testCase;
    private final String name;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private volatile long threadCount = 1;
    private long timeLimit = 60000;
    private LoadStrategy loadStrategy;

    public WsdlLoadTest(WsdlTestCase testCase, String name) {
        this.testCase = testCase;
        this.name = name;
    }

    public long getThreadCount() {
        return threadCount;
    }

    /** Counts below one are taken as one. */
    public void setThreadCount(long threadCount) {
        this.threadCount = Math.max(1, threadCount);
    }

    /** The length of a run in milliseconds. */
    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public LoadStrategy getLoadStrategy() {
        return loadStrategy;
    }

    public void setLoadStrategy(LoadStrategy loadStrategy) {
        this.loadStrategy = loadStrategy;
    }

    /** Told by the strategy when its settings change; listeners get its new settings. */
    public void strategyConfigurationChanged(LoadStrategy strategy) {
        propertyChangeSupport.firePropertyChange(STRATEGY_CONFIG_PROPERTY, null, strategy.getConfig());
    }

    public WsdlTestCase getTestCase() {
        return testCase;
    }

    public WsdlLoadTestRunner run(StringToObjectMap context, boolean async) {
        WsdlLoadTestRunner runner = new WsdlLoadTestRunner(this, context);
        runner.start(async);
        return runner;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return null;
    }

    public ImageIcon getIcon() {
        return null;
    }

    public Settings getSettings() {
        return testCase.getSettings();
    }

    public ModelItem getParent() {
        return testCase;
    }

    public List<? extends ModelItem> getChildren() {
        return Collections.emptyList();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }
}
