/*
 * Decides which payment methods to offer for an order and whether a signed (contract) payment path
 * applies. filterPayMethods reads the cached auth response for the game and screens each category
 * by order amount. Category "5" goes through an SMS path with a 30.0 cap and a blacklist rule;
 * that path writes AppConfig.smsChannelOwner and may append an operator method through
 * PayCtrlOper. addSupportedMethod then appends at most one device-supported method per passing
 * category and records that category as the constant's parent, which the signed-payment checks
 * read back through getParent.
 */
package cn.uc.paysdk.core.control;

import android.text.TextUtils;

import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.preprocess.CategoryRule;
import cn.uc.paysdk.core.preprocess.PayCategory;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.core.service.SdkRegistry;
import cn.uc.paysdk.core.model2.AlipaySignInfo;
import cn.uc.paysdk.core.utils.StringUtil;
import cn.uc.paysdk.core.utils.WeixinPluginManager;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.ActivityUtils;
import cn.uc.paysdk.framework.common.util.OperatorUtils;
import cn.uc.paysdk.framework.common.util.SimUtils;
import cn.uc.paysdk.framework.common.util.VersionComparator;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.List;

public class PayCtrlFilter
{

	private static final String LOG_TAG = "PayCtrlFilter";
	/**
	 * Inclusive upper bound on the order amount for which the SMS category is considered at all;
	 * see filterByAmountLimit.
	 */
	public static final Double MAX_AMOUNT = 30.0;

	public static final String WECHAT_MIN_VERSION = "5.0"; // 微信支付要求的最低版本
	public static final String QQ_MIN_VERSION = "5.3"; // QQ钱包要求的最低版本


	// 签约Payment是否支持Return渠道
	public static boolean isAlipaySignedForPay(PayParam payParam, String payMethodValue)
	{
		// True only when every step passes: the given method has the same parent category ID as
		// ALIPAY_207, the app package is installed, the category with ID "2" lists ALIPAY_211, the
		// current sign info is available (not "n") with an empty contract ID, and that category
		// also lists ALIPAY_207. Both getParent calls return whatever setParent last stored, as
		// addSupportedMethod does.
		boolean payFlag = false;

		if (payParam != null && !TextUtils.isEmpty(payParam.getPayCategorys()) && !payParam.getCategorys().isEmpty())
		// Step 1: 判断登录是否开启了Return签约及是否有支持Return
		{
			if (PayMethod.ALIPAY_207.getParent().getCategoryId().equals(PayMethod.findByName(payMethodValue).getParent().getCategoryId()))
			{
				boolean installFlag = ActivityUtils.isAppInstalled(PaySdk.appContext, "com.eg.android.AlipayGphone");
				if (installFlag)
				// Step 2: 判断支付渠道是否支持签约支付
				{
					List<PayCategory<?>> categorys = payParam.getCategorys();
					PayCategory<?> alipayCategory = null;
					categorys.get(0);
					// If several categories carry ID "2", the last one wins because the loop does
					// not break.
					for (PayCategory<?> xcategory : categorys)
					{
						if ("2".equalsIgnoreCase(xcategory.getCategoryId()))
						{
							alipayCategory = xcategory;
						}
					}

					if (alipayCategory != null)
					{
						List<String> methods = alipayCategory.getPayTypeList();
						if (methods != null && !methods.isEmpty())
						{
							boolean support2Return = false;
							for (String code : methods)
							{
								if (code.equalsIgnoreCase(PayMethod.ALIPAY_211.getName()))
								{
									support2Return = true;
								}
							}

							if (support2Return)
							{
								// Step 3: 判断用户是否签约了支付方式
								AlipaySignInfo alipaySignInfo = AlipaySignInfo.getCurrent();
								// Here the contract ID must be empty, the reverse of
								// isSignedCategoryForPay, which requires a non-empty one.
								if (null != alipaySignInfo && !TextUtils.isEmpty(alipaySignInfo.getIsAvailable())
										&& !alipaySignInfo.getIsAvailable().equalsIgnoreCase("n")
										&& TextUtils.isEmpty(alipaySignInfo.getContractId()))
								{
									for (String code : methods)
									{
										if (code.equalsIgnoreCase(PayMethod.ALIPAY_207.getName()))
										{
											payFlag = true;
										}
									}
								}
							}
						}
					}
				}

			}

		}

		return payFlag;
	}


	// 是否支持签约支付
	public static boolean isSignedCategoryForPay(PayParam payParam, boolean isReturn)
	{
		// Unlike isAlipaySignedForPay, there is no installed-app check and ALIPAY_207 need not be
		// listed. The result is true when the chosen category lists ALIPAY_211 and the sign info
		// is available with a non-empty contract ID.
		boolean payFlag = false;

		if (payParam != null && !TextUtils.isEmpty(payParam.getPayCategorys()) && !payParam.getCategorys().isEmpty())
		{
			List<PayCategory<?>> categorys = payParam.getCategorys();
			PayCategory<?> alipayCategory = null;
			//Return渠道
			if (isReturn)
			{
				// In the return case only the first category is examined, so a later category with
				// ID "2" still gives false.
				PayCategory<?> category0 = categorys.get(0);
				if (category0 != null && "2".equalsIgnoreCase(category0.getCategoryId()))
				{
					alipayCategory = category0;
				}
				else
				{
					return payFlag;
				}
			}
			else
			{
				//非Return渠道
				for (PayCategory<?> cate : categorys)
				{
					// Otherwise the first category whose name matches exactly is taken, whatever
					// its ID.
					if (cate.getName().equals("支付宝"))
					{
						alipayCategory = cate;
						break;
					}
				}
			}
			if (alipayCategory != null)
			{
				List<String> methods = alipayCategory.getPayTypeList();
				if (methods != null && !methods.isEmpty())
				{
					boolean support2Return = false;
					for (String code : methods)
					{
						if (code.equalsIgnoreCase(PayMethod.ALIPAY_211.getName()))
						{
							support2Return = true;
						}
					}

					if (support2Return)
					{
						// Step 3: 判断用户是否签约了支付方式
						AlipaySignInfo alipaySignInfo = AlipaySignInfo.getCurrent();
						if (alipaySignInfo != null && !TextUtils.isEmpty(alipaySignInfo.getIsAvailable())
								&& !alipaySignInfo.getIsAvailable().equalsIgnoreCase("n")
								&& !TextUtils.isEmpty(alipaySignInfo.getContractId()))
						{
							payFlag = true;
						}

					}
				}
			}

		}

		return payFlag;
	}

	/**
	 * PayCtrlOper.addOperatorSmsMethod uses this to avoid adding a second operator method.
	 */
	public static boolean isOperatorMethod(PayMethod payMethod)
	{
		return payMethod != null
				&& (payMethod.equals(PayMethod.OPERATOR_CHINA_MOBILE)
						|| payMethod.equals(PayMethod.OPERATOR_CHINA_UNICOM)
						|| payMethod.equals(PayMethod.OPERATOR_CHINA_TELECOM));
	}

	public static boolean isCardMethod(PayMethod payMethod)
	{
		return payMethod != null
				&& (payMethod.equals(PayMethod.CARD_301_MOBILE) || payMethod.equals(PayMethod.CARD_302_UNICOM) || payMethod
						.equals(PayMethod.CARD_303_TELECOM));
	}

	public static boolean isUpointerPayMethod(PayMethod payMethod)
	{
		if (payMethod == null)
		{
			return false;
		}
		else
		{
			return payMethod.equals(PayMethod.UPOINTER_PAY_102);
		}
	}

	// 过滤支付方式
	public static List<PayMethod> filterPayMethods(PayParam payParam)
	{
		// Returns null when no auth response with category details is cached for this game ID, and
		// an empty list when no category passes.
		String gameId = payParam.getGameId();
		AuthResponse authResponse = QueryStateCache.responseCache.get(gameId);
		List<PayMethod> methods = null;

		if (authResponse != null && authResponse.getPayConfig() != null && authResponse.getPayConfig().getPayCategoryDetails() != null)
		{
			// 从鉴权的支付渠道中过滤
			List<PayCategory> categorys = authResponse.getPayConfig().getPayCategoryDetails();
			methods = new ArrayList<PayMethod>();
			Logs.d(LOG_TAG, "filterPayMethod: PayParam = " + payParam);

			/*
			 * 1. 判断是否符合金额限制，只有符合的才加入列表 2. 通过鉴权信息的PayCategory的c-value，生成支付方式列表用于界面显示
			 * 3. 如果自己的短信渠道不可用，且采用了第三方短信SDK，则替换为短信SDK支付方式
			 */
			boolean addCategoryFlag;
			for (PayCategory category : categorys)
			{

				Logs.d(LOG_TAG, "category = " + category.getName());

				addCategoryFlag = false;
				// 自己的及第三方的短信支付要特殊处理
				if (category.getCategoryId().equals("5") && !AppConfig.smsDisabled)
				{
					// Category "5" takes the SMS path only while SMS is enabled; with
					// AppConfig.smsDisabled set it gets the plain amount check below. The SMS path
					// may append an operator method to methods itself, even when it returns false.
					addCategoryFlag = filterByAmountLimit(category, payParam.getOrderAmount(), methods);
					Logs.d(LOG_TAG, "SMS: addCategoryFlag = " + addCategoryFlag);
				}
				else
				{
					// A non-numeric order amount makes filterByAmount throw NumberFormatException,
					// which is not caught here, unless a 0.0 amount is met first.
					addCategoryFlag = filterByAmount(category, payParam.getOrderAmount());
				}

				if (addCategoryFlag)
				{
					addSupportedMethod(category, methods);
				}
			}
		}
		return methods;
	}

	/**
	 * 添加当前版本支持的支持方式
	 */
	public static void addSupportedMethod(PayCategory<?> category, List<PayMethod> methods)
	{
		// Pay types are walked in list order, and only the first one the device supports is
		// appended before the loop stops. Each category therefore adds at most one method, and a
		// name that findByName cannot resolve is skipped.
		boolean addMethodFlag;
		// 只取第一个支持的支付方式，即优先级最高的

		List<String> methodNames = category.getPayTypeList();
		for (String methodName : methodNames)
		{
			addMethodFlag = false;
			PayMethod payMethod = PayMethod.findByName(methodName);
			if (payMethod != null)
			{
				switch (payMethod)
				{
				case CARD_301_MOBILE:
				case CARD_302_UNICOM:
				case CARD_303_TELECOM:
					addMethodFlag = true;
					break;
				case OPERATOR_CHINA_MOBILE:
				case OPERATOR_CHINA_UNICOM:
				case OPERATOR_CHINA_TELECOM:
					// Operator methods need a ready SIM; the card methods above do not.
					if (SimUtils.isSimReady(PaySdk.appContext)) // 根据SIM卡来判断
					{
						addMethodFlag = true;
					}
					break;
				case BANK:
					addMethodFlag = true;
					break;
				case ALIPAY_BANK:
				{
					// SDK type 5 must be registered for ALIPAY_BANK, ALIPAY_207, ALIPAY_211 and
					// HUABEI. HUABEI also needs the global CardStatus.huabeiEnabled flag.
					if (SdkRegistry.getInstance().findSdkByType(5) != null)
					{
						addMethodFlag = true;
					}
				}
					break;
				case ALIPAY_207:
				case ALIPAY_211:
				{
					if (SdkRegistry.getInstance().findSdkByType(5) != null)
					{

						// ALIPAY_211 also needs the app package installed; ALIPAY_207 needs only
						// the SDK.
						if (payMethod == PayMethod.ALIPAY_211)
						{
							// return
							boolean alipayInstalled = ActivityUtils.isAppInstalled(PaySdk.appContext, "com.eg.android.AlipayGphone");
							if (alipayInstalled)
							{
								addMethodFlag = true;
							}
							else
							{
								addMethodFlag = false;
							}
						}
						else
						{
							// regular
							addMethodFlag = true;
						}
					}
				}
					break;
				case NOW_WECHAT_SDK:
				case WECHAT:
				case WECHAT_H5PAY:
				{
					String wechatVersion = ActivityUtils.getVersionName(PaySdk.appContext, "com.tencent.mm");
					// All three need an installed version of at least "5.0". After that,
					// WECHAT_H5PAY passes outright, NOW_WECHAT_SDK needs SDK type 6 registered,
					// and WECHAT needs the plugin to be available.
					if (VersionComparator.compare(wechatVersion, WECHAT_MIN_VERSION) >= 0)
					{
						if (payMethod == PayMethod.WECHAT_H5PAY)
						{
							addMethodFlag = true;
						}
						else if (payMethod == PayMethod.NOW_WECHAT_SDK)
						{
							if (SdkRegistry.getInstance().findSdkByType(6) != null)
							{
								addMethodFlag = true;
							}
						}
						else
						{
							// 微信插件
							if (WeixinPluginManager.isPluginAvailable())
							{
								addMethodFlag = true;
							}
						}
					}
				}
					break;
				case UPOINTER_PAY_102:
					addMethodFlag = true;
					break;
				case QQ_H5PAY:
					String qqVersion = ActivityUtils.getVersionName(PaySdk.appContext, "com.tencent.mobileqq");
					if (VersionComparator.compare(qqVersion, QQ_MIN_VERSION) >= 0)
					{
						addMethodFlag = true;
					}
					break;
				case HUABEI:
				{
					if (CardStatus.huabeiEnabled
							&& SdkRegistry.getInstance().findSdkByType(5) != null)
					{
						addMethodFlag = true;
					}
				}
					break;
				default:
					// 什么都不处理
					break;
				}

			}
			if (addMethodFlag)
			{
				// PayMethod is an enum, so setParent stores the category on the shared constant. A
				// later call with another category overwrites it.
				payMethod.setParent(category);
				methods.add(payMethod);
				Logs.d(LOG_TAG, "filterBySupport: addMethodFlag = " + addMethodFlag);
				break;
			}
		}
	}


	/**
	 * 根据计费点，过滤支付渠道
	 */
	private static boolean filterByAmount(PayCategory<?> category, String orderAmount)
	{
		// A category passes when any listed amount is 0.0 or equals the parsed order amount, or,
		// for card category "3", is at least the order amount. Example: with amounts [10.0, 50.0],
		// order "30" passes only for category "3", through 30 <= 50. Order "10.00" passes any
		// category because it parses to 10.0.
		Logs.d(LOG_TAG, "filterByAmount");

		boolean addCategoryFlag = false;
		List<Double> amountList = category.getAmounts();
		boolean isCardPay = category.getCategoryId().equals("3");
		for (Double someAmount : amountList)
		{
			Double b = Double.valueOf(someAmount.doubleValue());
			if (b.doubleValue() == 0.0D)
			{
				addCategoryFlag = true;
				break;
			}
			else if (someAmount.equals(Double.valueOf(orderAmount)))// 正常渠道
			{
				addCategoryFlag = true;
				break;
			}
			else if (isCardPay && Double.valueOf(orderAmount) <= someAmount)// 充值卡
			{
				addCategoryFlag = true;
				break;
			}
		}

		Logs.d(LOG_TAG, "filterByAmount: addCategoryFlag = " + addCategoryFlag);
		return addCategoryFlag;
	}

	private static boolean filterByAmountLimit(PayCategory<?> category, String orderAmount, List<PayMethod> methods)
	{
		// "30" reaches the SMS type check and "30.01" does not. A parse failure is caught and
		// yields false.
		boolean addCategoryFlag = false;

		try
		{
			Double dOrderAmount = Double.valueOf(orderAmount);
			if (dOrderAmount > MAX_AMOUNT.doubleValue())
			{
				// nothing to do
			}
			else
			{
				addCategoryFlag = filterSmsType(category, orderAmount, methods);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return addCategoryFlag;
	}

	/**
	 * 根据短信支付的类型，处理支付方式
	 */
	private static boolean filterSmsType(PayCategory<?> category, String orderAmount, List<PayMethod> methods)
	{
		// A single select type of 2 uses the blacklist rule and sets owner "SELF"; any other
		// single value uses the amount check and sets owner "OTHER". With two values, the path of
		// the first value is tried and the other is the fallback. An empty array, or one longer
		// than two, leaves the result false and the owner unchanged.
		boolean addCategoryFlag = false;
		Logs.d(LOG_TAG, "filterSmsType");

		Object obj = category.getRule();

		// A rule that is not a CategoryRule, including null, goes to the else branch. There the
		// amount check decides, and if it fails, PayCtrlOper.addOperatorSmsMethod may append an
		// operator method. That call reads whatever smsChannelOwner an earlier call left, since
		// this branch does not set it.
		if (obj instanceof CategoryRule)
		{
			CategoryRule rule = (CategoryRule) obj;
			if (rule != null)
			{
				int[] tacitlyTypeArray = rule.getSelectTypes();
				if (tacitlyTypeArray != null && tacitlyTypeArray.length > 0)
				{
					if (tacitlyTypeArray.length == 1) // 只有一种类型
					{
						if (tacitlyTypeArray[0] == 2)
						{
							addCategoryFlag = isRuleAllowed(rule);
							if (addCategoryFlag)
							{
								// AppConfig.smsChannelOwner is global and is read later by
								// PayCtrlOper.addOperatorSmsMethod and the JY_2 checks.
								AppConfig.smsChannelOwner = "SELF";
								addCategoryFlag = true;
							}
						}
						else
						{
							AppConfig.smsChannelOwner = "OTHER";
							addCategoryFlag = filterByAmount(category, orderAmount);
						}
					}
					else if (tacitlyTypeArray.length == 2) // 两种类允许同时存在
					{
						if (tacitlyTypeArray[0] == 2)
						{
							addCategoryFlag = isRuleAllowed(rule);
							if (addCategoryFlag)
							{
								AppConfig.smsChannelOwner = "SELF";
								addCategoryFlag = true;
							}
							else
							{
								AppConfig.smsChannelOwner = "OTHER";
								addCategoryFlag = filterByAmount(category, orderAmount);
							}
						}
						else
						{
							AppConfig.smsChannelOwner = "OTHER";
							addCategoryFlag = filterByAmount(category, orderAmount);

							// 非短信渠道
							if (!addCategoryFlag)
							{
								// 短信渠道，以之前的黑名单规则出处理
								boolean smsRule = isRuleAllowed(rule);
								if (smsRule)
								{
									AppConfig.smsChannelOwner = "SELF";
									addCategoryFlag = true;
								}
							}
						}
					}
				}
			}

		}
		else
		{
			// 如果是利用三方SDK进行支付的时候
			addCategoryFlag = filterByAmount(category, orderAmount);

			// 第三方SDK支付需要这里添加运营商支付方式
			if (!addCategoryFlag)
			{
				// 显示短信支付
				PayCtrlOper.addOperatorSmsMethod(methods);
			}
		}

		return addCategoryFlag;
	}

	/**
	 * 以之前的方式进行短信支付黑名单判断
	 */
	private static boolean isRuleAllowed(CategoryRule rule)
	{
		// Gives false when the operator SDK matching the pay code is missing, when the pay code is
		// empty, or when operator checking is off. Otherwise an empty blacklist allows SMS, and a
		// non-empty one allows it only if the operator's tag is absent. Example: operator 1 checks
		// "CM_NJ" for pay code "123" and "CM" for "12345". Codes other than 1 to 3 give false.
		boolean ret = false;

		if (PayCtrlOper.needsSmsFallback(PayController.getPayCode())) // 判断是否为第三方短信SDK支付
		{
			ret = false;
		}
		else
		{
			if (PayController.getPayCode().length() > 0 && AppConfig.operatorCheckEnabled)
			{
				// 黑名单判断
				int currentOperatorCode = OperatorUtils.getOperatorType(PaySdk.simOperator);
				String[] ruleProvinceNoList = rule.getInvalidOperators();
				if (ruleProvinceNoList != null && ruleProvinceNoList.length > 0)
				{
					switch (currentOperatorCode)
					{
					case 1:
						if (PayController.getPayCode().length() == 3) // 联动使用否定判断
						{
							ret = !StringUtil.containsIgnoreCase("CM_NJ", ruleProvinceNoList);
						}
						else
						{
							ret = !StringUtil.containsIgnoreCase("CM", ruleProvinceNoList);
						}

						break;
					case 2:
						ret = !StringUtil.containsIgnoreCase("CU", ruleProvinceNoList);
						break;
					case 3:
						ret = !StringUtil.containsIgnoreCase("CT", ruleProvinceNoList);
						break;
					default:

						break;
					}
				}
				else
				// 无任何黑名单信息，则可支援短信支付
				{
					ret = true;
				}
			}

		}

		return ret;
	}

	/**
	 * 处理Express支付
	 */
	private static boolean filter4DirectPay(PayParam payParam, List<PayMethod> methods)
	{
		// Pay type "1" forces ALIPAY_207 and "2" forces WECHAT: the list is replaced by that
		// single method and payParam is marked as using direct pay. Any other value leaves the
		// list untouched and returns false, and a caught exception also gives false.
		boolean dpayFlag = false;
		Logs.d(LOG_TAG, "filter4DirectPay");
		try
		{
			int size = methods.size();
			PayMethod dpayMethod = null;
			if (size > 0)
			{
				dpayMethod = methods.get(size - 1);
			}
			String dpayType = payParam.getPayType();

			if ("1".equals(dpayType))
			{
				dpayFlag = true;
				dpayMethod = PayMethod.ALIPAY_207;
			}
			else if ("2".equals(dpayType))
			{
				dpayFlag = true;
				dpayMethod = PayMethod.WECHAT;
			}

			if (dpayFlag && dpayMethod != null)
			{
				methods.clear();
				methods.add(dpayMethod);
				payParam.setUsedDpay(true);
				Logs.d(LOG_TAG, "filter4DirectPay = true; PayMethod=" + dpayMethod);
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
}
