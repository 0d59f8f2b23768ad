/*
 * Runs the SDK start-up sequence: init() loads language resources, reloads the registry, sets up
 * the plugin manager and operator SMS channels only while AppConfig.initialized is false, then
 * authorises the game id on every call and reports the outcome through UCCallbackListenersSets.
 * initOperator picks which IspSdkManager channels to start from the SIM operator type. startSdk
 * records each result in the shared AppConfig.sdkMode, AppConfig.supportOperSdkSms and
 * selfInitDone fields. The synchronized init keeps two callers from interleaving these shared
 * writes.
 */
package cn.uc.paysdk.core.control;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.ispsdk.IspSdk;
import cn.uc.paysdk.core.ispsdk.IspSdkManager;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.AuthService;
import cn.uc.paysdk.core.query.HistoryOrderQuery;
import cn.uc.paysdk.core.service.SdkRegistry;
import cn.uc.paysdk.core.utils.WeixinPluginManager;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.ActivityUtils;
import cn.uc.paysdk.framework.common.util.OperatorUtils;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * Sdk初始化控制。
 */
public class InitController {

	private static final String TAG = "InitCtrl";
	
	/**
	 * Set only when channel type 1 starts; startSdk reads it so that a later failure of type 2
	 * keeps the SELF mode won by type 1.
	 */
	public static boolean selfInitDone = false;

	/**
	 * 初始化语言资源。
	 * <br>在Sdk初始化时执行。
	 */
	private static void initLanguage() {
		ResourceLoader.getInstance().loadLanguage();
	}
	
	/**
	 * Sdk初始化。
	 */
	public synchronized static void init(Context context, Bundle data) {
		String gameId = data.getString("game_id");
		// The language, registry, operator and history steps run only while AppConfig.initialized is
		// false. Authorisation below runs on every call.
		if(!AppConfig.initialized){
			initLanguage();
			SdkRegistry.getInstance().reload();
			WeixinPluginManager.init(context, PaySdk.bizId);
			//---------------运营商短代调用---------------
			initOperator(context,data);
			//--------------------------------------------
			HistoryOrderDao.markAsHistoryOrder("");
		}

		//查询签约状态
		int authFlag = AuthService.authorize(gameId);
		// Codes 4107 and -9 end init with result 0 and leave the pay step untouched; any other
		// code goes on to success handling.
		if(4107 == authFlag || -9 == authFlag) {
			Logs.e(TAG, 6010, "初始化失败,秘钥&游戏ID错误:code="+authFlag, gameId);
			UCCallbackListenersSets.callbackInitResult(gameId,0,"初始化失败：秘钥&游戏ID错误:code="+authFlag);
		} else {
			// A flag of 1 stores pay step 4, which PayController.pay treats as already authorised;
			// anything else stores 2, so pay() authorises again before paying.
			if(1 == authFlag) {
				AppConfig.setPayStep(gameId, 4);
			} else {
				AppConfig.setPayStep(gameId, 2);
			}

			StringBuilder sb = new StringBuilder();
			//判断手机是否安装支付宝应用
			boolean is_zfb = ActivityUtils.isAppInstalled(PaySdk.appContext, "com.eg.android.AlipayGphone");
			//判断手机是否安装qq应用
			boolean is_qq = ActivityUtils.isAppInstalled(PaySdk.appContext, "com.tencent.mobileqq");
			//判断手机是否安装微信应用
			boolean is_wx = ActivityUtils.isAppInstalled(PaySdk.appContext, "com.tencent.mm");
			
			// Example: with only the qq and wechat packages installed, appKey becomes "qq,wechat";
			// with only the first package it becomes "alipay,"; with none it is empty.
			if(is_zfb){
				sb.append("alipay,");
			}
			if(is_qq){
				sb.append("qq,");
			}
			if(is_wx){
				sb.append("wechat");
			}				
			PaySdk.appKey = sb.toString();

			// When isUcidLoginAvailable returns true, neither the success callback nor the history
			// query runs here.
			if (!PaySdk.isUcidLoginAvailable(data)) {
				UCCallbackListenersSets.callbackInitResult(gameId,1,"初始化成功!");
				HistoryOrderQuery.queryHistoryOrders(PaySdk.gameId);
			}
		}
	}
	
	private static void initOperator(Context context ,Bundle data) {
		// Set true first, so an empty simOperator leaves operator SMS marked supported; only a
		// throw from initOperatorSms clears it here.
		AppConfig.supportOperSdkSms = true;
		if (!TextUtils.isEmpty(PaySdk.simOperator)) {
			try {
				initOperatorSms(context, data);
			} catch (Throwable t) {
				AppConfig.supportOperSdkSms = false;
				Logs.d(TAG, AppConfig.sdkMode+":"+AppConfig.supportOperSdkSms);
			}
		}
	}
	
	private static void initOperatorSms(Context context , Bundle data) {
		if (PaySdk.simOperator.length() > 0) {
			int operType =  OperatorUtils.getOperatorType(PaySdk.simOperator);
			switch(operType){
			case 1 :
				String appId = data.getString("app_id");
				String appKey = data.getString("app_key");
				// Reset before starting channels so a value left by an earlier init cannot shield
				// a failing type 2 start.
				selfInitDone = false;
				if (null != appId && !TextUtils.isEmpty(appId.trim())
				   && null != appKey && !TextUtils.isEmpty(appKey.trim())) {
					// Channel 1 starts only when app_id and app_key are both non-blank; channel 2
					// starts in either case, after it.
					startSdk(context, 1, data);
				} 
				startSdk(context, 2, data);
				break;
			case 2:
				startSdk(context, 4, data);
				break;
			case 3:
				startSdk(context, 0, data);
				break;
			}
			Logs.d(TAG,"operatorSmsInit:IsSupportOperSdkSms="+ AppConfig.supportOperSdkSms);
		}
	}
	
	private static boolean startSdk(Context context,int type, Bundle data) {
		//如果初始化失败，则默认使用第三方通道支付
		try {
			IspSdkManager.getInstance(context).prepare(type, data);
			IspSdk sdk = IspSdkManager.getInstance(context).findDefaultSdk();
			sdk.init((Activity)context, data);
			AppConfig.sdkMode = "SELF";
			AppConfig.supportOperSdkSms = true;
			if (type == 1) {
				selfInitDone = true;
			}
		} catch (Throwable t) {
			// Example: type 1 succeeds (selfInitDone true, mode SELF), then type 2 throws; the
			// condition is false, so SELF and SMS support remain. Any other failure switches to
			// OTHER and disables operator SMS.
			if (!selfInitDone || type != 2) {
				AppConfig.sdkMode = "OTHER";
				AppConfig.supportOperSdkSms = false;
			}
		}
		return AppConfig.supportOperSdkSms;
	}
}
