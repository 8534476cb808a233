package com.welvitro.functional.actions.toolbar;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import javax.swing.SwingUtilities;

/**
 * A toolbar button that runs its target (a project, its functional tests, a test suite, a test
 * case or a test step) and stops the run while one is going on; its label follows.
 */
public abstract class AbstractToolBarRunAction<T extends ModelItem> extends AbstractToolBarAction<T> {
    private TestRunner runner;
    private T runningTarget;

    protected AbstractToolBarRunAction(String name, String description, Class<T> targetClass) {
        super(name, description, targetClass);
    }

    @Override
    public void perform(T target, Object param) {
        performAction(target, param);
    }

    /** Runs the target, or stops the run in progress. */
    protected synchronized void performAction(T target, Object param) {
        if (isRunning()) {
            trackStopActionAnalytics(runningTarget);
            runner.cancel("Stopped from the toolbar");
            return;
        }
        trackRunActionAnalytics(target);
        runningTarget = target;
        runner = start(target);
        if (runner != null) {
            setStopLabel();
            Thread watcher = new Thread(() -> {
                runner.waitUntilFinished();
                SwingUtilities.invokeLater(this::setStartLabel);
            }, "Toolbar run of " + target.getName());
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /** The run of the target, started in the background; a test step runs at once and gives none. */
    private TestRunner start(T target) {
        ModelItem item = target instanceof FunctionalModelItem ? ((FunctionalModelItem) target).getProject() : target;
        if (item instanceof WsdlProject) {
            return ((WsdlProject) item).run(new StringToObjectMap(), true);
        }
        if (item instanceof WsdlTestSuite) {
            return ((WsdlTestSuite) item).run(new StringToObjectMap(), true);
        }
        if (item instanceof WsdlTestCase) {
            return ((WsdlTestCase) item).run(new StringToObjectMap(), true);
        }
        if (item instanceof TestStep) {
            TestStep testStep = (TestStep) item;
            WsdlTestCaseRunner stepRunner = new WsdlTestCaseRunner((WsdlTestCase) testStep.getTestCase(), new StringToObjectMap());
            testStep.run(stepRunner, stepRunner.getRunContext());
        }
        return null;
    }

    public synchronized boolean isRunning() {
        return runner != null && runner.getStatus() == TestRunner.Status.RUNNING;
    }

    protected abstract void trackRunActionAnalytics(T target);

    protected void trackStopActionAnalytics(T target) {
    }

    protected abstract void setStopLabel();

    protected abstract void setStartLabel();
}
