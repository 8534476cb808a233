// Stand-in for the load engine's cloud machine type (see AmazonEC2Provider; the provider names none).
package com.eviware.loadui.util.cloud.amazon;

public interface AmazonEC2InstanceTypeInfo {
    InstanceType getInstanceType();

    interface InstanceType {
        String getName();
    }
}
