/*
 * An addon that holds server items and creates a new one from a host and a label.
 */
package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.addon.Addon;

import java.util.Collection;

import javax.annotation.Nonnull;

public interface ServerAddon extends Addon {
    public final static String SERVERS = ServerAddon.class.getName() + "@servers";

    @Nonnull
    Collection<ServerItem> getServers();

    ServerItem createServer( String host, String label );
}
