/*
 * Exercises CommonCtrl, ExternalDataCtrl and MenuCtrl against a local SdkStandInServer seeded with
 * notices: sid-1 has two in notice.msg and one in notice.gift, and sid-2 has one in notice.gift.
 * Work that runs on background threads is awaited by polling the server or the log, or by joining
 * MenuCtrl's private thread through reflection. Everything else is checked straight from the
 * returned ApiResult.
 */
package cn.uc.gamesdk.core.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.SdkStandInServer;

/** The server calls, UI business, game data and menu counts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private SdkStandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SdkStandInServer(5);
        GlobalVars.serverUrl = server.getUrl();
        GlobalVars.currentSid = "sid-1";
        // refreshMenu's broadcasts are read back from this application's shadow.
        GlobalVars.context = RuntimeEnvironment.getApplication();
        // Channel names double as service names: a call named after a channel gets that sid's
        // count, 0 when the sid has none.
        server.addNotice("sid-1", "notice.msg");
        server.addNotice("sid-1", "notice.msg");
        server.addNotice("sid-1", "notice.gift");
        server.addNotice("sid-2", "notice.gift");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void callSdkServerAttachesCurrentSid() throws Exception {
        // The data's own sid-2 gives way to the current sid-1: the answer is sid-1's 2 in
        // notice.msg, not sid-2's 0.
        ApiResult result = CommonCtrl.callSdkServer(new JSONObject("{service: 'notice.msg', data: {sid: 'sid-2'}}"));
        assertTrue(result.isSuccess());
        assertEquals(2, ((JSONObject) result.getData()).getInt("count"));

        GlobalVars.currentSid = "sid-2";
        // After the current sid switches, the answer follows it: sid-2 has one notice.gift.
        result = CommonCtrl.callSdkServer(new JSONObject("{service: 'notice.gift'}"));
        assertEquals(1, ((JSONObject) result.getData()).getInt("count"));

        // The server fails any service it doesn't know, with -404, and the result reports no
        // success.
        assertFalse(CommonCtrl.callSdkServer(new JSONObject("{service: 'no.such'}")).isSuccess());
    }

    @Test
    public void unreachableServerGivesFailedResult() throws Exception {
        server.stop();
        ApiResult result = CommonCtrl.callSdkServer(new JSONObject("{service: 'notice.msg'}"));
        // A refused connection comes back as ApiResult.ERROR, not as an exception.
        assertEquals(ApiResult.ERROR, result.getCode());
    }

    @Test
    public void startUiBusinessHandsIntentToListener() {
        final Bundle[] got = new Bundle[1];
        // The listener expects code 0; got[0] is read straight after the call without waiting, so
        // the callback runs on the calling thread.
        CoreDispatcher.getInstance().setSdkCallbackListener((code, data) -> {
            assertEquals(0, code);
            got[0] = data;
        });

        CommonCtrl.startUiBusiness("pay", "http://example.invalid/pay");

        // The bundle carries an Intent under "intent" whose "data" extra holds the business name
        // and the url as they were passed.
        Intent intent = got[0].getParcelable("intent");
        Bundle data = intent.getBundleExtra("data");
        assertEquals("pay", data.getString("uiBusiness"));
        assertEquals("http://example.invalid/pay", data.getString("url"));
    }

    @Test
    public void submitExternalDataReachesServerAndFailureOnlyLogs() throws Exception {
        ExternalDataCtrl.submitExternalData("level", new JSONObject("{score: 5}"));
        // Submission runs in the background, so the test polls the server up to 100 times at 50
        // ms, five seconds, for sid-1's data.
        for (int i = 0; i < 100 && server.getGameData("sid-1") == null; i++) {
            Thread.sleep(50);
        }
        JSONObject stored = server.getGameData("sid-1");
        // The server stores data.data for the sid given in data, so the post carried the current
        // sid with category and content nested one level down.
        assertEquals("level", stored.getString("category"));
        assertEquals(5, stored.getJSONObject("content").getInt("score"));

        server.stop();
        // A null content with the server down: the failure must reach the log under
        // ExternalDataCtrl rather than throw into the caller.
        ExternalDataCtrl.submitExternalData("level", null);
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("ExternalDataCtrl").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertFalse(ShadowLog.getLogsForTag("ExternalDataCtrl").isEmpty());
    }

    private Intent refreshAndWait(boolean clear) throws Exception {
        MenuCtrl.refreshMenu("menu", clear);
        // updateThread is private and static; reflection reads it so that the test can join the
        // refresh instead of sleeping.
        java.lang.reflect.Field thread = MenuCtrl.class.getDeclaredField("updateThread");
        thread.setAccessible(true);
        ((Thread) thread.get(null)).join(10000);
        // The last broadcast must be the bubble update, whose number extra carries the menu's
        // total.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("uc.bubble.update.action", last.getAction());
        return last;
    }

    @Test
    public void refreshMenuCountsChannelsAndBroadcastsTotal() throws Exception {
        GlobalVars.currentSid = null;
        assertEquals(0, refreshAndWait(true).getIntExtra("number", -1));
        assertFalse(server.getCalls().contains("notice.msg"));

        GlobalVars.currentSid = "sid-1";
        // The server lists the channels notice.gift and notice.msg, and sid-1 has 1 + 2 = 3 in
        // them.
        assertEquals(3, refreshAndWait(true).getIntExtra("number", -1));
        // Counts stay readable after the refresh; a channel that was never counted gives 0.
        assertEquals(3, MenuCtrl.getNotificationCount("menu"));
        assertEquals(2, MenuCtrl.getItemCount("menu", "notice.msg"));
        assertEquals(0, MenuCtrl.getItemCount("menu", "notice.none"));
    }
}
