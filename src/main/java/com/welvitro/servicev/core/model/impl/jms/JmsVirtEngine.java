package com.welvitro.servicev.core.model.impl.jms;

/**
 * The part of ServiceV that serves JMS virts; its connection manager logs under this name.
 */
public class JmsVirtEngine {
}
