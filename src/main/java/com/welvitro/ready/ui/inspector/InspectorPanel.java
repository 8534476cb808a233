/*
 * Declares inspector panels, each exposing a Swing component, a source object, an optionally
 * editable label, a background color and a release hook. Two default helpers prepare content: one
 * wraps a component in a borderless scroll pane, and one clears the border of a nested first child
 * panel.
 */
package com.welvitro.ready.ui.inspector;

import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.SBPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ViewportLayout;

public interface InspectorPanel
{
    JComponent getComponent();
    Object getSource();

    String getLabel();
    void setLabel( String text );
    boolean isLabelEditable();

    Color getBackgroundColor();
    void release();


    /**
     * The returned scroll pane, not the passed component, is what callers should place in their
     * layout.
     */
    default JComponent createScrollableComponent( Component associatedComponent )
    {
        CommonJScrollPane scrollBasePanel = new CommonJScrollPane( associatedComponent );
        scrollBasePanel.setBorder( BorderFactory.createEmptyBorder() );
        scrollBasePanel.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        // stretch the view to at least the viewport width, keeping its preferred height
        scrollBasePanel.getViewport().setLayout( new ViewportLayout()
        {
            @Override
            public void layoutContainer( Container parent )
            {
                JViewport viewport = ( JViewport )parent;

                Component view = viewport.getView();
                // An empty viewport has nothing to size, so layout stops here.
                if( view == null )
                {
                    return;
                }

                Dimension viewPreferredSize = view.getPreferredSize();
                Dimension extentSize = viewport.getExtentSize();

                // Example: preferred 200x300 in a 500x400 extent gives a 500x300 view; a preferred
                // width of 700 keeps 700, so the horizontal bar appears.
                Dimension newViewSize = new Dimension( Math.max( viewPreferredSize.width, extentSize.width ),
                        viewPreferredSize.height );

                if( !newViewSize.equals( view.getSize() ) )
                {
                    view.setSize( newViewSize );
                }
            }
        } );
        return scrollBasePanel;
    }


    default void removePanelComponentBorder( SBPanel associatedPanel )
    {
        Component comp;
        // Only the first child is checked. getComponent(0) throws on a panel with no children, and
        // a first child that is not an SBPanel keeps its border.
        if( ( comp = associatedPanel.getComponent( 0 ) ) instanceof SBPanel )
        {
            SBPanel associatedPanel2 = ( SBPanel )comp;
            associatedPanel2.setBorder(null);
        }
    }
}
