package com.eviware.soapui.impl.wsdl.panels.testsuite;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Set;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TagsPanelTest {

    private static JTextField findTextField(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField) {
                return (JTextField) component;
            }
            if (component instanceof Container) {
                JTextField field = findTextField((Container) component);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    private static void pressEnter(JTextField input) {
        KeyEvent enter = new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
        for (KeyListener listener : input.getKeyListeners()) {
            listener.keyPressed(enter);
        }
    }

    private static void press(JTextField input, int keyCode) {
        KeyEvent key = new KeyEvent(input, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener listener : input.getKeyListeners()) {
            listener.keyPressed(key);
        }
    }

    @Test
    public void upRightAfterOpeningLeavesTheRowsToDownAndEnter() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TagsPanel panel = new TagsPanel(() -> { });
            panel.setTags(Set.of("smoke", "Regression"), Set.of("smoke"));
            JTextField input = findTextField(panel);
            press(input, KeyEvent.VK_UP);
            press(input, KeyEvent.VK_DOWN);
            pressEnter(input);
            assertEquals(2, panel.getSelectedTagCount());
        });
    }

    @Test
    public void typingANewTagAndEnterAddsItCheckedWhileAnExistingOneToggles() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            TagsPanel panel = new TagsPanel(() -> { });
            panel.setTags(Set.of("smoke", "Regression"), Set.of("smoke"));
            assertEquals(1, panel.getSelectedTagCount());

            JTextField input = findTextField(panel);
            input.setText("Nightly");
            pressEnter(input);
            assertEquals(2, panel.getSelectedTagCount());

            input.setText("SMOKE");
            pressEnter(input);
            assertEquals(1, panel.getSelectedTagCount());
        });
    }
}
