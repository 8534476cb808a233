package com.welvitro.servicev.core.model.http;

import com.welvitro.servicev.core.model.VirtResponse;

/**
 * What an HTTP virt answered; the answer itself is already written to the servlet response.
 */
public interface HttpVirtResponse extends VirtResponse {
}
