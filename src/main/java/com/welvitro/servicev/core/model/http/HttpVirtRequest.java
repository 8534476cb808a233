package com.welvitro.servicev.core.model.http;

import com.welvitro.servicev.core.model.VirtRequest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An HTTP request to a virt, with the response that the virt writes its answer to.
 */
public interface HttpVirtRequest extends VirtRequest {

    HttpServletRequest getHttpServletRequest();

    HttpServletResponse getHttpServletResponse();
}
