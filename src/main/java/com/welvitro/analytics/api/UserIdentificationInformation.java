package com.welvitro.analytics.api;

/**
 * Identifies the user that the analytics events come from, without naming them.
 */
public interface UserIdentificationInformation {
    String getUserId();
}
