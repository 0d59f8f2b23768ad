package cn.uc.paysdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.history.HistoryOrder;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.stub.GatewayStub;

/** An order left open after the pay is queried again at the next init, and a late payment reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class HistoryOrderJobTest {

    @Rule
    public final GameHost host = new GameHost();

    private static boolean isPendingHistory(String gameId, String tradeId) {
        for (HistoryOrder order : HistoryOrderDao.queryHistoryOrders(gameId)) {
            if (tradeId.equals(order.tradeId)) {
                return true;
            }
        }
        return false;
    }

    /** The order.query requests for one trade id. */
    private List<GatewayStub.Request> queriesOf(String tradeId) {
        List<GatewayStub.Request> queries = host.gateway.getRequests("cn.uc.paysdk.order.query");
        for (int i = queries.size() - 1; i >= 0; i--) {
            if (!tradeId.equals(queries.get(i).reqData.optString("trade_id"))) {
                queries.remove(i);
            }
        }
        return queries;
    }

    @Test
    public void anOpenOrderIsQueriedAtTheNextInitAndDeliveredOnce() throws Exception {
        final String gameId = GameHost.newGameId();
        host.init(gameId);
        host.gateway.orderStatus = "02"; // a status the client does not settle on: the order stays open
        host.openCashier(GameHost.order(gameId, "h1", "6.00", "gems"));
        host.click("支付宝支付");
        host.awaitRequests("cn.uc.paysdk.order.query", 1);
        final String tradeId = host.lastQuery().reqData.optString("trade_id");
        // polling ended (query_interval -1): the order is a history order still to query
        assertTrue(GameHost.await(new GameHost.Condition() {
            public boolean met() {
                return isPendingHistory(gameId, tradeId);
            }
        }));
        int before = host.listener.results.size();

        host.gateway.orderStatus = "00"; // paid meanwhile, set here by the test
        GameHost.Result init = host.init(gameId);
        assertEquals(1, init.code);
        GameHost.Result late = host.awaitResult(before + 1);
        assertTrue(String.valueOf(late), late.success);
        assertEquals(1, late.code);
        assertEquals(tradeId, new JSONObject(late.response.getData()).getString("TRADE_ID"));
        List<GatewayStub.Request> queries = queriesOf(tradeId);
        assertEquals(2, queries.size());
        assertEquals("2", queries.get(1).reqData.optString("query_count"));
        assertFalse(queries.get(1).reqData.has("client_status"));

        // delivered and answered "00": no longer one to query
        host.awaitRequests("cn.uc.paysdk.notify.sync", 1);
        assertFalse(isPendingHistory(gameId, tradeId));
    }
}
