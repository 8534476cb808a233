// Stand-in for the commercial chart library's axis side (no registry serves the library).
package com.jidesoft.chart.axis;

public enum AxisPlacement {
    LEADING, TRAILING
}
