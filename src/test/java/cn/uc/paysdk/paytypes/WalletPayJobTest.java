/*
 * Runs each wallet method end to end through the popup cashier and checks the order request, the
 * page or broadcast that follows, the order query and the game's result. setUp reports WeChat and
 * QQ as installed. openCashier inits with the given params, pays 6.00 and waits for 更多. pick walks
 * through 更多, the method's row and its pay button. For the wap methods, loadedPage waits until the
 * WebView has loaded a URL, tradeIdOf reads the trade id from that URL, and bridge returns the
 * "App" object the page's script calls to report back.
 */
package cn.uc.paysdk.paytypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.paytype.bankcard.network.BackToAndroid;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.stub.GatewayStub;

/**
 * ipaynow WeChat 209, H5 WeChat 210 and QQ 212, U-points 102: the player picks the
 * method in the popup cashier; the order reaches its service, its page or plugin runs, the order is
 * queried and the game gets the not-paid result.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPayJobTest {

    @Rule
    public final GameHost host = new GameHost();
    private final String gameId = GameHost.newGameId();

    @Before
    public void setUp() throws Exception {
        // Both apps are reported installed before any cashier opens, so the WeChat and QQ rows can
        // be offered.
        GameHost.install("com.tencent.mm", "8.0.1");
        GameHost.install("com.tencent.mobileqq", "8.2.0");
    }

    /** Inits, pays 6.00 and opens the cashier once the pre-pay answer is shown. */
    private void openCashier(Bundle init) {
        host.call(Commands.Init, init);
        // a game that logs in by ucid gets no init result: the authorisation's answer is awaited
        GameHost.await(new GameHost.Condition() {
            public boolean met() {
                // Checking status means the authorisation request has been answered, not just
                // sent.
                return !host.listener.results.isEmpty() || (!host.gateway.getRequests("cn.uc.paysdk.pay.auth").isEmpty()
                        && host.gateway.getRequests("cn.uc.paysdk.pay.auth").get(0).status != null);
            }
        });
        host.openCashier(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        host.awaitText("更多");
    }

    /** "更多", then the method's row in the list, then its pay button on the cashier. */
    private void pick(String row, String button) {
        host.click("更多");
        host.click(row);
        host.click(button);
    }

    private GatewayStub.Request onlyRequest(String service) {
        List<GatewayStub.Request> requests = host.gateway.getRequests(service);
        // Exactly one request per service, so a repeated order or query fails the test.
        assertEquals(service, 1, requests.size());
        return requests.get(0);
    }

    /** The game's result after init (1) and the opened cashier (4111). */
    private GameHost.Result payResult() {
        GameHost.Result r = host.awaitResult(2);
        // A timeout shows up as this message rather than as a null result further on.
        assertNotNull("no pay result", r);
        return r;
    }

    /** The wap pay page, once loaded: its URL. */
    private WebView loadedPage() {
        // The WebView can exist before it has loaded anything, so the wait also needs a loaded
        // URL; the find is then repeated to return that view.
        GameHost.await(new GameHost.Condition() {
            public boolean met() {
                WebView web = GameHost.find(host.screen(), WebView.class);
                return web != null && Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        WebView web = GameHost.find(host.screen(), WebView.class);
        assertNotNull("no pay page in " + GameHost.texts(host.screen()), web);
        return web;
    }

    /** The trade id in the page URL the gateway answered, after checking it is the gateway's page. */
    private String tradeIdOf(WebView page) {
        String url = Shadows.shadowOf(page).getLastLoadedUrl();
        // The page URL is the gateway's address with PATH replaced by PAGE_PATH, followed by
        // "?trade_id="; for base + PATH the prefix is base + PAGE_PATH + "?trade_id=", and the
        // rest of the URL is returned as the trade id.
        String prefix = host.gateway.getUrl().replace(GatewayStub.PATH, GatewayStub.PAGE_PATH) + "?trade_id=";
        assertTrue(url, url.startsWith(prefix));
        return url.substring(prefix.length());
    }

    /** What the page's script calls: the "App" bridge. */
    private static BackToAndroid bridge(WebView page) {
        // The wap page registers a BackToAndroid under "App", which is why the cast is made.
        return (BackToAndroid) Shadows.shadowOf(page).getJavascriptInterface("App");
    }

    @Test
    public void qqH5PageReportsBackAndTheGameGetsTheQueriedResult() {
        openCashier(host.initParams(gameId));
        pick("QQ钱包", "QQ钱包支付");

        GatewayStub.Request order = onlyRequest("cn.uc.paysdk.wap.order.create");
        // The QQ order goes to the wap service with pay_type 212 and the order's own id and
        // amount.
        assertEquals("212", order.reqData.optString("pay_type"));
        assertEquals("o-" + gameId, order.reqData.optString("order_id"));
        assertEquals("6.00", order.reqData.optString("order_amt"));
        WebView page = loadedPage();
        String tradeId = tradeIdOf(page);
        // The trade id in the page URL must name the 212 order the gateway created.
        assertEquals("212", host.gateway.getOrder(tradeId).optString("pay_type"));
        // Acts as the page's script reporting that it is done; the SDK then queries the order.
        bridge(page).payCallback();

        GameHost.Result r = payResult();
        assertFalse(r.success);
        assertEquals(4104, r.code);
        GatewayStub.Request query = onlyRequest("cn.uc.paysdk.order.query");
        assertEquals(tradeId, query.reqData.optString("trade_id"));
        // This path sends client_status 00 with its query, while back-to-game and the plugin's
        // cancel below send 03.
        assertEquals("00", query.reqData.optString("client_status"));
        host.awaitText("支付失败");
    }

    @Test
    public void wechatH5PageBackToGameQueriesAsCancelled() throws Exception {
        JSONObject list = new JSONObject();
        JSONArray order = new JSONArray();
        // The category list offers WeChat only as 210 and QQ as 212, so the WeChat row leads to
        // the H5 page rather than the 209 plugin used with the default categories.
        GatewayStub.addCategory(list, order, "6", "WeChat", new String[] { "210" }, null);
        GatewayStub.addCategory(list, order, "7", "QQ", new String[] { "212" }, null);
        host.gateway.payCategories = new JSONObject().put("pay_ctg", order).put("pay_ctg_list", list);
        openCashier(host.initParams(gameId));
        pick("微信支付", "微信支付");

        assertEquals("210", onlyRequest("cn.uc.paysdk.wap.order.create").reqData.optString("pay_type"));
        WebView page = loadedPage();
        String tradeId = tradeIdOf(page);
        // the page sends the player to WeChat: the link goes to the app, not into the page
        String link = "weixin://wap/pay?prepayid=" + tradeId;
        assertTrue(Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        Intent toWechat = Shadows.shadowOf(host.game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, toWechat.getAction());
        assertEquals(link, toWechat.getDataString());
        // The player leaves the page; the query then carries 03 and the SDK activity finishes.
        bridge(page).backToGame();

        GameHost.Result r = payResult();
        assertEquals(4104, r.code);
        GatewayStub.Request query = onlyRequest("cn.uc.paysdk.order.query");
        assertEquals(tradeId, query.reqData.optString("trade_id"));
        assertEquals("03", query.reqData.optString("client_status"));
        assertTrue(host.sdk.get().isFinishing());
    }

    @Test
    public void ipaynowWechatRunsThePluginAndQueriesItsCancel() {
        openCashier(host.initParams(gameId));
        pick("微信支付", "微信支付");

        // The result is awaited first, so the order, the plugin's broadcast and the query have all
        // happened before the checks below.
        GameHost.Result r = payResult();
        assertFalse(r.success);
        assertEquals(4104, r.code);
        GatewayStub.Request order = onlyRequest("cn.uc.paysdk.wechat.order.create");
        assertEquals("209", order.reqData.optString("pay_type"));
        assertEquals("o-" + gameId, order.reqData.optString("order_id"));
        // the plugin's result broadcast, then the order query as a cancel
        boolean sent = false;
        // Any matching intent counts: sent turns true once one broadcast has the WXPayBroadcast
        // action with wechat_errcode 02, and the OR keeps it true.
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= "cn.uc.paysdk.core.wxapi.WXPayBroadcast".equals(intent.getAction())
                    && "02".equals(intent.getStringExtra("wechat_errcode"));
        }
        assertTrue(sent);
        GatewayStub.Request query = onlyRequest("cn.uc.paysdk.order.query");
        // The queried trade id must map back to the 209 order.
        assertEquals("209", host.gateway.getOrder(query.reqData.optString("trade_id")).optString("pay_type"));
        assertEquals("03", query.reqData.optString("client_status"));
        host.awaitText("支付失败");
    }

    @Test
    public void upointsPayWithTheBalanceFromPrePayAndAreQueried() throws Exception {
        // A balance of 100 shows in the row's label as U点(100U点), which pick taps.
        host.gateway.upayInfo = new JSONObject().put("balance", 100).put("status", "A");
        openCashier(host.initParams(gameId));
        pick("U点(100U点)", "U点支付");

        GameHost.Result r = payResult();
        assertEquals(4104, r.code);
        GatewayStub.Request order = onlyRequest("cn.uc.paysdk.upay.direct");
        // The direct U-point request carries the full 6.00, and its query's trade id maps to a 102
        // order.
        assertEquals("6.00", order.reqData.optString("order_amt"));
        GatewayStub.Request query = onlyRequest("cn.uc.paysdk.order.query");
        assertEquals("102", host.gateway.getOrder(query.reqData.optString("trade_id")).optString("pay_type"));
        host.awaitText("支付失败");
    }

    @Test
    public void upointsShortOfTheAmountAreRefusedWithoutAnOrder() throws Exception {
        // 6.00 yuan needs 60 U-points
        host.gateway.upayInfo = new JSONObject().put("balance", 59).put("status", "A");
        Bundle init = host.initParams(gameId);
        // Setting ucid sends this init down the authorisation path that openCashier waits for.
        init.putString("ucid", "u1");
        openCashier(init);
        host.click("更多");
        // Tapping the row is refused straight away with a toast, before any pay button or order.
        host.click("U点(59U点)");
        assertEquals("U点余额不足", ShadowToast.getTextOfLatestToast());
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.upay.direct").isEmpty());
        // The last result is still 4111 from the opened cashier, so no pay result reached the
        // game.
        assertEquals(4111, host.listener.last().code);
    }
}
