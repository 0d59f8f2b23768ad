package cn.uc.paysdk.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.telephony.SmsManager;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.concurrent.TimeUnit;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.ui.paytype.LayoutConstants;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.stub.GatewayStub;

/** SMS pay through the SDK's own channel, from the pay-type page to the sent message and the order's result. */
@RunWith(RobolectricTestRunner.class)
public class SmsPayJobTest {

    @Rule
    public final GameHost host = new GameHost();

    @Test
    public void smsPaySendsTheGatewaysMessageAndQueriesTheOrder() {
        host.simOf("46000");
        String gameId = GameHost.newGameId();
        assertTrue(host.init(gameId).success);
        // the game ships no operator SDK: operator methods pay through the SDK's own SMS channel
        AppConfig.sdkMode = "OTHER";
        host.gateway.phonePayMode = "SMS";
        host.call(Commands.Pay, GameHost.order(gameId, "sms-1", "2.00", "gems"));
        assertNotNull(host.openSdkActivity());

        // the pay-type page with the one operator method opens its SMS confirm step by itself
        SdkViewCtrl.getInstance().getRootLayout().addView(new LayoutConstants(host.sdk.get(), new String[] { "305" }));
        GameHost.pump();
        GameHost.find(host.screen(), EditText.class).setText("13800138000");
        host.click(ResourceLoader.getString("SmsPayBodyView.payConfirm"));

        final ShadowSmsManager sms = Shadows.shadowOf(SmsManager.getDefault());
        assertTrue(GameHost.await(new GameHost.Condition() {
            public boolean met() {
                return sms.getLastSentTextMessageParams() != null;
            }
        }));
        GatewayStub.Request create = host.gateway.getRequests("cn.uc.paysdk.phone.order.create").get(0);
        assertEquals("13800138000", create.reqData.optString("phone"));
        assertEquals("106588", sms.getLastSentTextMessageParams().getDestinationAddress());
        String cmd = sms.getLastSentTextMessageParams().getText();

        // the order is queried after its first interval; the gateway has it unpaid. The clock moves on while
        // waiting, since the SDK may start the query's timer only after the message went out.
        assertTrue(GameHost.await(new GameHost.Condition() {
            public boolean met() {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return !host.gateway.getRequests("cn.uc.paysdk.order.query").isEmpty();
            }
        }));
        assertEquals(cmd, "PAY " + host.gateway.getRequests("cn.uc.paysdk.order.query").get(0).reqData.optString("trade_id"));
        // the page shows the failure and the game gets the not-paid result
        assertTrue(host.listener.results + " " + GameHost.texts(host.screen()), GameHost.await(new GameHost.Condition() {
            public boolean met() {
                return host.listener.last().code == 4104
                        && GameHost.findByText(host.screen(), ResourceLoader.getString("PayProResultView.payFail")) != null;
            }
        }));
    }
}
