/*
 * Queries the pay process through the pay-query service, sending the process type taken from the
 * caller's bundle as an extra parameter.
 */
package cn.uc.paysdk.core.request;

import android.os.Bundle;

import cn.uc.paysdk.core.order.BaseApiRequest;
import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;

/**
 * 查询支付流程
 */
public class ProcessQueryRequest extends BaseApiRequest {

    private static final String PROCESS_TYPE_KEY = "process_type";

    public ProcessQueryRequest(int bizCode, Bundle param) {
        this.bizCode = bizCode;
        // Defaults to 1 and is replaced by the bundle's process_type when present; for example,
        // process_type 3 gives flags 3.
        this.flags = 1;
        if (param != null && param.containsKey(PROCESS_TYPE_KEY)) {
            this.flags = param.getInt(PROCESS_TYPE_KEY);
        }
    }

    @Override
    protected void prepareParams() {
        serviceName = "cn.uc.paysdk.pay.query";
    }

    @Override
    protected void addCommonParams(String gameId) {
        // The common parameters are added first, then process_type is added as a string, such as
        // "3".
        super.addCommonParams(gameId);
        try {
            params.put(PROCESS_TYPE_KEY, Integer.toString(this.flags));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildRequestBody(String resultData) throws JSONException, SDKError {
        return resultData;
    }

}
