/*
 * Declares a log of transactions, each a list of message containers, that can be read by index,
 * cleared, enabled or disabled, and notified on start and stop.
 */
package com.welvitro.servicev.core.engine;

import com.eviware.soapui.model.iface.MessageContainer;

import java.util.List;

public interface TransactionLog<T extends MessageContainer> {

    void addTransaction(List<T> transaction);

    int getResultCount();

    List<T> getResultAt(int i);

    void clearResults();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    List<List<T>> getTransactions();

    VirtRunner getVirtRunner();

    T findMessageByTimestamp(long timeStamp);

    void onStop();

    void onStart();
}
