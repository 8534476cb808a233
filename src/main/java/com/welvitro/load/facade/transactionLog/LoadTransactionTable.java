package com.welvitro.load.facade.transactionLog;

import java.util.List;

/**
 * Transaction log as a table: column names plus row items.
 */
public interface LoadTransactionTable {
    void clear();

    /**
     * Gets table columns
     */
    List<String> getColumns();

    /**
     * Gets table items (rows)
     */
    List<LoadTransactionItem> getItems();
}
