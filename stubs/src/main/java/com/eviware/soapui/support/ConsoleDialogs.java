// Stand-in for the functional-test platform's dialogs answered without a screen (headless runs):
// messages go to the log; a yes/no question, which nobody is there to answer, is declined;
// choices take their first option and prompts their given value.
package com.eviware.soapui.support;

import com.eviware.x.dialogs.XDialogs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.awt.Dimension;

public class ConsoleDialogs implements XDialogs {
    private static final Logger log = LoggerFactory.getLogger(ConsoleDialogs.class);

    public void showErrorMessage(String message) {
        log.error(message);
    }

    public void showInfoMessage(String message) {
        log.info(message);
    }

    public void showInfoMessage(String message, String title) {
        log.info("{}: {}", title, message);
    }

    public void showExtendedInfo(String title, String description, String content, Dimension size) {
        log.info("{}: {} {}", title, description, content);
    }

    public boolean confirm(String question, String title) {
        log.info("{}: {} -> no", title, question);
        return false;
    }

    public Boolean confirmOrCancel(String question, String title) {
        log.info("{}: {} -> no", title, question);
        return Boolean.FALSE;
    }

    public int showOptionButtons(String question, String title, String[] options) {
        log.info("{}: {} -> {}", title, question, options.length > 0 ? options[0] : "");
        return 0;
    }

    public String prompt(String question, String title, String value) {
        return value;
    }

    public Object prompt(String question, String title, Object[] objects) {
        return objects == null || objects.length == 0 ? null : objects[0];
    }
}
