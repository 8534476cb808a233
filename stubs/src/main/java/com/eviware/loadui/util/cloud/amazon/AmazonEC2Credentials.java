// Stand-in for the load engine's cloud account credentials (see AmazonEC2Provider).
package com.eviware.loadui.util.cloud.amazon;

public class AmazonEC2Credentials {
    public AmazonEC2Credentials(String accessKey, String secretAccessKey) {
    }
}
