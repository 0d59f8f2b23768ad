package cn.uc.paysdk.core.data.menu;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.core.model2.AlipaySignInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.ui.customviews.MenuItem;
import cn.uc.paysdk.framework.common.PaySdk;

import java.util.ArrayList;

/**
 * Builds the title bar's "more" menu and holds its web links from the auth reply.
 * Item orders: 0 voucher page, 1 record page, 2 feedback page (the three links),
 * 3 unbind Alipay quick pay, 4 unbind bank card; the last row is a disabled version label.
 */
public class MenuFactory {

	private static final int ORDER_VOUCHER = 0;
	private static final int ORDER_RECORD = 1;
	private static final int ORDER_FEEDBACK = 2;
	private static final int ORDER_ALIPAY_UNBIND = 3;
	private static final int ORDER_BANK_UNBIND = 4;
	private static final int ORDER_VERSION = 99;

	public static String myVoucherLink = "";
	public static String myRecordLink = "";
	public static String feedbackLink = "";

	private MenuFactory() {
	}

	public static void init() {
		myVoucherLink = "";
		myRecordLink = "";
		feedbackLink = "";
	}

	public static ArrayList<MenuItem> createMenuItems(Context context) {
		ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		if (!TextUtils.isEmpty(myVoucherLink)) {
			items.add(newItem("我的红包", ORDER_VOUCHER));
		}
		if (!TextUtils.isEmpty(myRecordLink)) {
			items.add(newItem("交易记录", ORDER_RECORD));
		}
		if (!TextUtils.isEmpty(feedbackLink)) {
			items.add(newItem("意见反馈", ORDER_FEEDBACK));
		}
		AlipaySignInfo signInfo = AlipaySignInfo.getCurrent();
		if (signInfo != null && !TextUtils.isEmpty(signInfo.getContractId())) {
			items.add(newItem("解绑支付宝快捷支付", ORDER_ALIPAY_UNBIND));
		}
		if (BankCardInfo.cardList != null && !BankCardInfo.cardList.isEmpty()) {
			items.add(newItem("解绑银行卡", ORDER_BANK_UNBIND));
		}
		items.add(newItem("版本 " + PaySdk.SDK_VERSION, ORDER_VERSION));
		return items;
	}

	private static MenuItem newItem(String text, int order) {
		MenuItem item = new MenuItem();
		item.text = text;
		item.order = order;
		return item;
	}
}
