package com.welvitro.servicev.core.model;

import java.util.Map;

/**
 * The assertion results of a virt's responses, summed per virt title.
 */
public interface AssertionSummaryContainer {

    Map<String, AssertionSummary> getSummaryByVirtTitle();
}
