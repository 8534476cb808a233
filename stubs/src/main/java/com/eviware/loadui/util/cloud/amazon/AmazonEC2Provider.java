// Stand-in for the load engine's client of the cloud provider that starts cloud agents (a service that
// commands other machines and bills for them; not rebuilt): it reaches no provider, so every call
// that asks the provider fails.
package com.eviware.loadui.util.cloud.amazon;

import java.io.IOException;
import java.util.List;

public class AmazonEC2Provider {
    public AmazonEC2Provider(AmazonEC2Credentials credentials) {
    }

    public AmazonEC2RegionInfo getDefaultRegionInfo() throws IOException {
        throw unreachable();
    }

    public void connect(AmazonEC2ConnectionParams params) throws IOException {
        throw unreachable();
    }

    public List<AmazonEC2AvailabilityZoneInfo> getAvailabilityZonesInfo() throws IOException {
        throw unreachable();
    }

    public List<AmazonEC2InstanceTypeInfo> getInstanceTypesInfo(String imageId) throws IOException {
        throw unreachable();
    }

    private static IOException unreachable() {
        return new IOException("No cloud provider is reachable: cloud agents are not available.");
    }
}
