// Stand-in for the commercial chart library's axis: a numeric range, a label, a side and a tick
// font (no registry serves the library).
package com.jidesoft.chart.axis;

import com.jidesoft.chart.annotation.AutoPositionedLabel;
import com.jidesoft.range.NumericRange;

import java.awt.Font;

public class Axis {
    private NumericRange range;
    private AutoPositionedLabel label;
    private AxisPlacement placement = AxisPlacement.LEADING;
    private Font tickFont = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private boolean visible = true;

    public Axis(NumericRange range) {
        this.range = range;
    }

    public NumericRange getRange() {
        return range;
    }

    public void setRange(double minimum, double maximum) {
        range = new NumericRange(minimum, maximum);
    }

    public AutoPositionedLabel getLabel() {
        return label;
    }

    public void setLabel(AutoPositionedLabel label) {
        this.label = label;
    }

    public AxisPlacement getPlacement() {
        return placement;
    }

    public void setPlacement(AxisPlacement placement) {
        this.placement = placement;
    }

    public Font getTickFont() {
        return tickFont;
    }

    public void setTickFont(Font tickFont) {
        this.tickFont = tickFont;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
