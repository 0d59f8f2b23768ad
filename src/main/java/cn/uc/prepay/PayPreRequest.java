/*
 * Sends a pre-payment query for a game, scene, purchase detail and amount, then spreads the JSON
 * reply across shared static caches: ads, instant-discount events, vouchers, U-point config, last
 * used pay type, bank cards, real-name info and Alipay signing data. request fires the call and,
 * on success, runs parseResult and then saves the discount events, checks discounts against the
 * supported pay methods, refreshes the pay view and logs an action. The parsers run in a fixed
 * order inside one try block. Most catch their own errors; parseCertification does not, so its
 * failure skips parseAlipaySignInfo.
 */
package cn.uc.prepay;

import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.model2.AlipaySignInfo;
import cn.uc.paysdk.core.model2.RealNameInfo;
import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.order.PayRequestService;
import cn.uc.paysdk.core.preprocess.JsonResult;
import cn.uc.paysdk.core.preprocess.PayCategory;
import cn.uc.paysdk.core.preprocess.PreProcessInfo;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceEvent;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.privilege.Voucher;
import cn.uc.paysdk.core.service.APIServiceManager;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：立减优惠请求/根据返回的时间戳判断是否清空已有的立减优惠
 *
 */
public class PayPreRequest {
	public static final String UPAY_INFO = "upay_info";

	/**
	 * Key of the bank card array inside the response data object, read by parseBankCards.
	 */
	public static final String BANKCARD_INFO = "bankcard_info";

	/**
	 * Synchronized on the class, but this only serialises building and sending the request. The
	 * callbacks run later and are not covered by the lock.
	 */
	public static synchronized void request(final int process, final String gameID, final String scene,
			final String buyDetail, final String order_amt) {
		Logs.d("PayPreRequest", "request start");
		Bundle bundle = new Bundle();
		bundle.putString("gameID", gameID);
		bundle.putString("scene", scene);
		bundle.putString("buy_detail", buyDetail);
		// Parsing happens before anything is sent, so a non-numeric amount throws out of request
		// and no query goes out. For example, "12.50" is stored as 12.5.
		bundle.putDouble("order_amt", Double.parseDouble(order_amt));
		// 立减优惠请求过程的信息
		bundle.putInt("process_type", process);
		Logger.logInfo("TAG_FOR_PREFERENTIAL", "payCtr PayPreRequest.request", "param=" + bundle);
		// A one-shot timer hides the loading view 15000 ms after sending. Neither callback cancels
		// it, so it fires whether or not a reply came back. Calling timer.cancel inside run ends
		// the Timer's thread.
		final Timer timer = new Timer();
		final TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				SdkViewCtrl.getInstance().hideLoadingView();
				Logger.logInfo("TAG_FOR_PREFERENTIAL", "TimerTask PayPreRequest.onRequestFinished", "定时器结束");
			}
		};
		timer.schedule(timerTask, 15000);
		// Start time used to report the elapsed milliseconds in the timeCount field of the action
		// logs.
		final long timeStart = System.currentTimeMillis();
		APIServiceManager.getInstance().sendRequest(65681, bundle,
				new APIServiceManager.RequestListener() {
					@Override
					public void onResult(PayRequestService arg0, String result) {
						Logger.logInfo("TAG_FOR_PREFERENTIAL", "payCtr PayPreRequest.onRequestFinished", "result="
								+ result);
						// The order matters here: parseResult fills the caches first, including
						// the supported methods set in parsePayTypeInfo. Only then are the events
						// saved, discounts checked against those filtered methods, and the view
						// redrawn from the new state.
						parseResult(result, gameID);
						ReduceInfo.saveReduceEvents();
						ReduceInfo.hasDiscountFor(CardStatus.filterCards(CardStatus.getSupportedMethods()));
						SdkViewCtrl.getInstance().refreshPayView();
						// The logged reduceInfo flag is true only when at least one discount event
						// survived parsing.
						if (ReduceInfo.getReduceEvents() != null && !ReduceInfo.getReduceEvents().isEmpty()) {
							Logs.action("ReduceInfoRequest", "CheckReduce", "reduceInfo=true&order="
									+ PayParamCache.getPayParam(PaySdk.gameId).getOrderId() + "&timeCount="
									+ (System.currentTimeMillis() - timeStart) + "&buyDetail=" + buyDetail);
						} else {
							Logs.action("ReduceInfoRequest", "CheckReduce", "reduceInfo=false&order="
									+ PayParamCache.getPayParam(PaySdk.gameId).getOrderId() + "&timeCount="
									+ (System.currentTimeMillis() - timeStart) + "&buyDetail=" + buyDetail);
						}
					}

					@Override
					public void onError(PayRequestService arg0, String result, int requsetErrorCode,
							int responseErrorCode, String message) {
						Logs.w("PayPreRequest", "onRequestError:" + message);
						// On error nothing is parsed or refreshed. The caches keep whatever an
						// earlier reply left in them.
						Logs.action("PayPreRequest", "CheckReduce",
								"reduceInfo=false&order="
										+ PayParamCache.getPayParam(PaySdk.gameId).getOrderId()
										+ "&timeCount=" + (System.currentTimeMillis() - timeStart));
					}
				});
	}

	private static void parseResult(String result, String gameId) {
		Logger.logInfo("pay", "parser", "解析立减优惠");
		try {
			JsonResult jResult = new JsonResult(result);
			if (jResult.isSuccess()) {
				// The previously chosen privilege amount and id are cleared before parsing, so a
				// discount picked under old data is not carried into the new one.
				PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
				if (payParam != null) {
					payParam.setPrivilegeAmount(null);
					payParam.setPrivilegeId(null);
				}
				JSONObject jData = new JSONObject(jResult.getData().toString());
				if (jData != null) {
					// 解析广告
					parseAdInfo(jData);
					// 立减优惠解析
					parseReduceInfo(jData);
					// 红包信息解析存到 vouchers 中
					parseVouchers(jData);
					// u点解析
					parseUpayInfo(jData, gameId);
					// 常用的渠道解析
					parsePayTypeInfo(jData);
					// 银行卡信息解析到 cardList 中
					parseBankCards(jData);
					// 实名认证
					parseCertification(jData);
					// 支付宝签约记录
					parseAlipaySignInfo(jData);

				}
			}
		} catch (Exception e) {
			// Any exception that a parser lets through lands here and skips every parser after it
			// in the sequence.
			Logs.d("PayPreRequest", "Request pre info Exception:" + e);
		}
	}

	private static void parseBankCards(JSONObject result) {
		if (result.has(BANKCARD_INFO)) {
			try {
				// Every card is parsed into a local list before the shared cardList is touched. A
				// JSONException partway through therefore leaves the old cardList unchanged.
				final JSONArray mArray = new JSONArray(result.getString(BANKCARD_INFO));
				Logger.logInfo("PayPreRequest", "Request parserBankInfo info :", mArray.toString());
				List<PreProcessInfo.BankCardInfo> cards = new ArrayList<PreProcessInfo.BankCardInfo>();
				for (int i = 0; i < mArray.length(); i++) {
					final JSONObject card = mArray.getJSONObject(i);
					final PreProcessInfo.BankCardInfo bankcard = PreProcessInfo.BankCardInfo.parse(card);
					cards.add(bankcard);
				}

				// The shared list is emptied and refilled with copies of the five fields, so it
				// holds exactly the cards from this reply.
				cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo.cardList.clear();
				for (int i = 0; i < cards.size(); i++) {
					cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo card = new cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo();
					card.setBankName(cards.get(i).bankName);
					card.setBindId(cards.get(i).bindId);
					card.setLastNo(cards.get(i).lastNo);
					card.setCardType(cards.get(i).cardType);
					card.setPhone(cards.get(i).phone);
					cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo.cardList.add(card);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logs.d("PayPreRequest", "Request parserBankInfo info Exception:" + e);
			}
		}
	}

	/**
	 * Declared to throw, so malformed certification_info propagates to parseResult and skips
	 * parseAlipaySignInfo.
	 */
	private static void parseCertification(JSONObject jData) throws Exception {
		if (jData.has("certification_info")) {
			JSONObject jCert = new JSONObject(jData.getString("certification_info"));
			RealNameInfo.INSTANCE = RealNameInfo.fromJson(jCert);
		}
	}

	private static void parsePayTypeInfo(JSONObject result) {
		try {
			if (result.has("pay_cfg_info")) {
				final String json = result.optString("pay_cfg_info");
				final JSONObject pay_cfg_info = new JSONObject(json);
				Logs.d("PayPreRequest", "Request parserPayTypeInfo :" + pay_cfg_info);
				final JSONArray payCategoryId = pay_cfg_info.optJSONArray("last_pay_ctg_list");
				// getString throws when can_use_huabei is absent. The catch below then skips the
				// method refresh and the last-pay-type search. Only the exact value "Y" enables
				// the feature.
				String flag = pay_cfg_info.getString("can_use_huabei");
				CardStatus.huabeiEnabled = "Y".equals(flag);
				// Supported methods are recomputed from the current PayParam here. request later
				// uses them for the discount check.
				CardStatus.setSupportedMethods(PayCtrlFilter.filterPayMethods(PayParamCache
						.getPayParam(PaySdk.gameId)));
				Logger.logInfo("PayPreRequest", "setMethods", "3");
				CardStatus.refresh(PayParamCache.getPayParam(PaySdk.gameId));
				List<PayCategory> categories = null;
				AuthResponse authResBean = QueryStateCache.responseCache.get(PaySdk.gameId);
				if (authResBean != null && authResBean.getPayConfig() != null
						&& authResBean.getPayConfig().getPayCategoryDetails() != null) {
					categories = authResBean.getPayConfig().getPayCategoryDetails();
				}
				List<PayMethod> methods = new ArrayList<PayMethod>();
				if (payCategoryId != null) {
					// Walks last_pay_ctg_list in order and matches each id against the auth-config
					// categories. The first id whose category adds at least one supported method
					// sets lastPayType to that method's name and stops both loops. For example,
					// with ["a","b"], where "a" adds nothing and "b" adds [X, Y], lastPayType
					// becomes X's name. If nothing matches or there are no categories, the
					// previous lastPayType is kept.
					loop: for (int i = 0; i < payCategoryId.length(); i++) {
						if (categories == null) {
							break loop;// 没有支付分类则直接退出
						}
						for (PayCategory category : categories) {
							if (category.getCategoryId().equals(payCategoryId.optString(i))) {
								PayCtrlFilter.addSupportedMethod(category, methods);
								if (!methods.isEmpty()) {
									CardStatus.lastPayType = methods.get(0).getName();
									break loop;
								}
							}
						}
					}
				}
				Logs.d("PayPreRequest", "Request parserPayTypeInfo lastPayType:"
						+ (CardStatus.lastPayType == null ? "null" : CardStatus.lastPayType));
			}

		} catch (JSONException e) {
			Logs.d("PayPreRequest", "Request parserPayTypeInfo Exception:" + e.getStackTrace());
		}
	}

	private static void parseVouchers(JSONObject jData) {
		try {
			// The shared vouchers are cleared first. A missing voucher_info or voucherList fails
			// below and leaves the list empty rather than stale.
			ReduceInfo.vouchers.clear();
			String voucher_info = jData.optString("voucher_info");
			JSONArray vouchers = new JSONObject(voucher_info).optJSONArray("voucherList");
			List<Voucher> list = new ArrayList<Voucher>();
			for (int i = 0; i < vouchers.length(); i++) {
				JSONObject jVoucher = vouchers.getJSONObject(i);
				Voucher voucher = new Voucher();
				// Vouchers are tagged as type 1, while instant-discount privileges built in
				// parseReduceInfo use type 0.
				voucher.setType(1);
				voucher.setName(jVoucher.optString("name"));
				voucher.setId(jVoucher.optString("id"));
				voucher.setExpireDate(jVoucher.optString("last"));
				voucher.setMinOrderAmount(jVoucher.optString("minOrderAmount"));
				// optDouble gives NaN when value is missing.
				voucher.setValue(jVoucher.optDouble("value"));
				voucher.setStatus(jVoucher.optString("status"));
				voucher.setSuperposition(jVoucher.optString("superposition"));
				voucher.setTips(jVoucher.optString("tips"));
				list.add(voucher);
			}
			// The list is swapped in only after every entry parsed. A failure midway leaves the
			// list emptied at the top of the method.
			ReduceInfo.vouchers = list;
		} catch (Throwable e) {
			e.printStackTrace();
			Logs.d("PayPreRequest", "Request Voucher Exception:" + e.getStackTrace());
		}

	}

	private static void parseUpayInfo(JSONObject jData, String gameId) {
		try {
			if (jData.has("upay_info")) {
				JSONObject jUpay = new JSONObject(jData.getString("upay_info"));
				PreProcessInfo.UPayInfo uPayInfo = ((PreProcessInfo.UPayInfo) null).parse(jUpay);
				// Stored per game under the config key data_upay_info.
				AppConfig.setConfig(gameId, "data_upay_info", uPayInfo);
				Logger.logInfo("PayPreRequest", "parser1", "解析U点" + (jUpay == null ? "null" : jUpay));
			}
		} catch (JSONException e) {
			Logger.logInfo("PayPreRequest", "parser1", "解析U点错误" + e.getMessage());
		}
	}

	private static void parseReduceInfo(JSONObject jData) {
		// 立减优惠解析
		try {
			// getString throws when reduce_info or timestamp is missing. The whole discount update
			// is then skipped, and the catch only logs.
			String mArray = jData.getString("reduce_info");
			Logger.logInfo("ReduceInfo", "parserReduce", mArray);
			String reduceTime = jData.getString("timestamp");
			Long updateTime = 0l;
			// An empty timestamp becomes 0. A non-numeric one throws and is caught below.
			if (!TextUtils.isEmpty(reduceTime)) {
				updateTime = Long.valueOf(reduceTime);
			}
			// Existing events are cleared, and the stored timestamp advanced, only when the reply
			// is strictly newer. With a stored 1000, "1200" clears and stores 1200; a second
			// "1200" does not clear.
			if (updateTime > ReduceInfo.reduceTotal) {
				ReduceInfo.reduceTotal = updateTime;
				ReduceInfo.clearReduceEvents();
			}
			JSONArray array = new JSONArray(mArray);
			if (array != null) {
				List<ReduceEvent> reduceBeanForJyApps = new ArrayList<ReduceEvent>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject jbject = array.getJSONObject(i);
					ReduceEvent reduceBeanForJyApp = new ReduceEvent();
					reduceBeanForJyApp.setEventId(jbject.optString("event_id"));
					reduceBeanForJyApp.setMainPays(jbject.optString("main_pays"));
					reduceBeanForJyApp.setTips(jbject.optString("tips"));
					Privilege privilege = new Privilege();
					final JSONObject privileageObj = jbject.optJSONObject("privilege");
					if (privileageObj != null) {
						double discount = privileageObj.optDouble("value");
						// Events without a privilege object, or with a value that is not positive,
						// are dropped. A missing value gives NaN, which fails this test.
						if (discount > 0) {
							// 只有正值才加入集合
							privilege.setId(privileageObj.optString("id"));
							privilege.setValue(discount);
							privilege.setTips(reduceBeanForJyApp.getTips());
							privilege.setName("立减优惠");
							privilege.setType(0);
							reduceBeanForJyApp.setPrivilege(privilege);
							reduceBeanForJyApps.add(reduceBeanForJyApp);
						}
					}
					Logger.logInfo("pay", "parser1", "privileageObj:" + privileageObj);
				}
				// Replaces the event list with the filtered events from this reply, even when
				// nothing was cleared above.
				ReduceInfo.setReduceEvents(reduceBeanForJyApps);
				Logs.d("PayPreRequest", "parser ok");
				Logger.logInfo("ReduceInfo", "parserReduce: ReduceInfo.sreduceBeanForJyApps.size= ",
						"" + ReduceInfo.getReduceEvents().size());
			}
		} catch (Throwable e) {
			Logger.logInfo("PayPreRequest", "parser1", "解析立减优惠错误" + e.getMessage());
		}
	}

	private static void parseAlipaySignInfo(JSONObject result) {
		try {
			if (result.has("alipay_sign_info")) {
				// The whole data object is passed, not just the alipay_sign_info entry.
				AlipaySignInfo.fromJson(result);
			}
			// 更新ContractId
			AlipaySignInfo alipaySignInfo = AlipaySignInfo.getCurrent();
			if (alipaySignInfo != null && !TextUtils.isEmpty(alipaySignInfo.getContractId())) {
				PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
				payParam.setContractId(alipaySignInfo.getContractId());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * description：解析广告
	 *
	 */
	private static void parseAdInfo(JSONObject jData) {
		// 广告解析
		try {
			// The ad cache and the index-space flag are reset only when the reply includes
			// ad_info. Otherwise the previous ads stay.
			if (jData.has("ad_info")) {
				AdInfo.cache.clear();
				AdInfo.hasIndexSpace = false;
				JSONArray adsArray = new JSONArray(jData.getString("ad_info"));
				List<AdInfo> adList = new ArrayList<>();
				Logger.logInfo("PayPreRequest", "adsArray", adsArray.toString());
				for (int i = 0; i < adsArray.length(); i++) {
					JSONObject adsBean = adsArray.getJSONObject(i);
					AdInfo ad = AdInfo.fromJson(adsBean);
					adList.add(ad);
				}
				// Ads are added only after all entries parsed. A failure midway leaves the cache
				// empty, because it was cleared above.
				AdInfo.cache.addAll(adList);
			}

		} catch (Throwable e) {
			Logger.logInfo("PayPreRequest", "parser1", "解析广告错误" + e.getMessage());
		}

	}
}
