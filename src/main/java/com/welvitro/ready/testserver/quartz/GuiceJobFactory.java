/*
 * Quartz job factory that asks the Guice injector for an instance of the job class named in the
 * fired trigger's JobDetail. Jobs therefore get their constructor dependencies by injection and
 * need no no-argument constructor.
 */
package com.welvitro.ready.testserver.quartz;

import com.google.inject.Injector;

import javax.inject.Inject;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

public final class GuiceJobFactory implements JobFactory {
    private final Injector injector;

    @Inject
    public GuiceJobFactory(Injector injector) {
        this.injector = injector;
    }

    @Override
    public Job newJob(TriggerFiredBundle triggerFiredBundle, Scheduler scheduler) throws SchedulerException {
        Class<? extends Job> jobClass = triggerFiredBundle.getJobDetail().getJobClass();

        Job job = null;
        try {
            job = injector.getInstance(jobClass);
        } catch (Exception e) {
            e.printStackTrace();
            throw new UnsupportedOperationException(e);
        }
        return job;
    }
}
