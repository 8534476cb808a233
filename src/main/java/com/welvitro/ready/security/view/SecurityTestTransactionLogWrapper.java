package com.welvitro.ready.security.view;

import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.ui.SoapUIProViewFactory;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.history.TestRunFailedMessage;
import com.welvitro.ready.history.TestRunStartedMessage;
import com.welvitro.ready.history.TestRunStoppedMessage;
import com.welvitro.ready.security.events.SecurityLogItemMessage;
import net.engio.mbassy.listener.Handler;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;

/**
 * The transaction log of one security test: the run messages and log items posted for it, while
 * the log is active.
 */
public class SecurityTestTransactionLogWrapper extends JPanel {
    private final SecurityTest securityTest;
    private final ReadyApiEventBus eventBus;
    private final DefaultListModel<Object> entries = new DefaultListModel<>();
    private volatile boolean active = true;

    public SecurityTestTransactionLogWrapper(SecurityTest securityTest, SoapUIProViewFactory proViewFactory, ReadyApiEventBus eventBus) {
        super(new BorderLayout());
        this.securityTest = securityTest;
        this.eventBus = eventBus;
        add(new JScrollPane(new JList<>(entries)), BorderLayout.CENTER);
        eventBus.register(this);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public DefaultListModel<Object> getEntries() {
        return entries;
    }

    private void log(Object test, Object entry) {
        if (active && test == securityTest) {
            SwingUtilities.invokeLater(() -> entries.addElement(entry));
        }
    }

    @Handler
    public void handleStarted(TestRunStartedMessage message) {
        log(message.getTest(), message.getMessage());
    }

    @Handler
    public void handleStopped(TestRunStoppedMessage message) {
        log(message.getSource(), message.getMessage());
    }

    @Handler
    public void handleFailed(TestRunFailedMessage message) {
        log(message.getSource(), message.getMessage());
    }

    @Handler
    public void handleLogItem(SecurityLogItemMessage message) {
        log(message.getSecurityTest(), message.getLogItem());
    }

    public void release() {
        eventBus.unregister(this);
    }
}
