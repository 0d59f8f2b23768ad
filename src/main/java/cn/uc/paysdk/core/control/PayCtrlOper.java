/*
 * Starts operator SMS payments and decides whether the own SMS channel can be offered.
 * callOperSdkPay posts dispatchOperatorPay, which builds a PayRequest from the Bundle and hands it
 * to the IspSdk chosen by operator code and pay code length. needsSmsFallback uses the same
 * length-to-type mapping to report a missing SDK, and both PayCtrlFilter and addOperatorSmsMethod
 * use it to drop the own SMS path. These methods read PayController.getPayCode, PaySdk.simOperator
 * and AppConfig.smsChannelOwner, which PayCtrlFilter sets.
 */
package cn.uc.paysdk.core.control;

import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.ispsdk.IspSdk;
import cn.uc.paysdk.core.ispsdk.IspSdkManager;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.OperatorUtils;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.List;

public class PayCtrlOper {

	private static final String LOG_TAG = "PayCtrlOper";
	/**
	 * Reset to false on each addOperatorSmsMethod call, and set true only when that call appends
	 * the operator method.
	 */
	public static boolean smsMethodAdded = false;
	
	public static void callOperSdkPay(final Bundle intentData)
	{
		// dispatchOperatorPay runs inside the posted Runnable, not directly in this call.
		AppConfig.UiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				dispatchOperatorPay(intentData);
			}
		});
		Logs.trace("PayCtrlOper:callOperSDKPay");
	}
	
	/**
	 * 是否为JY_2渠道的移动短代码支付
	 */
	public static boolean isJy2SmsChannel()
	{
		// True only for channel "JY_2" (any case), operator code 1, a pay code of exactly three
		// characters and owner "SELF". isJy2LongCodeChannel applies the same test to codes longer
		// than three characters, so "123" matches here and "12345" matches there.
		boolean isJy2Sms = true;
		int currentOperatorCode = OperatorUtils.getOperatorType(PaySdk.simOperator);
		String payCode = PayController.getPayCode();
		if (PaySdk.channelId.equalsIgnoreCase("JY_2") && currentOperatorCode == 1 && payCode.length() == 3
				&& AppConfig.smsChannelOwner.equals("SELF"))
		{
			Logs.d(LOG_TAG, "isMMSmsPayOnChannelJY_2 = true");
		}
		else
		{
			isJy2Sms = false;
			Logs.d(LOG_TAG, "isMMSmsPayOnChannelJY_2 = false");
		}
		return isJy2Sms;
	}

	/**
	 * 是否为JY_2渠道的移动长代码支付
	 */
	public static boolean isJy2LongCodeChannel()
	{
		boolean isJy2LongCode = true;
		int currentOperatorCode = OperatorUtils.getOperatorType(PaySdk.simOperator);
		String payCode = PayController.getPayCode();
		if (PaySdk.channelId.equalsIgnoreCase("JY_2") && currentOperatorCode == 1 && payCode.length() > 3
				&& AppConfig.smsChannelOwner.equals("SELF"))
		{
			Logs.d(LOG_TAG, "isMMSmsPayOnChannelJY_2 = true");
		}
		else
		{
			isJy2LongCode = false;
			Logs.d(LOG_TAG, "isMMSmsPayOnChannelJY_2 = false");
		}
		return isJy2LongCode;
	}


	
	  /**
	   * A missing game_id falls back to PaySdk.gameId, and a null attach_info or cp_order_id
	   * becomes "". Any Throwable, such as a missing pay_code for operator 1, is reported as a
	   * failure under PaySdk.gameId rather than the request's game id.
	   */
	  public static void dispatchOperatorPay(Bundle data)
	  {
	    try
	    {
	    	// Start is reported first, so any failure caught below is notified after it.
	    	PayController.reportStart(data.getString("app_name"));
	      int operatorCode = OperatorUtils.getOperatorType(PaySdk.simOperator);
	      String paycode = data.getString("pay_code");
	      String productName = data.getString("product_name");
	      String productPrice = data.getString("order_amount");
	      String attachInfo = data.getString("attach_info");
	      String cpOrderId = data.getString("cp_order_id");
	      String gameId = data.getString("game_id");
	      if (TextUtils.isEmpty(gameId)) {
	        gameId = PaySdk.gameId;
	      }
	      if (attachInfo == null)
	      {
	        attachInfo = "";
	      }
	      if (cpOrderId == null)
	      {
	        cpOrderId = "";
	      }

	      PayRequest payRequest = new PayRequest();
	      payRequest.setPaycode(paycode);
	      payRequest.setProductName(productName);
	      payRequest.setProductPrice(productPrice);
	      payRequest.setCpOrderId(cpOrderId);
	      payRequest.setAttachInfo(attachInfo);
	      payRequest.setGameId(gameId);

	      IspSdkManager ispSdkMgr = IspSdkManager.getInstance(PaySdk.appContext);
	      IspSdk impl;
	      switch (operatorCode)
	      {
	        // For operator code 1, a three-character pay code selects SDK type 2 and any other
	        // length selects type 1, as in needsSmsFallback. Other codes ignore the pay code and
	        // use the default SDK.
	        case 1 :
	          int type = 1;
	          if (paycode.length() == 3)
	          {
	            type = 2;
	          }

	          impl = ispSdkMgr.findSdk(type, data);

	          if (impl != null)
	          {
	            impl.pay(PaySdk.appContext, payRequest);
	          }
	          else
	          {
	            // This failure is notified under the resolved game ID.
	            CPNotifyUtil.notifyPayFailure(gameId, 0, "找不到运营商支付类， 请检查SDK是否正确接入!type=" + type);
	          }
	          break;
	        default :
	          impl = IspSdkManager.getInstance(PaySdk.appContext).findDefaultSdk();
	          if (impl != null)
	          {
	            impl.pay(PaySdk.appContext, payRequest);
	          }
	          else
	          {
	            CPNotifyUtil.notifyPayFailure(gameId, 0, "找不到运营商支付类， 请检查SDK是否正确接入!");
	          }
	          break;
	      }
	    }
	    catch (Throwable e)
	    {
	      e.printStackTrace();
	      CPNotifyUtil.notifyPayFailure(PaySdk.gameId, 0, "找不到运营商支付类， 请检查SDK是否正确接入！");
	    }
	  }

	  public static boolean needsSmsFallback(String paycode)
	  {
	    // True only for operator code 1 when the SDK type matching the pay code length is not
	    // registered, in which case the pay code is logged.
	    int currentOperatorCode = OperatorUtils.getOperatorType(PaySdk.simOperator);
	    if (1 == currentOperatorCode)
	    {
	      if (paycode.length() == 3)
	      {
	        IspSdk ispSdk = IspSdkManager.getInstance(PaySdk.appContext).findSdk(2, null);
	        if (ispSdk == null)
	        {
	          Logs.logWithGameId("PayCtrlOper", "Paycode", "payType=cmmg&paycode=" + paycode);
	          return true;
	        }
	      }
	      else
	      {
	        IspSdk ispSdk = IspSdkManager.getInstance(PaySdk.appContext).findSdk(1, null);
	        if (ispSdk == null)
	        {
	          Logs.logWithGameId("PayCtrlOper", "Paycode", "payType=cmmm&paycode=" + paycode);
	          return true;
	        }
	      }
	    }

	    return false;
	  }

	
	
	/**
	 * 如果需要则添加运营商短信支付
	 */
	public static void addOperatorSmsMethod(List<PayMethod> methods)
	{

		Logs.d(LOG_TAG, "addOpertorSmsPayMethod");
		boolean isAdded = false;
		boolean existedSmsMethod = false;
		smsMethodAdded = false;
		for (PayMethod method : methods)
		{
			if (PayCtrlFilter.isOperatorMethod(method))
			{
				existedSmsMethod = true;
				break;
			}
		}

		// Nothing is added when the list already holds an operator method, the pay code is empty,
		// the owner is not "SELF" or the SIM operator string is empty. When added, the method is
		// always OPERATOR_CHINA_MOBILE, whatever the operator code, and no parent category is set.
		String payCode = PayController.getPayCode();

		// 如果之前的渠道存在问题，但是存在新短信渠道时，启用短信渠道
		if (!existedSmsMethod && payCode != null && payCode.length() > 0 && AppConfig.smsChannelOwner.equals("SELF")
				&& PaySdk.simOperator.length() > 0)
		{
			isAdded = true;
			try
			{
				if (PayCtrlOper.needsSmsFallback(payCode))
				{
					isAdded = false;
				}

				if (isAdded)
				{

					methods.add(PayMethod.OPERATOR_CHINA_MOBILE);
					smsMethodAdded = true;
					Logs.d(LOG_TAG, "iSAddSmsPay=" + smsMethodAdded);
				}
			}
			catch (Throwable e)
			{
				// A Throwable from the SDK lookup is swallowed, leaving nothing added and
				// smsMethodAdded false.
				e.printStackTrace();
			}
		}
	}
}
