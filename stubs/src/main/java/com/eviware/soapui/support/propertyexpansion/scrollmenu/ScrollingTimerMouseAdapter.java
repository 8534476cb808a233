// Stand-in (for the load screens' scrolling drop-down) for the functional-test
// platform's scroll-button listener (no part holds the platform).
package com.eviware.soapui.support.propertyexpansion.scrollmenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * Runs the timer, which scrolls the menu at each tick, while the mouse rests on the scroll button.
 */
public class ScrollingTimerMouseAdapter extends MouseAdapter {
    private final Timer timer;

    public ScrollingTimerMouseAdapter(Timer timer) {
        this.timer = timer;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        timer.start();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        timer.stop();
    }
}
