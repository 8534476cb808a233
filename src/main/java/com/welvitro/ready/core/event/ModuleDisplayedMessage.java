package com.welvitro.ready.core.event;

/**
 * Posted when a module's screen has been shown.
 */
public class ModuleDisplayedMessage implements ReadyApiMessage {
}
