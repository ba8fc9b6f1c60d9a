/*
 * Process-wide static state that the SDK's controllers and data access read. The fields are plain
 * public statics with no default values apart from the map, so the game or a test must set them
 * before any code that reads them runs.
 */
package cn.uc.gamesdk.global;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What the game sets for the SDK: its context, the signed-in session and account, its game, and the
 * address of the SDK server. Sign-in itself is not part of this code.
 */
public class GlobalVars {
    /** The session id of the signed-in user; null or "" when nobody is signed in. */
    public static String currentSid;
    /** Menu name to (channel to notification count). MenuCtrl guards it with its lock. */
    public static Map<String, Map<String, Integer>> menuItemNotificationCount = new HashMap<String, Map<String, Integer>>();
    /**
     * Used to build MessageDialog's dialogs and to reach SharedPreferences; PayTest sets an
     * Activity here so those dialogs can be shown.
     */
    public static Context context;
    public static LoginVo curLoginVo;
    public static GameParam gameParam;
    public static String gameName;
    /** The SDK server's address, to which every call without a url of its own goes. No default. */
    public static String serverUrl;
}
