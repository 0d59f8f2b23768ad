/*
 * Read-only static accessors over fields held in PaySdk and AppConfig. They give the rest of the
 * SDK one place to read device, SIM, network, session, key, version and game identifiers. Each
 * getter returns the field's current value on every call, with no caching or defaulting, so a read
 * made before a field is set returns whatever it holds then. Logs uses getGAME_BIZ_ID to suppress
 * records for the PP business line.
 */
package cn.uc.paysdk.lib.protocol;

import android.content.Context;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;

/**
 * SDK全局共享变量的读取入口
 */
public class IShareVarsOperater {

      public static Context getGlobalContext(){
          return PaySdk.appContext;
      }

      /**
       * Returns AppConfig.pageLoading, which ServiceRecorder.setServiceDestroyNormal sets to its
       * isNormal argument. So true here means the last recorded destroy was normal.
       */
      public static boolean isServiceDestroy(){
          return AppConfig.pageLoading;
      }

      /**
      * IMEI
      */
     public static String getEQUIPMENT_IMEI() {
         return PaySdk.imei;
     }

      public static String getEQUIPMENT_MAC() {
          return PaySdk.mac;
     }

     /**
      * 设备型号
      */
      public static String getEQUIPMENT_MODEL() {
          return PaySdk.model;
     }

     /**
      * 操作系统版本号
      */
     public static String getEQUIPMENT_OS() {
         return PaySdk.osVersion;
     }

     /**
      * 操作系统名称
      */
     public static String getEQUIPMENT_OS_NAME() {
         return PaySdk.platform;
     }

     /**
      * 手机号码
      */
     public static String getPHONE_NUMBER() {
         return PaySdk.maskedPhone;
     }

     /**
      * IMSI
      */
      public static String getPHONE_IMSI() {
          return PaySdk.imsi;
     }

     /**
       * 网络类型
      */
     public static String getNETWORK_TYPE() {
         return PaySdk.networkType;
     }

     /**
      * Despite its name, this returns PaySdk.deviceToken, not an OS SDK level.
      */
     public static String getOS_SDK() {
         return PaySdk.deviceToken;
     }

     /**
      * 渠道号
      */
     public static String getCHANNEL_ID() {
         return PaySdk.channelId;
     }

     /**
      * SESSION_ID
      */
      public static String getSESSION_ID() {
          return PaySdk.sessionId;
     }

     /**
      * SERVICE_TICKET
      */
      public static String getSERVICE_TICKET() {
          return PaySdk.serviceTicket;
     }

     /**
      * 私钥
      */
     public static String getPRIVATE_KEY() {
         // The field names cross over: the private-key getter reads secretB, and the public-key
         // getter below reads secretA.
         return PaySdk.secretB;
     }

     /**
      * 公钥
      */
     public static String getPUBLIC_KEY() {
         return PaySdk.secretA;
     }

     /**
      * SIM卡运营商
      */
     public static String getSIM_OPERATOR() {
         return PaySdk.simOperator;
     }

     /**
      * SDK版本号
      */
     public static String getSDK_VERSION() {
         return PaySdk.SDK_VERSION;
     }

     /**
      * 客户端的APP版本号
      */
     public static String getAPP_VERSION_CODE() {
         return PaySdk.appVersionCode;
     }

     /**
      * 业务线ID
      */
     public static String getGAME_BIZ_ID() {
         // Logs compares this value with "PP", ignoring case, to decide whether deferred,
         // immediate and action records are sent.
         return PaySdk.bizId;
     }

     /**
      * 游戏ID
      */
      public static String getGAME_ID() {
          return PaySdk.gameId;
     }

     /**
      * SIM卡ICCID
      */
      public static String getSIM_ICCID() {
          // Reads the same iccid field as getICCID below, so both getters always agree.
          return PaySdk.iccid;
     }

     /**
      * 用户ID
      */
     public static String getUSER_ID() {
         return PaySdk.userId;
     }

     /**
      * UCID
      */
      public static String getUCID() {
          return PaySdk.ucid;
     }

     /**
      * UTDID
      */
      public static String getUTDID() {
          return PaySdk.utdid;
     }

     /**
      * 手机ICCID
      */
     public static String getICCID() {
         return PaySdk.iccid;
     }

     /**
      * 游戏SDK版本号
      */
     public static String getGAME_SDK_VER() {
         // This is distinct from getSDK_VERSION, which reads the PaySdk.SDK_VERSION constant
         // instead.
         return PaySdk.gameSdkVersion;
     }
}
