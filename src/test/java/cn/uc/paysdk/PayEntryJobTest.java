/*
 * Drives pay entry as a game does, with each test sending the Pay command with an order bundle
 * through GameHost. The SDK Activity it asks for is then worked by on-screen text, clicks and back
 * handling. Assertions read the result codes the game's listener collects, the gateway's recorded
 * pay.query, pay.auth and Alipay order-create requests, and whether the Activity finishes. Taking
 * the size of listener.results before each step and awaiting that index keeps earlier results,
 * such as init's, from being read as the new one.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

import cn.uc.paysdk.core.ui.pop.view.subs.PayTitleView;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.stub.GatewayStub;

/** Pay entry, the popup cashier, and exit or cancel, as a game runs them with gui style 0. */
@RunWith(RobolectricTestRunner.class)
public class PayEntryJobTest {

    @Rule
    public final GameHost host = new GameHost();
    /**
     * JUnit builds a new instance for every test, so each test pays under a game id of its own.
     */
    private final String gameId = GameHost.newGameId();

    @Before
    public void setUp() throws Exception {
        // The result is not checked here. Tests that need a different pay config change the
        // gateway and call init again.
        host.init(gameId);
    }

    /** Pays an order and opens the SDK Activity the SDK asks for; returns the game's first result. */
    private GameHost.Result pay(String orderId, String amount) {
        // The count taken before opening is the index awaitResult waits for, so the cashier's
        // result is returned and not an older one.
        int before = host.listener.results.size();
        host.openCashier(GameHost.order(gameId, orderId, amount, "100 gems"));
        return host.awaitResult(before);
    }

    /** The title bar's close button: the first child of its bar. */
    private View closeButton() {
        // The casts assume the title view's first child is a ViewGroup whose first child is the
        // button; another layout makes this lookup throw a ClassCastException.
        return ((ViewGroup) GameHost.find(host.screen(), PayTitleView.class).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void payOpensThePopupWithTheOrderAndTheConfiguredMethods() {
        GameHost.Result r = pay("order-1", "6.00");
        assertTrue(String.valueOf(r), r.success);
        assertEquals(4111, r.code);
        // pay.query carries game_id among its form fields, read through fields and not reqData.
        assertEquals(gameId, host.gateway.getRequests("cn.uc.paysdk.pay.query").get(0).fields.get("game_id"));

        List<String> texts = GameHost.texts(host.screen());
        assertTrue(texts.toString(), texts.contains("¥6.00"));
        assertTrue(texts.toString(), texts.contains("100 gems"));
        // the first method's pay button, once
        assertEquals(texts.toString(), texts.indexOf("支付宝支付"), texts.lastIndexOf("支付宝支付"));

        // the other methods of the stand-in's config that this device supports, with icon and name
        host.click("更多");
        for (String name : new String[] { "支付宝", "银行卡", "充值卡" }) {
            View row = GameHost.findByText(host.screen(), name);
            assertNotNull(GameHost.texts(host.screen()).toString(), row);
            // The icon is taken as the first child of the row text's parent, so each name and its
            // icon must share that parent.
            ImageView icon = (ImageView) ((ViewGroup) row.getParent()).getChildAt(0);
            assertNotNull(name, icon.getDrawable());
        }
    }

    @Test
    public void backThenConfirmCancelsAndTheNextOrderShowsItsAmount() {
        pay("order-1", "6.00");
        // The Activity is kept before back is pressed so it can be checked for finishing after
        // confirm.
        SDKActivity activity = host.sdk.get();
        host.back();
        assertNotNull(GameHost.findByText(host.screen(), "确定返回游戏吗？"));
        int before = host.listener.results.size();
        // the dialog's title also holds "确定"
        GameHost.findExact(host.screen(), "确定").performClick();
        GameHost.Result r = host.awaitResult(before);
        assertFalse(String.valueOf(r), r.success);
        assertEquals(4, r.code);
        assertTrue(activity.isFinishing());
        // The finished Activity goes through pause, stop and destroy before the next order opens a
        // new one.
        host.sdk.pause().stop().destroy();

        r = pay("order-2", "12.50");
        assertEquals(4111, r.code);
        // The new order shows its own 12.50, not the 6.00 of the cancelled one.
        assertTrue(GameHost.texts(host.screen()).toString(), GameHost.texts(host.screen()).contains("¥12.50"));
    }

    @Test
    public void theCloseButtonAsksAsBackDoesAndConfirmTellsTheGameFour() {
        pay("order-2", "30.00");
        // The same button view is clicked again after cancel, which holds only while the page
        // stays open.
        View close = closeButton();
        int before = host.listener.results.size();
        close.performClick();
        // Pumping lets the confirm dialog appear before its buttons are looked up.
        GameHost.pump();
        // cancel keeps the page and tells the game nothing
        GameHost.findExact(host.screen(), "取消").performClick();
        GameHost.pump();
        assertFalse(host.sdk.get().isFinishing());
        assertEquals(before, host.listener.results.size());
        assertTrue(GameHost.texts(host.screen()).toString(), GameHost.texts(host.screen()).contains("¥30.00"));

        close.performClick();
        GameHost.pump();
        assertNotNull(GameHost.findByText(host.screen(), "确定返回游戏吗？"));
        GameHost.findExact(host.screen(), "确定").performClick();
        // Confirm reached from the close button gives the same 4 as from back.
        assertEquals(4, host.awaitResult(before).code);
        assertTrue(host.sdk.get().isFinishing());
    }

    @Test
    public void theTitleBarBackArrowGoesBackAPageInsteadOfClosing() {
        pay("order-1", "6.00");
        host.click("更多");
        // the arrow shown on the list page calls Activity.onBackPressed
        host.sdk.get().onBackPressed();
        GameHost.pump();
        // Back from the list page returns to the first page with the amount, and the Activity
        // stays open.
        assertFalse(host.sdk.get().isFinishing());
        assertTrue(GameHost.texts(host.screen()).toString(), GameHost.texts(host.screen()).contains("¥6.00"));
    }

    @Test
    public void anAmountThatIsNotPositiveIsRefusedAndOpensNothing() {
        // Both a non-number and zero are refused.
        for (String amount : new String[] { "abc", "0" }) {
            int before = host.listener.results.size();
            host.call(Commands.Pay, GameHost.order(gameId, "order-x", amount, "100 gems"));
            // The result is read at once without awaiting, so the refusal reaches the listener
            // during call().
            GameHost.Result r = host.listener.results.get(before);
            assertFalse(r.success);
            assertEquals(amount, -3, r.code);
        }
        GameHost.pump();
        assertNull(Shadows.shadowOf(host.game).getNextStartedActivity());
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.pay.query").isEmpty());
    }

    @Test
    public void noPayMethodGives4112AndClosingGives4() throws Exception {
        // An empty pay_ctg list and an empty pay_ctg_list leave no pay method, and init runs again
        // so the SDK takes this config.
        host.gateway.payCategories = new JSONObject().put("pay_ctg", new JSONArray()).put("pay_ctg_list", new JSONObject());
        host.init(gameId);
        GameHost.Result r = pay("order-1", "6.00");
        assertFalse(String.valueOf(r), r.success);
        assertEquals(4112, r.code);
        // the no-method page (its tip is the last auth error the process saw, else the language pack's)
        assertTrue(GameHost.texts(host.screen()).toString(), GameHost.texts(host.screen()).contains("返回游戏"));

        int before = host.listener.results.size();
        // On this page the close button finishes with 4 directly; no confirm dialog is clicked.
        closeButton().performClick();
        r = host.awaitResult(before);
        assertEquals(4, r.code);
        assertTrue(host.sdk.get().isFinishing());
    }

    @Test
    public void payType1GoesStraightToAlipay() {
        int before = host.listener.results.size();
        Bundle order = GameHost.order(gameId, "order-1", "6.00", "100 gems");
        // With pay_type 1 the Activity still opens, but the next request is the Alipay order
        // create.
        order.putString("pay_type", "1");
        host.call(Commands.Pay, order);
        assertNotNull(host.openSdkActivity());
        assertEquals(4111, host.awaitResult(before).code);
        host.awaitRequests("cn.uc.paysdk.alipay.order.create", 1);
    }

    @Test
    public void anApGameWhoseSessionFailsAuthorisationGets3AndNoCashier() {
        // Every pay.auth call is refused with a session verify error, and init runs again so it
        // meets this answer.
        host.gateway.register("cn.uc.paysdk.pay.auth", new GatewayStub.Service() {
            public JSONObject handle(GatewayStub gateway, GatewayStub.Request request) throws GatewayStub.ServiceError {
                throw new GatewayStub.ServiceError("SID_VERRIFY_FAILED", "sid");
            }
        });
        host.init(gameId);
        // Auth requests are counted after init so the check below sees only those that Pay made.
        int auths = host.gateway.getRequests("cn.uc.paysdk.pay.auth").size();
        int before = host.listener.results.size();
        Bundle order = GameHost.order(gameId, "order-1", "6.00", "100 gems");
        order.putString("biz_id", "AP");
        host.call(Commands.Pay, order);
        GameHost.Result r = host.awaitResult(before);
        assertFalse(String.valueOf(r), r.success);
        // The refused authorisation gives the game 3, and no cashier opens.
        assertEquals(3, r.code);
        // authorised again before paying, as init did not authorise
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.pay.auth").size() > auths);
        assertNull(Shadows.shadowOf(host.game).getNextStartedActivity());
    }
}
