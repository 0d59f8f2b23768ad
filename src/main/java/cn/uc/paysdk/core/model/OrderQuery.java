/*
 * Wraps a GatewayResult from an order lookup and, when the gateway reports success, copies the
 * fields of its JSON data into a nested ResponseBody. parse is the entry point: it always keeps
 * the raw result, but attaches a body only on success, so callers must check getBody for null or
 * test getGatewayResult().isSuccess() first. ResponseBody is a plain holder of string fields named
 * after the JSON keys, and its toString prints every field with null shown as empty.
 */
package cn.uc.paysdk.core.model;

import cn.uc.paysdk.core.order.GatewayResult;

import org.json.JSONObject;

public class OrderQuery {
	/**
	 * Stays null when the gateway result was not successful.
	 */
	private ResponseBody body;
	private GatewayResult gatewayResult;
	public GatewayResult getGatewayResult()
	{
		return gatewayResult;
	}
	public OrderQuery(GatewayResult result){
		gatewayResult = result;
	}
	/**
	 * A null result throws NullPointerException at isSuccess. Fields read with optString alone
	 * become "" when the key is missing, because org.json returns an empty string for absent keys.
	 * Fields behind a has check stay null instead, so order_id, finish_time, attach_info and
	 * query_interval keep absent apart from empty. For example, data {"trade_id":"T1"} gives
	 * tradeId "T1", prdName "" and finishTime null.
	 */
	public static OrderQuery parse(GatewayResult result) {
		OrderQuery resp = new OrderQuery(result);
		
		if(result.isSuccess()) {
			ResponseBody body = new ResponseBody();
			resp.setBody(body);
			JSONObject rspData = result.getData();
			body.setTradeId(rspData.optString("trade_id"));
			if(rspData.has("order_id"))
				body.setOrderId(rspData.optString("order_id"));
			body.setPrdName(rspData.optString("prd_name"));
			body.setOrderAmt(rspData.optString("order_amt"));
			body.setOrderStatus(rspData.optString("order_status"));
			body.setPayType(rspData.optString("pay_type"));
			body.setOrderTime(rspData.optString("order_time"));
			if(rspData.has("finish_time"))
				body.setFinishTime(rspData.optString("finish_time"));
			if(rspData.has("attach_info"))
				body.setAttachInfo(rspData.optString("attach_info"));
			if(rspData.has("query_interval"))
				body.setQueryInterval(rspData.optString("query_interval"));
		}
		return resp;
	}
	
	public ResponseBody getBody() {
		return body;
	}

	public void setBody(ResponseBody rsp_data) {
		this.body = rsp_data;
	}
	/**
	 * parse fills none of prdId, extInfo or upayRechargeInfo, so they hold null unless a caller
	 * sets them through their setters.
	 */
	public static class ResponseBody {
		private String tradeId;
		private String orderId;
		private String prdId;
		private String prdName;
		private String orderAmt;
		private String orderStatus;
		private String payType;
		private String orderTime;
		private String finishTime;
		private String attachInfo;
		private String extInfo;
		private String queryInterval;
		private String upayRechargeInfo;
        /**
         * 获取订单号。
         */
		public String getTradeId() {
			return tradeId;
		}
		public void setTradeId(String trade_id) {
			this.tradeId = trade_id;
		}
		public String getOrderId() {
			return orderId;
		}
		public void setOrderId(String order_id) {
			this.orderId = order_id;
		}
		public String getPrdId() {
			return prdId;
		}
		public void setPrdId(String prd_id) {
			this.prdId = prd_id;
		}
		public String getPrdName() {
			return prdName;
		}
		public void setPrdName(String prd_name) {
			this.prdName = prd_name;
		}
		public String getOrderAmt() {
			return orderAmt;
		}
		public void setOrderAmt(String order_amt) {
			this.orderAmt = order_amt;
		}
		public String getOrderStatus() {
			return orderStatus;
		}
		public void setOrderStatus(String order_status) {
			this.orderStatus = order_status;
		}
		public String getPayType() {
			return payType;
		}
		public void setPayType(String pay_type) {
			this.payType = pay_type;
		}
		public String getOrderTime() {
			return orderTime;
		}
		public void setOrderTime(String order_time) {
			this.orderTime = order_time;
		}
		public String getFinishTime() {
			return finishTime;
		}
		public void setFinishTime(String finish_time) {
			this.finishTime = finish_time;
		}
		public String getAttachInfo() {
			return attachInfo;
		}
		public void setAttachInfo(String attach_info) {
			this.attachInfo = attach_info;
		}
		public String getExtInfo() {
			return extInfo;
		}
		public void setExtInfo(String ext_info) {
			this.extInfo = ext_info;
		}
		public String getQueryInterval() {
			return queryInterval;
		}
		public void setQueryInterval(String query_interval) {
			this.queryInterval = query_interval;
		}
		public String getUpayRechargeInfo() {
			return upayRechargeInfo;
		}
		public void setUpayRechargeInfo(String upay_recharge_info) {
			this.upayRechargeInfo = upay_recharge_info;
		}
		/**
		 * Every null field is printed as an empty string, so this output cannot show whether a key
		 * was absent or sent empty. The order of entries differs from the field order, with
		 * query_interval last.
		 */
		@Override
		public String toString() {
			return "ResponseBody{" +
					"trade_id='" + (tradeId == null ? "":tradeId) + '\'' +
					", order_id='" + (orderId == null ? "":orderId) + '\'' +
					", prd_id='" + (prdId == null ? "":prdId) + '\'' +
					", prd_name='" + (prdName == null ? "":prdName) + '\'' +
					", order_amt='" + (orderAmt == null ? "":orderAmt) + '\'' +
					", order_status='" + (orderStatus == null ? "":orderStatus) + '\'' +
					", pay_type='" + (payType == null ? "":payType) + '\'' +
					", order_time='" + (orderTime == null ? "":orderTime) + '\'' +
					", finish_time='" + (finishTime == null ? "":finishTime) + '\'' +
					", attach_info='" + (attachInfo == null ? "":attachInfo) + '\'' +
					", ext_info='" + (extInfo == null ? "":extInfo) + '\'' +
					", upay_recharge_info='" + (upayRechargeInfo == null ? "":upayRechargeInfo) + '\'' +
					", query_interval='" + (queryInterval == null ? "":queryInterval) + '\'' +
					'}';
		}
	}
}
