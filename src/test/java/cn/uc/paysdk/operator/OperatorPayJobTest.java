/*
 * Runs operator billing end to end against the gateway stub. initOn sets the SIM, forces a fresh
 * init with app id, key and channel, and returns the new game id; an order carrying pay_code then
 * goes to the operator SDK. Every path here ends with the game getting an unsuccessful 4104 and a
 * unipay.result.sync request whose oper field names the billing route taken. Results and stub
 * requests pile up across the calls in one test, so counts are taken before each call and the new
 * entries are read by index afterwards.
 */
package cn.uc.paysdk.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.history.HistoryOrder;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderData;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.stub.GatewayStub;

/** On a China Mobile, Unicom or Telecom SIM, an order with a pay_code pays through that operator's SDK. */
@RunWith(RobolectricTestRunner.class)
public class OperatorPayJobTest {

    @Rule
    public final GameHost host = new GameHost();

    @Before
    public void setUp() throws Exception {
        // The gateway offers only the SMS category with the operator method.
        JSONObject list = new JSONObject();
        JSONArray order = new JSONArray();
        // Category 5 holds method 305 with select_type 1; the JY_2 test below lists the same
        // method with select_type 2.
        GatewayStub.addCategory(list, order, "5", "SMS", new String[] { "305" },
                new JSONObject().put("select_type", new JSONArray().put(1)));
        host.gateway.payCategories = new JSONObject().put("pay_ctg", order).put("pay_ctg_list", list);
    }

    /** Inits a new game on a device with this SIM operator; the game passes its MM app id and key. */
    private String initOn(String mccmnc, String channelId) {
        host.simOf(mccmnc);
        // a fresh process: the operator SDK starts on the first init only
        AppConfig.initialized = false;
        String gameId = GameHost.newGameId();
        Bundle init = host.initParams(gameId);
        init.putString("app_id", "300000000001");
        init.putString("app_key", "KEY1");
        init.putString("channel_id", channelId);
        // Taking the result count first lets awaitResult wait for this init's result rather than
        // an earlier one.
        int before = host.listener.results.size();
        host.call(Commands.Init, init);
        assertTrue(host.awaitResult(before).success);
        return gameId;
    }

    private void paysThroughTheOperatorSdk(String mccmnc, String payCode, String ispTypeId) {
        String gameId = initOn(mccmnc, "2");
        int before = host.listener.results.size();
        // Counting sync requests first makes index synced point at this order's sync, even when
        // the helper runs several times in one test.
        final int synced = host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync").size();
        Bundle order = GameHost.order(gameId, "op-" + mccmnc, "2.00", "gems");
        order.putString("pay_code", payCode);
        host.call(Commands.Pay, order);
        GameHost.Result r = host.awaitResult(before);
        assertNotNull(r);
        assertFalse(String.valueOf(r), r.success);
        // 4104 is the code these tests expect for an order left unpaid; the result must also not
        // count as success.
        assertEquals(String.valueOf(r), 4104, r.code);
        assertTrue(GameHost.await(new GameHost.Condition() {
            public boolean met() {
                return host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync").size() > synced;
            }
        }));
        GatewayStub.Request sync = host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync").get(synced);
        assertEquals("ok", sync.status);
        // Traced from the calls below: 46000 with pay code 30000000000001 syncs oper CM, while the
        // same SIM with 001 syncs CM_NJ.
        assertEquals(ispTypeId, sync.reqData.optString("oper"));
        assertEquals(payCode, sync.reqData.optString("bill_code"));
        // "03": the stand-in cancelled it
        assertEquals("03", sync.reqData.optString("order_status"));
        // the stored order (amount kept encrypted) is what was synced, and is dropped once synced
        assertEquals("2.00", sync.reqData.optString("order_amt"));
        final String tradeId = sync.reqData.optString("trade_id");
        // The stored operator order is removed only after the gateway accepts the sync, so the
        // wait ends when queryOrder returns null.
        assertTrue(GameHost.await(new GameHost.Condition() {
            public boolean met() {
                return OperatorOrderDao.queryOrder(tradeId) == null;
            }
        }));
    }

    /** Pays an order with the pay code and opens the cashier, until the game got init's and the cashier's result. */
    private void openCashier(String gameId, String payCode) {
        Bundle pay = GameHost.order(gameId, "op-" + payCode, "2.00", "gems");
        pay.putString("pay_code", payCode);
        host.call(Commands.Pay, pay);
        assertNotNull(host.openSdkActivity());
        GameHost.await(() -> host.listener.results.size() == 2);
    }

    /** The operator of the one order synced, once it is. */
    private String syncedOper() {
        host.awaitRequests("cn.uc.paysdk.unipay.result.sync", 1);
        List<GatewayStub.Request> synced = host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync");
        // awaitRequests waits for at least one sync; the size check then holds that exactly one
        // was sent.
        assertEquals(1, synced.size());
        return synced.get(0).reqData.optString("oper");
    }

    @Test
    public void theCashiersOperatorMethodPaysThroughTheSdk() throws Exception {
        JSONObject list = new JSONObject();
        JSONArray order = new JSONArray();
        GatewayStub.addCategory(list, order, "2", "Alipay", new String[] { "207" }, null);
        GatewayStub.addCategory(list, order, "5", "SMS", new String[] { "305" },
                new JSONObject().put("select_type", new JSONArray().put(1)));
        host.gateway.payCategories = new JSONObject().put("pay_ctg", order).put("pay_ctg_list", list);
        openCashier(initOn("46000", "2"), "30000000000001");
        final int before = host.listener.results.size();
        // the cashier's method list, then its phone-bill row
        host.click("更多");
        View row = GameHost.findByText(host.screen(), ResourceLoader.getString("PayTypeListView.paytypeSms"));
        // The matched text is nested inside the row layout. Climbing parents until one is an
        // AdapterView yields the row view the list holds, which performItemClick needs together
        // with its position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        GameHost.Result r = host.awaitResult(before);
        assertEquals(String.valueOf(r), 4104, r.code);
        // Channel 2 with the fourteen-digit pay code on 46000 syncs oper CM.
        assertEquals("CM", syncedOper());
    }

    @Test
    public void jy2ChannelConfirmsInTheCashierFirst() throws Exception {
        JSONObject list = new JSONObject();
        JSONArray order = new JSONArray();
        GatewayStub.addCategory(list, order, "5", "SMS", new String[] { "305" },
                new JSONObject().put("select_type", new JSONArray().put(2)));
        host.gateway.payCategories = new JSONObject().put("pay_ctg", order).put("pay_ctg_list", list);
        // Channel JY_2 with the three-character code 001 goes through the confirm view first and
        // then syncs oper CM_NJ.
        openCashier(initOn("46000", "JY_2"), "001");
        final int before = host.listener.results.size();
        // the pre-pay answer starts SMS pay, which opens the confirm view; paying there goes through
        // China Mobile's game billing
        host.click(ResourceLoader.getString("pay"));
        GameHost.Result r = host.awaitResult(before);
        assertEquals(String.valueOf(r), 4104, r.code);
        assertEquals("CM_NJ", syncedOper());
    }

    @Test
    public void anOrderTheGatewayRefusesStaysStoredForTheLaterSync() {
        // Every sync is refused with SYSTEM_ERROR, so the order is never dropped after syncing.
        host.gateway.register("cn.uc.paysdk.unipay.result.sync", new GatewayStub.Service() {
            public JSONObject handle(GatewayStub gateway, GatewayStub.Request request) throws GatewayStub.ServiceError {
                throw new GatewayStub.ServiceError("SYSTEM_ERROR", "try later");
            }
        });
        String gameId = initOn("46001", "2");
        Bundle order = GameHost.order(gameId, "op-refused", "2.00", "gems");
        order.putString("pay_code", "001");
        // longer than the stored attach info keeps (500)
        String attach = "attach-".repeat(100);
        order.putString("attach_info", attach);
        int before = host.listener.results.size();
        host.call(Commands.Pay, order);
        assertEquals(4104, host.awaitResult(before).code);
        host.awaitRequests("cn.uc.paysdk.unipay.result.sync", 1);
        final String tradeId = host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync").get(0).reqData.optString("trade_id");
        // The refused order stays queued as an operator sync order; the loop scans all of them for
        // this trade id.
        assertTrue(GameHost.await(new GameHost.Condition() {
            public boolean met() {
                for (HistoryOrder h : HistoryOrderDao.queryOperatorSyncOrders()) {
                    if (tradeId.equals(h.tradeId)) {
                        return true;
                    }
                }
                return false;
            }
        }));
        OperatorOrderData stored = OperatorOrderDao.queryOrder(tradeId);
        assertEquals("2.00", stored.getOrderAmt());
        assertEquals(attach.substring(0, 500), stored.getAttachInfo());
    }

    @Test
    public void eachOperatorsSdkTakesTheOrderAndLeavesItUnpaid() {
        // Each call runs initOn again, which resets AppConfig.initialized, so every route starts
        // its operator SDK as if on a first init.
        paysThroughTheOperatorSdk("46000", "30000000000001", "CM");
        // a three-character pay code goes to China Mobile's game billing
        paysThroughTheOperatorSdk("46000", "001", "CM_NJ");
        paysThroughTheOperatorSdk("46001", "001", "CU");
        // On 46003 the pay code TOOL1 syncs oper CT.
        paysThroughTheOperatorSdk("46003", "TOOL1", "CT");
    }
}
