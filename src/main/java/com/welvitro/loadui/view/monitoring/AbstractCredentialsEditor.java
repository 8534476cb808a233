package com.welvitro.loadui.view.monitoring;

import com.welvitro.load.facade.AbstractMonitorCredentials;

import java.awt.Component;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The part of the add-monitor dialog that edits a monitor's credentials, in the dialog's two
 * columns. The credentials hold no field beyond the monitor's name, which the dialog edits itself,
 * so the editor has no row of its own.
 */
public abstract class AbstractCredentialsEditor
{
	public static final String LAYOUT_COLUMNS_CONSTRAINTS = "[120!][grow, fill]";

	public static Component createCredentialsEditor( AbstractMonitorCredentials credentials )
	{
		return new JPanel( new MigLayout( "wrap 2, ins 0, gap 8! 8!", LAYOUT_COLUMNS_CONSTRAINTS ) );
	}
}
