package com.welvitro.functional.actions.toolbar;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.types.StringToObjectMap;
import com.eviware.soapui.ui.desktop.DesktopPanel;
import com.welvitro.functional.actions.toolbar.notification.TestModelItemStoppedMessage;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;
import com.welvitro.ready.ui.panel.RunnableDesktopPanel;
import net.engio.mbassy.listener.Handler;

import javax.swing.SwingUtilities;

/**
 * A toolbar button that runs its target (a project, its functional tests, a test suite, a test
 * case or a test step) and stops the run while one is going on; its label follows.
 */
public abstract class AbstractToolBarRunAction<T extends ModelItem> extends AbstractToolBarAction<T> {
    private TestRunner runner;
    private RunnableDesktopPanel<?> runningPanel;
    private T runningTarget;
    private String runningId;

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
            if (runningPanel != null) {
                runningPanel.cancel();
            } else {
                runner.cancel("Stopped from the toolbar");
            }
            return;
        }
        trackRunActionAnalytics(target);
        runningTarget = target;
        ModelItem item = target instanceof FunctionalModelItem ? ((FunctionalModelItem) target).getProject() : target;
        runningId = item.getId();
        runner = null;
        runningPanel = null;
        if (item instanceof TestStep) {
            TestStep testStep = (TestStep) item;
            WsdlTestCaseRunner stepRunner = new WsdlTestCaseRunner((WsdlTestCase) testStep.getTestCase(), new StringToObjectMap());
            testStep.run(stepRunner, stepRunner.getRunContext());
            return;
        }
        // As from the item's own editor: the editor is shown and runs the item, following the run to its result.
        DesktopPanel panel = UISupport.showDesktopPanel(target);
        if (panel instanceof RunnableDesktopPanel) {
            runningPanel = (RunnableDesktopPanel<?>) panel;
            runningPanel.runModelItem();
        } else {
            runner = start(item);
        }
        if (isRunning()) {
            setStopLabel();
        }
    }

    /** The run of an item that has no editor to run it, started in the background. */
    private TestRunner start(ModelItem item) {
        if (item instanceof WsdlProject) {
            return ((WsdlProject) item).run(new StringToObjectMap(), true);
        }
        if (item instanceof WsdlTestSuite) {
            return ((WsdlTestSuite) item).run(new StringToObjectMap(), true);
        }
        return item instanceof WsdlTestCase ? ((WsdlTestCase) item).run(new StringToObjectMap(), true) : null;
    }

    @Handler
    public void onRunStopped(TestModelItemStoppedMessage message) {
        if (message.getModuleItemId().equals(runningId)) {
            SwingUtilities.invokeLater(this::setStartLabel);
        }
    }

    public synchronized boolean isRunning() {
        if (runningPanel != null) {
            return SoapUI.getTestMonitor().hasRunningTestModelItem(runningId);
        }
        return runner != null && runner.getStatus() == TestRunner.Status.RUNNING;
    }

    protected abstract void trackRunActionAnalytics(T target);

    protected void trackStopActionAnalytics(T target) {
    }

    protected abstract void setStopLabel();

    protected abstract void setStartLabel();
}
