/*
 * Keeps per-menu notification counts, one per server service, in
 * GlobalVars.menuItemNotificationCount, guarded here by lock. refreshMenu starts a thread that
 * lazily loads the channel list, fetches each service's count in turn and broadcasts the summed
 * "menu" total. The updating flag allows one refresh at a time, and a Timer created once repeats
 * the refresh.
 */
package cn.uc.gamesdk.core.ctrl;

import android.content.Intent;

import cn.uc.gamesdk.core.ctrl.loader.ChannelLoader;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.menu.channel.ChannelList;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.net.ServerClient;
import cn.uc.gamesdk.core.net.request.CountRequest;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 处理菜单操作集合。
 *
 */
public class MenuCtrl {

    private static final String countKey = "count";
    private static ChannelList channels = null;
    private static byte[] lock = new byte[1];
    private static Thread updateThread = null;
    private static volatile boolean updating = false;
    private static Timer timer = null;

    /**
     * Sums every channel's count for the menu, so counts 2 and 3 give 5. An unknown menu gives 0.
     */
    public static int getNotificationCount(String menuName) {
        synchronized(lock) {
            int count = 0;
            if(GlobalVars.menuItemNotificationCount.containsKey(menuName)) {
                for(Map.Entry<String, Integer> itemCount : GlobalVars.menuItemNotificationCount.get(menuName).entrySet()) {
                    count += itemCount.getValue();
                }
            }
            return count;
        }
    }

    /**
     * Blocks on the caller's thread and does nothing without a non-empty sid. On success, the
     * response's "count" (0 if absent) is stored with the service name as the channel key. A
     * failed request keeps the old count.
     */
    public static void fetchCount(String menuName, String service) {
        CountRequest req = new CountRequest();
        if(GlobalVars.currentSid != null && GlobalVars.currentSid.length() > 0) {
            req.setSid(GlobalVars.currentSid);
            ApiResult result = ServerClient.post(null, service, req.toJson().toString(), "core_3.3.9");
            if(result.isSuccess()) {
                JSONObject jo = (JSONObject)result.getData();
                int count = jo.optInt(countKey, 0);
                storeCount(menuName, service, count);
            }
        }
    }

    private static void storeCount(String menuName, String channel, int count) {
        synchronized(lock) {
            if(!GlobalVars.menuItemNotificationCount.containsKey(menuName)) {
                GlobalVars.menuItemNotificationCount.put(menuName, new HashMap<String, Integer>());
            }
            GlobalVars.menuItemNotificationCount.get(menuName).put(channel, count);
        }
    }

    /**
     * Synchronized on the class so the check and set of updating cannot interleave. A clear
     * request is applied even when a refresh is already running and this call returns early.
     */
    public synchronized static void refreshMenu(final String menuName, boolean clearOriginal) {
        if(clearOriginal) clearCount(menuName);
        if(updating) return;
        updating = true;
        updateThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ensureChannels();
                    
                    if (channels != null) {
                        for (String service : channels.getServices()) {
                            if (service != null && service.length() > 0) {
                                fetchCount(menuName, service);
                            }
                        }
    
                        // 用广播通知菜单更新
                        if (GlobalVars.context != null) {
                            Logger.debug("MenuCtrl", "callUpdateMenuRemote", "send broadcast");
                            Intent intent = new Intent("uc.bubble.update.action");
                            // The broadcast carries the "menu" total whatever menuName was
                            // refreshed.
                            intent.putExtra("number", MenuCtrl.getNotificationCount("menu"));
                            GlobalVars.context.sendBroadcast(intent);
                        }
                        
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // Reset in finally so an exception while loading or fetching does not block
                    // later refreshes.
                    updating = false;
                }
            }

        });

        updateThread.start();

        // The first run comes 60 s later, then repeats every interval × 1000 ms. For example, 5
        // refresh minutes give 300 s and a 300000 ms period.
        if(timer == null && getRefreshInterval() > 0) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    refreshMenu("menu", false);
                }
            }, new Date(System.currentTimeMillis() + 60000), getRefreshInterval() * 1000);
        }
    }

    public static int getItemCount(String menuName, String channel) {
        return readCount(menuName, channel);
    }

    private static void clearCount(String menuName) {
        synchronized(lock) {
            if(GlobalVars.menuItemNotificationCount.containsKey(menuName)) {
                GlobalVars.menuItemNotificationCount.remove(menuName);
            }
        }
    }

    private static int readCount(String menuName, String channel) {
        synchronized(lock) {
            int count = 0;
            if(GlobalVars.menuItemNotificationCount.containsKey(menuName)) {
                if(GlobalVars.menuItemNotificationCount.get(menuName).containsKey(channel))
                    count = GlobalVars.menuItemNotificationCount.get(menuName).get(channel);
            }
            return count;
        }
    }

    /**
     * Loading is retried on each call while the loader returns null. getRefreshInterval also
     * reaches this on the caller's thread.
     */
    private static void ensureChannels() {
        if(channels == null) {
            channels = new ChannelLoader().load();
        }
    }

    /**
     * Returns seconds, or 0 without a channel list, which keeps the timer from starting.
     */
    private static int getRefreshInterval() {
        ensureChannels();
        if(channels != null) return channels.getRefreshMinutes() * 60;
        return 0;
    }
}
