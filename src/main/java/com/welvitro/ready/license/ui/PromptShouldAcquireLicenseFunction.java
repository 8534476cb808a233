/*
 * Asks the user a yes or no question about acquiring a license in a confirm dialog that joins
 * message, reason and question with blank lines, and returns the answer.
 */
package com.welvitro.ready.license.ui;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.license.slm.SlmConsts;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromptShouldAcquireLicenseFunction {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    public boolean promptShouldAcquireLicense(String message, String reason, String question, String title) {
        // One-element array because the lambda cannot assign a local; it stays false if the wait
        // is interrupted or the dialog throws, so a failure reads as "no".
        boolean[] result = new boolean[1];
        try {
            // SwingUtilities.invokeAndWait throws an Error when called on the event dispatch
            // thread, so this method must be called from another thread.
            SwingUtilities.invokeAndWait(() -> {
                XDialogs dialogs = UISupport.getDialogs();
                result[0] = dialogs.confirm(String.format("%s\n\n%s\n\n%s", message, reason, question), title);
            });
        } catch (InterruptedException | InvocationTargetException e) {
            licenseLog.error("An error occurred while prompting 'should acquire license' question.", e);
        }

        return result[0];
    }
}
