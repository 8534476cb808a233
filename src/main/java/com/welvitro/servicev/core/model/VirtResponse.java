package com.welvitro.servicev.core.model;

/**
 * What a virt answered to a request.
 */
public interface VirtResponse {
}
