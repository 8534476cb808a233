/*
 * An InvalidLicenseException that keeps the start date it reports, so callers can read the date
 * back as well as see it in the message.
 */
package com.welvitro.ready.license.exception;

import java.util.Date;

public class StartDateInFutureException extends InvalidLicenseException {
    private final Date startDate;

    public StartDateInFutureException(Date startDate) {
        super("Start date is in the future: " + startDate);
        this.startDate = startDate;
    }

    public Date getStartDate() {
        return startDate;
    }
}
