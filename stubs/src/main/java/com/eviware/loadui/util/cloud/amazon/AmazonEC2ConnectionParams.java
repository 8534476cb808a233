// Stand-in for the load engine's cloud connection settings (see AmazonEC2Provider).
package com.eviware.loadui.util.cloud.amazon;

public class AmazonEC2ConnectionParams {
    public AmazonEC2ConnectionParams(String regionName) {
    }
}
