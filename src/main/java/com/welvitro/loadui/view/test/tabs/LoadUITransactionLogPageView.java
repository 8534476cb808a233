package com.welvitro.loadui.view.test.tabs;

import com.eviware.loadui.ui.utils.LoadUIViewFactory;
import com.eviware.loadui.ui.view.transactions.LoadUITransactionLogView;
import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.welvitro.load.facade.LoadTestFacade;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The load test's transaction log page: the table of the run's transactions.
 */
public class LoadUITransactionLogPageView extends JPanel
{
	private final LoadUITransactionLogView transactionLog;

	@Inject
	public LoadUITransactionLogPageView( LoadUIViewFactory viewFactory, @Assisted LoadTestFacade loadTestFacade )
	{
		super( new BorderLayout() );
		transactionLog = viewFactory.createLoadUITransactionsTable( loadTestFacade );
		add( transactionLog, BorderLayout.CENTER );
	}

	public void testStarted()
	{
		transactionLog.testStarted();
	}

	public void testStopped()
	{
		transactionLog.testStopped();
	}
}
