package com.welvitro.ready.ui.inspector;

/**
 * An inspector panel that names the item it shows and the item that holds it.
 */
public interface IdentifiableInspectorPanel extends InspectorPanel {
    /** The id of the item that holds the inspected one, e.g. the test case of a security test. */
    String getParentId();
}
