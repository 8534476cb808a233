package com.welvitro.servicev.core.model;

/**
 * A request that reached a running virt.
 */
public interface VirtRequest {
}
