/*
 * Holds the outcome of one gateway call as a code, a message and the response data. Only CODE_OK
 * counts as success; success and failure set an empty message, and failure leaves data null.
 */
package cn.uc.paysdk.core.order;

import org.json.JSONObject;

public class GatewayResult {
    public final static int CODE_OK = 0;
    public final static int CODE_UNKNOWN = 1000;
    public final static int CODE_NETWORK_ERROR = 1;
    public final static int CODE_INVALID_JSON = 2;
    public final static int CODE_REMOTE_ERROR = 3;
    public final static int CODE_EMPTY_RESPONSE = 4;
    public final static int CODE_SPARE_5 = 5;
    public final static int CODE_VERIFY_FAILED = 6;
    public final static int CODE_ENCODING_ERROR = 7;
    public final static int CODE_TIMEOUT = 8;
    public final static int CODE_IO_ERROR = 9;

    /**
     * The only constructor always overwrites this default.
     */
    private int code = CODE_OK;
    private String message;
    private JSONObject data;

    /**
     * No checks are made: any code, a null message or null data is stored as given.
     */
    public GatewayResult(int code, String msg, JSONObject result) {
        this.code = code;
        this.message = msg;
        this.data = result;
    }

    public boolean isSuccess() {
        return code == GatewayResult.CODE_OK;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject result) {
        this.data = result;
    }

    public static GatewayResult of(int code, String msg, JSONObject result) {
        return new GatewayResult(code, msg, result);
    }

    public static GatewayResult success(JSONObject object) {
        return new GatewayResult(CODE_OK, "", object);
    }

    /**
     * Used for failures detected locally, hence the empty message; gateway errors go through of
     * with their own message.
     */
    public static GatewayResult failure(int code) {
        return new GatewayResult(code, "", null);
    }
}
