// Stand-in base of the functional-test platform's runners: status, timing, reason and error of one
// run, started in this thread or in the thread pool (no part holds the platform).
package com.eviware.soapui.impl.wsdl.support;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.testsuite.TestRunnable;
import com.eviware.soapui.model.testsuite.TestRunner;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

public abstract class AbstractTestRunner<T extends TestRunnable, C extends AbstractRunContext> implements TestRunner, Runnable {
    private final T testRunnable;
    private final C runContext;
    private volatile Status status = Status.INITIALIZED;
    private volatile String reason;
    private volatile Throwable error;
    private volatile long startTime;
    private volatile long timeTaken = -1;
    private volatile boolean startedFromGui;
    private volatile Future<?> future;

    protected AbstractTestRunner(T testRunnable, C runContext) {
        this.testRunnable = testRunnable;
        this.runContext = runContext;
        runContext.setTestRunner(this);
    }

    public T getTestRunnable() {
        return testRunnable;
    }

    public C getRunContext() {
        return runContext;
    }

    public Status getStatus() {
        return status;
    }

    protected void setStatus(Status status) {
        this.status = status;
    }

    public void start(boolean async) {
        status = Status.RUNNING;
        if (async) {
            FutureTask<?> task = new FutureTask<>(this, null);
            future = task;
            if (SwingUtilities.isEventDispatchThread()) {
                // An editor stores the runner that its run returns and follows only that runner's
                // callbacks: a run started from the Swing thread is handed to the pool once the event
                // that started it has ended, so its first callback finds the runner stored.
                SwingUtilities.invokeLater(() -> SoapUI.getThreadPool().execute(task));
            } else {
                SoapUI.getThreadPool().execute(task);
            }
        } else {
            run();
        }
    }

    public void run() {
        status = Status.RUNNING;
        startTime = System.currentTimeMillis();
        SoapUI.getTestMonitor().modelItemStarted(testRunnable.getId());
        try {
            internalRun(runContext);
        } catch (Throwable e) {
            error = e;
            fail(String.valueOf(e.getMessage() != null ? e.getMessage() : e));
            SoapUI.logError(e, "Failed to run " + testRunnable.getName());
        } finally {
            timeTaken = System.currentTimeMillis() - startTime;
            if (status == Status.RUNNING) {
                status = Status.FINISHED;
            }
            SoapUI.getTestMonitor().modelItemFinished(testRunnable.getId(), status);
        }
    }

    protected abstract void internalRun(C runContext) throws Exception;

    public Status waitUntilFinished() {
        Future<?> running = future;
        if (running != null) {
            try {
                running.get();
            } catch (Exception e) {
                error = e;
            }
        }
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    /** Until run() ends, the time so far: the listeners that the run calls at its end see its time. */
    public long getTimeTaken() {
        return timeTaken >= 0 ? timeTaken : startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
    }

    public void cancel(String reason) {
        if (status == Status.RUNNING || status == Status.INITIALIZED) {
            this.reason = reason;
            status = Status.CANCELED;
            onCancel(reason);
        }
    }

    protected void onCancel(String reason) {
    }

    public void fail(String reason) {
        if (status != Status.CANCELED) {
            this.reason = reason;
            status = Status.FAILED;
        }
    }

    public String getReason() {
        return reason;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isRunning() {
        return status == Status.RUNNING;
    }

    public boolean isFailed() {
        return status == Status.FAILED;
    }

    public boolean isCanceled() {
        return status == Status.CANCELED;
    }

    public boolean isStartedFromGui() {
        return startedFromGui;
    }

    public void setStartedFromGui(boolean startedFromGui) {
        this.startedFromGui = startedFromGui;
    }
}
