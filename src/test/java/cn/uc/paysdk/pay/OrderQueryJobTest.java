/*
 * Checks how a pay's outcome reaches the game after Alipay returns. In client notify mode the SDK
 * sends order.query and hands the gateway's fields to the game as JSON, then reports back through
 * notify.sync. When the pay.auth answer is changed to client_notify N, the game gets code 2 with
 * the trade id and no query is sent. PayTask.resultStatus is static, so tearDown puts it back to
 * 6001.
 */
package cn.uc.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.stub.GatewayStub;

/** After each pay the SDK queries the order and hands the result to the game. */
@RunWith(RobolectricTestRunner.class)
public class OrderQueryJobTest {

    @Rule
    public final GameHost host = new GameHost();

    @After
    public void tearDown() {
        PayTask.resultStatus = "6001";
    }

    @Test
    public void aPaidOrderReachesTheGameWithItsFields() throws Exception {
        String gameId = GameHost.newGameId();
        host.init(gameId);
        PayTask.resultStatus = "8000"; // the app has not settled: a live query
        host.gateway.orderStatus = "00"; // paid, set here by the test

        host.openCashier(GameHost.order(gameId, "q1", "6.00", "gems"));
        GameHost.Result r = host.payBy("支付宝支付");

        // The first query carries the app's status as client_status 00, query_count 1 and the user
        // id u1.
        GatewayStub.Request query = host.lastQuery();
        assertEquals("00", query.reqData.optString("client_status"));
        assertEquals("1", query.reqData.optString("query_count"));
        assertEquals("u1", query.reqData.optString("user_id"));
        assertTrue(String.valueOf(r), r.success);
        assertEquals(1, r.code);
        // The game's data uses upper-case keys: CP_ORDER_ID is the game's order id q1, TRADE_ID is
        // the queried trade id, PAY_MONEY is 6.00, PRO_NAME is gems and ORDER_STATUS is 00.
        JSONObject data = new JSONObject(r.response.getData());
        assertEquals("q1", data.getString("CP_ORDER_ID"));
        assertEquals(query.reqData.optString("trade_id"), data.getString("TRADE_ID"));
        assertEquals("6.00", data.getString("PAY_MONEY"));
        assertEquals("gems", data.getString("PRO_NAME"));
        assertEquals("00", data.getString("ORDER_STATUS"));
        // A paid 00 answer ends polling after a single query.
        assertEquals(1, host.gateway.getRequests("cn.uc.paysdk.order.query").size());
        host.awaitRequests("cn.uc.paysdk.notify.sync", 1); // the game's "00" goes back to the server
    }

    @Test
    public void inServerNotifyModeTheGameGetsTwoWithTheTradeId() throws Exception {
        // The stub's own pay.auth service is kept and wrapped, so its answer passes through with
        // only client_notify set to N.
        final GatewayStub.Service auth = host.gateway.getService("cn.uc.paysdk.pay.auth");
        host.gateway.register("cn.uc.paysdk.pay.auth", new GatewayStub.Service() {
            public JSONObject handle(GatewayStub gateway, GatewayStub.Request request)
                    throws GatewayStub.ServiceError, JSONException {
                return auth.handle(gateway, request).put("client_notify", "N");
            }
        });
        String gameId = GameHost.newGameId();
        host.init(gameId);
        host.openCashier(GameHost.order(gameId, "s1", "6.00", "gems"));
        final int before = host.listener.results.size();
        host.click("支付宝支付");
        // the SDK tells the game half a second after the pay
        GameHost.await(new GameHost.Condition() {
            public boolean met() {
                // Each check moves the main looper on by 100 ms, so the half-second delay has
                // passed after about five checks.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return host.listener.results.size() > before;
            }
        });
        GameHost.Result r = host.listener.results.get(before);
        assertTrue(String.valueOf(r), r.success);
        assertEquals(2, r.code);
        String tradeId = r.response.getTradeId();
        // The trade id the game received names the stub's order created for s1.
        assertEquals("s1", host.gateway.getOrder(tradeId).optString("order_id"));
        // the SDK screen closed at once, so the SDK leaves the query to the server
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.order.query").isEmpty());
    }
}
