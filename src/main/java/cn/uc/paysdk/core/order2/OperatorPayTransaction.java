/*
 * Pays by sending operator SMS messages. setOrderInfo must be called before startPay, which then
 * creates one SmsSender per SmsItem on a background thread and, for delivery method "2", arms a
 * 12-second timeout. When every sender succeeds, delivery method "2" reports success at once and
 * notifies CP, while other methods start an order query. A send failure instead gives the user the
 * SMS details to send by hand. The fields callback, handler, senders and smsSubmitted link these
 * steps, and release unregisters every sender.
 */
package cn.uc.paysdk.core.order2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.OrderQuery;
import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.order.VerifyCodePayUtil.SmsItem;
import cn.uc.paysdk.core.order.VerifyCodePayUtil.SmsOrderResult;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 运营商支付流程：短信发送，发送成功后查询订单结果
 * 
 */
public class OperatorPayTransaction extends PayTransaction{

	private static final String TAG = "OperatorPayTransaction";

	/**
	 * Created only for delivery method "2" and otherwise left null, which is why the batch failure
	 * path checks it before use.
	 */
	private Handler handler;
	private PayCallback callback;
	//每条短信对应一个发送器
	private List<SmsSender> senders = new ArrayList<SmsSender>();
	
	private SmsOrderResult orderInfo;

	/**
	 * Runs 12 seconds after sending; queryOrderStatus returns early if payment has already been
	 * reported through reportPaid.
	 */
	private Runnable timeoutTask = new Runnable(){

		@Override
		public void run() {
			queryOrderStatus(payParam.getGameId());
		}

	};

	/**
	 * Set by reportPaid and read by queryOrderStatus, so no query runs once delivery method "2"
	 * has reported payment.
	 */
	private boolean smsSubmitted = false;
	
	public OperatorPayTransaction(Context context, PayParam payParam) {
		super(context, payParam);
	}
	
	public void setOrderInfo(SmsOrderResult orderInfo) {
		this.orderInfo = orderInfo;
	}
	
	@Override
	public void release() {
		for (SmsSender sender : senders) {
			sender.unregister();
		}
	}


	@Override
	public void startPay(PayCallback callback) {
		this.callback = callback;
		// An order with no SMS items reports result code 1 synchronously without using the
		// executor.
		int size = orderInfo.getSmsItems().size();
		if (size == 0) {
			this.callback.onResult(1, null);
		} else {
			BackgroundExecutor.execute(new Runnable() {
				@Override
				public void run() {
					
				payParam.setTradeId(orderInfo.getTradeId());
				Callback<Boolean> dispatch = new Callback<Boolean>(){

					@Override
					public void accept(Boolean t) {
						if (t) {
							//短信发送成功
							Logger.markSuccess("pay.dopay", payParam.getGameId());
							
							// The AuthResponse is read again from QueryStateCache when the result
							// arrives; if it is missing, nothing is reported to the PayCallback.
							AuthResponse rsp = QueryStateCache.responseCache.get(payParam.getGameId());
							if(rsp!=null){
								if(rsp.getDeliveryMethod().equals("2")){
									Logs.d("PaySequence", "OperatorPayTransaction"
											+ "12000毫秒内短信投递成功，UI提示用户支付成功");
									OperatorPayTransaction.this.callback.onResult(0, null);
									//手动去掉延迟任务
									handler.removeCallbacks(timeoutTask);
									reportPaid(payParam);
								}else{
									queryOrderStatus(payParam.getGameId());
								}
							}
						} else {
							Logger.markFail("pay.dopay", "", payParam.getGameId());
							Logs.d("PaySequence", "OperatorPayTransaction"
									+ "自动发送短信支付失败, 通知用户手动发送短信");
							notifySmsRequired(callback);
						}
						
					}
					
				};
				// Without a cached AuthResponse for this game, no SMS is sent and the PayCallback
				// is never called.
				AuthResponse rsp = QueryStateCache.responseCache.get(payParam.getGameId());
				if(rsp!=null){
					sendSmsBatch(context, 
							dispatch, 
							orderInfo.getTradeId());
					// The timeout runs queryOrderStatus on a dedicated HandlerThread, so a query
					// still starts if sender results stop arriving.
					if(rsp.getDeliveryMethod().equals("2")){
						HandlerThread thread = new HandlerThread("OperatorHandler");
						thread.start();
						handler = new Handler(thread.getLooper());
						handler.postDelayed(timeoutTask, 12*1000);//12秒后执行
					}
					
					smsSubmitted = false;
				    Logs.d("PaySequence", "OperatorPayTransaction"
							+ "delivery_method =" +rsp.getDeliveryMethod());
				}

					
				}
			});
		}
	}
	
	/**
	 * Flattens the SMS items into alternating port and command entries, so two items give [port0,
	 * cmd0, port1, cmd1]. It reports result code 2 with that list under "sms".
	 */
	private void notifySmsRequired(final PayCallback callback) {
		Bundle b = new Bundle();
		ArrayList<String> smslist= new ArrayList<String>();
		for(int i=0;i<orderInfo.getSmsItems().size();i++){
			String port = orderInfo.getSmsItems().get(i).getPort();
			String cmd = orderInfo.getSmsItems().get(i).getCmd();
			smslist.add(port);
			smslist.add(cmd);
		}
		b.putStringArrayList("sms", smslist);
		callback.onResult(2, b);
	}
	
	/**
	 * 发送短信,结果通过回调返回，可能会有超时情况
	 * 多条短信发送成功才回调,其中一条发送失败就立即回调fail，但是不影响其他短信向短信中心投递
	 */
	private void sendSmsBatch(Context context, final Callback<Boolean> callback,
			String orderId) {
		int size = orderInfo.getSmsItems().size();

		// accept is synchronized so that concurrent sender reports update successNum one at a
		// time. callbackable makes the first failure final: callback.accept(false) fires once and
		// every later result is ignored.
		Callback<Boolean> dispatch = new Callback<Boolean>() {

			private int successNum = 0;
			private boolean callbackable = true;

			@Override
			public synchronized void accept(Boolean t) {
				if (!callbackable) {
					Logs.d("PaySequence", "OperatorPayTransaction"
							+ "已经有短信发送失败，忽略其他短信结果");
					return;
				}
				if (!t) {
					// 发送失败
					Logs.d("PaySequence", "OperatorPayTransaction"
							+ "出现短信发送失败，支付失败");
					//去除当前定时任务
					if (handler != null) {
						handler.removeCallbacks(timeoutTask);
					}
					callbackable = false;
					callback.accept(false);
					return;
				}
				// If the first sender has delivery pending, successNum jumps to senders.size(), so
				// a single success completes the batch. Otherwise, with three items, the third
				// success makes successNum 3 and fires callback.accept(true).
				if (senders.get(0).isDeliverPending())
					successNum = senders.size();
				else{
					++successNum;
					Logs.d("PaySequence", "OperatorPayTransaction"
							+ "短信发送成功，总成功数目" + successNum);
				}
				if (successNum == senders.size()) {
					// 发送成功
					callback.accept(true);

					Logs.d("PaySequence", "OperatorPayTransaction"
							+ successNum + "条短信全部发送成功，发送短信成功！");
				}
			}

		};
		// Every sender is added before any send starts, so senders.size() is known when the first
		// result arrives. Sender j receives item j and its index j.
		for (int i = 0; i < size; i++) {
			SmsSender sender = new SmsSender();
			senders.add(sender);
		}
		for (int j = 0; j < senders.size(); j++) {
			SmsSender sender = senders.get(j);
			SmsItem smsItem  = orderInfo.getSmsItems().get(j);
			sender.send(context, orderId, smsItem.getPort(),
					smsItem.getCmd(), dispatch, j);
		}
	}
	
	
	/**
	 * Sets smsSubmitted first so that a later timeout query is skipped. It then builds a local
	 * OrderQuery with status "00", the current time and payParam's ids, amount, product and attach
	 * info, and passes it to notifyCPOrderResult with false.
	 */
	private void reportPaid(PayParam pp) {
		// 短信已投递，停止其他查询操作
		smsSubmitted = true;

		// 通知CP短信已发送
		OrderQuery order = new OrderQuery(null);
		OrderQuery.ResponseBody body = new OrderQuery.ResponseBody();
		body.setOrderStatus("00");
		body.setFinishTime(TimeFormat.format(new Date(), ""));
		body.setTradeId(pp.getTradeId());
		body.setOrderId(pp.getOrderId());
		body.setPayType(pp.getPayMethods());
		body.setOrderAmt(pp.getOrderAmount());
		body.setPrdName(pp.getProductName());
		body.setAttachInfo(pp.getAttachInfo());
		order.setBody(body);
		CPNotifyUtil.notifyCPOrderResult(context, pp.getGameId(), order, false);
	}
	
	/**
	 * Returns without querying when no AuthResponse is cached, or when delivery method "2" has
	 * already reported payment. Otherwise it queues one query for the trade id and its order time,
	 * and the QueryResult becomes code 0 or 1 on the PayCallback. If queuing throws, code 1 is
	 * reported with a null Bundle.
	 */
	private void queryOrderStatus(String gameID) {
		AuthResponse rsp = QueryStateCache.responseCache.get(gameID);
		if(rsp==null || (rsp.getDeliveryMethod().equals("2") && smsSubmitted))
		{
			return;
		}
		//发起订单查询
		try {
			//请求订单数据
			HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
			JSONObject obj = new JSONObject();
			obj.put("isQuery", false);
			obj.put("orderId", orderInfo.getTradeId());
			obj.put("order_time", orderInfo.getOrderTime());
			obj.put("callback", new Callback<QueryResult>() {
				@Override
				public void accept(QueryResult t) {
					int resultCode = 1;
					if (t.getSuccess()) {
						resultCode = 0;
					}

					Logs.d("PaySequence", "OperatorPayTransaction"
							+ "查询完成：" + resultCode);
					Bundle b = new Bundle();
					b.putString("error_code", t.getErrorCode());
					b.putString("error_msg", t.getMessage());
					callback.onResult(resultCode,b);
				}
			});
			map.put(orderInfo.getTradeId(), obj);
			// 启动查询
			RealTimeOrderQuery.startDefaultQuery(payParam.getGameId(), map);
			Logs.d("PaySequence", "OperatorPayTransactiontradeId:"
					+ orderInfo.getTradeId()+";orderId:" + payParam.getOrderId()+"start query");
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(
					"PaySequence",
					6029,
					"OperatorPayTransaction"+"tradeID=" + orderInfo.getTradeId()+"add to query exception:"+ e, payParam.getGameId());
			Logger.markFail("query.order.proc", ""+e, payParam.getGameId());
			callback.onResult(1, null);
		}
		
	}
}
