package com.welvitro.loadui.view.inspectors;

import com.welvitro.ready.ui.inspector.InspectorPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Color;

/**
 * An inspector of the load module: a panel with a fixed label, about its source item.
 */
public abstract class LoadUIInspectorPanel implements InspectorPanel
{
	private final JPanel component = new JPanel( new BorderLayout() );
	private final Object source;
	private String label;

	protected LoadUIInspectorPanel( String label, Object source )
	{
		this.label = label;
		this.source = source;
	}

	@Override
	public JComponent getComponent()
	{
		return component;
	}

	@Override
	public Object getSource()
	{
		return source;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public void setLabel( String text )
	{
		label = text;
	}

	@Override
	public boolean isLabelEditable()
	{
		return false;
	}

	@Override
	public Color getBackgroundColor()
	{
		return component.getBackground();
	}

	@Override
	public void release()
	{
	}
}
