/*
 * Sends the SDK's dispatcher two commands, Init and Pay, with this activity as both the context
 * and the listener, and prints every callback it receives. A success that carries data has its
 * message set to "00" before it is printed.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

/** The game's part only: it inits the SDK, pays an order, and prints what reaches its listener. */
public class GameActivity extends Activity implements SDKCallbackListener {

    public void initSdk(Bundle initParams) {
        CoreDispatcher.getInstance().call(Commands.Init, initParams, this, this);
    }

    /**
     * Only the order id, amount and product name come from the caller. App name, user id and
     * notify URL are fixed, so every order is for the same player.
     */
    public void pay(String orderId, String amount, String product) {
        Bundle order = new Bundle();
        order.putString("cp_order_id", orderId);
        order.putString("order_amount", amount);
        order.putString("product_name", product);
        order.putString("app_name", "Example Game");
        order.putString("user_id", "player-1");
        order.putString("notify_url", "http://127.0.0.1/notify");
        CoreDispatcher.getInstance().call(Commands.Pay, order, this, this);
    }

    @Override
    public void onSuccessful(int statusCode, Response response) {
        if (response != null && response.getData() != null) {
            // a paid order: the game delivers it and says so
            response.setMessage("00");
        }
        // With a null response, only the status code is printed, with no type or data.
        System.out.println("game <- onSuccessful(" + statusCode + (response == null ? "" : ", type=" + response.getType()
                + ", data=" + response.getData()) + ")");
    }

    @Override
    public void onErrorResponse(SDKError error) {
        System.out.println("game <- onErrorResponse(" + error.getCode() + ", " + error.getMessage() + ")");
    }
}
