/*
 * Console dialogs that pass each message on as usual and also collect license-related text in a
 * buffer, one message per line. getErrors returns everything collected over the object's lifetime,
 * with the support contact tail removed; nothing ever clears the buffer.
 */
package com.welvitro.ready.testserver.util;

import com.eviware.soapui.support.ConsoleDialogs;

import java.awt.Dimension;

public class LicenseCapturingDialogs extends ConsoleDialogs {
    private StringBuilder messages = new StringBuilder();

    @Override
    public void showExtendedInfo(String title, String message, String details, Dimension size) {
        super.showExtendedInfo(title, message, details, size);

        // Only this exact title counts, and the details text is stored rather than the message.
        if ("License error".equals(title)) {
            appendMessage(details);
        }
    }

    @Override
    public void showInfoMessage(String title, String message) {
        super.showInfoMessage(title, message);

        // The check is case-insensitive, so "licens" matches "License", "licensed" and
        // "licensing". The title is stored here, not the message.
        if (message.toLowerCase().contains("licens")) {
            appendMessage(title);
        }
    }

    @Override
    public void showInfoMessage(String message) {
        super.showInfoMessage(message);

        if (message.toLowerCase().contains("licens")) {
            appendMessage(message);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        super.showErrorMessage(message);

        // Every error message is recorded, whatever its text.
        appendMessage(message);
    }

    private void appendMessage(String message) {
        // A newline goes only between entries, so the text never starts or ends with one.
        if (messages.length() > 0) {
            messages.append('\n');
        }
        messages.append(message);
    }

    /**
     * replaceFirst removes only the first match. Because "." does not match a newline, it cuts
     * from that sentence to the end of its own line, and any later lines are kept.
     */
    public String getErrors() {
        String input = messages.toString();

        // remove the support contact tail
        return input.replaceFirst(" Please contact <a href=\"https://support.vendor.example\">Vendor Support</a> for help.*",
                "");
    }
}
