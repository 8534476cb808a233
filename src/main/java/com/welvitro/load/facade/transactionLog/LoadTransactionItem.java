package com.welvitro.load.facade.transactionLog;

import java.util.Map;

/**
 * One row of the transaction log: the values of a run by column id.
 */
public interface LoadTransactionItem
{
	Map<String, Object> getFieldMap();
}
