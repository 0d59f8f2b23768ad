/*
 * Holds the pay SDK's process-wide settings as static fields that other code reads after
 * initFromBundle. initFromBundle first stores the context and device data through initDeviceInfo,
 * then copies host values from the Bundle. It applies defaults for missing or unparsable entries,
 * and it fills the two secrets from SecurityLibLoader when the Bundle lacks either one.
 * refreshNetworkInfo can run again later to reread SIM and phone fields, but only after appContext
 * is set. Only the gameIds list is guarded by a lock.
 */
package cn.uc.paysdk.framework.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.util.DeviceUtils;
import cn.uc.paysdk.framework.common.util.MaskUtils;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.util.OperatorUtils;
import cn.uc.paysdk.framework.common.util.PhoneUtils;
import cn.uc.paysdk.framework.common.util.SecurityLibLoader;
import cn.uc.paysdk.framework.common.util.SystemInfoUtils;
import cn.uc.paysdk.lib.utils.AppInfoUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 支付SDK全局参数
 *
 */
public class PaySdk {

    /**
     * Bundle keys for the two secrets read in initFromBundle: KEY_ARG_G fills secretB and
     * KEY_ARG_H fills secretA.
     */
    private static final String KEY_ARG_G = "m90sewed=***";

    private static final String KEY_ARG_H = "m90sewet00*=";

    public static String networkType;

    public static final String SDK_PACKAGE = "cn.uc.paysdk";

	public static String simOperator = null;
	
	public static final int INTEGRATION_MODE_NONE = 0;// SDK引用集成模式none

	public static final int INTEGRATION_MODE_FULL = 1;// SDK引用集成模式full
	
	/**
	 * 业务id，交易业务逻辑及接口判断依赖，所以不可更改。
	 */
	public static final String BIZ_JY = "JY";

	public static final String BIZ_PP = "PP";

	public static final String BIZ_AP = "AP";

	public static final String BIZ_FT = "FT";
	
	public static final String BIZ_DAO = "DAO";
	
	public static final String BIZ_DAS = "DAS";
	
	public static final int GUI_STYLE_DEFAULT = 0;
	public static final int GUI_STYLE_ALT = 1;
	/**
	 * Follows the build flag, so it is false in this build.
	 */
	public static final boolean ENABLE_LOGS = SdkBuildConfig.DEBUG_ENABLED;

	public static String appKey = "";
	public static final String SDK_VERSION_LEGACY = "5.1.41";
	public static String SDK_VERSION = "5.2.0";
	public static String appVersionCode = null;
	public static String gameGuiVersion = "5.2.0";
    public static String gameSdkVersion = "";
    public static String sessionId = "";
    public static String serviceTicket = "";
    /**
     * Defaults to JY, but initFromBundle replaces it with the Bundle's biz_id, which may be null.
     */
    public static String bizId = BIZ_JY;

	public static boolean debugMode = false;
	
	public static Context appContext = null;
	
	public static String platform = "Android";
	public static String maskedPhone = "";
	public static String imsi = "";
	public static String imei = "";
	public static String mac = null;
	public static String model = null;
	public static String osVersion = null;
	
	public static String deviceToken = "";
	public static String channelId = "";
	public static String secretB = "";
	public static String secretA = "";
	/**
	 * 签名方式：1 为RSA_BIZ，其他为RSA
	 */
	public static int signMode = 0;
	/**
	 * 支付网关地址
	 */
	public static String gatewayUrl = SdkBuildConfig.PAY_API_URL;
	public static String logTag = "";
	/*
	 * 原始的包名
	 */
	public static String originalPackageName = "";
	
	public static String gameId = "";
	
	public static String userId = "";
	public static String ucid = "";
	public static String utdid = "";
	public static String deviceOsName = "";
	public static String iccid = "";

	public static boolean initialized = false;
	
	/**
	 * Every game id seen across initFromBundle calls, each kept once.
	 */
	private static List<String> gameIds = Collections
			.synchronizedList(new LinkedList<String>());
	/**
	 * 当前sdk的接入方式
	 */
	public static int integrationMode = 0;

	public static int guiStyle = PaySdk.GUI_STYLE_DEFAULT;
	
	private static void initDeviceInfo(Context context){
        // appContext must be set first, because every helper below and refreshNetworkInfo read it.
        appContext = context;

		simOperator = OperatorUtils.getSimOperator(appContext);
		mac = DeviceUtils.getMac(appContext);
		model = DeviceUtils.getModel(appContext);
		osVersion = SystemInfoUtils.getOsVersion(appContext);
		appVersionCode = AppInfoUtil.getVersionCode(appContext);

        networkType = NetworkUtil.getApnType(appContext);
		
		deviceToken = SystemInfoUtils.getDeviceToken(appContext);

		refreshNetworkInfo();
	}
	/*
	 * 更新sdk初始化获得的的网络状态，以便于网络状态发生变化时，sdk能够及时获取最新的网络状态
	 */
	public static void refreshNetworkInfo(){
		// Requires appContext, which initDeviceInfo sets.
		iccid = DeviceUtils.getIccid(appContext);
		imsi = DeviceUtils.getImsi(appContext);
		deviceOsName = PhoneUtils.getDeviceOsName(appContext);
		String phoneNumber = PhoneUtils.getPhoneNumber(appContext);
		// Only the masked form of the number is kept in a field.
		maskedPhone = (MaskUtils.maskPhoneNumber(phoneNumber));
	}
    /**
     * 根据Bundle中的参数初始化SDK
     *
     * @param context
     * @param bundle
     * @return 加载安全库失败时返回错误，否则返回null
     */
	public static SDKError initFromBundle(Context context, Bundle bundle) {
		initDeviceInfo(context);

        debugMode = bundle.getBoolean("debug_mode", false);

        gameSdkVersion = bundle.getString("game_sdk_ver");
        channelId = bundle.getString("channel_id");

		// Holding the list lock makes the contains-then-add step atomic, so concurrent calls with
		// the same id add it once. A missing game_id stores null.
		synchronized (gameIds) {
            gameId = bundle.getString("game_id");
			if (!gameIds.contains(gameId)) {
				gameIds.add(gameId);
			}
		}
        String integration_mode = bundle.getString("integration_mode");
		if(!TextUtils.isEmpty(integration_mode)){
			try{
				// For example, "1" gives INTEGRATION_MODE_FULL, and "x" or an absent value gives
				// NONE. Other integers, such as "7", are kept as they are.
				integrationMode = Integer.parseInt(integration_mode);
			}catch(NumberFormatException e){
				integrationMode = PaySdk.INTEGRATION_MODE_NONE;
			}
		}else{
			integrationMode = PaySdk.INTEGRATION_MODE_NONE;
		}

        ucid = bundle.getString("ucid");
        userId = bundle.getString("user_id");
        utdid = bundle.getString("utdid");
        sessionId = bundle.getString("session_id");
        serviceTicket = bundle.getString("service_ticket");
        bizId = bundle.getString("biz_id");

        String gateway_url = bundle.getString("gateway_url");
        // An absent or empty gateway_url restores the built-in default. log_url below changes the
        // shared value only when present.
        gatewayUrl = TextUtils.isEmpty(gateway_url) ? SdkBuildConfig.PAY_API_URL : gateway_url;
        String log_url = bundle.getString("log_url");
        if (!TextUtils.isEmpty(log_url)) {
            // Writes the mutable field in SdkBuildConfig, so every later reader in the process
            // sees the new value.
            SdkBuildConfig.LOG_API_URL = log_url;
        }

        String gui_style = bundle.getString("gui_style");
		if(!TextUtils.isEmpty(gui_style)){
			try{
				guiStyle = Integer.parseInt(gui_style);
			}catch(NumberFormatException e){
				guiStyle = PaySdk.GUI_STYLE_DEFAULT;
			}
		}else{
			guiStyle = PaySdk.GUI_STYLE_DEFAULT;
		}
		
		// The comparison is case-sensitive, so only "AP" links the ids. A non-empty ucid
		// overwrites userId; otherwise ucid takes userId, which may also be null.
		if(PaySdk.BIZ_AP.equals(bizId)){
			if(!TextUtils.isEmpty(ucid)){
				userId = ucid;
			}else{
				ucid = userId;
			}
		}
		originalPackageName = bundle.getString("original_packname");
		if(TextUtils.isEmpty(originalPackageName)){
			originalPackageName = appContext.getPackageName();
		}

		secretA = bundle.getString(KEY_ARG_H);
		secretB = bundle.getString(KEY_ARG_G);
		// If either Bundle secret is missing, the loader supplies values through the callbacks. A
		// false return or any exception ends init with error 4109, and the fields set above stay
		// changed.
		if(TextUtils.isEmpty(secretA) || TextUtils.isEmpty(secretB)){
			try{
                if(!SecurityLibLoader.load(appContext,new SecurityLibLoader.KeyCallback(){
					@Override
					public void onSecretA(String str) {
						secretA = str;
					}
					@Override
					public void onSecretB(String str) {
						secretB = str;
					}
				})){
                    return new SDKError("加载安全库文件失败!", 4109);
				}
			}catch(Exception e){
				e.printStackTrace();
                return new SDKError("加载安全库文件失败!", 4109);
			}
		}


		if (debugMode) {
			// Prints the literal "null" when ucid is absent.
			Log.d("UCID", ucid == null ? "null" : ucid);
		}
		
		return null;
	}

	public static boolean isUcidLoginAvailable(Bundle bundle) {
        // Reads the Bundle directly instead of the statics, so it does not depend on
        // initFromBundle. The JY check is case-sensitive.
        final String ucid = bundle.getString("ucid");
        final String bizId = bundle.getString("biz_id");
		// JY业务并且ucid不为空时为true
		if (BIZ_JY.equals(bizId) && !TextUtils.isEmpty(ucid)) {
			return true;
		}

		return false;
	}

	/**
	 * SDK是否可用
	 */
	public static boolean isSdkReady() {
		return true;
	}
}
