package com.eviware.loadui.ui;

/**
 * Decides whether a new label of an inspected item may be taken.
 */
public interface LabelValidator
{
	boolean isLabelValid( String labelValue );
}
