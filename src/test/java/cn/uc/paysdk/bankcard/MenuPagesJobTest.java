/*
 * Drives a full init and cashier open with a known brand id, utdid, session id and service ticket,
 * then opens each page from the more menu and checks the URL its web view last loaded. The open
 * helper taps a menu row, finds the LiteWebView on screen, reads the last loaded URL from the
 * shadow of its inner WebView, and closes the page before the next row is tapped.
 */
package cn.uc.paysdk.bankcard;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.ui.LiteWebView;
import cn.uc.paysdk.face.Commands;

/** The "more" menu opens the player's voucher, record and feedback pages. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesJobTest {

    @Rule
    public final GameHost host = new GameHost();

    /** Opens the menu, taps the row and returns the URL its page loads, then closes the page. */
    private String open(String row) {
        GameHost.tap(host.showMenu(), row);
        LiteWebView page = GameHost.find(host.screen(), LiteWebView.class);
        String url = Shadows.shadowOf(GameHost.find(page, WebView.class)).getLastLoadedUrl();
        // The page is closed before returning, so the next call opens its page from the cashier
        // again.
        page.goBackOrClose(true);
        return url;
    }

    @Test
    public void eachPageOpensWithTheUsersParametersAppended() {
        String gameId = GameHost.newGameId();
        host.gateway.brandId = "B7";
        host.gateway.voucherLink = "http://127.0.0.1/voucher";
        host.gateway.recordLink = "http://127.0.0.1/record";
        host.gateway.feedbackLink = "http://127.0.0.1/feedback";
        Bundle init = host.initParams(gameId);
        init.putString("utdid", "ut 1");
        host.call(Commands.Init, init);
        host.awaitResult(0);
        Bundle order = GameHost.order(gameId, "o-" + gameId, "6.00", "gems");
        order.putString("session_id", "sid1");
        order.putString("service_ticket", "st1");
        host.openCashier(order);
        host.awaitText("更多");

        // The suffix shows the utdid "ut 1" form-encoded as "ut+1". The feedback URL carries no
        // brandId, so substring(1) drops the leading '&' and the parameters follow '?' directly.
        String user = "&_rtuid=ut+1&_rst=st1&_rsid=sid1";
        assertEquals("http://127.0.0.1/voucher?brandId=B7" + user, open("我的红包"));
        assertEquals("http://127.0.0.1/record?brandId=B7&clientGameId=" + gameId + "&bizId=JY" + user, open("交易记录"));
        assertEquals("http://127.0.0.1/feedback?" + user.substring(1), open("意见反馈"));
    }
}
