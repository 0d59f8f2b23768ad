/*
 * Sets up the pay-auth gateway call and runs the returned body through AuthResponse.parseAuth
 * before passing it on unchanged.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.order.BaseApiRequest;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;

import org.json.JSONException;

public class PayAuthRequest extends BaseApiRequest {

    public PayAuthRequest(int bizCode) {
        this.bizCode = bizCode;
    }

    @Override
    protected void prepareParams() {
        url = PaySdk.gatewayUrl;
        serviceName = "cn.uc.paysdk.pay.auth";
    }

    @Override
    protected String buildRequestBody(String result) throws JSONException, SDKError {
        String gameID = "";
        // The parse result is ignored; only a thrown JSONException or SDKError changes the
        // outcome.
        AuthResponse.parseAuth(gameID, result);
        return result;
    }
}
