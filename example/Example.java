/*
 * Runs one game session against a local HTTP server under Robolectric. It fills GlobalVars and
 * registers a listener that prints each callback. Then it calls the server directly, submits game
 * data, refreshes the menu counts, writes and syncs account rows, and starts a 6-yuan phone-bill
 * payment. Each step prints its result, and the asynchronous steps are awaited by polling with a
 * bounded number of 50 ms sleeps.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.ctrl.CmccPayCtrl;
import cn.uc.gamesdk.core.ctrl.CommonCtrl;
import cn.uc.gamesdk.core.ctrl.ExternalDataCtrl;
import cn.uc.gamesdk.core.ctrl.MenuCtrl;
import cn.uc.gamesdk.core.dao.UcidGameidDao;
import cn.uc.gamesdk.core.dao.UcidGameidSync;
import cn.uc.gamesdk.core.db.DaoFactory;
import cn.uc.gamesdk.core.model.UcidGameRecord;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SdkStandInServer;

/** A game's use of the SDK, run by Robolectric: mvn -B test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        SdkStandInServer server = new SdkStandInServer(5);
        // Three notices are queued for sid-42, two of them notice.gift; the menu wait below looks
        // for a total of 3.
        server.addNotice("sid-42", "notice.msg");
        server.addNotice("sid-42", "notice.gift");
        server.addNotice("sid-42", "notice.gift");

        // GlobalVars must be filled before any SDK call: ServerClient posts to serverUrl when
        // given a null url, BaseDao opens its databases through context, and requests carry
        // currentSid.
        GlobalVars.context = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalVars.serverUrl = server.getUrl();
        GlobalVars.currentSid = "sid-42";
        GlobalVars.curLoginVo = new LoginVo("player1");
        GlobalVars.gameParam = new GameParam(1001);
        GlobalVars.gameName = "Tanks";
        CoreDispatcher.getInstance().setSdkCallbackListener(
                (code, data) -> System.out.println("listener: code " + code + ", " + data));

        System.out.println("callSdkServer(notice.gift): "
                + CommonCtrl.callSdkServer(new JSONObject("{service: 'notice.gift'}")));

        ExternalDataCtrl.submitExternalData("level", new JSONObject("{score: 120}"));
        // Waits at most 100 × 50 ms = 5 s for the server to hold the submitted data, then prints
        // whatever it has, null included.
        for (int i = 0; i < 100 && server.getGameData("sid-42") == null; i++) Thread.sleep(50);
        System.out.println("submitExternalData: the server holds " + server.getGameData("sid-42"));

        MenuCtrl.refreshMenu("menu", true);
        // The same bounded 5 s wait, until the menu counts at least the 3 queued notices.
        for (int i = 0; i < 100 && MenuCtrl.getNotificationCount("menu") < 3; i++) Thread.sleep(50);
        System.out.println("menu total " + MenuCtrl.getNotificationCount("menu")
                + ", notice.gift " + MenuCtrl.getItemCount("menu", "notice.gift"));

        UcidGameidDao dao = DaoFactory.getUcidGameidDao();
        System.out.println("saveCurrentAccount: " + dao.saveCurrentAccount("player1"));
        UcidGameRecord older = new UcidGameRecord();
        older.setAccount("player0");
        older.setGameId(1001);
        older.setGameName("Tanks");
        older.setLastLoginTime(1);
        System.out.println("insertRecord into the backup: " + dao.insertRecord(older, 1));
        // Syncs the ucid_game rows between the main and backup databases; the printout then shows
        // the row count of each side.
        new UcidGameidSync().doSyncJob();
        System.out.println("after sync: main " + dao.getHistories(0).size() + " rows, backup "
                + dao.getHistories(1).size() + " rows");

        System.out.println("pay 6 yuan: " + new CmccPayCtrl(GlobalVars.context, 6f, null, "Tanks").pay());
        // Waits up to 200 × 50 ms = 10 s; idling the main looper each round runs work posted to
        // the UI thread, which is where a dialog would be shown.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        server.stop();
    }
}
