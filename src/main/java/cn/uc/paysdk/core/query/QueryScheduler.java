/*
 * Schedules the next order-status poll on a Handler, or ends polling and marks the order as
 * history. Both methods take the trade id as the first key of tradeItem and treat handlerMsgWhat
 * as the number of the upcoming query.
 */
package cn.uc.paysdk.core.query;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

import org.json.JSONObject;

public class QueryScheduler {
	protected static void scheduleNextQuery(Context context, HashMap<String, JSONObject> tradeItem, Handler handler, int handlerMsgWhat, int queryInterval) {
		String tradeId = tradeItem.keySet().iterator().next();
		// A negative server interval ends polling. Zero or more reschedules after that many
		// seconds; for example, 3 gives a 3000 ms delay.
		if (queryInterval < 0) {
			Logs.d("PaySequence", "实时订单轮训结束," + "服务端下发查询间隔=" + queryInterval);
			handler.removeMessages(handlerMsgWhat);
			
			//默认结束置为历史订单 
			HistoryOrderDao.markAsHistoryOrder(tradeId);
		} else {
			Logs.d("PaySequence", "实时订单开始下一轮轮询：" + handlerMsgWhat + ";queryInterval=" + queryInterval);
			handler.sendEmptyMessageDelayed(handlerMsgWhat, queryInterval * 1000);
		}
	}
	
	protected static boolean finishedOrReschedule(Context context, HashMap<String, JSONObject> tradeItem, Handler handler, int handlerMsgWhat, int[] queryIntervals) {
		String tradeId = tradeItem.keySet().iterator().next();
		boolean finished = false;
		// With the ten DEFAULT_INTERVALS, message what 6 is resent after 30 s, while what 10 is
		// past the end and stops polling.
		if (handlerMsgWhat >= queryIntervals.length) {
			//间隔用尽，结束查询
			Logs.d("PaySequence", "实时订单轮训结束,");
			handler.removeMessages(handlerMsgWhat);
			
			//默认结束置为历史订单 
			HistoryOrderDao.markAsHistoryOrder(tradeId);
			
			// Only this exhaustion branch empties tradeItem; the server-interval stop in
			// scheduleNextQuery leaves it intact.
			tradeItem.clear();
			finished = true;
		}else {
			Logs.d("PaySequence", "实时订单开始下一轮轮训：" + handlerMsgWhat);
			handler.sendEmptyMessageDelayed(handlerMsgWhat, queryIntervals[handlerMsgWhat] * 1000);
		}
		return finished;
	}
}
