// Stand-in for the load engine's cloud region (see AmazonEC2Provider; the provider names none).
package com.eviware.loadui.util.cloud.amazon;

public interface AmazonEC2RegionInfo {
    String getName();

    String getDisplayName();
}
