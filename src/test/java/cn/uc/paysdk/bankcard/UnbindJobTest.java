/*
 * Checks unbinding from the more menu. Each test inits its game, opens the cashier for a 6.00
 * order, taps an unbind row, confirms in the PopPayUnbindView popup and waits for a toast. It then
 * compares the SDK's static state (BankCardInfo.cardList, AlipaySignInfo.getCurrent()) with what
 * the gateway stub received and kept. A refused unbind must therefore leave the client's card list
 * as it was.
 */
package cn.uc.paysdk.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.model2.AlipaySignInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.ui.pop.view.subs.PopPayUnbindView;

/** The player unbinds a bound bank card or the Alipay quick-pay contract from the "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class UnbindJobTest {

    @Rule
    public final GameHost host = new GameHost();
    private final String gameId = GameHost.newGameId();

    /** Init, pay, and open the title bar's "more" menu; returns the menu's content. */
    private View openMenu() {
        host.init(gameId);
        host.openCashier(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        host.awaitText("更多");
        return host.showMenu();
    }

    /** The player is told the outcome by a toast (its words are blank in this copy). */
    private static void awaitToast() {
        assertTrue(GameHost.await(() -> ShadowToast.shownToastCount() > 0));
    }

    /** The unbind prompt's confirm button (its words are blank in this copy): the last of its two buttons. */
    private void confirmUnbind() {
        // The popup's first child holds its content, and the content's last child is the button
        // row; the confirm button is that row's last child. A change to the popup's view nesting
        // breaks this lookup.
        ViewGroup content = (ViewGroup) GameHost.find(host.screen(), PopPayUnbindView.class).getChildAt(0);
        ViewGroup buttons = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        // Pumping lets the click's work run before the test waits on the toast.
        GameHost.pump();
    }

    @Test
    public void aBoundCardIsUnboundAndGoneFromTheList() throws Exception {
        host.gateway.addBankCard("b1", "招商银行", "2222", "138****0000");
        View menu = openMenu();
        // By the time openMenu returns, the static list holds the stub's single card.
        assertEquals(1, BankCardInfo.cardList.size());
        GameHost.tap(menu, "解绑银行卡");
        confirmUnbind();
        awaitToast();
        assertTrue(BankCardInfo.cardList.isEmpty());
        // The unbind request names the card by the bind id given to addBankCard.
        assertEquals("b1", host.gateway.getRequests("cn.uc.paysdk.bankquick.unbind").get(0).reqData.getString("bind_id"));
        assertTrue(host.gateway.bankCards.isEmpty());
    }

    @Test
    public void aCardTheGatewayRefusesToUnbindStaysInTheList() {
        host.gateway.addBankCard("b1", "招商银行", "2222", "138****0000");
        View menu = openMenu();
        // The stub's cards are cleared only after the client loaded its list, so the unbind fails
        // with INVALID_REQUEST_PARAM while the client still shows the card.
        host.gateway.bankCards.clear();
        GameHost.tap(menu, "解绑银行卡");
        confirmUnbind();
        awaitToast();
        assertEquals("INVALID_REQUEST_PARAM", host.gateway.getRequests("cn.uc.paysdk.bankquick.unbind").get(0).status);
        assertEquals(1, BankCardInfo.cardList.size());
    }

    @Test
    public void theAlipayContractIsUnbound() throws Exception {
        host.gateway.alipaySignInfo = new JSONObject().put("is_available", "Y").put("is_sign", "Y")
                .put("contract_id", "c-" + gameId);
        View menu = openMenu();
        GameHost.tap(menu, "解绑支付宝快捷支付");
        confirmUnbind();
        awaitToast();
        // On unbind the stub drops its sign info, and the client's current contract id becomes
        // empty.
        assertTrue(host.gateway.alipaySignInfo == null);
        assertEquals("c-" + gameId, host.gateway.getRequests("cn.uc.paysdk.alipayquick.unbind").get(0)
                .reqData.getString("contract_id"));
        assertEquals("", AlipaySignInfo.getCurrent().getContractId());
    }
}
