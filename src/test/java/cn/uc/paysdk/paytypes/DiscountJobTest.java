/*
 * Pays in the popup cashier with discounts served by the gateway, then checks both the amounts on
 * screen and the fields of the order request. Each test sets reduceEvents or vouchers on
 * host.gateway and then calls pay, which inits and opens the cashier. onlyOrder waits for the
 * game's pay result and returns the request data of the single call made to a given order service.
 */
package cn.uc.paysdk.paytypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.stub.GatewayStub;

/**
 * A reduction and a voucher from the pre-pay answer in the popup cashier; the player's choice
 * changes the amount shown and the order's fields; a discount covering the whole amount takes the
 * pure-discount order.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscountJobTest {

    @Rule
    public final GameHost host = new GameHost();
    /**
     * Each test builds its order id from this as "o-" + gameId.
     */
    private final String gameId = GameHost.newGameId();

    /**
     * Builds one reduction event: for example, id "p1" gives event_id "e-p1" and privilege id
     * "p1". main_pays lists the categories the reduction applies to.
     */
    private static JSONObject reduction(String id, double value, String mainPays) throws JSONException {
        return new JSONObject().put("event_id", "e-" + id).put("main_pays", mainPays).put("tips", "立减" + value)
                .put("privilege", new JSONObject().put("id", id).put("value", value));
    }

    /** Inits, pays and opens the cashier. */
    private void pay(Bundle order) {
        host.init(gameId);
        host.openCashier(order);
    }

    private JSONObject onlyOrder(String service) {
        // Waits for the game's result after init and the opened cashier and requires 4104;
        // String.valueOf(r) puts the whole result into the failure message.
        GameHost.Result r = host.awaitResult(2);
        assertEquals(String.valueOf(r), 4104, r.code);
        List<GatewayStub.Request> requests = host.gateway.getRequests(service);
        // Exactly one request per service, so an order created twice fails the test.
        assertEquals(service, 1, requests.size());
        return requests.get(0).reqData;
    }

    @Test
    public void choosingTheVoucherChangesTheAmountAndTheOrderFields() throws Exception {
        host.gateway.reduceEvents = new JSONArray().put(reduction("p1", 2, ""));
        host.gateway.vouchers = new JSONArray().put(new JSONObject().put("id", "v1").put("name", "5元代金券")
                .put("value", 5).put("superposition", "1").put("last", "2030-12-31").put("tips", "满1元可用"));
        pay(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        // the reduction is chosen first
        host.awaitText("-¥2.00");
        // 6.00 less the 2 reduction shows as ¥4.00.
        assertTrue(GameHost.texts(host.screen()).contains("¥4.00"));

        // Opening the discount list, choosing the voucher and going back swaps the 2 reduction for
        // the 5 voucher: 6.00 − 5.00 leaves ¥1.00.
        host.click("-¥2.00");
        host.click("5元代金券");
        host.awaitText("已选择5元代金券，共抵用¥5.00");
        host.back();
        host.awaitText("-¥5.00");
        assertTrue(GameHost.texts(host.screen()).contains("¥1.00"));

        host.click("支付宝支付");
        JSONObject order = onlyOrder("cn.uc.paysdk.alipay.order.create");
        // order_amt stays the full 6.00. The voucher goes in voucher_info as id to value and in
        // voucher_amount, and no privilege_id is sent because the reduction was given up.
        assertEquals("6.00", order.optString("order_amt"));
        assertEquals(new JSONObject().put("v1", 5).toString(), order.optString("voucher_info"));
        assertEquals(5, order.optDouble("voucher_amount"), 0);
        assertFalse(order.has("privilege_id"));
    }

    @Test
    public void aReductionForOneCategoryLowersOnlyItsMethods() throws Exception {
        GameHost.install("com.tencent.mm", "8.0.1");
        // category 6 is WeChat
        host.gateway.reduceEvents = new JSONArray().put(reduction("p6", 2, "6"));
        pay(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        host.awaitText("支付宝支付");
        // Alipay shows first, and since the reduction only covers WeChat its total is the full
        // ¥6.00; switching to WeChat through 更多 brings -¥2.00 and ¥4.00.
        assertTrue(GameHost.texts(host.screen()).contains("¥6.00"));

        host.click("更多");
        host.click("微信支付");
        host.awaitText("-¥2.00");
        assertTrue(GameHost.texts(host.screen()).contains("¥4.00"));
    }

    @Test
    public void aReductionCoveringTheAmountTakesThePureDiscountOrder() throws Exception {
        host.gateway.reduceEvents = new JSONArray().put(reduction("p9", 6, ""));
        Bundle order = GameHost.order(gameId, "o-" + gameId, "6.00", "gems");
        // the game asks for Alipay directly: a privilege shows the discount page first
        order.putString("pay_type", "1");
        pay(order);
        // A reduction of 6 on a 6.00 order leaves 0, so the button offers to pay 0 yuan.
        host.awaitText("支付0元");

        host.click("支付0元");
        JSONObject sent = onlyOrder("cn.uc.paysdk.full.discount.order.create");
        // The order goes to the full-discount service with the privilege's id and its whole value
        // of 6.
        assertEquals("104", sent.optString("discount_type"));
        assertEquals("p9", sent.optString("privilege_id"));
        assertEquals(6, sent.optDouble("privilege_amount"), 0);
        // The first order query's trade id must map back to the full-discount order, which ties
        // the failure shown to that order.
        String tradeId = host.gateway.getRequests("cn.uc.paysdk.order.query").get(0).reqData.optString("trade_id");
        assertEquals("cn.uc.paysdk.full.discount.order.create", host.gateway.getOrder(tradeId).optString("service"));
        host.awaitText("支付失败");
        // the discount page is gone: back is the result page's, which stays until 返回游戏
        host.back();
        assertFalse(host.sdk.get().isFinishing());
        host.click("返回游戏");
        assertTrue(host.sdk.get().isFinishing());
    }
}
