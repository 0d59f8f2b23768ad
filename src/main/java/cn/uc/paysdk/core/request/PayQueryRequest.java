/*
 * Sets up the pay-query gateway call and returns the response body unchanged.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.order.BaseApiRequest;
import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;

public class PayQueryRequest extends BaseApiRequest {

    public PayQueryRequest(int bizCode) {
        this.bizCode = bizCode;
    }

    /**
     * Sets only the business code, like the one-argument constructor.
     */
    public PayQueryRequest(int bizCode, double orderAmount) {
        this.bizCode = bizCode;
    }

    @Override
    protected void prepareParams() {
        this.serviceName = "cn.uc.paysdk.pay.query";
        // Set during parameter preparation, replacing any value given earlier.
        flags = 1;
    }

    @Override
    protected String buildRequestBody(String resultData) throws JSONException, SDKError {
        return resultData;
    }
}
