package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderData;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.stub.GatewayStub;

/** J18: the game starts and stops the order-sync service. */
@RunWith(RobolectricTestRunner.class)
public class OrderSyncJobTest {

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
    }

    @After
    public void tearDown() {
        host.call(Commands.StopService, new Bundle());
        host.close();
    }

    /** An operator order whose first upload failed, stored as the operator pay and CPNotifyUtil store it. */
    private static String storeOperatorOrder(String gameId) {
        OperatorOrderData order = new OperatorOrderData();
        order.setTradeId(UUID.randomUUID().toString().replace("-", ""));
        order.setGameId(gameId);
        order.setOrderId("cp1");
        order.setPrdName("gems");
        order.setOrderAmt("6.0");
        order.setOper("1");
        order.setBillCode("001");
        order.setOrderTime("20260101120000");
        order.setAttachInfo("attach");
        OperatorOrderDao.insertOrder(order);
        HistoryOrderDao.insertOperatorSyncOrder(order.getTradeId(), gameId);
        return order.getTradeId();
    }

    private int uploads(String tradeId) {
        int n = 0;
        for (GatewayStub.Request r : host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync")) {
            if (tradeId.equals(r.reqData.optString("trade_id"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startServiceSyncsStoredOperatorOrdersEveryTwoMinutesUntilStopService() {
        String gameId = GameHost.newGameId();
        assertTrue(host.init(gameId).success);
        final String first = storeOperatorOrder(gameId);

        host.call(Commands.StartService, new Bundle());
        assertTrue(GameHost.await(() -> uploads(first) == 1));
        GatewayStub.Request sent = host.gateway.getRequests("cn.uc.paysdk.unipay.result.sync").get(0);
        assertEquals(gameId, sent.reqData.optString("game_id"));
        assertEquals("6.0", sent.reqData.optString("order_amt"));

        // the next pass, two minutes on, takes an order stored since, and not the synced one again
        final String second = storeOperatorOrder(gameId);
        assertTrue(GameHost.await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            return uploads(second) == 1;
        }));
        assertEquals(1, uploads(first));

        host.call(Commands.StopService, new Bundle());
        String third = storeOperatorOrder(gameId);
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
            GameHost.pump();
        }
        assertEquals(0, uploads(third));
    }
}
