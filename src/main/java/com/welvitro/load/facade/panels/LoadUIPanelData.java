package com.welvitro.load.facade.panels;

/**
 * The saved settings of one panel of a load test's editor, such as column widths.
 */
public interface LoadUIPanelData
{
	/**
	 * The value saved under that name, or null.
	 */
	String getParamValue( String name );

	void setParamValue( String name, String value );
}
