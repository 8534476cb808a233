package com.welvitro.readyapi.license.quartz;

import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.readyapi.license.events.LicenseDetailsMessage;
import com.welvitro.readyapi.license.events.LicenseExpirationMessage;
import com.welvitro.readyapi.license.util.LicenseUtils;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseExpirationJob implements Job {
    private static final Logger logger = LoggerFactory.getLogger(LicenseExpirationJob.class);

    private final LicenseUtils licenseUtils;

    @Inject
    public LicenseExpirationJob(LicenseUtils licenseUtils) {
        this.licenseUtils = licenseUtils;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        try {
            int numberOfDaysBeforeExpiration = licenseUtils.calculateNumberOfDaysBeforeExpiration();
            Date triggerEndDate = (Date) jobExecutionContext.getMergedJobDataMap().get("warningTriggerEndDate");

            String message = "License is expiring in " + numberOfDaysBeforeExpiration + " days.";
            logger.warn(message);
            EventBus.getEventBus().postAsync(new LicenseExpirationMessage(message));
            if (DateUtils.isSameDay(new Date(), triggerEndDate)) {
                EventBus.getEventBus().postAsync(new LicenseDetailsMessage(null));
            }
        } catch (LicenseException ex) {
            logger.warn(ex.getMessage());
            EventBus.getEventBus().postAsync(new LicenseExpirationMessage(ex.getMessage()));
        }
    }
}
