package com.welvitro.servicev.core.model.impl;

import com.eviware.soapui.ready.virt.VirtAssertionResult;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.servicev.core.model.AssertionSummary;
import com.welvitro.servicev.core.model.AssertionSummaryContainer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MutableAssertionSummaryContainer implements AssertionSummaryContainer {

    @JsonProperty
    private final Map<String, AssertionSummary> summaryByVirtTitle = new ConcurrentHashMap<>();

    @Override
    public Map<String, AssertionSummary> getSummaryByVirtTitle() {
        return summaryByVirtTitle;
    }

    public void addAssertionResults(String virtTitle, List<VirtAssertionResult> assertionResults) {
        if (assertionResults == null || assertionResults.isEmpty()) {
            return;
        }
        AssertionSummary summary = summaryByVirtTitle.computeIfAbsent(virtTitle, title -> new AssertionSummary());
        synchronized (summary) {
            for (VirtAssertionResult assertionResult : assertionResults) {
                summary.add(assertionResult);
            }
        }
    }

    public void clear() {
        summaryByVirtTitle.clear();
    }
}
