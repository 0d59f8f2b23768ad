/*
 * Walks the bank-card path of the popup cashier through GameHost, with GatewayStub set per test
 * for pay mode, bound cards, SMS codes and refusals. chooseBankCard runs init only after the test
 * has set the gateway, then picks the card row; submitCard types a number and presses pay. Tests
 * read the bankquick order-create request, the code.get and code.verify counts, the SMS texts the
 * gateway records, on-screen messages, and the game's result awaited at index 2.
 */
package cn.uc.paysdk.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.ui.pop.view.PopPayValidateInputView;
import cn.uc.paysdk.stub.GatewayStub;

/** The player pays by bank card from the popup cashier. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobTest {

    private static final String CREATE = "cn.uc.paysdk.bankquick.order.create";

    @Rule
    public final GameHost host = new GameHost();
    private final String gameId = GameHost.newGameId();

    /** Init, pay, and pick the bank card from the pay type list. */
    private void chooseBankCard() {
        // Init runs here, after each test has set the gateway, so the pay mode, bound cards and
        // refusals are in force.
        host.init(gameId);
        host.openCashier(GameHost.order(gameId, "o-" + gameId, "6.00", "gems"));
        host.awaitText("更多");
        host.click("更多");
        // With a bound card the list shows it by bank and last four digits, matching the card
        // added in the bound-card test; otherwise the generic bank-card row is picked.
        host.click(host.gateway.bankCards.isEmpty() ? "银行卡" : "招商银行(2222)");
    }

    /** Enters a card number on the card page and submits it. */
    private void submitCard(String number) {
        // The number goes into the first EditText found on the page.
        editText().setText(number);
        host.click("立即支付");
    }

    /** A new card in YZM mode: submits it and waits for the verify-code page. */
    private void openVerifyCodePage() {
        // YZM is set before chooseBankCard runs init, so the order create leads to the verify-code
        // page.
        host.gateway.bankPayMode = "YZM";
        chooseBankCard();
        submitCard("6222000011112222");
        // The await's result is not checked; a test fails later if the page never opened.
        GameHost.await(() -> GameHost.find(host.screen(), PopPayValidateInputView.class) != null);
    }

    private EditText editText() {
        return GameHost.find(host.screen(), EditText.class);
    }

    private String lastSentCode() {
        List<String> sms = host.gateway.smsSent;
        // Keeps only the digits after "verify code " in the latest SMS; a text without that phrase
        // comes back whole.
        return sms.get(sms.size() - 1).replaceAll(".*verify code (\\d+).*", "$1");
    }

    @Test
    public void aNewCardGoesToOrderCreateOnceTheValidatorTakesIt() throws Exception {
        chooseBankCard();
        // Eight digits fail the card validator: an error text shows and no order is created.
        submitCard("6222 0000");
        assertTrue(GameHost.texts(host.screen()).contains("请输入正确的银行卡号"));
        GameHost.pump();
        assertTrue(host.gateway.getRequests(CREATE).isEmpty());

        submitCard("6222 0000 1111 2222");
        host.awaitRequests(CREATE, 1);
        JSONObject create = host.gateway.getRequests(CREATE).get(0).reqData;
        // The spaces typed in the number are stripped before card_no is sent.
        assertEquals("6222000011112222", create.getString("card_no"));
        assertFalse(create.has("bind_id"));
        // pay_mode NONE: the order is queried, and the stand-in never reports it paid
        GameHost.Result r = host.awaitResult(2);
        assertEquals(4104, r.code);
        assertTrue(GameHost.texts(host.screen()).contains("支付失败"));
    }

    @Test
    public void aBoundCardFromThePrePayAnswerPaysByItsBindId() throws Exception {
        host.gateway.addBankCard("b1", "招商银行", "2222", "138****0000");
        chooseBankCard();
        host.awaitRequests(CREATE, 1);
        JSONObject create = host.gateway.getRequests(CREATE).get(0).reqData;
        // A bound card is sent by bind_id with card_type 1 as soon as it is chosen, with no number
        // typed.
        assertEquals("b1", create.getString("bind_id"));
        assertEquals("1", create.getString("card_type"));
        assertFalse(create.has("card_no"));
        assertEquals(4104, host.awaitResult(2).code);
    }

    @Test
    public void theVerifyCodePageTakesAWrongCodeThenTheSentOne() {
        openVerifyCodePage();
        String sent = lastSentCode();
        // Picks a code that differs from the one sent, whatever that code is.
        editText().setText(sent.equals("000000") ? "000001" : "000000");
        host.click("立即支付");
        assertTrue(GameHost.await(() -> GameHost.findByText(host.screen(), "验证码已失效，请重新获取") != null));
        // A wrong code does not reach the order query.
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.order.query").isEmpty());

        editText().setText(sent);
        host.click("立即支付");
        GameHost.Result r = host.awaitResult(2);
        assertEquals(4104, r.code);
        List<GatewayStub.Request> verifies = host.gateway.getRequests("cn.uc.paysdk.code.verify");
        // Both the wrong code and the right one were verified with the gateway.
        assertEquals(2, verifies.size());
        assertEquals(1, host.gateway.getRequests("cn.uc.paysdk.order.query").size());
    }

    @Test
    public void afterThreeWrongCodesTheFourthGoesOnToTheQuery() {
        openVerifyCodePage();
        String wrong = lastSentCode().equals("000000") ? "000001" : "000000";
        for (int i = 1; i <= 3; i++) {
            editText().setText(wrong);
            host.click("立即支付");
            // Waiting for the i-th verify request keeps each attempt from overlapping the next.
            host.awaitRequests("cn.uc.paysdk.code.verify", i);
            assertTrue(GameHost.await(() -> GameHost.findByText(host.screen(), "验证码已失效，请重新获取") != null));
        }
        assertTrue(host.gateway.getRequests("cn.uc.paysdk.order.query").isEmpty());
        editText().setText(wrong);
        host.click("立即支付");
        // The fourth wrong code still goes on to the query and ends in 4104.
        assertEquals(4104, host.awaitResult(2).code);
        assertEquals(1, host.gateway.getRequests("cn.uc.paysdk.order.query").size());
    }

    @Test
    public void resendingTheCodeStopsAtTheLimit() {
        openVerifyCodePage();
        for (int i = 1; i <= 6; i++) {
            // the resend button comes back when the 60 s countdown ends
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
            host.click("获取验证码");
            // Only the first five clicks send code.get; the sixth shows the too-many text without
            // a request.
            if (i <= 5) {
                host.awaitRequests("cn.uc.paysdk.code.get", i);
            }
        }
        assertTrue(GameHost.texts(host.screen()).contains("获取验证码次数过多，请稍后再试"));
        assertEquals(5, host.gateway.getRequests("cn.uc.paysdk.code.get").size());
        // Six SMS in all: one sent when the verify page opened, plus five resends.
        assertEquals(6, host.gateway.smsSent.size());
    }

    @Test
    public void aSessionRefusedAtOrderCreateTellsTheGameToLogInAgain() {
        host.gateway.register(CREATE, (gateway, request) -> {
            throw new GatewayStub.ServiceError("SID_VERRIFY_FAILED", "sid expired");
        });
        chooseBankCard();
        submitCard("6222000011112222");
        GameHost.Result r = host.awaitResult(2);
        // A session refused at order create gives the game 3 with the relogin message, and the
        // page shows the failure.
        assertEquals(3, r.code);
        assertTrue(r.error.getMessage(), r.error.getMessage().endsWith("sid校验不通过,请重新登录"));
        assertTrue(GameHost.await(() -> GameHost.texts(host.screen()).contains("支付失败")));
    }

    @Test
    public void wapOpensTheBanksPage() {
        host.gateway.bankPayMode = "WAP";
        chooseBankCard();
        submitCard("6222000011112222");
        host.awaitRequests(CREATE, 1);
        assertTrue(GameHost.await(() -> GameHost.find(host.screen(), WebView.class) != null));
        String url = Shadows.shadowOf(GameHost.find(host.screen(), WebView.class)).getLastLoadedUrl();
        assertNotNull(url);
        // The WebView's last URL holds the gateway's WAP path with trade_id as its query
        // parameter.
        assertTrue(url, url.contains(GatewayStub.WAP_PATH + "?trade_id="));
    }
}
