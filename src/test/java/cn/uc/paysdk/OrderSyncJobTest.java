/*
 * Checks how the order-sync service that StartService begins uploads stored orders, under
 * Robolectric. Some tests write operator orders straight into the order and history stores. Others
 * go through the cashier while the gateway refuses calls, leaving an acknowledgement or a paid
 * status for a later pass to deliver. Each test starts the service through the GameHost and moves
 * the main looper's clock on, so the two-minute passes run. GatewayStub records every request, and
 * requests() filters them by trade_id so uploads are counted per order. tearDown stops the service
 * and resets two static fields, so neither carries into the next test.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import cn.uc.paysdk.core.history.HistoryOrder;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderData;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.stub.GatewayStub;

/** The game starts and stops the order-sync service. */
@RunWith(RobolectricTestRunner.class)
public class OrderSyncJobTest {

    /**
     * JUnit applies this rule around each test. Its host gives the gateway whose recorded requests
     * the assertions read, the listener that collects the game's results, and call() for sending
     * SDK commands.
     */
    @Rule
    public final GameHost host = new GameHost();

    @After
    public void tearDown() {
        // Stopping the service after every test keeps its repeating passes from uploading into the
        // next test's gateway.
        host.call(Commands.StopService, new Bundle());
        // as in a new process: StopService's flag would stop the order polling of the tests after
        AppConfig.pageLoading = false;
        // The field is static and two tests set it to "8000"; writing it back here keeps the next
        // test from starting with their Alipay answer.
        PayTask.resultStatus = "6001";
    }

    /** An operator order whose first upload failed, stored as the operator pay and CPNotifyUtil store it. */
    private static String storeOperatorOrder(String gameId) {
        OperatorOrderData order = new OperatorOrderData();
        // A UUID without dashes is 32 hex characters and differs on each call, so every stored
        // order can be told apart by its trade id.
        order.setTradeId(UUID.randomUUID().toString().replace("-", ""));
        order.setGameId(gameId);
        order.setOrderId("cp1");
        order.setPrdName("gems");
        order.setOrderAmt("6.0");
        order.setOper("1");
        order.setBillCode("001");
        order.setOrderTime("20260101120000");
        order.setAttachInfo("attach");
        // The order store holds the fields the upload sends, such as the game_id and order_amt
        // checked later. The history store gets the sync entry under the same trade id.
        OperatorOrderDao.insertOrder(order);
        HistoryOrderDao.insertOperatorSyncOrder(order.getTradeId(), gameId);
        return order.getTradeId();
    }

    /**
     * Several orders of one game go to the same service, so only requests whose reqData trade_id
     * equals the given id are kept. A request without trade_id reads as "" through optString and
     * never matches.
     */
    private List<GatewayStub.Request> requests(String service, String tradeId) {
        List<GatewayStub.Request> list = new ArrayList<GatewayStub.Request>();
        for (GatewayStub.Request r : host.gateway.getRequests(service)) {
            if (tradeId.equals(r.reqData.optString("trade_id"))) {
                list.add(r);
            }
        }
        return list;
    }

    private int uploads(String tradeId) {
        // A count above one means the same order was uploaded again.
        return requests("cn.uc.paysdk.unipay.result.sync", tradeId).size();
    }

    @Test
    public void startServiceSyncsStoredOperatorOrdersEveryTwoMinutesUntilStopService() {
        String gameId = GameHost.newGameId();
        assertTrue(host.init(gameId).success);
        final String first = storeOperatorOrder(gameId);

        host.call(Commands.StartService, new Bundle());
        assertTrue(GameHost.await(() -> uploads(first) == 1));
        // Index 0 is this order's upload because it is the only order stored so far.
        GatewayStub.Request sent = host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync").get(0);
        assertEquals(gameId, sent.reqData.optString("game_id"));
        // The amount goes up as the stored string "6.0", not reformatted.
        assertEquals("6.0", sent.reqData.optString("order_amt"));

        // the next pass, two minutes on, takes an order stored since, and not the synced one again
        final String second = storeOperatorOrder(gameId);
        assertTrue(awaitPasses(() -> uploads(second) == 1));
        // Still one upload for the first order after the second pass, so an order already synced
        // is not sent again.
        assertEquals(1, uploads(first));

        host.call(Commands.StopService, new Bundle());
        String third = storeOperatorOrder(gameId);
        // Five two-minute steps, each followed by a pump, span several pass intervals after
        // StopService; the order stored after it must stay unsent.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
            GameHost.pump();
        }
        assertEquals(0, uploads(third));
    }

    /** Runs the next two-minute passes until the condition holds. */
    private static boolean awaitPasses(GameHost.Condition condition) {
        // Each poll moves the main looper's clock on one minute before checking, so a two-minute
        // pass is reached only after at least two polls.
        return GameHost.await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            return condition.met();
        });
    }

    @Test
    public void aFailedUploadIsRetriedAndAnOrderTheServerAlreadyHasCountsAsSynced() {
        assertTrue(host.init(GameHost.newGameId()).success);
        final String tradeId = storeOperatorOrder(PaySdk.gameId);
        // A one-element array lets the lambda read an answer the test changes later, which a plain
        // local could not, since lambdas capture only effectively final variables.
        final String[] answer = { "SYSTEM_ERROR" };
        // Every upload is refused with the code held in answer[0] at the moment of the call.
        host.gateway.register("cn.uc.paysdk.unipay.result.sync", (gateway, request) -> {
            throw new GatewayStub.ServiceError(answer[0], "not taken");
        });
        host.call(Commands.StartService, new Bundle());
        assertTrue(GameHost.await(() -> uploads(tradeId) == 1));
        answer[0] = "DUPLICATE_TRADE_ID";
        // The retry on a later pass is refused with DUPLICATE_TRADE_ID, bringing this order's
        // count to two.
        assertTrue(awaitPasses(() -> uploads(tradeId) == 2));
        // taken as synced: a later order goes up, this one not again
        final String later = storeOperatorOrder(PaySdk.gameId);
        assertTrue(awaitPasses(() -> uploads(later) == 1));
        assertEquals(2, uploads(tradeId));
    }

    @Test
    public void aPaidOrderTheGameAcknowledgedIsSyncedByNotifySyncAndAgainByTheServiceWhenThatFailed() {
        String gameId = GameHost.newGameId();
        assertTrue(host.init(gameId).success);
        // set by the test alone: the gateway reports the order paid; Alipay's answer is "processing"
        host.gateway.orderStatus = "00";
        PayTask.resultStatus = "8000";
        // Every acknowledgement is refused, so the one sent right after payment does not get
        // through.
        host.gateway.register("cn.uc.paysdk.notify.sync", (gateway, request) -> {
            throw new GatewayStub.ServiceError("SYSTEM_ERROR", "busy");
        });
        host.openCashier(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        host.awaitText("支付宝支付");
        host.click("支付宝支付");
        // Waits for that first acknowledgement before the service is started.
        host.awaitRequests("cn.uc.paysdk.notify.sync", 1);
        GameHost.Result paid = host.listener.last();
        assertEquals(1, paid.code);
        // The data string doubles as the assertion message, so a failure shows what the game
        // received.
        assertTrue(paid.response.getData(), paid.response.getData().contains("\"ORDER_STATUS\":\"00\""));
        final String tradeId = paid.response.getTradeId();
        assertEquals(1, requests("cn.uc.paysdk.notify.sync", tradeId).size());
        assertEquals("00", requests("cn.uc.paysdk.notify.sync", tradeId).get(0).reqData.optString("notify_status"));

        // the service's pass uploads the acknowledgement that did not get through
        host.gateway.register("cn.uc.paysdk.notify.sync", (gateway, request) -> new JSONObject());
        host.call(Commands.StartService, new Bundle());
        assertTrue(GameHost.await(() -> requests("cn.uc.paysdk.notify.sync", tradeId).size() == 2));
        // Index 1 is the service's upload; index 0 is the refused one sent after payment.
        GatewayStub.Request synced = requests("cn.uc.paysdk.notify.sync", tradeId).get(1);
        assertEquals("00", synced.reqData.optString("notify_status"));
    }

    @Test
    public void startServiceFindsAnOrderPaidAfterItsPollingEnded() {
        final String gameId = GameHost.newGameId();
        assertTrue(host.init(gameId).success);
        // the gateway fails every query while the order is polled: the order becomes a history order
        GatewayStub.Service query = host.gateway.getService("cn.uc.paysdk.order.query");
        host.gateway.register("cn.uc.paysdk.order.query", (gateway, request) -> {
            throw new GatewayStub.ServiceError("SYSTEM_ERROR", "busy");
        });
        PayTask.resultStatus = "8000";
        host.openCashier(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        host.awaitText("支付宝支付");
        host.click("支付宝支付");
        host.awaitRequests("cn.uc.paysdk.order.query", 1);
        // The trade id is read from the first query, the one place the test sees it while every
        // query fails.
        final String tradeId = host.gateway.getRequests("cn.uc.paysdk.order.query").get(0).reqData.optString("trade_id");
        assertTrue(awaitPasses(() -> {
            for (HistoryOrder order : HistoryOrderDao.queryHistoryOrders(gameId)) {
                if (tradeId.equals(order.tradeId)) {
                    return true;
                }
            }
            return false;
        }));

        // set by the test alone: paid since
        host.gateway.register("cn.uc.paysdk.order.query", query);
        host.gateway.orderStatus = "00";
        host.call(Commands.StartService, new Bundle());
        // (the service's own pass may upload the acknowledgement too)
        assertTrue(GameHost.await(() -> !requests("cn.uc.paysdk.notify.sync", tradeId).isEmpty()));
        // The game's latest result is the paid outcome for the trade id the failed polling used.
        GameHost.Result paid = host.listener.last();
        assertEquals(1, paid.code);
        assertEquals(tradeId, paid.response.getTradeId());
    }
}
