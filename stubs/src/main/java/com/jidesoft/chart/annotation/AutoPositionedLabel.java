// Stand-in for the commercial chart library's axis label (no registry serves the library).
package com.jidesoft.chart.annotation;

public class AutoPositionedLabel {
    private final String text;

    public AutoPositionedLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
