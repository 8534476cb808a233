// Stand-in for the commercial chart library's plotted point (no registry serves the library).
package com.jidesoft.chart.model;

public interface Chartable {
    double getX();

    double getY();
}
