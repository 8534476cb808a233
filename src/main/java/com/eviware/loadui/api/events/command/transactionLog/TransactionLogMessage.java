/*
 * Message that pairs a log message type with an untyped argument array. The constants name shared
 * column and field keys that senders and receivers can use when filling in or reading those
 * arguments.
 */
package com.eviware.loadui.api.events.command.transactionLog;

import com.eviware.loadui.api.events.LoadUIMessage;

public class TransactionLogMessage implements LoadUIMessage
{

	public static final String FAKE_STATUS_COLUMN_ID = "HTTP Status";
	public static final String FAKE_REQUEST_COLUMN_ID = "Request";
	public static final String FAKE_RESPONSE_COLUMN_ID = "Response";
	public static final String TIMESTAMP = "Timestamp";
	public static final String ID = "ID";
	public static final String STATUS = "Status";
	public static final String TRIGGER_TIMESTAMP = "TriggerTimestamp";
	public static final String TIME_TAKEN = "TimeTaken";
	public static final String CURRENTLY_RUNNING = "CurrentlyRunning";
	public static final String BYTES = "Bytes";
	public static final String WAIT_TIME = "_wait_time_";
	public static final String SOAPUI_CONTEXT = "soapui_context";

	/**
	 * COLUMNS and ITEMS mark which kind of payload the argument array holds, so a receiver can
	 * check the type before reading getArgs.
	 */
	public enum LogMessageType
	{
		COLUMNS, ITEMS
	}

	private LogMessageType messageType;
	private Object[] args;

	public LogMessageType getMessageType()
	{
		return messageType;
	}

	/**
	 * The varargs array is kept as given, not copied. If a caller passes an existing array, this
	 * message shares it and getArgs returns that same array. If no arguments are passed, args is
	 * an empty array, not null.
	 */
	public TransactionLogMessage( LogMessageType messageType, Object... args )
	{
		this.messageType = messageType;
		this.args = args;
	}

	public Object[] getArgs()
	{
		return args;
	}
}
