/*
 * Shows the payment-method picker inside a PayIndexView and sends the user's choice back to it.
 * The constructor retitles the shared title bar, filters and reorders the pay types, works out
 * whether any discount applies, and builds a ListView whose rows show an icon, a name, an optional
 * reduction badge and, for UPOINTER, a balance status. A row click goes through handlePayClick.
 * Bank and card methods open a further view on mainLayout unless the discount already covers the
 * whole amount. Other choices record backPayType, disable the list, trigger the Activity back
 * press and tell mainLayout the selection. upointerBlocked is written while rows are bound and
 * read by the click listener, and onBackPressed and onDestroy read the list's enabled state.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.paytype.upay.direct.UPayErrors;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.customviews.TitleCallback;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.PayTypeSorter;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.logger.Logs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式列表页面组件
 */
public class PayTypeListView extends BankFrameLayout implements ViewLifecycle {

	private static final String TAG = "AppPayTypeListView";

	private String[] payTypes = null;
	private boolean hasDiscount = false;

	private ListView listView;
	private PayTypeAdapter adapter;
	private boolean upointerBlocked = false;

	private ArrayList<String> payTypeNames = new ArrayList<String>();

	private PayIndexView mainLayout = null;
	/**
	 * Set once, at construction; handlePayClick ignores a click less than 500 ms after this time.
	 * For example, construction at t and a tap at t+300 ms does nothing.
	 */
	private long lastClickTime = System.currentTimeMillis();
	
	/**
	 * Stays empty until a selection leaves through the Activity back-press path.
	 */
	private String backPayType = "";

	public PayTypeListView(Context context, PayIndexView appPayMainLy,
			String[] payeTypelist) {
		super(context);
		mainLayout = appPayMainLy;
		// The view two levels up must be a PayMainLayout, or this cast throws.
		TitleCallback topTitleBarLy = ((PayMainLayout) mainLayout.getParent()
				.getParent()).getTopTitleBarLy();
		topTitleBarLy.setTitleText("选择支付方式");
		// 隐藏标题栏右侧内容
		topTitleBarLy.setRightVisible(View.GONE);
		// Must run before initDiscount and initListView, which both read payTypes.
		payTypes = filterPayTypes(payeTypelist);
		initDiscount();
		PayController.payInProgress = true;
		initListView(context);
		ActionLogUtils.startPageStay(0);
	}

	/**
	 * 优惠初始化
	 */
	private void initDiscount() {
		hasDiscount = CardStatus.isDiscountEnabled(payTypes);
	}

	/**
	 * listview初始化
	 */
	private void initListView(Context context) {
		listView = new ListView(context);
		// Height is the screen height less 50 dp and 1 px; on a 1920 px screen at 3x density that
		// is 1920 − 150 − 1 = 1769 px.
		FrameLayout.LayoutParams payTypeLayoutParams = new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.getScreenHeight(context)
						- ViewUtils.dpToPx(context, 50) - 1, Gravity.TOP);
		addView(listView, payTypeLayoutParams);
		// Names are rebuilt index for index, because getCount uses payTypeNames while getView and
		// the click listener index payTypes; the two must stay the same length.
		payTypeNames.clear();
		for (int i = 0; i < payTypes.length; i++) {
			payTypeNames.add(i, ViewUtils.getPayName(payTypes[i]));
		}
		adapter = new PayTypeAdapter();
		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setFooterDividersEnabled(true);
		listView.setDivider(new ColorDrawable(0xFFDDDDDD)); // 设置分割线
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Trimmed before comparing. A UPOINTER row passes only while upointerBlocked is
				// true, which getView sets when that row was last bound with balance status 0.
				String mPaytype = payTypes[position].trim();
				if (upointerBlocked
						|| !PayMethod.UPOINTER_PAY_102.getName().equalsIgnoreCase(
								mPaytype)) { // 不可用的UPOINTER不响应点击
					handlePayClick(mPaytype);
					PayTypeSorter.recordPayment(getContext(),
							1, mPaytype);
					// Log tool code: 3 if this method has a discount, otherwise 1 for an
					// UPOINTER-type method, otherwise 0.
					int tool = 0;
					if (ReduceInfo.hasDiscount(mPaytype, false)) {
						tool = 3;
					} else if (PayCtrlFilter.isUpointerPayMethod(PayMethod.findByName(mPaytype))) {
						tool = 1;
					}
					ActionLogUtils.logPayMethodAction(PayParamCache.getPayParam(PaySdk.gameId).getOrderId(), PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), mPaytype,
									"ClickPayTypeList",
									tool + "");
				}
			}
		});
	}

	/**
	 * Rebinding the rows also recomputes the reduction badges and upointerBlocked.
	 */
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	class PayTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = payTypeNames.size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return payTypeNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {
			ImageView icon;
			TextView nameText;
			TextView reduceText;
			TextView amountText;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context c = getContext();
			LinearLayout itemRoot = null;
			ViewHolder holder;
			// A row is built once and its ViewHolder kept in the tag; recycled rows reuse it, so
			// every field below must be reset on each bind.
			if (convertView == null) {
				itemRoot = new LinearLayout(c);
				itemRoot.setOrientation(LinearLayout.HORIZONTAL);
				AbsListView.LayoutParams itemRootParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						ViewUtils.dpToPx(getContext(), 50));
				itemRoot.setLayoutParams(itemRootParams);

				holder = new ViewHolder();
				buildItemLayout(c, itemRoot, holder);
				itemRoot.setTag(holder);
			} else {
				itemRoot = (LinearLayout) convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			String payTypeName = ViewUtils.getPayName(payTypes[position]);
			String payTypeIcon = ViewUtils.getPayIconName(payTypes[position]);

			// 设置
			holder.nameText.setText(payTypeName);
			// Hidden first so a recycled row does not keep a badge from another method.
			holder.reduceText.setVisibility(View.GONE);
			if (hasDiscount) {
				Privilege jyAppReduce = ReduceInfo.findPrivilege(payTypes[position]);
				if (jyAppReduce != null) {
					String amtStr = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
					// Order amount minus the reduction, rounded half up to 2 places. For an order
					// of 6.00 with a reduction of 10 this gives −4.00, so the badge shows the
					// order amount 6.00 rather than 10. A non-numeric amount makes parseDouble
					// throw.
					BigDecimal orderPrice = new BigDecimal(Double.parseDouble(amtStr) - jyAppReduce.getValue()).setScale(2, RoundingMode.HALF_UP);
					if (orderPrice.doubleValue() > 0) {
						holder.reduceText.setText("立减" + jyAppReduce.getValue() + "元");
					} else {
						holder.reduceText.setText("立减" + amtStr + "元");
					}
					holder.reduceText.setVisibility(View.VISIBLE);
				}
			}
			// Colours and tip text are reset because the UPOINTER branch may have grayed this
			// recycled row.
			holder.nameText.setTextColor(Styles.DARK_TEXT_COLOR);
			holder.amountText.setTextColor(Styles.DARK_TEXT_COLOR);
			holder.amountText.setText("");

			if (payTypes[position].equalsIgnoreCase(PayMethod.UPOINTER_PAY_102
					.getName())) {
				upointerBlocked = true;
				int code = CardStatus.getUpointBalanceStatus();
				String tip = UPayErrors.getErrorMessage(code);
				// A non-zero status marks UPOINTER unusable: its row shows the error tip, gray
				// text and a disabled icon, and clicks on it are ignored.
				if (code != 0) {
					holder.amountText.setText(tip);
					holder.nameText.setTextColor(Styles.GRAY_TEXT_COLOR);
					holder.amountText.setTextColor(Styles.GRAY_TEXT_COLOR);
					upointerBlocked = false;
					payTypeIcon = ViewUtils
							.getDisabledPayIconName(payTypes[position]);
				}
				// The description is appended whether or not the balance status is zero.
				payTypeName += UPayErrors.getUPointDesc();
				holder.nameText.setText(payTypeName);
			}
			// 图标
			holder.icon.setImageDrawable(new BitmapDrawable(getContext()
					.getResources(), DrawableLoader.loadBitmap(c,
					payTypeIcon)));
			return itemRoot;
		}

		/**
		 * Lays out one horizontal row: a 30 dp icon, the name, an 18 dp tall badge wrapper, then
		 * the tip text filling the rest of the width.
		 */
		private void buildItemLayout(Context c, LinearLayout itemRoot,
				ViewHolder holder) {

			ImageView icon = new ImageView(c);
			int iconSize = ViewUtils.dpToPx(c, 30);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					iconSize, iconSize);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			layoutParams.rightMargin = ViewUtils.dpToPx(c, 10);
			icon.setLayoutParams(layoutParams);
			itemRoot.addView(icon);
			holder.icon = icon;

			// 支付方式名称
			TextView payType = new TextView(c);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams2.gravity = Gravity.CENTER_VERTICAL;
			layoutParams2.rightMargin = ViewUtils.dpToPx(c, 5);
			payType.setLayoutParams(layoutParams2);
			payType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			payType.setTextColor(Styles.DARK_TEXT_COLOR);
			itemRoot.addView(payType);
			holder.nameText = payType;
			
			// 立减金额
			TextView reduce = new TextView(c);
			reduce.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			reduce.setTextColor(Styles.OrangeStyles.ORANGE_DARK);
			reduce.setPadding(ViewUtils.dpToPx(c, 2), 0,
					ViewUtils.dpToPx(c, 2), 2);
			LinearLayout reduceWrapper = new LinearLayout(c);
			LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					ViewUtils.dpToPx(c, 18));
			layoutParams3.gravity = Gravity.CENTER_VERTICAL;
			layoutParams3.rightMargin = ViewUtils.dpToPx(c, 5);
			reduceWrapper.setLayoutParams(layoutParams3);
			reduceWrapper.setGravity(Gravity.CENTER);
			reduceWrapper.addView(reduce);
			// The rounded ORANGE_LIGHT background sits on the wrapper rather than the text, so the
			// badge keeps its fixed 18 dp height.
			reduceWrapper.setBackgroundDrawable(DrawableFactory
					.createRoundRect(Color.parseColor("#00000000"),
							Styles.OrangeStyles.ORANGE_LIGHT,
							1, ViewUtils.dpToPx(c, 1)));
			itemRoot.addView(reduceWrapper);
			holder.reduceText = reduce;

			// MATCH_PARENT takes the remaining row width, and right gravity puts the tip at the
			// row's right edge.
			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams4.gravity = Gravity.CENTER_VERTICAL;

			// 提示
			TextView uPayAmount = new TextView(c);
			uPayAmount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			uPayAmount.setTextColor(Styles.DARK_TEXT_COLOR);
			uPayAmount.setGravity(Gravity.RIGHT);
			uPayAmount.setLayoutParams(layoutParams4);

			holder.amountText = uPayAmount;
			itemRoot.addView(uPayAmount);
		}
	}

	/**
	 * 过滤未开启的花呗，不可用的UPOINTER排到最后
	 */
	private String[] filterPayTypes(String[] payeTypelist) {
		// Example: [A, UPOINTER with non-zero status, HUABEI while huabeiEnabled is false, B]
		// becomes [A, B, UPOINTER]. The UPOINTER match ignores case, the HUABEI match does not,
		// and only the last unusable UPOINTER entry is kept.
		List<String> list = new ArrayList<String>();
		String upayName = null;
		for (int i = 0; i < payeTypelist.length; i++) {
			String name = payeTypelist[i];
			if (PayMethod.UPOINTER_PAY_102.getName().equalsIgnoreCase(name)
					&& CardStatus.getUpointBalanceStatus() != 0) { // UPOINTER
				upayName = name;
			} else if (PayMethod.HUABEI.getName().equals(name)
					&& !CardStatus.huabeiEnabled) {
				// 过滤花呗
			} else {
				list.add(name);
			}
		}
		if (upayName != null) { // UPOINTER
			list.add(upayName);
		}
		return list.toArray(new String[0]);
	}

	public void handlePayClick(String mPaytype) {
		// Clicks closer than 500 ms to lastClickTime do nothing at all, not even logging.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			// 埋点
			ActionLogUtils.endPageStay(6);
			String payType = mPaytype;
			Logs.trace("AppPayTypeListView:handlePayClick:payType="
					+ payType);
			// Bank with a remaining amount opens the bank-card view and stops here; when the
			// discount covers everything it falls through to the normal selection path.
			if (payType.equals(PayMethod.BANK.getName())) { // 点击网银
				ReduceInfo.cancelSelect(payType);
				if (!isFullyPaidByDiscount(payType) && mainLayout != null) {
					mainLayout.showBankCardView();
					return;
				}
			}
			// Card methods follow the same rule but open the sub pay view.
			if (PayCtrlFilter.isCardMethod(PayMethod.findByName(payType))) {
				ReduceInfo.cancelSelect(payType);
				if (!isFullyPaidByDiscount(payType) && mainLayout != null) {
					mainLayout.showSubPayView();
					return;
				}
			}
			// The list is disabled until onBackPressed re-enables it, blocking further taps, and
			// onDestroy uses that disabled state to tell a completed selection apart.
			if (getContext() instanceof Activity) { // 当前为activity
				backPayType = payType;
				listView.setEnabled(false);
				((Activity) getContext()).onBackPressed();
			}
			// Runs after the back press as well, so mainLayout receives the selection in both
			// paths.
			if (mainLayout != null) {
				mainLayout.selectPayType(payType);
			}
		}
	}

	/**
	 * 判断当前支付方式已经完全被优惠抵支付完
	 */
	private boolean isFullyPaidByDiscount(String currentPayType) {
		// Example: an amount of 10.00 with a discount of 10.00 leaves 0.00, so this returns true;
		// a discount of 0 returns false without computing a price.
		boolean pure = false;
		String amtStr = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
		String discountAmountS = ReduceInfo.computeDiscount(
				amtStr, currentPayType);
		Double discountAmount = Double.parseDouble(discountAmountS);
		if (discountAmount > 0) {
			BigDecimal price = new BigDecimal(Double.parseDouble(amtStr) - discountAmount)
					.setScale(2, RoundingMode.HALF_UP);
			if (price.doubleValue() <= 0) {
				pure = true;
			}
		}
		return pure;
	}
	
	public String getBackPayType() {
		return backPayType;
	}

	@Override
	public void onShow() {
		// 埋点
		ActionLogUtils.endPageStay(6);
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDestroy() {
		// A disabled list means a selection left through the back-press path, so Activity
		// visibility is adjusted on the way out.
		if (listView != null && !listView.isEnabled()) {
			PayUiUtils.adjustActivityVisibility(getContext());
		}
	}

	@Override
	public void onBackPressed() {
		// Re-enabled only while this page is on screen, undoing the disable made when a method was
		// chosen.
		if(isShown() && listView != null) {
			listView.setEnabled(true);
		}
		// 埋点
		ActionLogUtils.endPageStay(6);
	}

}
