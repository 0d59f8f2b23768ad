/*
 * Shared base for a payment module reached only through reflection. check loads the pay class and
 * the listener interface by name into static fields and keeps the given context, and subclasses
 * later use both to start a payment. A payment's outcome arrives through a dynamic proxy backed by
 * EgamePayHandler, which maps each callback name to a handler. Each handler logs the result,
 * stores a finish status for the trade and notifies the game. check must succeed before a subclass
 * pays, since the static class fields stay null until then.
 */
package cn.uc.paysdk.core.ispsdk.chinatelecom;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.ispsdk.AbstractIspSdk;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ChinaTelecomBase extends AbstractIspSdk {

	protected static final int MODE_ONE = 1;
	protected static final int MODE_TWO = 2;

	private static final String logTag = "ChinaTelecomEgameReflect";

	/**
	 * Static, so every instance and subclass sees the classes loaded by the most recent successful
	 * check; both are null before any check succeeds.
	 */
	static Class<?> egamePayClass = null;
	static Class<?> egamePayListenerClass = null;

	// 电信初始化版本，1-使用 Context 初始化；2-使用 Activity 初始化
	protected static int version = MODE_TWO;

	/**
	 * Kept from check; the subclass's pay call and CheckTool init use this field rather than their
	 * own context argument, so they see the context of the latest check.
	 */
	Context context = null;

	@Override
	public boolean check(Context context, Bundle moduleInfo) {
		this.context = context;
		boolean isModuleAvailable = false;
		// Both lookups must succeed for true. A missing class throws, its message is logged and
		// false is returned; if only the second lookup fails, egamePayClass is already set while
		// the listener field keeps its previous value.
		try {
			egamePayClass = Class.forName("cn.egame.terminal.paysdk.EgamePay");
			egamePayListenerClass = Class.forName(
					"cn.egame.terminal.paysdk.EgamePayListener");
			Logs.logWithGameId(logTag, "checkModule", "module=chinaTelecom&rs=Succ&desc=");
			isModuleAvailable = true;
		} catch (Exception e) {
			Logs.logWithGameId(logTag, "checkModule",
					"module=chinaTelecom&rs=Fail&desc=" + e.getMessage());
		}
		return isModuleAvailable;
	}

	@Override
	public int getISPType() {
		return 0;
	}

	@Override
	public String getISPTypeId() {
		return "CT";
	}

	/**
	 * Handler behind the proxy passed as the pay listener; it holds the ids of one payment so
	 * every callback is reported against that trade and paycode.
	 */
	static class EgamePayHandler implements InvocationHandler {

		private Context context;
		private String tradeId;
		private String paycode;
		private String gameId;

		public EgamePayHandler(Context context, String gameId, String tradeId,
				String paycode) {
			this.context = context;
			this.tradeId = tradeId;
			this.paycode = paycode;
			this.gameId = gameId;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			Object result = null;

			String methodName = method.getName();
			// Dispatch is by method name only. paySuccess needs a Map first argument, payFailed
			// exactly two arguments with an Integer error code second, and payCancel is tested on
			// its own; every call, handled or not, returns null.
			if ("paySuccess".equals(methodName) && args[0] instanceof Map) {
				handlePaySuccess((Map<String,String>)args[0]);
			} else if ("payFailed".equals(methodName) && args.length == 2) {
				handlePayFailed((Map<String,String>)args[0], ((Integer)args[1]).intValue());
			}

			if ("payCancel".equals(methodName)) {
				handlePayCancel((Map<String,String>)args[0]);
			}

			return result;
		}

		/**
		 * Success path: logs the event, stores finish status 1 for the trade, then notifies the
		 * game asynchronously with channel id CT.
		 */
		private void handlePaySuccess(Map<String, String> resultMap) {
			logPayResult(true);
			OperatorOrderDao.updateFinishTime(tradeId, "", now(),
					1);
			CPNotifyUtil.notifyPaySuccessAsync(context, gameId, "", tradeId,
					paycode, "CT");
			Logger.markSuccess("pay.dopay", "");
		}

		/**
		 * Failure path: the code becomes text, is logged and marked, then status 0 is stored and
		 * the game is notified with flag false. For example -206 yields the called-too-quickly
		 * message; an unlisted code yields an empty message.
		 */
		private void handlePayFailed(Map<String, String> resultMap,
				int paramInt) {

			logPayResult(false);
			String errMsg = getErrorMessage(paramInt);
			Logs.e(logTag, 6052, "道具" + paycode + "支付失败：错误信息：" + errMsg,
					gameId);
			Logger.markFail("pay.dopay", errMsg, "");

			OperatorOrderDao.updateFinishTime(tradeId, "", now(),
					0);
			CPNotifyUtil.notifyPayResult(context, gameId, tradeId, paycode,
					getErrorMessage(paramInt), "CT", false);
		}

		/**
		 * Cancel path: stores status 2 and notifies the game with the fixed text Pay Canceled and
		 * flag true.
		 */
		private void handlePayCancel(Map<String, String> result) {

			logPayResult(false);
			Logs.d(logTag, "道具" + paycode + "支付已取消");

			OperatorOrderDao.updateFinishTime(tradeId, "", now(),
					2);
			CPNotifyUtil.notifyPayResult(context, gameId, tradeId, paycode,
					"Pay Canceled", "CT", true);
		}
		
		/**
		 * Used by all three paths; the event key depends only on success, and the order parameter
		 * is this handler's tradeId.
		 */
		private void logPayResult(boolean success)
		{
			String logKey = success? "pay_success" : "pay_failure";
			String logParam = "order=" + tradeId + "&payment=10";
			ActionLogger.logEvent(logTag, logKey, logParam);
		}

		/**
		 * Appends the matching message to an empty string; codes absent from the switch return
		 * that empty string.
		 */
		protected String getErrorMessage(int paramInt) {
			String errorMessage = "";
			switch (paramInt) {
			case -2:
				errorMessage += "未获得到实例，init重复调用，或与pay方法调用间隔过短";
				break;
			case -10:
				errorMessage += "外部SDK无法读取，检查工程及打好的apk的assets/egame文件夹内是否缺少文件";
				break;
			case -11:
				errorMessage += "打开输出文件错误,外部SDK无法解包";
				break;
			case -12:
				errorMessage += "MD5校验错误";
				break;
			case -13:
				errorMessage += "文件拷贝错误";
				break;
			case -14:
				errorMessage += "无法初始化实例";
				break;
			case -100:
				errorMessage += "Activity对象为空";
				break;
			case -101:
				errorMessage += "feeInfo.dat计费文件未找到或者数据读取异常";
				break;
			case -102:
				errorMessage += "无法读取当前应用信息";
				break;
			case -103:
				errorMessage += "应用校验失败，申报信息和当前产品不一致";
				break;
			case -104:
				errorMessage += "非电信用户";
				break;
			case -105:
				errorMessage += "道具别名错误";
				break;
			case -106:
				errorMessage += "道具价格错误";
				break;
			case -200:
				errorMessage += "初始化失败，无法进行计费";
				break;
			case -201:
				errorMessage += "计费回调对象为空";
				break;
			case -202:
				errorMessage += "计费道具别名错误";
				break;
			case -203:
				errorMessage += "渠道ID数据异常";
				break;
			case -204:
				errorMessage += "SERVICE_CODE数据异常";
				break;
			case -205:
				errorMessage += "自定义参数格式异常";
				break;
			case -206:
				errorMessage += "计费方法调用过快";
				break;
			case -207:
				errorMessage += "计费短信发送失败";
				break;
			case -300:
				errorMessage += "获取计费流水号网络异常";
				break;
			case -301:
				errorMessage += "获取计费流水号数据异常";
				break;
			}
			return errorMessage;
		}
	}
}
