/*
 * Sends bank-card requests through APIServiceManager and reports back to a ResultListener from the
 * request callbacks. A query, under code 65672, clears BankCardInfo.loaded, passes the raw
 * response to BankCardInfo.parse and retries on error. An unbind, under code 65673, looks up a
 * card in BankCardInfo.cardList by index and sends its bind ID. It drops that entry only when the
 * response is a success. BankCardRequest maps these two codes to the query and unbind service
 * names.
 */
package cn.uc.paysdk.core.paytype.bankcard.network;

import android.os.Bundle;

import cn.uc.paysdk.core.service.APIServiceManager;
import cn.uc.paysdk.core.order.PayRequestService;
import cn.uc.paysdk.core.preprocess.JsonResult;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 发送获取银行卡信息的请求
 * 
 */
public class BankCardInfoRequest {
	private static final String TAG = "BankCardInfoRequest";

	@Deprecated
	public synchronized static void queryBankCardInfo(final int times,
			final String gameID, final ResultListener call) {
		Logs.d(TAG, "request query start");
		BankCardInfo.loaded = false;
		Bundle extras = new Bundle();

		extras.putString("gameID", gameID);

		APIServiceManager.getInstance().sendRequest(
				65672, extras,
				new APIServiceManager.RequestListener() {

					@Override
					public void onResult(
							PayRequestService requestService,
							String resultData) {
						BankCardInfo.parse(resultData);
						if (call != null) {
							// Reports true whatever the response held, since nothing here checks
							// what parse made of it.
							call.onResult(true);
						}
					}

					@Override
					public void onError(PayRequestService requestService,
							String resultData, int statusCode, int errorType,
							String errorMsg) {
						Logs.e(TAG,
								6055,
								"onRequestError:" + errorMsg + ";times="
										+ times, gameID);
						// times counts the retries left, so times=2 allows up to three requests
						// (2, then 1, then 0), and only an error at 0 reaches onFailure.
						if (times > 0) {
							queryBankCardInfo(times - 1, gameID, call);
						} else {
							if (call != null) {
								call.onFailure();
							}
						}
					}
				});
	}

	/**
	 * infoIndex indexes BankCardInfo.cardList; an out-of-range index is caught below and reported
	 * as onResult(false). Here call is used without a null check.
	 */
	public synchronized static void unbindBankCard(final int infoIndex,
			final String gameID, final ResultListener call) {

		Logs.d(TAG, "request unbind start: infoIndex=" + infoIndex);
		try {
			BankCardInfo info = BankCardInfo.cardList.get(infoIndex);
			Bundle extras = new Bundle();
			extras.putString("bind_id", info.getBindId());
			extras.putString("gameID", gameID);
			APIServiceManager.getInstance().sendRequest(
					65673, extras,
					new APIServiceManager.RequestListener() {

						@Override
						public void onResult(
								PayRequestService requestService,
								String resultData) {
							try {
								JsonResult jsonResult = new JsonResult(
										resultData);
								if (jsonResult.isSuccess()) {
									// The local entry goes only after the server confirms, so a
									// refused or failed unbind leaves the list as it was.
									BankCardInfo.cardList.remove(infoIndex);
									call.onResult(true);
								} else {
									call.onResult(false);
									Logs.w(TAG, "resultData ="
											+ resultData);
								}
							} catch (Exception e) {
								e.printStackTrace();
								call.onResult(false);
							}
						}

						@Override
						public void onError(PayRequestService requestService,
								String resultData, int statusCode,
								int errorType, String errorMsg) {
							Logs.e(TAG,
									6056,
									"unbind onRequestError:" + errorMsg,
									gameID);
							call.onResult(false);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			call.onResult(false);
		}
	}

	/**
	 * Unbind only ever calls onResult, with false standing for every failure; onFailure is reached
	 * only when the query's retries run out.
	 */
	public interface ResultListener {
		void onResult(boolean result);

		void onFailure();
	}
}
