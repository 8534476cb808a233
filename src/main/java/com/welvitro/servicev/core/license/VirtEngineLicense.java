/*
 * License checks for whether a virt may start and how many runners are allowed.
 */
package com.welvitro.servicev.core.license;

public interface VirtEngineLicense {

    boolean shouldAllowStartVirt();

    int getRunnersCount();
}
