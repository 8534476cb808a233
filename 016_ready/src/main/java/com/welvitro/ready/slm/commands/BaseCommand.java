/*
 * Base for license commands run through a CommandProcessor: run calls the subclass's execute and
 * then afterExecute, and logs the two checked exceptions execute may throw instead of passing them
 * on. Subclasses call isUiReady to decide whether to act now or, through reExecute, schedule
 * themselves again.
 */
package com.welvitro.ready.slm.commands;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmToolsFactory;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseCommand implements Command {

    private static final Logger logger = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    /**
     * Both are read when the command is built, so LicenseBootstrap must already hold its tools
     * factory by then.
     */
    protected final SlmToolsFactory slmToolsFactory = LicenseBootstrap.getSlmToolsFactory();
    protected final CommandProcessor commandProcessor = slmToolsFactory.getCommandProcessor();
    protected final String message;
    protected final String reason;
    protected final String question;

    public BaseCommand(String message, String reason, String question) {
        this.message = message;
        this.reason = reason;
        this.question = question;
    }

    public BaseCommand(String message, String reason) {
        this(message, reason, "");
    }

    public BaseCommand() {
        this("", "", "");
    }

    protected void reExecute() {
    }

    protected void afterExecute() {
    }

    protected boolean isUiReady() {
        return RuntimeEnvironment.isCommandLine() || UISupport.getMainFrame() != null;
    }

    @Override
    public final void run() {
        // afterExecute runs only when execute returns normally; unchecked exceptions are not
        // caught here and leave run.
        try {
            execute();
            afterExecute();
        } catch (InvocationTargetException e) {
            logger.error("An error occurred while executing the command.", e);
        } catch (InterruptedException e) {
            logger.error("An error occurred while executing the command.", e);
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // running thread still sees it.
            Thread.currentThread().interrupt();
        }
    }
}
