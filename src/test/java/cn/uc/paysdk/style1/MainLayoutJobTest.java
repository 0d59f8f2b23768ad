/*
 * Runs the style-1 main-layout cashier end to end. open inits with gui_style "1", pays the given
 * amount, opens the SDK screen and waits until the pre-pay query has been sent and 加载中 is gone.
 * pick opens the method list and taps a method only after 500 ms have passed since the list
 * opened. Each test then confirms and checks the game's result and the single request for the
 * chosen service. Gateway fields such as upayInfo, bankPayMode, reduceEvents and payCategories are
 * set before open so that the pre-pay and order answers carry them.
 */
package cn.uc.paysdk.style1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.paytype.bankcard.network.BackToAndroid;
import cn.uc.paysdk.core.ui.customviews.CardEditView;
import cn.uc.paysdk.core.ui.customviews.TitleBar;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.stub.GatewayStub;

/** Style 1: the main-layout cashier (gui_style "1"), the methods paid from it, and recharge cards. */
@RunWith(RobolectricTestRunner.class)
public class MainLayoutJobTest {

    @Rule
    public final GameHost host = new GameHost();
    private final String gameId = GameHost.newGameId();

    /** Inits with gui_style "1", pays, opens the SDK screen and waits for the pre-pay answer. */
    private void open(String amount) {
        Bundle init = host.initParams(gameId);
        init.putString("gui_style", "1");
        host.call(Commands.Init, init);
        // The init result is awaited before paying, so the pay call meets an SDK whose init has
        // answered.
        host.awaitResult(0);
        host.call(Commands.Pay, GameHost.order(gameId, "o-" + gameId, amount, "gems"));
        host.openSdkActivity();
        // Both are needed: the pre-pay query has been sent, and its answer has been drawn, which
        // removes the loading text.
        GameHost.await(() -> host.gateway.getRequests("cn.uc.paysdk.pay.query").size() > 0
                && GameHost.findByText(host.screen(), "加载中") == null);
    }

    /** Opens the method list from the pay type row and picks a method (the list takes taps after 500 ms). */
    private void pick(String method) {
        host.click("支付方式");
        // shown marks when the list opened; the wait ends once 500 ms separate that moment from
        // the tap on the method.
        long shown = System.currentTimeMillis();
        GameHost.await(() -> System.currentTimeMillis() - shown >= 500);
        host.click(method);
    }

    private GameHost.Result awaitPayResult() {
        return host.awaitResult(2);
    }

    private JSONObject only(String service) {
        List<GatewayStub.Request> requests = host.gateway.getRequests(service);
        // Exactly one request per service, so a duplicated order fails the test.
        assertEquals(service, 1, requests.size());
        return requests.get(0).reqData;
    }

    @Test
    public void opensWithTheOrdersProductAmountAndListedMethods() {
        open("6.00");
        List<String> page = GameHost.texts(host.screen());
        // Title, price, product, the pay-type row and the confirm button must all show; the last
        // result is 4111, the one for the opened cashier.
        assertTrue(page.toString(), page.containsAll(List.of("收银台", "¥6.00", "gems", "支付方式", "确认支付")));
        assertEquals(4111, host.listener.last().code);

        host.click("支付方式");
        List<String> list = GameHost.texts(host.screen());
        assertTrue(list.toString(), list.containsAll(List.of("选择支付方式", "支付宝", "银行卡", "充值卡")));
        // The U-point row's text only has to begin with U点支付, so only its start is matched.
        assertTrue(list.toString(), list.stream().anyMatch(t -> t.startsWith("U点支付")));
    }

    @Test
    public void alipayEndsWithTheGamesNotPaidResult() {
        open("6.00");
        pick("支付宝");
        host.click("确认支付");
        GameHost.Result r = awaitPayResult();
        assertEquals(String.valueOf(r), 4104, r.code);
        assertEquals("o-" + gameId, only("cn.uc.paysdk.alipay.order.create").optString("order_id"));
        // the SDK screen closes as soon as the Alipay client returns
        assertTrue(host.sdk.get().isFinishing());
    }

    @Test
    public void upointsEndWithTheGamesNotPaidResult() throws Exception {
        host.gateway.upayInfo = new JSONObject().put("balance", "100").put("status", "A");
        open("6.00");
        pick("U点支付");
        // Once picked, the method's name shows on the cashier.
        assertNotNull(GameHost.findByText(host.screen(), "U点支付"));
        host.click("确认支付");
        GameHost.Result r = awaitPayResult();
        assertEquals(String.valueOf(r), 4104, r.code);
        assertEquals("6.00", only("cn.uc.paysdk.upay.direct").optString("order_amt"));
    }

    @Test
    public void qqWalletOpensTheWapPageThereAndItsCallbackEndsNotPaid() {
        GameHost.install("com.tencent.mobileqq", "8.2.0");
        open("6.00");
        pick("QQ钱包");
        host.click("确认支付");
        // The wap page opens inside the SDK screen; its trade id is whatever follows trade_id= in
        // the URL it loads.
        assertTrue(GameHost.await(() -> GameHost.find(host.screen(), WebView.class) != null));
        WebView page = GameHost.find(host.screen(), WebView.class);
        GameHost.await(() -> Shadows.shadowOf(page).getLastLoadedUrl() != null);
        String tradeId = Shadows.shadowOf(page).getLastLoadedUrl().replaceAll(".*trade_id=", "");
        assertEquals("212", host.gateway.getOrder(tradeId).optString("pay_type"));

        // the page's script reports back through the "App" bridge
        ((BackToAndroid) Shadows.shadowOf(page).getJavascriptInterface("App")).payCallback();
        assertEquals(4104, awaitPayResult().code);
        assertEquals(tradeId, only("cn.uc.paysdk.order.query").optString("trade_id"));
    }

    @Test
    public void upointsWithoutAnAccountCannotBeChosen() {
        open("6.00");
        pick("U点支付");
        // the row says why and takes no tap: the list stays
        assertNotNull(GameHost.findByText(host.screen(), "无U点账户信息"));
        assertNotNull(GameHost.findByText(host.screen(), "选择支付方式"));
        // Two results only, from init and the opened cashier, so the refused tap produced no pay
        // result.
        assertEquals(2, host.listener.results.size());
    }

    @Test
    public void boundBankCardEndsWithTheGamesNotPaidResult() {
        // One bound card: id b1, bank name, last digits and masked phone. Tapping the bank's name
        // pays with that card by bind_id.
        host.gateway.addBankCard("b1", "招商银行", "2222", "138****0000");
        open("6.00");
        pick("银行卡");
        host.click("招商银行");
        GameHost.Result r = awaitPayResult();
        assertEquals(String.valueOf(r), 4104, r.code);
        assertEquals("b1", only("cn.uc.paysdk.bankquick.order.create").optString("bind_id"));
    }

    @Test
    public void newBankCardRefusesABadNumberThenOpensTheBankPageAndBackEndsNotPaid() {
        // In WAP mode, an accepted new card number opens the bank's web page.
        host.gateway.bankPayMode = "WAP";
        open("6.00");
        pick("银行卡");
        host.click("马上添加");
        EditText number = GameHost.find(host.screen(), EditText.class);
        // Four digits are refused on the device: the error shows and no order request goes out.
        number.setText("1234");
        host.click("下一步");
        assertNotNull(GameHost.findByText(host.screen(), "请输入正确的银行卡号"));
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.bankquick.order.create").isEmpty());

        number.setText("6222000011112222");
        host.click("下一步");
        GameHost.await(() -> GameHost.find(host.screen(), WebView.class) != null);
        // Only the valid number reached the gateway, as card_no.
        assertEquals("6222000011112222", only("cn.uc.paysdk.bankquick.order.create").optString("card_no"));

        host.back();
        // Back starts the end of the payment; idling the main looper five seconds lets posted
        // delays within that time run before the result is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4104, awaitPayResult().code);
    }

    @Test
    public void afterTheBankPageWasClosedBackStillLeavesTheNextCardNumberPage() {
        host.gateway.bankPayMode = "WAP";
        open("6.00");
        pick("银行卡");
        host.click("马上添加");
        GameHost.find(host.screen(), EditText.class).setText("6222000011112222");
        host.click("下一步");
        GameHost.await(() -> GameHost.find(host.screen(), WebView.class) != null);
        // the bank page reports its result, which ends this cashier
        WebView page = GameHost.find(host.screen(), WebView.class);
        ((BackToAndroid) Shadows.shadowOf(page).getJavascriptInterface("App")).payCallback();
        assertEquals(4104, awaitPayResult().code);

        // A second order with its own id opens a new cashier; the pre-pay query count must pass 1
        // so the wait is for this cashier's answer.
        host.call(Commands.Pay, GameHost.order(gameId, "o2-" + gameId, "6.00", "gems"));
        host.openSdkActivity();
        GameHost.await(() -> host.gateway.getRequests("cn.uc.paysdk.pay.query").size() > 1
                && GameHost.findByText(host.screen(), "加载中") == null);
        pick("银行卡");
        host.click("马上添加");
        host.back();
        // Back from the card-number page returns to the method list, even though an earlier bank
        // page has already closed.
        assertTrue(GameHost.findByText(host.screen(), "卡号") == null);
        assertNotNull(GameHost.findByText(host.screen(), "选择支付方式"));
    }

    @Test
    public void bankCardWithAnSmsCodeRetriesAWrongCodeThenEndsNotPaid() {
        host.gateway.addBankCard("b1", "招商银行", "2222", "138****0000");
        // In YZM mode the bound card pays with an SMS code, and the page shows the card's masked
        // phone number.
        host.gateway.bankPayMode = "YZM";
        open("6.00");
        pick("银行卡");
        host.click("招商银行");
        GameHost.await(() -> GameHost.findByText(host.screen(), "验证并支付") != null);
        assertNotNull(GameHost.findByText(host.screen(), "138****0000"));

        EditText code = GameHost.find(host.screen(), EditText.class);
        // Whichever of 111111 and 000000 differs from the code sent is typed, so the first try
        // fails in both cases.
        code.setText(sentCode().equals("000000") ? "111111" : "000000");
        host.click("验证并支付");
        GameHost.await(() -> GameHost.findByText(host.screen(), "验证码错误，请重新输入") != null);
        // Still two results: the wrong code ended nothing.
        assertEquals(2, host.listener.results.size());

        code.setText(sentCode());
        host.click("验证并支付");
        // The second verify request is the one with the right code.
        GameHost.await(() -> host.gateway.getRequests("cn.uc.paysdk.code.verify").size() == 2);
        // the query starts after its first interval, counted from when the SDK reads the verify answer:
        // the clock moves on while waiting
        GameHost.await(() -> {
            // Each check moves the main looper on by one second, so the query's interval passes in
            // looper time until a third result reaches the game.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return host.listener.results.size() > 2;
        });
        GameHost.Result r = awaitPayResult();
        assertEquals(String.valueOf(r), 4104, r.code);
    }

    private String sentCode() {
        // Takes the digits after "code " in the first SMS the gateway recorded; for example, "…
        // code 123456 …" gives 123456.
        return host.gateway.smsSent.get(0).replaceAll(".*code (\\d+).*", "$1");
    }

    private void reduceEvent(String id, int value) throws Exception {
        // Builds one reduction with empty main_pays, worth value yuan, with the tip 立减 followed by
        // value and 元.
        host.gateway.reduceEvents = new JSONArray().put(new JSONObject().put("event_id", "e-" + id).put("main_pays", "")
                .put("tips", "立减" + value + "元").put("privilege", new JSONObject().put("id", id).put("value", value)));
    }

    @Test
    public void aReductionShowsInThePriceAndListAndGoesWithTheOrder() throws Exception {
        reduceEvent("p2", 2);
        open("6.00");
        List<String> page = GameHost.texts(host.screen());
        // 6.00 less 2 gives ¥4.00 on the price, the breakdown line with both amounts, and -¥2.00
        // on the discount row.
        assertTrue(page.toString(), page.containsAll(List.of("¥4.00", "原价：¥6.00 优惠：¥2.00", "-¥2.00")));

        host.click("-¥2.00");
        assertNotNull(GameHost.findByText(host.screen(), "已选择立减优惠，共抵用¥2.00"));
        host.back();
        assertNotNull(GameHost.findByText(host.screen(), "确认支付"));

        pick("支付宝");
        host.click("确认支付");
        assertEquals(4104, awaitPayResult().code);
        JSONObject order = only("cn.uc.paysdk.alipay.order.create");
        // The privilege id goes with the order, while order_amt stays the full 6.00.
        assertEquals("p2", order.getString("privilege_id"));
        assertEquals("6.00", order.getString("order_amt"));
    }

    @Test
    public void aReductionCoveringThePriceIsAPureDiscountOrder() throws Exception {
        reduceEvent("p6", 6);
        open("6.00");
        // A reduction of 6 on 6.00 leaves ¥0. Confirming then takes the pure-discount order with
        // discount_type 104, and no Alipay order is made.
        assertNotNull(GameHost.findByText(host.screen(), "¥0"));
        host.click("确认支付");
        assertEquals(4104, awaitPayResult().code);
        JSONObject order = only("cn.uc.paysdk.full.discount.order.create");
        assertEquals("104", order.getString("discount_type"));
        assertEquals("p6", order.getString("privilege_id"));
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.alipay.order.create").isEmpty());
    }

    @Test
    public void rechargeCardSendsCardNumberPasswordAndValueWithTheOrder() throws Exception {
        open("6.00");
        pick("充值卡");
        List<String> page = GameHost.texts(host.screen());
        assertTrue(page.toString(), page.containsAll(List.of("充值卡支付", "10元", "20元", "30元", "50元", "100元",
                "请选择充值卡面值")));

        // A face value alone is not enough: with the card fields empty, confirming is refused.
        host.click("10元");
        host.click("确认支付");
        // the code's own refusal: nothing is sent
        assertNotNull(GameHost.findByText(host.screen(), "请输入正确的充值卡卡号和密码"));
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.card.order.create").isEmpty());

        // The first field is the card number and the second the password, as the order below
        // shows.
        List<CardEditView> fields = GameHost.findAll(host.screen(), CardEditView.class);
        fields.get(0).getEditText().setText("123456789012345");
        fields.get(1).getEditText().setText("1234567890123456789");
        GameHost.pump();
        // the stand-in's card rules: 15 + 19 digits is the unicom card, named by its tip
        assertNotNull(GameHost.findByText(host.screen(), "联通卡"));
        // A 10 yuan card on a 6.00 order leaves 4.00, which the page says goes to the U-point
        // account.
        assertNotNull(GameHost.findByText(host.screen(), "余额4.00元，将转存到您的U点账户"));

        host.click("确认支付");
        GameHost.Result r = awaitPayResult();
        assertEquals(String.valueOf(r), 4104, r.code);
        JSONObject order = only("cn.uc.paysdk.card.order.create");
        assertEquals("123456789012345", order.getString("card_no"));
        assertEquals("1234567890123456789", order.getString("card_pwd"));
        // card_value is the chosen face value, 10, and pay_type is 302.
        assertEquals("10", order.getString("card_value"));
        assertEquals("302", order.getString("pay_type"));
        assertEquals("o-" + gameId, order.getString("order_id"));
    }

    @Test
    public void rechargeCardValuesBelowThePriceCannotBeChosen() {
        // At 25.00 a 20 yuan card is too small, so the tap leaves the prompt in place; 30 is
        // accepted and leaves 5.00.
        open("25.00");
        pick("充值卡");
        host.click("20元");
        assertNotNull(GameHost.findByText(host.screen(), "请选择充值卡面值"));
        host.click("30元");
        assertNotNull(GameHost.findByText(host.screen(), "余额5.00元，将转存到您的U点账户"));
    }

    @Test
    public void backLeavesTheCardPageAndCloseGivesTheGameFour() {
        open("6.00");
        pick("充值卡");
        // The first back leaves the card page for the method list and the second closes the list;
        // neither sends a result.
        host.back();
        assertNotNull(GameHost.findByText(host.screen(), "选择支付方式"));
        assertTrue(GameHost.findByText(host.screen(), "充值卡支付") == null);
        host.back();
        assertNotNull(GameHost.findByText(host.screen(), "确认支付"));
        assertEquals(4111, host.listener.last().code);

        // the title bar's close button (its left icon)
        TitleBar bar = GameHost.find(host.screen(), TitleBar.class);
        // The close button is the title bar's last child. Idling 400 ms lets the close finish
        // before the result is read.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Closing gives the game 4 and finishes the SDK activity, with no card order sent.
        assertEquals(4, host.listener.last().code);
        assertTrue(host.sdk.get().isFinishing());
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.card.order.create").isEmpty());
    }

    @Test
    public void noMethodDialogConfirmGivesTheGameFour() throws Exception {
        JSONObject list = new JSONObject();
        JSONArray order = new JSONArray();
        // QQ only, and QQ is not installed: nothing is left to offer
        GatewayStub.addCategory(list, order, "7", "QQ", new String[] { "212" }, null);
        host.gateway.payCategories = new JSONObject().put("pay_ctg", order).put("pay_ctg_list", list);
        open("6.00");
        assertNotNull(GameHost.findByText(host.screen(), "无可用支付方式"));
        // With no method left, the dialog shows and the game gets 4112 before anything is picked.
        assertEquals(4112, host.listener.last().code);

        host.click("确定");
        assertEquals(4, host.listener.last().code);
        assertTrue(host.sdk.get().isFinishing());
        // No request went to any service ending in order.create.
        assertFalse(host.gateway.getRequests().stream().anyMatch(q -> q.service.endsWith("order.create")));
    }
}
