// Stand-in for the load engine's cloud availability zone (see AmazonEC2Provider; the provider names none).
package com.eviware.loadui.util.cloud.amazon;

public interface AmazonEC2AvailabilityZoneInfo {
    String getName();
}
