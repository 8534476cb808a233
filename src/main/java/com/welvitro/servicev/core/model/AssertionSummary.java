/*
 * Groups assertion outcomes into one VirtAssertionSummary per assertion name and path, kept under
 * that summary's unique key, and totals their counts. Each incoming result records one success, or
 * one error for each of its error messages. Only the map is serialized by Jackson; the collection
 * and count getters are excluded.
 */
package com.welvitro.servicev.core.model;

import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AssertionSummary {

    /**
     * add compares against this constant by reference, so a success is recognised by identity with
     * this field, not by string content.
     */
    private static final String NO_ERROR = "";

    @JsonProperty
    private Map<String, VirtAssertionSummary> summaryByAssertionKey = new HashMap<>();

    protected void setSummaryByAssertionKey(Map<String, VirtAssertionSummary> summaryByAssertionKey) {
        this.summaryByAssertionKey = summaryByAssertionKey;
    }

    public void add(VirtAssertionResult assertionResult) {
        if (assertionResult.hasErrors()) {
            // A result with n errors adds n error entries to the same summary.
            for (AssertionError error : assertionResult.getErrors()) {
                add(assertionResult, error.getMessage());
            }
        } else {
            add(assertionResult, NO_ERROR);
        }
    }

    @JsonIgnore
    public Collection<VirtAssertionSummary> getAssertionSummaries() {
        return summaryByAssertionKey.values();
    }

    @JsonIgnore
    public int getTotalCount() {
        int count = 0;
        for (VirtAssertionSummary assertionSummary : summaryByAssertionKey.values()) {
            // Each summary reports its own totals; here they are simply summed over all keys, and
            // an empty map gives 0.
            count += assertionSummary.getTotalCount();
        }

        return count;
    }

    @JsonIgnore
    public int getFailuresCount() {
        int count = 0;
        for (VirtAssertionSummary assertionSummary : summaryByAssertionKey.values()) {
            count += assertionSummary.getFailuresCount();
        }

        return count;
    }

    private void add(VirtAssertionResult assertionResult, String errorText) {
        VirtAssertionSummary assertionSummary = createOrGet(assertionResult);

        if (errorText == NO_ERROR) {
            assertionSummary.addSuccess(assertionResult.getTimestamp());
        } else {
            assertionSummary.addError(assertionResult.getTimestamp(), errorText);
        }
    }

    private VirtAssertionSummary createOrGet(VirtAssertionResult assertionResult) {
        // A candidate summary is built on every call only to compute the key. It is stored only if
        // no summary with that key exists yet, so repeated results for the same assertion and path
        // share one entry.
        VirtAssertionSummary candidateSummary = new VirtAssertionSummary(assertionResult.getAssertionName(), assertionResult.getPath());
        String summaryKey = candidateSummary.uniqueKey();
        VirtAssertionSummary existingSummary = summaryByAssertionKey.get(summaryKey);
        if (existingSummary == null) {
            existingSummary = candidateSummary;
            summaryByAssertionKey.put(summaryKey, candidateSummary);
        }

        return existingSummary;
    }

    @Override
    public String toString() {
        return "AssertionSummary{" +
                "summaryByAssertionKey=" + summaryByAssertionKey +
                '}';
    }
}
