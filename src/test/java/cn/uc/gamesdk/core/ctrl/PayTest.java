/*
 * Runs CmccPayCtrl's phone-bill payment end to end against a local SdkStandInServer. Each test
 * points GlobalVars at the server, resets the static PaySession and registers a listener that
 * keeps the paid bundle. pay() returns a code at once. The tests then poll the main looper until
 * the pay thread's dialog appears, and check the callback, the server's reports and calls, and the
 * saved SharedPreferences.
 */
package cn.uc.gamesdk.core.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.net.ApiResult;
import cn.uc.gamesdk.core.state.PaySession;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SdkStandInServer;

/** The phone-bill payment against the stand-in billing server. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkStandInServer server;
    private Bundle paid;

    @Before
    public void setUp() throws Exception {
        // The 5 is the menu refresh period that the server reports; these tests never read it.
        server = new SdkStandInServer(5);
        GlobalVars.serverUrl = server.getUrl();
        GlobalVars.currentSid = "sid-1";
        GlobalVars.context = Robolectric.buildActivity(Activity.class).setup().get();
        // PaySession is static, so a start time left over from one test would otherwise refuse the
        // next test's pay.
        PaySession.setPayStartTime(-1);
        paid = null;
        // Every callback must carry PAY_SUCCESS; paid stays null until one arrives, which the
        // unpaid test checks.
        CoreDispatcher.getInstance().setSdkCallbackListener((code, data) -> {
            assertEquals(PayResultCtrl.PAY_SUCCESS, code);
            paid = data;
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ApiResult pay() {
        // Pays 10f for the game named Tanks; the dialog texts below quote that name and amount.
        return new CmccPayCtrl(GlobalVars.context, 10f, null, "Tanks").pay();
    }

    /** The text of the dialog that the pay thread shows. */
    private String awaitDialog() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 s, idling the main looper each round so that
        // the Runnable MessageDialog posted there runs and builds the dialog.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void firstPayAuthorisesInBackgroundThenPaysAndReports() throws Exception {
        server.setBillingAccepts(true);

        // The first pay returns -7 at once; its outcome shows only through the dialog, the
        // callback and the server.
        assertEquals(-7, pay().getCode());

        // The success text gives the amount as 10, while the failure text in
        // failedAuthorisationShowsFailure gives 10.0, so the two messages format it differently.
        assertTrue(awaitDialog().contains("您的充值请求已提交,正在处理中。请2-3分钟后查看游戏帐户（游戏名称：Tanks,充值10元）"));
        // Orders are numbered from 1 for each server instance, so this is the first one.
        assertEquals("order-1", paid.getString("orderId"));
        assertEquals("order-1", server.getReports().get(0).getString("orderId"));
        assertEquals(10.0, server.getReports().get(0).getDouble("amount"), 0);
        // A finished payment clears the start time to -1; otherwise the fifteen-minute guard would
        // refuse the next pay.
        assertEquals(-1, PaySession.getPayStartTime());
    }

    @Test
    public void unpaidThreadShowsFailureThenSavedCredentialPaysDirectly() throws Exception {
        // Billing refuses by default, so the pay thread ends in the failure dialog.
        assertEquals(-7, pay().getCode());
        assertTrue(awaitDialog().startsWith("非常抱歉"));
        assertNull(paid);
        assertTrue(server.getReports().isEmpty());

        // the credential was saved: the next pays go straight to the server
        assertFalse(pay().isSuccess());
        server.setBillingAccepts(true);
        ApiResult result = pay();
        // With billing on, the same call succeeds and also fires the listener with the server's
        // first order.
        assertTrue(result.isSuccess());
        assertEquals("order-1", paid.getString("orderId"));

        // with the saved config lost, the query finds the device's credential on the server
        GlobalVars.context.getSharedPreferences("gamesdk_pay_config", 0).edit().clear().commit();
        // The server still maps the device to the credential it issued earlier, so the query
        // returns it and this pay yields order-2 in its result data.
        assertEquals("order-2", ((JSONObject) pay().getData()).getString("orderId"));
        // The pay has written a readTimeout of 30 back into the cleared config; the 0 fallback
        // would show that nothing was written.
        assertEquals(30, GlobalVars.context.getSharedPreferences("gamesdk_pay_config", 0).getInt("readTimeout", 0));
        // Authorisation ran once across all four pays; the saved and then the queried credential
        // were reused.
        assertEquals(1, server.getCalls().stream().filter("cmcc.auth"::equals).count());
    }

    @Test
    public void failedAuthorisationShowsFailure() throws Exception {
        // The server now refuses every auth key, so the background authorisation fails.
        server.setAuthorises(false);
        assertEquals(-7, pay().getCode());
        assertEquals("非常抱歉,您的本次充值失败,请您稍后再次尝试（游戏名称：Tanks,充值10.0元）", awaitDialog());
        // A failed authorisation resets the start time as well.
        assertEquals(-1, PaySession.getPayStartTime());
    }

    @Test
    public void payStartedWithinFifteenMinutesIsRefused() throws Exception {
        // 14 minutes ago falls inside the 15-minute window, so pay is refused with -8.
        long started = System.currentTimeMillis() - 14 * 60 * 1000;
        PaySession.setPayStartTime(started);
        assertEquals(-8, pay().getCode());
        // The 200 ms pause gives any background thread time to change the start time before it is
        // checked as unchanged.
        Thread.sleep(200);
        assertEquals(started, PaySession.getPayStartTime());

        // 16 minutes ago is past the window, so pay proceeds and returns -7 as a first pay does.
        PaySession.setPayStartTime(System.currentTimeMillis() - 16 * 60 * 1000);
        assertEquals(-7, pay().getCode());
        // Called only to wait for the pay thread's dialog; its text is not checked.
        awaitDialog();
    }

    @Test
    public void unreachableServerFails() {
        server.stop();
        // A refused connection gives -8, the same code as the fifteen-minute refusal.
        assertEquals(-8, pay().getCode());
    }
}
