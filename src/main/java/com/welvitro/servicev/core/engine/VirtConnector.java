/*
 * A Jetty connector that can also apply a connection bandwidth setting.
 */
package com.welvitro.servicev.core.engine;

import org.mortbay.jetty.Connector;

public interface VirtConnector extends Connector {

    void applyConnectionBandwidth();
}
