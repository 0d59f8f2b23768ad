/*
 * Builds a focusable dropdown that closes on outside touches, with a rounded, bordered container
 * holding a ListView of MenuItem rows that the inner adapter draws from the shared items list. The
 * constructor builds the views and creates the adapter, so clearItems and setItems rely on
 * construction having finished. A row tap goes through the row's click listener to onItemClick.
 * That method switches on the item's order field, not its list position, to open a web subpage in
 * the SDK root layout or show a loading view, then logs and dismisses. As a bank card result
 * listener it logs the removal outcome and dismisses the shared loading dialog on the UI handler.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.data.menu.MenuFactory;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfoRequest;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.LiteWebView;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.view.subs.PayOptionRow;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;

/**
 * 更多弹出框菜单，支持自定义放置多个按钮
 */
public class MorePopupMenu extends PopupWindow implements AdapterView.OnItemClickListener,
		BankCardInfoRequest.ResultListener {
	private static final String TAG = "PopTitleMorePopupMenu";
	private ListView listView;
	private ViewGroup contentFrame;
	private Context context;
	private MenuAdapter adapter;
	/**
	 * Shared with MenuAdapter, which reads this field on every call, so replacing the reference in
	 * setItems is enough for the adapter to see the new list.
	 */
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	/**
	 * Holds the web subpage most recently opened from the menu; each click on orders 0 to 2
	 * replaces it.
	 */
	LiteWebView subPage = null;

	public MorePopupMenu(Context context) {
		super(context);
		this.context = context;
		setupWindow();
	}

	/**
	 * buildContent must run before refresh, because updateAdapter attaches the adapter to the
	 * listView that buildContent creates.
	 */
	private void setupWindow() {
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		buildContent();
		refresh();

	}

	public void clearItems() {
		items.clear();
		refresh();
	}

	private void refresh() {
		prepare();
		updateAdapter();
	}

	private void prepare() {
	}

	/**
	 * The first call creates and attaches the adapter, and later calls only notify it, so each
	 * popup has a single adapter.
	 */
	private void updateAdapter() {
		if (adapter == null) {
			adapter = new MenuAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Nests the list inside the bordered container inside the outer frame. Taps that reach the
	 * outer frame rather than the list dismiss the popup.
	 */
	@TargetApi(16)
	private void buildContent() {
		ViewGroup layout = buildFrame(context);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});// 点击外部消失
		listView = buildMenuList(context);
		listView.setOnItemClickListener(this);

		// -2 is WRAP_CONTENT, so the window takes the size of the 150dp frame and the list it
		// contains.
		setHeight(-2);
		setWidth(-2);
		contentFrame = buildContentContainer(context);
		contentFrame.addView(listView);
		layout.addView(contentFrame);

		setContentView(layout);
	}

	private ViewGroup buildFrame(Context context) {
		LinearLayout container = new LinearLayout(context);
		container.setGravity(Gravity.LEFT);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewUtils.dpToPx(context, 150), FrameLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(layoutParams);
		return container;
	}

	/**
	 * The background is a rounded rectangle with a 4dp corner radius, a #fafbfc fill and a 1-wide
	 * #e6e6e6 border. A 3dp right margin keeps it off the frame's edge.
	 */
	@TargetApi(16)
	private ViewGroup buildContentContainer(Context context) {
		LinearLayout buttonContainer = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = ViewUtils.dpToPx(context, 3);
		buttonContainer.setLayoutParams(layoutParams);
		Drawable bg = DrawableFactory.createRoundRect(Color.parseColor("#fafbfc"),
				Color.parseColor("#e6e6e6"), 1, ViewUtils.dpToPx(context, 4));
		buttonContainer.setBackgroundDrawable(bg);
		return buttonContainer;
	}

	private ListView buildMenuList(Context context) {
		ListView listView = new ListView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewUtils.dpToPx(context, 150), LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(layoutParams);
		listView.setDivider(new ColorDrawable(Color.parseColor("#e6e6e6")));
		listView.setDividerHeight(1);
		listView.setScrollContainer(false);
		// These margins are raw pixels, not converted from dp like the widths above; they still
		// apply because they change the same params object that was already set.
		layoutParams.topMargin = 4;
		layoutParams.bottomMargin = 4;
		return listView;
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);

	}

	/**
	 * Orders 0, 1 and 2 open the voucher, record or feedback link as a LiteWebView over the SDK
	 * root layout, with page-stay ids 11, 9 and 10. Orders 3 and 4 show loading mode 0 or 1 and
	 * log an unbind event. The current page stay ends before any case runs. If an exception is
	 * thrown, it is logged and the popup stays open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MenuItem menuItem = items.get(position);
		if (menuItem != null) {
			try {
				ActionLogUtils.endCurrentPageStay();
				switch (menuItem.order) {
				case 0:
					ViewGroup layout = SdkViewCtrl.getInstance().getRootLayout();
					subPage = new LiteWebView(context,
							MenuFactory.myVoucherLink);
					layout.addView(subPage);
					ActionLogUtils.startPageStay(11);
					break;
				case 1:
					ViewGroup layout2 = SdkViewCtrl.getInstance().getRootLayout();
					subPage = new LiteWebView(context,
							MenuFactory.myRecordLink);
					layout2.addView(subPage);
					ActionLogUtils.startPageStay(9);
					break;
				case 2:
					ViewGroup layout3 = SdkViewCtrl.getInstance().getRootLayout();
					subPage = new LiteWebView(context,
							MenuFactory.feedbackLink);
					layout3.addView(subPage);
					ActionLogUtils.startPageStay(10);
					break;
				case 3:
					PayViewRouter.showLoading(0);
					Logs.logWithGameId(TAG, "quickUnbind",
							"payType=211&from=menu");
					break;
				case 4:
					Logs.logWithGameId(TAG, "bankUnbind",
							"payType=519&from=menu");
					PayViewRouter.showLoading(1);
					break;
				}
				// Logged for every order, including orders that match no case.
				Logs.logWithGameId(TAG, "menuClick", "order=" + menuItem.order);
				dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.logInfo(TAG, "PopTitleMorePopupMenu", "onItemClick error");
			}
		}
	}

	/**
	 * The given list is kept, not copied, and the adapter must already exist, which the
	 * constructor ensures.
	 */
	public void setItems(ArrayList<MenuItem> menuList) {
		items = menuList;
		adapter.notifyDataSetChanged();
	}

	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				PayOptionRow row = new PayOptionRow();
				row.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ViewHolder vh = (ViewHolder) view.getTag();
						// 点击最后一个不进行操作
						if (vh.position != items.size() - 1) {
							MorePopupMenu.this.onItemClick(null, view,
									vh.position, view.getId());
						}
					}
				});
				convertView = row.createRow(context);
				holder.icon = row.getIcon();
				holder.label = row.getLabel();
				// The disabled state is set only when the row is created, not when it is bound
				// again.
				if (items.size() - 1 == position) {
					row.setEnabled(false);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MenuItem item = items.get(position);
			if (item != null) {
				if (item.icon != null) {
					holder.icon.setImageDrawable(item.icon);
					holder.icon.setVisibility(View.VISIBLE);
				} else
					holder.icon.setVisibility(View.GONE);
				// The text is parsed as HTML, so item.text may carry markup such as tags or
				// entities.
				holder.label.setText(Html.fromHtml(item.text));
				// 方便点击的时候获得
				holder.position = position;

				// The colour is set on every bind, so a reused row switches between grey #999999
				// for the last position and #333333 for all others.
				if (items.size() - 1 == position) {
					holder.label.setTextColor(Color.parseColor("#999999"));
				} else
					holder.label.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}
	}

	/**
	 * Logs the result as s or f, with the cached bind id, only when a pay param is cached for the
	 * game. It then posts the dialog dismissal to the UI handler, so the dismissal runs there
	 * whichever thread calls back.
	 */
	@Override
	public void onResult(final boolean succ) {
		PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
		if (payParam != null) {
			Logs.logWithGameId(TAG, "RemoveBankCard", "bindID="
					+ payParam.getBindId() + "&result=" + (succ ? "s" : "f"));
		}
		AppConfig.UiHandler.post(new Runnable() {

			@Override
			public void run() {
				LoadingDialog.INSTANCE.dismiss();
			}
		});
	}

	@Override
	public void onFailure() {

	}

	/**
	 * 实现视图复用模式，快速显示列表
	 * 
	 */
	static class ViewHolder {
		/**
		 * 图标
		 */
		ImageView icon;
		/**
		 * 显示文本
		 */
		TextView label;
		/**
		 * The position last bound to this row, read back by the row's click listener.
		 */
		int position;
	}

}
