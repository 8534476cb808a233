/*
 * Command carrying a project's new list of logging items together with output settings. The
 * constructor copies the given list, and getLoggingItems returns a fresh copy on each call, so
 * neither the caller's list nor a returned list can change what the command holds. The settings
 * object is kept by reference.
 */
package com.eviware.loadui.api.events.command.transactionLog;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.LoadLoggingItem;

import java.util.ArrayList;
import java.util.List;

public class UpdateLoggingItemConfigurationsCommand implements LoadUICommand
{

	private final String projectId;
	private final List<LoadLoggingItem> loggingItems;

	private final LogOutputSettings trueOutputSettings;

	public UpdateLoggingItemConfigurationsCommand( String projectId, List<LoadLoggingItem> loggingItems,
			LogOutputSettings outputSettings )
	{
		this.projectId = projectId;
		// Because the list is copied here, a null list throws NullPointerException from the
		// ArrayList constructor, while an empty list gives a command with no items.
		this.loggingItems = new ArrayList<>( loggingItems );
		this.trueOutputSettings = outputSettings;
	}

	public LogOutputSettings getTrueOutputSettings()
	{
		return trueOutputSettings;
	}

	public String getProjectId()
	{
		return projectId;
	}

	public List<LoadLoggingItem> getLoggingItems()
	{
		// Each call builds a new list, so callers may modify the result without affecting later
		// calls.
		return new ArrayList<>( loggingItems );
	}

	/**
	 * Holder of four output values fixed at construction. The file path is stored even when
	 * saveToFile is false.
	 */
	public static class LogOutputSettings
	{
		private final boolean saveToFile;
		private final String filePath;
		private final boolean writeOver;
		private final boolean enabledInDistMode;

		public LogOutputSettings( boolean saveToFile, String filePath, boolean writeOver, boolean enabledInDistMode )
		{
			this.saveToFile = saveToFile;
			this.filePath = filePath;
			this.writeOver = writeOver;
			this.enabledInDistMode = enabledInDistMode;
		}

		public boolean isSaveToFile()
		{
			return saveToFile;
		}

		public String getFilePath()
		{
			return filePath;
		}

		public boolean isWriteOver()
		{
			return writeOver;
		}

		public boolean isEnabledInDistMode()
		{
			return enabledInDistMode;
		}
	}
}
