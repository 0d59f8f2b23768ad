/*
 * Drives the pay-type pages by hand inside an SDK screen that is already open, instead of going
 * through the normal cashier flow. Each test first calls openCashier, which inits a game, opens
 * its cashier and keeps the SDK root layout in root. Pages are then added to root, and the main
 * looper is pumped so that their layout, clicks and network answers run. The real-name test shares
 * the static RealNameInfo.INSTANCE with the code under test, so tearDown puts a fresh instance in
 * place after every test.
 */
package cn.uc.paysdk.paytype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.model2.RealNameInfo;
import cn.uc.paysdk.core.paytype.bankcard.BankCardInputView;
import cn.uc.paysdk.core.paytype.bankcard.BankListView;
import cn.uc.paysdk.core.realname.JsCallBackToAndroid;
import cn.uc.paysdk.core.realname.RealNameWebView;
import cn.uc.paysdk.core.ui.paytype.ExitPayTipView;
import cn.uc.paysdk.core.ui.paytype.LayoutConstants;
import cn.uc.paysdk.core.ui.paytype.PayConfirmView;
import cn.uc.paysdk.core.ui.paytype.PayProResultView;
import cn.uc.paysdk.core.ui.paytype.SmsSendFailView;
import cn.uc.paysdk.core.ui.paytype.VerificationCodeView;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

/**
 * The pay-type page set (ui.paytype) that SdkViewCtrl never shows while PaySdk.isSdkReady() is true:
 * its pages open inside the SDK screen, the real-name check and the WeChat plugin prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTypePagesTest {

    /**
     * Each test uses the rule's game, SDK activity and gateway; gateway fields are set before
     * openCashier so that the answers the gateway serves carry them.
     */
    @Rule
    public final GameHost host = new GameHost();
    /**
     * Set only by openCashier, so every test calls openCashier before it touches root.
     */
    private ViewGroup root;

    @After
    public void tearDown() {
        // The real-name test leaves the static instance holding result "00" and an empty URL;
        // replacing it keeps that state out of later tests.
        RealNameInfo.INSTANCE = new RealNameInfo();
    }

    /** A game inits and pays; the SDK screen opens with its cashier. */
    private void openCashier() {
        String gameId = GameHost.newGameId();
        assertTrue(host.init(gameId).success);
        host.openCashier(GameHost.order(gameId, "page-1", "6.00", "gems"));
        // root is read only after the SDK reports ready, so getRootLayout belongs to the screen
        // that was just opened.
        assertTrue(PaySdk.isSdkReady());
        root = SdkViewCtrl.getInstance().getRootLayout();
    }

    @Test
    public void realNameCheckRunsAlipayAuthorisationAndClosesWhenPassed() throws Exception {
        // The certification answer the gateway gives for this test; the page it opens must load
        // exactly this certification_url, as checked below.
        host.gateway.certificationInfo = new JSONObject().put("certification_result", "01").put("is_force", "1")
                .put("certification_url", "https://id.vendor.example/cert").put("msg", "verify first");
        openCashier();
        // the page with one method clicks it; the server asks for the real-name check first
        root.addView(new LayoutConstants(host.sdk.get(), new String[] { "305" }));
        // Pumping lets the click and the certification answer run before the page is looked up.
        GameHost.pump();
        RealNameWebView page = GameHost.find(root, RealNameWebView.class);
        assertNotNull(page);
        // The shadow exposes the last loaded URL and the registered JavaScript interfaces, which
        // the rest of the test uses to act as the page's script.
        ShadowWebView web = Shadows.shadowOf(GameHost.find(page, WebView.class));
        assertEquals("https://id.vendor.example/cert", web.getLastLoadedUrl());

        // the page's script asks for Alipay authorisation and gets the stand-in's cancelled answer
        final JsCallBackToAndroid bridge = (JsCallBackToAndroid) web.getJavascriptInterface(JsCallBackToAndroid.JS_BRIDGE_NAME);
        bridge.alipayAuth("auth_info", "cb");
        final ShadowWebView shown = web;
        // The answer arrives later as a javascript: URL that calls the callback name passed to
        // alipayAuth, cb here, so the test waits for such a URL to load.
        assertTrue(GameHost.await(new GameHost.Condition() {
            public boolean met() {
                return String.valueOf(shown.getLastLoadedUrl()).startsWith("javascript:cb(");
            }
        }));
        // The loaded URL is the failure message, so a mismatch shows what was actually sent.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("6001"));

        // then it reports the check passed: the page closes and the check is cleared
        bridge.authResult("true");
        GameHost.pump();
        assertNull(GameHost.find(root, RealNameWebView.class));
        // After "true" the check's state is reset: result "00" and an empty URL.
        assertEquals("00", RealNameInfo.INSTANCE.getResult());
        assertTrue(RealNameInfo.INSTANCE.getUrl().isEmpty());
    }

    @Test
    public void wechatWithoutItsPluginAsksToInstallIt() {
        openCashier();
        LayoutConstants page = new LayoutConstants(host.sdk.get(), new String[] { "208" });
        root.addView(page);
        GameHost.pump();
        ListView list = GameHost.find(page, ListView.class);
        // Tapping the first row picks the page's only method, 208; pumping lets the install prompt
        // appear.
        list.performItemClick(list.getChildAt(0), 0, 0);
        GameHost.pump();
        assertNotNull(GameHost.findByText(page, ResourceLoader.getString("InstallPluginView.body")));
        // installing binds the plugin manager; this build ships no plugin package, so nothing is installed
        host.click(ResourceLoader.getString("InstallPluginView.btnRight"));
        // The install button starts no activity, which is checked on the SDK activity's shadow.
        assertNull(Shadows.shadowOf(host.sdk.get()).getNextStartedActivity());
    }

    @Test
    public void everyPageOpensInTheSdkScreen() {
        openCashier();
        // Built first because VerificationCodeView takes the loading page as an argument.
        PayProResultView loading = new PayProResultView(host.sdk.get(), root);
        View[] pages = { loading, new VerificationCodeView(host.sdk.get(), loading), new PayConfirmView(host.sdk.get()),
                new ExitPayTipView(host.sdk.get()),
                new SmsSendFailView(host.sdk.get(), root, new ArrayList<String>(Arrays.asList("106588", "PAY 1"))),
                new BankListView(host.sdk.get(), 400), new BankCardInputView(host.sdk.get()),
                new LayoutConstants(host.sdk.get(), new String[0]) };
        // Each page is added on its own, pumped, checked to be visible and to carry some text,
        // then removed so the next page starts from the same root.
        for (View page : pages) {
            root.addView(page);
            GameHost.pump();
            // The page's class name is the failure message, so it names the page that failed to
            // show.
            assertTrue(page.getClass().getSimpleName(), page.isShown());
            assertTrue(page.getClass().getSimpleName(), !GameHost.texts(page).isEmpty());
            root.removeView(page);
        }
    }
}
