/*
 * Adapts initialisation and payment to whichever variant of the payment library is bundled.
 * getVersion probes optional classes to choose between a Context-style and an Activity-style entry
 * point and stores the matching parameter type. init runs that probe and then calls the static
 * init, and doPay builds the request map and a proxy listener and calls the static pay with the
 * same parameter type. init must run before doPay, since paramType stays null until getVersion has
 * run.
 */
package cn.uc.paysdk.core.ispsdk.chinatelecom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.core.utils.ReflectUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class ChinaTelecomV4Pay extends ChinaTelecomBase {

	private static final String logTag = "ChinaTelecomV4_0_6Reflect";

	private static final String KEY_TOOLS_ALIAS = "toolsAlias";
	private static final String KEY_PRIORITY = "priority";
	private Class<?> paramType = null;

	/**
	 * Writes the shared static version. Loading the core classes, or failing that a successful
	 * CheckTool init, selects mode 2 and Activity; if both fail, mode 1 and Context. Catching
	 * Throwable also covers linkage errors raised while loading classes.
	 */
	@Override
	public int getVersion() {
		// 检查 EgameCore 组件类是否存在
		try {
			loadEgameCoreClasses();
			version = MODE_TWO;
		} catch (Throwable e) {
			// 加载失败时尝试初始化 CheckTool
			try {
				initCheckTool();
				version = MODE_TWO;
			} catch (Throwable e1) {
				version = MODE_ONE;
			}
		}

		switch (version) {
		case MODE_ONE:
			paramType = Context.class;
			break;
		case MODE_TWO:
			paramType = Activity.class;
			break;
		}
		return version;
	}

	@Override
	public String getVersionName() {
		return "4.2.9";
	}

	@Override
	public void init(Context context, Bundle bundle) {
		getVersion();
		try {
			String classname = "cn.egame.terminal.paysdk.EgamePay";
			Class<?> cls = Class.forName(classname);
			String methodName = "init";
			// getMethod matches the parameter type exactly, so an Activity-typed init needs an
			// Activity here; a plain Context makes invoke throw, which is caught and only printed.
			Method method = cls.getMethod(methodName, paramType);
			if (method != null) {
				method.invoke(cls, context);
			} else {
				Logs.d(logTag, "EgamePay.init method = null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void exit(Context context, Bundle bundle) {
		// do nothing
	}

	@Override
	protected void doPay(Context context, PayRequest data) {
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put(KEY_TOOLS_ALIAS, data.getPaycode());
		hash.put(KEY_PRIORITY, "sms");

		// The proxy implements the listener interface loaded in check and routes callbacks to
		// EgamePayHandler with mTradeId as it is at this moment.
		Object emgpayLiseter =  Proxy.newProxyInstance(
				getClass().getClassLoader(),
				new Class[] {egamePayListenerClass},
				new EgamePayHandler(this.context, data.getGameId(),mTradeId, data.getPaycode()));

		// The signature must match paramType exactly, and the context passed is the one saved by
		// check, not this method's argument.
		ReflectUtil.invokeStatic(egamePayClass, "pay",
							new Class[]{paramType, Map.class, egamePayListenerClass},
							new Object[]{this.context,hash, emgpayLiseter});
	}

	private void loadEgameCoreClasses() throws ClassNotFoundException {
		Class.forName("cn.egame.terminal.sdk.EgameCoreReceiver");
		Class.forName("cn.egame.terminal.sdk.EgameCoreService");
		Class.forName("cn.egame.terminal.sdk.EgameCoreActivity");

	}

	/**
	 * 通过反射调用 cn.play.dserv.CheckTool.init
	 *
	 * @throws Exception
	 */
	private void initCheckTool() throws Exception  {
			// Uses the context saved by check; a missing class or method propagates to getVersion,
			// which then falls back to mode 1.
			String classname = "cn.play.dserv.CheckTool";
			Class<?> cls = Class.forName(classname);
			String methodName = "init";
			java.lang.reflect.Method method = cls.getMethod(methodName,
					Context.class);
			method.invoke(cls, context);
	}
}
