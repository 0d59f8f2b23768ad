/*
 * Maps an integer request type to a concrete pay request service. The process, order, bank-card
 * pay and query types each build a different request class, and an unknown type throws. Order
 * requests optionally carry an amount read from the caller's Bundle.
 */
package cn.uc.paysdk.core.order;

import android.os.Bundle;

import cn.uc.paysdk.core.paytype.bankcard.network.BankCardRequest;
import cn.uc.paysdk.core.request.PayAuthRequest;
import cn.uc.paysdk.core.request.PayQueryRequest;
import cn.uc.paysdk.core.request.ProcessQueryRequest;

public final class RequestFactory {
    public static final int REQUEST_TYPE_PROCESS = 0x10086;

    public static final int REQUEST_TYPE_ORDER = 0x10087;

    public static final int REQUEST_TYPE_PAY = 0x10088;

    public static final int REQUEST_TYPE_PAY_BANK = 0x10089;

    public static final int REQUEST_TYPE_QUERY = 0x10091;

    /**
     * These flags are distinct single bits, from 1 up to 128, so any set of them fits in one int
     * when OR-ed together.
     */
    public static final int FLAG_1 = 1;

    public static final int FLAG_2 = 2;

    public static final int FLAG_4 = 4;

    public static final int FLAG_8 = 8;

    public static final int FLAG_16 = 16;

    public static final int FLAG_32 = 32;

    public static final int FLAG_128 = 128;

    public static final int FLAG_64 = 64;

    /**
     * Bundle keys. Of these, only KEY_ORDER_AMOUNT is read in this class.
     */
    public static final String KEY_PROCESS_TYPE = "process_type";

    public static final String KEY_SESSION_ID = "sid";

    public static final String KEY_GAME_ID = "gameID";

    public static final String KEY_SCENE = "scene";

    public static final String KEY_BUY_DETAIL = "buy_detail";

    public static final String KEY_ORDER_AMOUNT = "order_amt";

    protected RequestFactory() {
    }

    public static PayRequestService createRequest(int requestType, Bundle parameter) {
        PayRequestService request;
        switch (requestType) {
            case REQUEST_TYPE_PROCESS:
                request = createProcessRequest();
                break;
            case REQUEST_TYPE_ORDER:
                request = createOrderRequest(parameter);
                break;
            case REQUEST_TYPE_PAY:
                // Pass through
            case REQUEST_TYPE_PAY_BANK:
                // Both pay types build the same bank-card request, and the incoming type code is
                // passed to it unchanged.
                request = new BankCardRequest(requestType, parameter);
                break;
            case REQUEST_TYPE_QUERY:
                request = new ProcessQueryRequest(REQUEST_TYPE_QUERY, parameter);
                break;
            default:
                // Any value outside the five type constants throws. For example, 0x10090 lies
                // between PAY_BANK and QUERY, matches no case and is printed in decimal by %d.
                throw new RuntimeException(String.format("Can not find request with type: %d", requestType));
        }
        return request;
    }

    public static PayRequestService createProcessRequest() {
        // The process request is a PayAuthRequest tagged with REQUEST_TYPE_PROCESS. It takes no
        // Bundle.
        PayAuthRequest request = new PayAuthRequest(REQUEST_TYPE_PROCESS);
        return request;
    }

    public static PayRequestService createOrderRequest(Bundle parameter) {
        PayQueryRequest request;
        // A null Bundle, or one without order_amt, builds the request through the constructor that
        // takes no amount instead of passing 0.0.
        if (parameter != null && parameter.containsKey(KEY_ORDER_AMOUNT)) {
            double orderAmount = parameter.getDouble(KEY_ORDER_AMOUNT);
            request = new PayQueryRequest(REQUEST_TYPE_ORDER, orderAmount);
        } else {
            request = new PayQueryRequest(REQUEST_TYPE_ORDER);
        }
        return request;
    }

}
