/*
 * Base panel for a scenario entry that draws a rounded, vertically graded background, which
 * switches colour when the item is active. Selection runs through the event bus: a mouse press
 * posts a ScenarioItemSelectNotification, and every registered item handles it by activating if it
 * is the sender and deactivating otherwise. Assertion list and state notifications whose project
 * id matches this item's facade make subclasses refresh through updateAssertionsInformation on the
 * Swing thread. Each item registers itself in the constructor and stays subscribed until release
 * is called.
 */
package com.eviware.loadui.ui.view.scenario;

import com.eviware.loadui.api.events.notify.assertion.AssertionListChangeNotification;
import com.eviware.loadui.api.events.notify.assertion.AssertionsStateChangeNotification;
import com.eviware.loadui.ui.events.InspectableSelectedMessage;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.LoadAssertion;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.loadui.view.inspectors.EmptyInspector;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

public abstract class ScenarioItem extends JPanel {

    private final static ImageIcon UNKNOWN_ASSERTION_ICON = UISupport.createImageIcon("/unknown_assertion.png");
    private final static ImageIcon FAILED_ASSERTION_ICON = UISupport.createImageIcon("/failed_assertion.png");
    private final static ImageIcon VALID_ASSERTION_ICON = UISupport.createImageIcon("/valid_assertion.png");

    /**
     * Zero alpha, so the opaque fill done by super.paintComponent leaves the gradient drawn by
     * paintBackground visible.
     */
    private final static Color TRANSPARENT_COLOR = new Color(0.0f, 0.0f, 0.0f, 0.0f);
    private static final MessageSupport messages = MessageSupport.getMessages(ScenarioItem.class);

    protected LoadTestFacade loadTestFacade;

    /**
     * Gates both posting a selection on mouse press and the activate call itself.
     */
    private boolean allowActivate = true;
    private boolean active = false;

    public ScenarioItem(LoadTestFacade loadTestFacade) {
        this.loadTestFacade = loadTestFacade;
        setBorder(new RoundedCornerBorder(GlobalStyles.defaultBorderColor(), 8, 8, 1));
        deactivate();
        setBackground(TRANSPARENT_COLOR);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (allowActivate) {
                    ReadyApiCoreModule.getEventBus().post(new ScenarioItemSelectNotification(ScenarioItem.this));
                }
            }
        });

        // Registering here means the three @Handler methods receive bus messages until release
        // unregisters this instance.
        ReadyApiCoreModule.getEventBus().register(this);
    }

    public boolean getActive() {
        return active;
    }

    abstract protected void updateAssertionsInformation();

    public void release() {
        ReadyApiCoreModule.getEventBus().unregister(this);
    }

    @SuppressWarnings("unused")
    @Handler
    public void onSelectScenarioItem(ScenarioItemSelectNotification scenarioItemSelectNotification) {
        if (scenarioItemSelectNotification.getScenarioItem().equals(this)) {
            activate();
        } else {
            deactivate();
        }
    }

    @SuppressWarnings("unused")
    @Handler
    public void onAssertionsListChanged(AssertionListChangeNotification assertionListChangeNotification) {
        // Only reacts when a facade is set and its project id matches the notification's. The
        // refresh is queued with invokeLater so that subclass label updates run on the Swing
        // thread and not on the thread that delivered the message.
        if (loadTestFacade != null && loadTestFacade.getProjectItem().getId().equals(assertionListChangeNotification.getProjectId())) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateAssertionsInformation();
                }
            });
        }
    }

    @SuppressWarnings("unused")
    @Handler
    public void onAssertionsStateChanged(AssertionsStateChangeNotification assertionsStateChangeNotification) {
        if (loadTestFacade != null && loadTestFacade.getProjectItem().getId().equals(assertionsStateChangeNotification.getProjectId())) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    updateAssertionsInformation();
                }
            });
        }
    }

    protected Color getTopColor(boolean selected) {
        if (selected) {
            return GlobalStyles.defaultSelectedColor();
        } else {
            return GlobalStyles.defaultUnselectedTopColor();
        }
    }

    protected Color getBottomColor(boolean selected) {
        if (selected) {
            return GlobalStyles.defaultSelectedColor();
        } else {
            return GlobalStyles.defaultUnselectedBottomColor();
        }
    }

    protected void paintBackground(Graphics g) {
        Graphics2D graphics = (Graphics2D) g;
        // The active flag picks the selected colour for both ends or the unselected top and bottom
        // colours.
        graphics.setPaint(createGradient(getTopColor(active), getBottomColor(active)));
        graphics.fillRoundRect(0, 0, getWidth(), getHeight(), 5, 5);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The gradient must be painted before the superclass paint, which fills only with the
        // transparent background and then draws any children on top.
        paintBackground(g);
        super.paintComponent(g);
    }

    protected GradientPaint createGradient(Color top, Color bottom) {
        // The gradient is vertical, from the top colour at y 0 to the bottom colour at the panel's
        // height; at a height of 40 it ends at y 40.
        return new GradientPaint(0, 0, top, 0, getHeight(), bottom);
    }

    public void activate() {
        if (!active && allowActivate) {
            active = true;
            updateUI();
        }
    }

    public void deactivate() {
        if (active) {
            active = false;
            updateUI();
        }
    }

    protected void beforeDelete() {
        // Only the active item posts, asynchronously, an InspectableSelectedMessage carrying an
        // EmptyInspector.
        if (active) {
            ReadyApiCoreModule
                    .getEventBus().postAsync(
                            new InspectableSelectedMessage(
                                    new EmptyInspector()));
        }
    }

    public Component createVerticalSeparator() {
        JPanel component = new JPanel();
        component.setBackground(GlobalStyles.defaultBorderColor());
        component.setMaximumSize(new Dimension(1, 30));
        component.setPreferredSize(new Dimension(1, 16));
        return component;
    }

    /**
     * The enabled flag is set if any assertion is enabled and the fail flag if any assertion
     * failed, whether or not that assertion is enabled. The icon is unknown when none is enabled,
     * failed when any failed, and valid otherwise. For example, an enabled passing assertion plus
     * a disabled failing one gives the failed icon.
     */
    public void updateAssertionLabel(List<LoadAssertion> loadAssertionList, JLabel assertionsLabel) {
        boolean fail = false;
        boolean enabled = false;
        for (LoadAssertion loadAssertion : loadAssertionList) {
            if (loadAssertion.isEnabled()) {
                enabled = true;
            }
            if (loadAssertion.getFailed()) {
                fail = true;
            }
        }
        if (!enabled) {
            assertionsLabel.setIcon(UNKNOWN_ASSERTION_ICON);
        } else {
            if (fail) {
                assertionsLabel.setIcon(FAILED_ASSERTION_ICON);
            } else {
                assertionsLabel.setIcon(VALID_ASSERTION_ICON);
            }
        }
        // The count covers all assertions, enabled or not; an empty list gives the unknown icon
        // and the text "(0)".
        assertionsLabel.setToolTipText(String.format(messages.get("ScenarioTestStepsList.Assertions"), loadAssertionList.size()));
        assertionsLabel.setText("(" + loadAssertionList.size() + ")");
    }
}
