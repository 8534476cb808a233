package com.welvitro.ready.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One step of a {@link WizardDialog}. The steps of one wizard share a context map, in which a step
 * leaves what the following steps read.
 */
public abstract class WizardStepPanel extends JPanel {
    private Map<String, Object> context = new HashMap<>();
    private boolean readyToProceed = true;
    private Runnable readinessListener;

    protected WizardStepPanel() {
        super(new BorderLayout());
    }

    public abstract String getStepName();

    protected abstract Component build();

    /**
     * Called when the user moves on from this step; false keeps the wizard on it.
     */
    public boolean proceed() {
        return true;
    }

    protected void doBuild() {
        removeAll();
        add(build(), BorderLayout.CENTER);
    }

    public Map<String, Object> getContext() {
        return context;
    }

    void setContext(Map<String, Object> context) {
        this.context = context;
    }

    protected JLabel createHeaderLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
        return label;
    }

    protected void setReadyToProceed(boolean readyToProceed) {
        this.readyToProceed = readyToProceed;
        if (readinessListener != null) {
            readinessListener.run();
        }
    }

    public boolean isReadyToProceed() {
        return readyToProceed;
    }

    void setReadinessListener(Runnable readinessListener) {
        this.readinessListener = readinessListener;
    }
}
