package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.ready.virt.VirtAssertionResult;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * The runner's assertion summary: views listen to it and redraw whenever results come in or are
 * cleared.
 */
public class ObservableMutableAssertionSummaryContainer extends MutableAssertionSummaryContainer {

    public static final String SUMMARY_PROPERTY = "virtAssertionsSummary";

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void addAssertionResults(String virtTitle, List<VirtAssertionResult> assertionResults) {
        super.addAssertionResults(virtTitle, assertionResults);
        changeSupport.firePropertyChange(SUMMARY_PROPERTY, null, this);
    }

    @Override
    public void clear() {
        super.clear();
        changeSupport.firePropertyChange(SUMMARY_PROPERTY, null, this);
    }
}
