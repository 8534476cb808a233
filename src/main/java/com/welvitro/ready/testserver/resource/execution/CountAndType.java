/*
 * Holds a fixed count paired with a TestJobSummary job type. Instances are built only through the
 * function that countForType returns.
 */
package com.welvitro.ready.testserver.resource.execution;

import com.welvitro.ready.testserver.models.TestJobSummary;

import java.util.function.Function;

class CountAndType {
    private final int count;
    private final TestJobSummary.JobTypeEnum jobType;

    private CountAndType(int count, TestJobSummary.JobTypeEnum jobType) {
        this.count = count;
        this.jobType = jobType;
    }

    /**
     * The returned function keeps jobType fixed and wraps each Integer it is given, so one type
     * can be applied to many counts; unboxing a null Integer throws NullPointerException.
     */
    public static Function<Integer, CountAndType> countForType(TestJobSummary.JobTypeEnum jobType) {
        return integer -> new CountAndType(integer, jobType);
    }

    public int getCount() {
        return count;
    }

    public TestJobSummary.JobTypeEnum getJobType() {
        return jobType;
    }
}
