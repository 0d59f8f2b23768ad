/*
 * Starts a gateway stub on a fresh RSA pair and builds the game activity under Robolectric. It
 * inits the SDK with the stub's URLs and keys, then pays one order. It builds the SDK activity
 * from the intent the game was asked to start, and presses back and confirm on its screen. Finally
 * it prints every request the stub recorded.
 */
package example;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.uc.paysdk.GameHost;
import cn.uc.paysdk.SDKActivity;
import cn.uc.paysdk.stub.GatewayStub;

/**
 * Runs the example game under Robolectric against the gateway stand-in on this machine:
 * {@code mvn -q test -Dtest=GameExample}. Robolectric is the host: it opens the SDK Activity the SDK asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        String[] keys = GatewayStub.generateKeyPair();
        GatewayStub gateway = new GatewayStub(keys[0], keys[1]);
        // Port 0 lets the system pick a free port. getUrl and getLogUrl read the bound port, so
        // they only work after start.
        gateway.start(0);
        System.out.println("gateway stand-in at " + gateway.getUrl());
        final GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        Bundle init = new Bundle();
        init.putString("game_id", "10001");
        init.putString("channel_id", "2");
        init.putString("biz_id", "JY");
        init.putString("gateway_url", gateway.getUrl());
        init.putString("log_url", gateway.getLogUrl());
        // The stub's public and private key go under these key names as they stand.
        init.putString("m90sewet00*=", keys[0]);
        init.putString("m90sewed=***", keys[1]);
        System.out.println("game -> init 10001");
        game.initSdk(init);
        // Init gets its answer asynchronously, so the test waits until the stub has recorded a
        // pay.auth request, then pumps before paying.
        GameHost.await(() -> !gateway.getRequests("cn.uc.paysdk.pay.auth").isEmpty());
        GameHost.pump();

        System.out.println("game -> pay order-1, 6.00, 100 gems");
        game.pay("order-1", "6.00", "100 gems");
        final Intent[] started = new Intent[1];
        // The lambda keeps the polled intent in this one-element array so it outlives the wait. If
        // no activity was started, the entry stays null and the SDK screen steps are skipped.
        GameHost.await(() -> (started[0] = Shadows.shadowOf(game).getNextStartedActivity()) != null);
        if (started[0] != null) {
            SDKActivity sdk = Robolectric.buildActivity(SDKActivity.class, started[0]).setup().get();
            GameHost.await(() -> GameHost.findByText(sdk.getWindow().getDecorView(), "100 gems") != null);
            System.out.println("SDK screen shows: " + GameHost.texts(sdk.getWindow().getDecorView()));
            System.out.println("player -> back key, then confirm");
            sdk.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            GameHost.pump();
            System.out.println("SDK screen shows: " + GameHost.texts(sdk.getWindow().getDecorView()));
            // The click happens only if, after the back key, a view shows exactly this text.
            android.view.View confirm = GameHost.findExact(sdk.getWindow().getDecorView(), "确定");
            if (confirm != null) {
                confirm.performClick();
                GameHost.pump();
            }
            System.out.println("SDK activity finishing: " + sdk.isFinishing());
        }
        for (GatewayStub.Request r : gateway.getRequests()) {
            System.out.println("gateway got " + r.service + " " + r.reqData);
        }
        // Stopping the stub frees its port.
        gateway.stop();
    }
}
