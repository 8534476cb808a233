// Stand-in for the load engine's transaction log: one row for each target run.
package com.eviware.loadui.impl.engine;

import com.eviware.loadui.api.events.command.transactionLog.TransactionLogMessage;
import com.welvitro.load.facade.transactionLog.LoadTransactionItem;
import com.welvitro.load.facade.transactionLog.LoadTransactionTable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransactionTable implements LoadTransactionTable
{
	/**
	 * The newest rows kept.
	 */
	static final int MAX_ROWS = 10000;

	private final List<LoadTransactionItem> items = new CopyOnWriteArrayList<>();

	@Override
	public void clear()
	{
		items.clear();
	}

	@Override
	public List<String> getColumns()
	{
		return Arrays.asList( TransactionLogMessage.ID, TransactionLogMessage.TRIGGER_TIMESTAMP,
				TransactionLogMessage.TIMESTAMP, TransactionLogMessage.STATUS, TransactionLogMessage.TIME_TAKEN,
				TransactionLogMessage.BYTES );
	}

	@Override
	public List<LoadTransactionItem> getItems()
	{
		return items;
	}

	void add( Map<String, Object> fields )
	{
		items.add( () -> fields );
		if( items.size() > MAX_ROWS )
			items.remove( 0 );
	}
}
