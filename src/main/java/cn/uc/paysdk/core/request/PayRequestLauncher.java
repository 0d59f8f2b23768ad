/*
 * Sends the process-query request through APIServiceManager and keeps the parsed result in static
 * state that callers read with getLastResult.
 */
package cn.uc.paysdk.core.request;

import android.os.Bundle;

import cn.uc.paysdk.core.order.PayRequestService;
import cn.uc.paysdk.core.preprocess.JsonResult;
import cn.uc.paysdk.core.preprocess.PreProcessInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfoRequest;
import cn.uc.paysdk.core.service.APIServiceManager;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestLauncher {

    /**
     * Shared static state. It is null until the first successful response and keeps its previous
     * value after failures.
     */
    private static PreProcessInfo lastResult = null;

    private PayRequestLauncher() {

    }

    public static PreProcessInfo getLastResult() {
        return lastResult;
    }

    public static void requestProcess(final String cpGameId, int processType,
            final BankCardInfoRequest.ResultListener resultListener) {
        Logs.d("tag", "request start");

        Bundle bundle = new Bundle();
        bundle.putInt("process_type", processType);
        bundle.putString("gameID", cpGameId);
        // The bundle carries the process type and game id for the request identified by this
        // numeric code; the result arrives through the listener.
        APIServiceManager.getInstance().sendRequest(
                65681, bundle, new APIServiceManager.RequestListener() {

                    @Override
                    public void onResult(PayRequestService service, String result) {
                        Logs.d("tag", result);
                        try {
                            JsonResult jsonResult = new JsonResult(result);
                            // Only a successful result replaces lastResult. Its data is converted
                            // to a string and parsed again as a JSONObject, and a JSON error is
                            // only printed.
                            if (jsonResult.isSuccess()) {
                                JSONObject jsonObject = new JSONObject(jsonResult.getData().toString());
                                lastResult = PreProcessInfo.parse(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(PayRequestService service, String result, int errorId,
                            int errorCode, String errorMessage) {
                        // Errors are logged only; lastResult is not touched.
                        Logs.w("tag", "onRequestError:" + errorMessage);
                    }
                });
    }

}
