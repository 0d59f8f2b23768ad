/*
 * Declares the two request kinds a payment request object serves: a query taking only the game id,
 * and an order that also takes scene, purchase detail and amount.
 */
package cn.uc.paysdk.core.order;

import cn.uc.paysdk.face.commons.SDKError;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public interface PayRequestService {
	
	/**
	 * 交易类请求
	 */
	String requestOrder(String gameid,String dedType,String buyDetail,String orderAmt) throws SDKError,ClientProtocolException, IOException, JSONException, IllegalStateException;
	
	/**
	 * 查询类请求
	 */
	String requestQuery(String gameid) throws SDKError,
		ClientProtocolException, JSONException, IOException, IllegalStateException;
}
