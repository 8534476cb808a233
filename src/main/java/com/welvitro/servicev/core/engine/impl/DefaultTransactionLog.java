package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.model.iface.MessageContainer;
import com.welvitro.servicev.core.engine.TransactionLog;
import com.welvitro.servicev.core.engine.VirtRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The exchanges of one runner, kept in memory while logging is enabled; a new start clears them.
 */
public class DefaultTransactionLog<T extends MessageContainer> implements TransactionLog<T> {

    private final VirtRunner virtRunner;
    private final List<List<T>> transactions = new ArrayList<>();
    private boolean enabled = true;

    public DefaultTransactionLog(VirtRunner virtRunner) {
        this.virtRunner = virtRunner;
    }

    @Override
    public synchronized void addTransaction(List<T> transaction) {
        if (enabled) {
            transactions.add(transaction);
        }
    }

    @Override
    public synchronized int getResultCount() {
        return transactions.size();
    }

    @Override
    public synchronized List<T> getResultAt(int i) {
        return transactions.get(i);
    }

    @Override
    public synchronized void clearResults() {
        transactions.clear();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public synchronized List<List<T>> getTransactions() {
        return new ArrayList<>(transactions);
    }

    @Override
    public VirtRunner getVirtRunner() {
        return virtRunner;
    }

    @Override
    public synchronized T findMessageByTimestamp(long timeStamp) {
        for (List<T> transaction : transactions) {
            for (T message : transaction) {
                if (message.getTimestamp() == timeStamp) {
                    return message;
                }
            }
        }
        return null;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
        clearResults();
    }
}
