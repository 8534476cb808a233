package com.welvitro.ready.messages;

import com.welvitro.ready.core.event.ReadyApiMessage;

import java.util.List;

/**
 * The virt servers that answer now, posted whenever one connects or is lost.
 */
public class AvailableVirtServersMessage implements ReadyApiMessage {

    private final List<VirtServerInfo> servers;

    public AvailableVirtServersMessage(List<VirtServerInfo> servers) {
        this.servers = servers;
    }

    public List<VirtServerInfo> getServers() {
        return servers;
    }

    public static class VirtServerInfo {
        private final String url;
        private final String name;

        public VirtServerInfo(String url, String name) {
            this.url = url;
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }
}
