/*
 * Pays through the popup cashier. PayTask here exposes static resultStatus and orderInfos fields:
 * the first sets the app's answer, and the second records the order info it was handed. Each test
 * checks the create request the gateway stub got, the order info passed to PayTask, any
 * order.query that followed, and the 4104 result the game receives. tearDown puts resultStatus
 * back to 6001 after every test, because the field is static and a changed value would carry into
 * later tests.
 */
package cn.uc.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.stub.GatewayStub;

/** The player pays an order with Alipay (207), Huabei (213) or Alipay-bank (800) in the popup cashier. */
@RunWith(RobolectricTestRunner.class)
public class AlipayJobTest {

    @Rule
    public final GameHost host = new GameHost();
    private final String gameId = GameHost.newGameId();

    @After
    public void tearDown() {
        PayTask.resultStatus = "6001";
    }

    @Test
    public void anAlipayOrderCancelledInTheAppIsQueriedAndReportedAsUnpaid() {
        host.init(gameId);
        String[] tradeIds = new String[2];
        // Two rounds after one init check that each cashier opening creates its own order: the
        // create count reaches i + 1 and the two trade ids differ.
        for (int i = 0; i < 2; i++) {
            host.openCashier(GameHost.order(gameId, "o" + i, "6.00", "gems"));
            GameHost.Result r = host.payBy("支付宝支付");

            List<GatewayStub.Request> creates = host.gateway.getRequests("cn.uc.paysdk.alipay.order.create");
            assertEquals(i + 1, creates.size());
            JSONObject order = creates.get(i).reqData;
            assertEquals("o" + i, order.optString("order_id"));
            assertEquals("6.00", order.optString("order_amt"));
            assertEquals("gems", order.optString("prd_name"));
            // The plain method 207 sends use_huabei N; the Huabei method sends Y on the same
            // service.
            assertEquals("N", order.optString("use_huabei"));

            // the Alipay app got the pay_info of this order, cancelled, and the order was queried
            tradeIds[i] = host.lastQuery().reqData.optString("trade_id");
            // The info PayTask got last is built from this order: with trade id T it reads
            // trade_no=T&subject=gems&total_fee=6.00.
            assertEquals("trade_no=" + tradeIds[i] + "&subject=gems&total_fee=6.00",
                    PayTask.orderInfos.get(PayTask.orderInfos.size() - 1));
            // With PayTask's default status, the query reports client_status 03.
            assertEquals("03", host.lastQuery().reqData.optString("client_status"));
            assertFalse(String.valueOf(r), r.success);
            assertEquals(4104, r.code);
            assertTrue(r.error.getMessage().startsWith("Pay Unsuccess"));
            // An unpaid result after the app closes the SDK activity, unlike the failed create
            // tested below.
            assertTrue(host.sdk.get().isFinishing());
        }
        assertNotEquals(tradeIds[0], tradeIds[1]);
    }

    @Test
    public void huabeiAndAlipayBankTakeTheSameChainWithTheirOwnService() throws Exception {
        JSONObject list = new JSONObject();
        JSONArray order = new JSONArray();
        // Huabei lists method 213 under category 8, and method 800 sits under category 2; it is
        // reached through the more list and the bank card row.
        GatewayStub.addCategory(list, order, "8", "Huabei", new String[] { "213" }, null);
        GatewayStub.addCategory(list, order, "2", "Alipay", new String[] { "800" }, null);
        host.gateway.payCategories = new JSONObject().put("pay_ctg", order).put("pay_ctg_list", list);
        host.init(gameId);

        host.openCashier(GameHost.order(gameId, "h1", "6.00", "gems"));
        assertEquals(4104, host.payBy("花呗支付").code);
        List<GatewayStub.Request> creates = host.gateway.getRequests("cn.uc.paysdk.alipay.order.create");
        // Huabei goes through the same alipay.order.create service, with use_huabei Y.
        assertEquals("Y", creates.get(0).reqData.optString("use_huabei"));
        String huabeiTrade = host.lastQuery().reqData.optString("trade_id");
        assertTrue(PayTask.orderInfos.contains("trade_no=" + huabeiTrade + "&subject=gems&total_fee=6.00"));

        host.openCashier(GameHost.order(gameId, "b1", "6.00", "gems"));
        host.click("更多");
        host.click("银行卡");
        assertEquals(4104, host.payBy("银行卡支付").code);
        // Alipay-bank creates its order through its own bank.order.create service, yet its pay
        // info still reaches PayTask.
        assertEquals("b1", host.gateway.getRequests("cn.uc.paysdk.bank.order.create").get(0).reqData.optString("order_id"));
        String bankTrade = host.lastQuery().reqData.optString("trade_id");
        assertTrue(PayTask.orderInfos.contains("trade_no=" + bankTrade + "&subject=gems&total_fee=6.00"));
    }

    @Test
    public void anAppFailureIsReportedWithoutAQuery() {
        host.init(gameId);
        // With this status the flow stops after the app: there is one create and no query, and the
        // activity still closes.
        PayTask.resultStatus = "4000";
        host.openCashier(GameHost.order(gameId, "f1", "6.00", "gems"));
        GameHost.Result r = host.payBy("支付宝支付");
        assertEquals(4104, r.code);
        assertEquals(1, host.gateway.getRequests("cn.uc.paysdk.alipay.order.create").size());
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.order.query").isEmpty());
        assertTrue(host.sdk.get().isFinishing());
    }

    @Test
    public void aFailedOrderCreateShowsTheFailurePage() {
        // A refused create never reaches PayTask; the SDK page stays open and shows the failure
        // text together with the gateway's message.
        host.gateway.register("cn.uc.paysdk.alipay.order.create", new GatewayStub.Service() {
            public JSONObject handle(GatewayStub gateway, GatewayStub.Request request) throws GatewayStub.ServiceError {
                throw new GatewayStub.ServiceError("SYSTEM_ERROR", "系统繁忙");
            }
        });
        host.init(gameId);
        host.openCashier(GameHost.order(gameId, "e1", "6.00", "gems"));
        GameHost.Result r = host.payBy("支付宝支付");
        assertEquals(4104, r.code);
        List<String> texts = GameHost.texts(host.screen());
        assertTrue(String.valueOf(texts), texts.contains("支付失败"));
        assertTrue(String.valueOf(texts), texts.contains("系统繁忙"));
        assertFalse(host.sdk.get().isFinishing());
        // the label is laid out as high as its line needs, so it shows whole
        TextView label = (TextView) GameHost.findExact(host.screen(), "支付失败");
        // The height the label was laid out with is compared with its unconstrained measured
        // height; a smaller laid-out height would clip the text.
        int shown = label.getHeight();
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(shown + " < " + label.getMeasuredHeight(), shown > 0 && shown >= label.getMeasuredHeight());
    }
}
