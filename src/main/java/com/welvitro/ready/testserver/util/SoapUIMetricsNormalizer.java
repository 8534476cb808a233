package com.welvitro.ready.testserver.util;

import com.eviware.soapui.impl.wsdl.submit.transports.http.support.metrics.Stopwatch;

public class SoapUIMetricsNormalizer {
    private SoapUIMetricsNormalizer() {
        // Do not initialize instance
    }

    /**
     * As soapUI Stopwatch may return negative values, normalize duration for responses metric
     * @param stopwatch
     * @return normalized value
     */
    public static Long normalizeDuration(Stopwatch stopwatch) {
        // Negative durations become null so they are left out of the metric; zero is kept.
        long duration = stopwatch.getDuration();
        return duration >= 0 ? duration : null;
    }
}
