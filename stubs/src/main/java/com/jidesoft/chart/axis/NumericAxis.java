// Stand-in for the commercial chart library's numeric axis (no registry serves the library).
package com.jidesoft.chart.axis;

import com.jidesoft.range.NumericRange;

public class NumericAxis extends Axis {
    public NumericAxis(double minimum, double maximum) {
        super(new NumericRange(minimum, maximum));
    }
}
