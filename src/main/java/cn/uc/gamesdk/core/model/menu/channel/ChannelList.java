/*
 * Immutable result of ChannelLoader.load: the service names in reply order and the refresh
 * interval in minutes, 0 when the reply gave none.
 */
package cn.uc.gamesdk.core.model.menu.channel;

import java.util.List;

/** The menu's channels: the service that counts each one's notifications, and how often to refresh. */
public class ChannelList {
    private final List<String> services;
    private final int refreshMinutes;

    public ChannelList(List<String> services, int refreshMinutes) {
        this.services = services;
        this.refreshMinutes = refreshMinutes;
    }

    public List<String> getServices() { return services; }
    public int getRefreshMinutes() { return refreshMinutes; }
}
