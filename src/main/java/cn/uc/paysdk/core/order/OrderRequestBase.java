/*
 * Writes the parameters shared by every order-creation request into a JSONObject: order and
 * product data from the PayParam, global values from PaySdk, and session values from
 * IShareVarsOperater. Subclasses supply the service name and call super.buildParams before adding
 * their own keys, as DiscountOrderRequest does. Optional fields are skipped when empty rather than
 * sent blank. The privilege or voucher pair is added last, after AppConfig.reduceAmount is reset.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OrderRequestBase<br>
 * @Description: 下单请求封装基类,负责生成通用的下单请求参数<br>
 */
public abstract class OrderRequestBase implements GatewayClient.RequestBuilder {
	public static final String PRIVILEGE_ID_KEY = "privilege_id";
	public static final String PRIVILEGE_AMOUNT_KEY = "privilege_amount";
	
	/**
	 * Set once by the constructor and read on every buildParams call; subclasses can read it too.
	 */
	protected PayParam orderInfo;

	/**
	 * 构造函数
	 * 
	 * @param payParam
	 */
	public OrderRequestBase(PayParam payParam) {
		this.orderInfo = payParam;
	}

	@Override
	public String getSecureMode() {
	    // signMode 1 selects "RSA_BIZ"; every other value selects "RSA".
	    return PaySdk.signMode == 1 ? "RSA_BIZ" : "RSA";
	}


	/**
	 * 构造共享用的参数
	 * 
	 * @param jo
	 *            JSONObject对象
	 * 
	 * @throws JSONException
	 *             JSON数据格式错误抛出异常
	 */
	@Override
	public void buildParams(JSONObject jo) throws JSONException {
		// order_id is sent only when the caller set one; an empty or null id leaves the key out.
		if (!TextUtils.isEmpty(orderInfo.getOrderId())) {
			jo.put("order_id", orderInfo.getOrderId());
		}
		// 用户id
		jo.put("user_id", PaySdk.userId);
		// 设置商品名称
		jo.put("prd_name", orderInfo.getProductName());
		// 设置商品价格的人民币
		jo.put("order_amt", orderInfo.getOrderAmount());
		jo.put("game_ver", PaySdk.appVersionCode);
		// 游戏SDK版本号
		jo.put("game_sdk_ver", PaySdk.gameSdkVersion);
		// 支付SDK版本号
		jo.put("pay_sdk_ver", PaySdk.SDK_VERSION);
		
		// notify_url and attach_info follow the same rule: they are absent from the request when
		// empty.
		if (!TextUtils.isEmpty(orderInfo.getNotifyUrl())) {
			jo.put("notify_url", orderInfo.getNotifyUrl());
		}
		if (!TextUtils.isEmpty(orderInfo.getAttachInfo())) {
			jo.put("attach_info", orderInfo.getAttachInfo());
		}
		// 渠道id
		jo.put("channel_id", PaySdk.channelId);
		// 登录session id
		if (!TextUtils.isEmpty(IShareVarsOperater.getSESSION_ID()))
			jo.put("sid", IShareVarsOperater.getSESSION_ID());
		// 登录成功返回的Session Ticket
		if (!TextUtils.isEmpty(IShareVarsOperater.getSERVICE_TICKET()))
			jo.put("st", IShareVarsOperater.getSERVICE_TICKET());
		// UC账号标识
		jo.put("ucid", IShareVarsOperater.getUCID());
		// 虚拟id
		jo.put("utdid", IShareVarsOperater.getUTDID());
		// 场景
		if (!TextUtils.isEmpty(orderInfo.getScene())) {
			// An empty or null scene falls back to "1", so the scene key is always present.
			jo.put("scene", orderInfo.getScene()); // 游戏支付场景
		} else {
			jo.put("scene", "1"); // 支付sdk场景
		}
		// 购买明细
		jo.put("buy_detail", orderInfo.getBuyDetail());
		// 设备的电话号码
		if (!TextUtils.isEmpty(PaySdk.maskedPhone)) {
			// The device identifiers below are each added only when non-empty, while model, os and
			// the other device fields after them are always put.
			jo.put("phone", PaySdk.maskedPhone);
		}
		// 设置国际移动用户识别码
		if (!TextUtils.isEmpty(PaySdk.imsi)) {
			jo.put("imsi", PaySdk.imsi);
		}
		// 设置国际移动设备识别码
		if (!TextUtils.isEmpty(PaySdk.imei)) {
			jo.put("imei", PaySdk.imei);
		}
		// 设置mac地址
		if (!TextUtils.isEmpty(PaySdk.mac)) {
			jo.put("mac", PaySdk.mac);
		}
		// 设置手机型号
		jo.put("model", PaySdk.model);
		// 设置设备系统
		jo.put("os", PaySdk.platform);
		// 设置设备系统版本号
		jo.put("os_ver", PaySdk.osVersion);
		// 设置设备的网络类型
		jo.put("apn_type", PaySdk.networkType);
		// 设置设备的运营商类型
		jo.put("ci", PaySdk.deviceOsName);

		// 重置折扣金额
		AppConfig.reduceAmount = 0;
		// AppConfig.reduceAmount is zeroed just above, so a discount left from an earlier order
		// never leaks into this request.
		this.addPrivilegeParams(jo);
	}
	
	/**
	 * 为下单参数设置优惠数据,if = <优惠id,优惠金额>,else = <优惠券信息(json),优惠券金额>
	 * 
	 * @param jo
	 *            JSONObject对象
	 */
	private void addPrivilegeParams(JSONObject jo) throws JSONException {

		// 为下单参数设置优惠数据
		if (!TextUtils.isEmpty(orderInfo
				.getPrivilegeId())
				&& !TextUtils.isEmpty(
						orderInfo
								.getPrivilegeAmount())
		) {
			// The privilege pair wins: both id and amount must be non-empty, and then no voucher
			// data is sent even if a voucher is also set.
			jo.put(PRIVILEGE_ID_KEY, orderInfo
					.getPrivilegeId());
			jo.put(PRIVILEGE_AMOUNT_KEY,
					orderInfo
							.getPrivilegeAmount());
		} else if (orderInfo
				.getVoucherInfo() != null
				&& orderInfo
						.getVoucherAmount() > 0) {
			// The voucher branch needs non-null voucher info and an amount above 0; the info is
			// wrapped in a new JSONObject and sent as its string form, not as a nested object.
			jo.put("voucher_info", new JSONObject(
					orderInfo
							.getVoucherInfo()).toString());
			jo.put("voucher_amount",
					orderInfo
							.getVoucherAmount());
			// The same serialized voucher text is logged under a fixed tag, rebuilt from orderInfo
			// rather than reused from the request.
			Logger.logInfo("TAG_FOR_PREFERENTIAL",
					"下单",
					"voucher="
							+ new JSONObject(
									orderInfo
											.getVoucherInfo())
									.toString());
		}

	}


	/**
	 * 根据不同的下单请求添加相应的支付方式
	 * 
	 * @param jo
	 *            订单参数
	 * @return 支付方式列表(不保证次序)
	 */
	private List<PayMethod> getPayMethods(JSONObject jo) {
		List<PayMethod> pms = new ArrayList<PayMethod>();
		String serviceName = getServiceName();
		if ("cn.uc.paysdk.bankquick.order.create".equals(serviceName)) {
			pms.add(PayMethod.BANK);
		} else if ("cn.uc.paysdk.bank.order.create".equals(serviceName)) {
			pms.add(PayMethod.ALIPAY_BANK);
		} else if ("cn.uc.paysdk.alipay.order.create".equals(serviceName)) {
			pms.add(PayMethod.ALIPAY_207);
		} else if ("cn.uc.paysdk.alipay.quick.order.create".equals(serviceName)) {
			pms.add(PayMethod.ALIPAY_211);
		} else if ("cn.uc.paysdk.wechat.order.create".equals(serviceName)) {
			if (jo.optString("pay_type").equals(PayMethod.NOW_WECHAT_SDK.getName())) {
				pms.add(PayMethod.NOW_WECHAT_SDK);
			} else {
				pms.add(PayMethod.WECHAT);
			}
		} else if ("cn.uc.paysdk.wap.order.create".equals(serviceName)) {
			if (jo.optString("pay_type").equals(PayMethod.WECHAT_H5PAY.getName())) {
				pms.add(PayMethod.WECHAT_H5PAY);
			} else if (jo.optString("pay_type").equals(PayMethod.QQ_H5PAY.getName())) {
				pms.add(PayMethod.QQ_H5PAY);
			}
		}
		return pms;
	}
}
