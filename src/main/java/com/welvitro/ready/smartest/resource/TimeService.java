/*
 * Reads the current time and returns it as a long value.
 */
package com.welvitro.ready.smartest.resource;

public interface TimeService {

    long getCurrentTime();

}
