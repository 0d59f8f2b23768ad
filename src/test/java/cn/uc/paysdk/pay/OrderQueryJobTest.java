package cn.uc.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.stub.GatewayStub;

/** J13: after each pay the SDK queries the order and hands the result to the game. */
@RunWith(RobolectricTestRunner.class)
public class OrderQueryJobTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        PayTask.resultStatus = "6001";
        host.close();
    }

    @Test
    public void aPaidOrderReachesTheGameWithItsFields() throws Exception {
        String gameId = GameHost.newGameId();
        host.init(gameId);
        PayTask.resultStatus = "8000"; // the app has not settled: a live query
        host.gateway.orderStatus = "00"; // paid, set here by the test

        AlipayJobTest.openCashier(host, gameId, "q1");
        GameHost.Result r = AlipayJobTest.payBy(host, "支付宝支付");

        GatewayStub.Request query = AlipayJobTest.lastQuery(host);
        assertEquals("00", query.reqData.optString("client_status"));
        assertEquals("1", query.reqData.optString("query_count"));
        assertEquals("u1", query.reqData.optString("user_id"));
        assertTrue(String.valueOf(r), r.success);
        assertEquals(1, r.code);
        JSONObject data = new JSONObject(r.response.getData());
        assertEquals("q1", data.getString("CP_ORDER_ID"));
        assertEquals(query.reqData.optString("trade_id"), data.getString("TRADE_ID"));
        assertEquals("6.00", data.getString("PAY_MONEY"));
        assertEquals("gems", data.getString("PRO_NAME"));
        assertEquals("00", data.getString("ORDER_STATUS"));
        assertEquals(1, host.gateway.getRequests("cn.uc.paysdk.order.query").size());
    }
}
