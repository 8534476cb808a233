// Stand-in for the functional-test platform's dialog interface (no part holds the platform).
package com.eviware.x.dialogs;

import java.awt.Dimension;

public interface XDialogs {
    void showErrorMessage(String message);

    void showInfoMessage(String message);

    void showInfoMessage(String message, String title);

    void showExtendedInfo(String title, String description, String content, Dimension size);

    boolean confirm(String question, String title);

    Boolean confirmOrCancel(String question, String title);

    int showOptionButtons(String question, String title, String[] options);

    String prompt(String question, String title, String value);

    Object prompt(String question, String title, Object[] objects);
}
