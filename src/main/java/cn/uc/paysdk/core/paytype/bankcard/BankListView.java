/*
 * Shows the saved bank cards as slidable rows, plus an add-card row when fewer than two cards
 * exist. Rows come from the static BankCardInfo.cardList, which loadBankNames copies into the
 * bankNames strings the adapter reads. Tapping a card copies its bind id into payParam and creates
 * an order on a background thread; the result then either shows a verification-code view or
 * queries the order. Tapping the add-card row hands over to card input in PayTypeListView. Sliding
 * a row exposes an unbind button, and the unbind outcome returns through onResult or onFailure,
 * which reload the names and refresh the adapter on the UI thread.
 */
package cn.uc.paysdk.core.paytype.bankcard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.order.BankCardPayUtil;
import cn.uc.paysdk.core.order.BankCardPayUtil.CreateOrderResult;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfoRequest;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.customviews.ListViewCompat;
import cn.uc.paysdk.core.ui.customviews.LoadingDialog;
import cn.uc.paysdk.core.ui.customviews.SlideView;
import cn.uc.paysdk.core.ui.paytype.PayProResultView;
import cn.uc.paysdk.core.ui.paytype.PayTypeListView;
import cn.uc.paysdk.core.ui.paytype.VerificationCodeView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;

public class BankListView extends BankFrameLayout implements View.OnClickListener,
		BankCardInfoRequest.ResultListener, SlideView.OnSlideListener {

	private static final String TAG = "BankListView";

	private ListViewCompat listView;

	private BankAdapter adapter;

	/**
	 * Display strings in the same order as BankCardInfo.cardList, with the add-card text last when
	 * it is present; loadBankNames rebuilds it.
	 */
	private ArrayList<String> bankNames = new ArrayList<String>();

	/**
	 * The row that last reported slide state 2. When another row slides, this one is closed, and
	 * taps are ignored while it is still scrolled.
	 */
	private SlideView slidingView;

	/**
	 * True between logging a slide-open (OP=0) and its matching close (OP=1), so each open is
	 * logged only once.
	 */
	private boolean bindLogged = false;

	/**
	 * Uses panelHeight as the height with side margins, builds the title, divider and list, and
	 * marks a payment as in progress. When no cards are loaded yet it shows a loading dialog,
	 * which refreshList dismisses.
	 */
	public BankListView(Context context, int panelHeight) {
		super(context);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				panelHeight, Gravity.CENTER);
		fl.leftMargin = PayTypeListView.SIDE_MARGIN;
		fl.rightMargin = PayTypeListView.SIDE_MARGIN;
		setLayoutParams(fl);
		initTitle(context);
		initDivider(context);
		initListView();
		PayController.payInProgress = true;
		bindLogged = false;

		if (BankCardInfo.cardList.size() == 0) {
			LoadingDialog.INSTANCE.show(context,
					ResourceLoader.getString("bankCradQueryDialog"));
		}

		// Starts page-stay timing with id 2; the row click handler ends it with endPageStay(2).
		ActionLogUtils.startPageStay(2);

	}

	private void initTitle(Context context) {
		TextView mTitleText = new TextView(context);
		mTitleText.setTextColor(0xff666666);
		mTitleText.setText(ResourceLoader.getString("PayTypeListView.title"));
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.scaleHeight(30));
		FrameLayout.LayoutParams mTopTextLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
		mTopTextLP.leftMargin = PayTypeListView.SIDE_MARGIN;
		addView(mTitleText, mTopTextLP);
	}

	private void initDivider(Context context) {
		View v = new View(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1,
				Gravity.START | Gravity.TOP);
		v.setBackgroundColor(0xffe9e9e9);
		lp.topMargin = PayTypeListView.TITLE_MARGIN;
		addView(v, lp);
	}

	/**
	 * 加载银行卡名称和添加选项
	 */
	private void loadBankNames() {
		// Clearing first keeps the rows from doubling when refreshList calls this again.
		bankNames.clear();
		int size = BankCardInfo.cardList.size();
		for (int i = 0; i < size; i++) {
			BankCardInfo bankCardInfo = BankCardInfo.cardList.get(i);
			// For example, a card whose bank name is "Bank A" and whose last number is "1234"
			// shows as "Bank A(1234)".
			String listTitle = bankCardInfo.getBankName() + "(" + bankCardInfo.getLastNo() + ")";
			bankNames.add(listTitle);
		}

		// The add-card row is appended only when fewer than two cards exist. It is always last, so
		// list positions before it match indexes in BankCardInfo.cardList.
		if (bankNames.size() < 2) {
			bankNames.add(ResourceLoader.getString("bankCradAddTip"));
		}
	}

	@SuppressWarnings("deprecation")
	private void initListView() {
		// Names are loaded before the adapter is attached, because getCount reads
		// bankNames.size().
		loadBankNames();

		listView = new ListViewCompat(getContext());
		adapter = new BankAdapter();
		listView.setAdapter(adapter);
		listView.setFadingEdgeLength(0);
		listView.setSelector(new ColorDrawable(0));
		listView.setCacheColorHint(0);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(new ColorDrawable(0xffe9e9e9));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row is a SlideView, because getView always returns one.
				SlideView slideView = (SlideView) view;
				// The tap is dropped when this row is open, when closeIfOpened returns false, or
				// when the row is still scrolled sideways.
				if (slideView.isOpened() || !slideView.closeIfOpened()) {
					return;
				} else if (slideView.getScrollX() != 0) {
					return;
				}
				// A tap is also dropped while the last slid row is still scrolled.
				if (slidingView != null && slidingView.getScrollX() != 0) {
					return;
				}
				ActionLogUtils.endPageStay(2);
				// Only the row whose text matches the add-card tip is made non-scrollable in
				// getView, so this check decides between adding a card and paying.
				if (!slideView.getScrollable()) {
					// 添加银行卡
					hideListView();
				} else {
					// Position indexes cardList directly, because the add-card row comes after
					// every card.
					BankCardInfo bank = BankCardInfo.cardList.get(position);
					bindBankCard(bank);
				}

				// This log runs after bindBankCard, so for a card row it carries the chosen card's
				// bind id. For the add-card row it carries whatever bind id payParam already held.
				ActionLogUtils.logClickBankCard(payParam.getOrderId(),
						payParam.getOrderAmount(), payParam.getBindId());
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				PayTypeListView.listHeight, Gravity.TOP);
		lp.topMargin = PayTypeListView.TITLE_MARGIN;
		addView(listView, lp);
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	/**
	 * Keeps one row open at a time and logs open and close pairs. When a different row reports a
	 * change, the previously slid row is closed, and if its open was logged, a close (OP=1) is
	 * logged. State 0 on the same row also logs that close. State 2 records the row as slidingView
	 * and logs OP=0 once.
	 */
	@Override
	public void onSlideStateChanged(View view, int slideState) {
		Logs.d(TAG, "view=" + view + ";status=" + slideState);
		if (slidingView != null && slidingView != view) {
			slidingView.close();

			if (bindLogged) {
				bindLogged = false;
				Logs.logWithGameId(TAG,
						"BankCardSlide",
						"bindID=" + payParam.getBindId() + "&OP=1");
			}
		} else if (slideState == 0 && bindLogged) {
			Logs.logWithGameId(TAG,
					"BankCardSlide",
					"bindID=" + payParam.getBindId() + "&OP=1");
			bindLogged = false;
		}

		if (slideState == 2) {
			slidingView = (SlideView) view;
			if (!bindLogged) {
				Logs.logWithGameId(TAG,
						"BankCardSlide",
						"bindID=" + payParam.getBindId() + "&OP=0");
				bindLogged = true;
			}
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Only the unbind button has this listener, set in getView. It unbinds the card at
	 * listView.getPosition() and shows the loading dialog, which refreshList dismisses when
	 * onResult or onFailure arrives.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag().equals(BankCardUtils.TAG_UNBIND)) {
			Logs.d(TAG, "onClick UNBIND_TAG");
			BankCardInfoRequest.unbindBankCard(listView.getPosition(),
					payParam.getGameId(), this);
			LoadingDialog.INSTANCE.show(getContext(),
					ResourceLoader.getString("bankCradQueryDialog"));
		}
	}

	/**
	 * Maps bankNames to SlideView rows. getItemId always returns 0, so item ids carry no meaning.
	 */
	class BankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bankNames.size();
		}

		@Override
		public Object getItem(int position) {
			return bankNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context c = getContext();
			SlideView slideView = (SlideView) convertView;
			// A new row is built only when no convertView is recycled. It is a FrameLayout with a
			// text label and a right arrow, wrapped in a SlideView whose TAG_UNBIND child gets
			// this view as its click listener.
			if (slideView == null) {
				FrameLayout view = new FrameLayout(c);
				AbsListView.LayoutParams fl = new AbsListView.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						PayTypeListView.ITEM_HEIGHT);
				view.setLayoutParams(fl);
				TextView mTextView = new TextView(c);
				mTextView.setTag("text");
				mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ViewUtils.scaleHeight(30));
				FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(
						ViewUtils.scaleHeight(465),
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
				llp.leftMargin = PayTypeListView.SIDE_MARGIN;
				view.addView(mTextView, llp);
				mTextView.setTextColor(0xff666666);

				ImageView iv = new ImageView(c);
				FrameLayout.LayoutParams llrp = new FrameLayout.LayoutParams(
						ViewUtils.scaleHeight(16),
						ViewUtils.scaleHeight(28), Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
				llrp.rightMargin = llp.leftMargin;
				iv.setImageDrawable(DrawableLoader.loadDrawable(c,
						"cn.uc.paysdk.right_arrow.png", 0.0F));
				view.addView(iv, llrp);

				slideView = new SlideView(c);
				slideView.setContentView(view);
				slideView.setOnSlideListener(BankListView.this);
				View unbindView = slideView
						.findViewWithTag(BankCardUtils.TAG_UNBIND);
				unbindView.setOnClickListener(BankListView.this);
			}

			// New and recycled rows alike get their text, colour and scrollability set here for
			// the current position.
			TextView textView = (TextView) slideView.findViewWithTag("text");
			String bankTv = bankNames.get(position);
			textView.setText(bankTv);
			// When PaySdk.bizId is "PP" (ignoring case), the text turns green instead of staying
			// grey.
			if (PaySdk.bizId.equalsIgnoreCase("PP")) {
				textView.setTextColor(0xff22c485);
			}
			// The add-card row cannot slide, and onItemClick relies on this to tell it apart from
			// card rows.
			slideView.setScrollable(!bankTv.equals(ResourceLoader.getString("bankCradAddTip")));
			slideView.quickClose();

			return slideView;
		}
	}

	/**
	 * 进入到该支付方式下
	 * 
	 * @param bank 选中的银行卡
	 */
	private void bindBankCard(BankCardInfo bank) {
		// Shows the progress and result view over the parent before the network call. It then
		// copies the card's bind id and card type into payParam, which createOrder reads.
		payProResultView = new PayProResultView(getContext(),
				(ViewGroup) getParent());
		showPayProResult(getContext(), (ViewGroup) getParent());
		setPayProResultView(payProResultView);

		payParam.setBindId(bank.getBindId());
		payParam.setCardType(bank.getCardType());
		// The order is created on a new thread. Only the pay modes YZM and NONE lead to further
		// steps; any other mode does nothing here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CreateOrderResult result = BankCardPayUtil
						.createOrder(payParam);
				if (result.isSuccess()) {
					// An empty or null pay mode counts as NONE.
					String payMode = "NONE";
					if (!TextUtils.isEmpty(result.getPayMode())) {
						payMode = result.getPayMode();
					}
					if (payMode.equalsIgnoreCase("YZM")) {
						// 有验证码操作
						showYzmView(result.isAllowGetCode());
					} else if (payMode.equalsIgnoreCase("NONE")) {
						// 无验证码直接查询一下订单
						queryOrder(result.getTradeId(), payParam.getGameId(),
								false);
					}

				} else {
					// 如果发单出现异常则直接退出
					Bundle params = new Bundle();
					// When order creation fails, its error code and message go to onPayResult with
					// code 1, and further payment is disabled.
					params.putInt("error_code", result.getErrorCode());
					params.putString("error_msg", result.getErrorMessage());
					onPayResult(1, params);
					PayController.payEnabled = false;
				}
			}
		}).start();
	}

	/**
	 * 添加验证码View
	 */
	private void showYzmView(final boolean getYZM) {
		// Posted with zero delay so the view changes run on the UI thread, because this is called
		// from the order thread. The progress view is hidden and a VerificationCodeView is added
		// to the parent.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Logs.d(TAG, "add YZM UI");
				((View) payProResultView).setVisibility(INVISIBLE);
				VerificationCodeView view1 = new VerificationCodeView(
						getContext(), payProResultView);
				view1.showResendButton(getYZM, ResourceLoader.getString("bankCradYZMHit"));
				ViewGroup mParents = (ViewGroup) getParent();
				mParents.addView(view1);
			}
		}, 0);
	}

	private void hideListView() {
		try {
			// Expects the parent's child at index 2 to be the PayTypeListView. If that child is
			// missing or of another type, the exception is caught and printed, and the list stays
			// visible.
			PayTypeListView mPayTypeListView = (PayTypeListView) ((ViewGroup) getParent())
					.getChildAt(2);
			mPayTypeListView.addBankCardInput(false);
			setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names are rebuilt on the calling thread, while the adapter refresh, the dialog dismissal and
	 * the toast are posted to the UI thread. A toast appears only when isUnbind is true: a long
	 * one on failure, a short one on success.
	 */
	public void refreshList(final boolean isSucc, final boolean isUnbind) {
		loadBankNames();
		post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				LoadingDialog.INSTANCE.dismiss();
				if (isUnbind) {
					if (!isSucc) {
						Toast.makeText(
								PaySdk.appContext
										.getApplicationContext(),
								ResourceLoader.getString("bankCradUnBundFail"),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								PaySdk.appContext
										.getApplicationContext(),
								ResourceLoader.getString("bankCradUnBundSucc"),
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

	}

	/**
	 * A failed unbind request only refreshes the list and dismisses the dialog; isUnbind is false,
	 * so no toast appears.
	 */
	@Override
	public void onFailure() {
		refreshList(true, false);
	}

	/**
	 * Refreshes the list and shows a toast for the outcome, then logs RemoveBankCard with result
	 * "s" or "f".
	 */
	@Override
	public void onResult(boolean succ) {
		refreshList(succ, true);

		Logs.logWithGameId(TAG,
				"RemoveBankCard", "bindID="
						+ payParam.getBindId() + "&result=" + ((succ) ? "s" : "f"));
	}
}
