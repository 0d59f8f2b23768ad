/*
 * Shows the discount picker for one pay type, with a summary row above a list of privileges taken
 * from ReduceInfo, inside a vertical container. The constructor reads the events filtered by pay
 * type and the pay method's current privilege, and marks a payment as in progress. It then builds
 * the summary row and the list, and prepares a detail view at the selected index. Choosing a
 * privilege refreshes the summary text, and tapping the summary opens the detail only while the
 * arrow is visible. The detail opens as a confirm dialog under a PayPopupView host and inline in
 * place of the list otherwise; detailShown tracks the inline case for onBackPressed and canGoBack.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceEvent;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PageHost;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.customviews.builder.BottomLineBuilder;
import cn.uc.paysdk.core.ui.payindex.PayMainLayout;
import cn.uc.paysdk.core.ui.payindex.Styles;
import cn.uc.paysdk.core.ui.pop.PayPopupView;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.AmountFormatter;
import cn.uc.paysdk.framework.common.PaySdk;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeListView extends BankFrameLayout implements ViewLifecycle {

	private static final String TAG = "AppPayTypeListView";

	private LinearLayout container;

	private String payType;
	private Privilege selected;
	private ReduceInfoView detailView;
	private TextView summaryText;
	/**
	 * True only while the inline detail replaces the list; it is never set under a PayPopupView
	 * host.
	 */
	private boolean detailShown;
	/**
	 * Stays 0 when no privilege was selected. indexOf yields -1 when the selection is not among
	 * the filtered events.
	 */
	private int selectedIndex;
	private PageHost host;
	/**
	 * These are the events filtered for payType, and the detail views index into this list. The
	 * adapter gets ReduceInfo.privileges instead.
	 */
	List<ReduceEvent> privileges;
	private ImageView arrowIcon;

	public PrivilegeListView(Context context, PageHost parent, String payType) {
		super(context);
		this.payType = payType;
		this.host = parent;
		parent.getTopTitleBarLy().setRightEnabled("选择优惠", true);
		// The title bar's right action is installed but hidden below; when tapped, it hands the
		// click to the title bar's own handler.
		parent.getTopTitleBarLy().setRightAction("完成", new OnClickListener() {
			@Override
			public void onClick(View v) {
				host.getTopTitleBarLy().onClick(v);

			}
		});
		parent.getTopTitleBarLy().setRightVisible(View.GONE);
		privileges = ReduceInfo.filterEvents(this.payType);
		// findByName's result is used directly, so payType must name a known PayMethod.
		selected = PayMethod.findByName(this.payType).getPrivilege();
		init();
		PayController.payInProgress = true;
		container = new LinearLayout(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(layoutParams);

		// The summary row is added to the container before the list, so it sits on top. It also
		// creates arrowIcon, which refreshSummary uses.
		buildSummaryRow(context);
		buildListView(context);

		addView(container);
		if (selected != null) {
			selectedIndex = privileges.indexOf(selected);
		}
		// The inline detail view is built once here, while the popup path builds a new one each
		// time.
		detailView = new ReduceInfoView(context, privileges, selectedIndex);
		ActionLogUtils.startPageStay(7);
	}

	private void buildListView(Context context) {
		FrameLayout.LayoutParams listLps = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ListView listView = new ListView(context);
		listView.setLayoutParams(listLps);
		List<Privilege> list = new ArrayList<Privilege>();

		// The adapter gets its own copy of all privileges rather than the events filtered for this
		// pay type.
		list.addAll(ReduceInfo.privileges);
		PrivilegeAdapter adapter = new PrivilegeAdapter(context, list);
		listView.setAdapter(adapter);

		listView.setDivider(new ColorDrawable(Styles.LINE_COLOR));
		listView.setDividerHeight(1);

		container.addView(listView);

		BottomLineBuilder bottomLineBuilder = new BottomLineBuilder(context);
		View line = bottomLineBuilder.setSize(-1, 1).build();
		// #e5e5e5e5 is an eight-digit ARGB colour, so the first e5 is the alpha.
		line.setBackgroundColor(Color.parseColor("#e5e5e5e5"));
		container.addView(line);
		adapter.setOnPrivilegeClickListener(new PrivilegeAdapter.OnPrivilegeClickListener() {

			@Override
			public void onPrivilegeClick(Privilege item) {
				refreshSummary();
			}
		});
	}

	/**
	 * Builds a 32dp row with the summary text on the left and the arrow on the right, each 20dp
	 * from its edge.
	 */
	private void buildSummaryRow(Context context) {

		RelativeLayout relativeLayout = new RelativeLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 32));
		relativeLayout.setLayoutParams(layoutParams);

		summaryText = new TextView(context);
		summaryText.setTextColor(Styles.DialogStyles.PRIMARY_COLOR);
		summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		summaryText.setSingleLine(true);
		summaryText.setEllipsize(TextUtils.TruncateAt.END);
		RelativeLayout.LayoutParams tipsLps = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipsLps.addRule(RelativeLayout.CENTER_VERTICAL);
		tipsLps.leftMargin = ViewUtils.dpToPx(context, 20);
		summaryText.setLayoutParams(tipsLps);

		arrowIcon = new ImageView(context);

		Drawable drawable = DrawableLoader.loadDrawable(context, "icon_more.png");
		arrowIcon.setImageDrawable(drawable);
		RelativeLayout.LayoutParams dotLps = new RelativeLayout.LayoutParams(
				ViewUtils.dpToPx(context, Styles.DialogStyles.dialogPadding),
				ViewUtils.dpToPx(context, Styles.DialogStyles.dialogPadding));
		dotLps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		dotLps.addRule(RelativeLayout.CENTER_VERTICAL);
		dotLps.rightMargin = ViewUtils.dpToPx(context, 20);
		arrowIcon.setLayoutParams(dotLps);

		relativeLayout.addView(summaryText);
		relativeLayout.addView(arrowIcon);
		relativeLayout
				.setBackgroundColor(Styles.DialogStyles.DialogTextStyles.DIALOG_BG_COLOR);
		container.addView(relativeLayout);
		relativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow's visibility acts as the flag: refreshSummary shows it only for a
				// single selected privilege of type 0. Page stay 7 ends and 8 begins for the
				// detail.
				if (arrowIcon.getVisibility() == View.VISIBLE) {
					ActionLogUtils.endPageStay(7);
					ActionLogUtils.startPageStay(8);
					showDetail();
				}
			}
		});
		refreshSummary();

	}

	/**
	 * Hides the arrow first and shows it again only for exactly one selected privilege of type 0.
	 * One privilege shows its name and the total discount, several show the voucher count and the
	 * total, and none shows a prompt. The discount comes from the cached order amount for
	 * PaySdk.gameId, so a pay param must be cached there whenever any privilege is selected.
	 */
	private void refreshSummary() {
		List<Privilege> privileges = ReduceInfo.getSelectedPrivileges();
		arrowIcon.setVisibility(View.GONE);
		if (privileges.size() > 0) {
			if (privileges.size() == 1) {
				String amount = ReduceInfo.computeDiscount(
						PayParamCache.getPayParam(PaySdk.gameId)
								.getOrderAmount(), payType);
				summaryText.setText("已选择" + privileges.get(0).getName()
						+ "，共抵用¥" + AmountFormatter.format(amount, true, 2));
				if (privileges.get(0).getType() == 0) {
					arrowIcon.setVisibility(View.VISIBLE);
				}
			} else {
				String amount = ReduceInfo.computeDiscount(
						PayParamCache.getPayParam(PaySdk.gameId)
								.getOrderAmount(), payType);
				summaryText.setText("已选择" + privileges.size()
						+ "张代金券，共抵用¥"
						+ AmountFormatter.format(amount, true, 2));
			}
		} else {
			summaryText.setText("请选择优惠");
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDestroy() {
		ActionLogUtils.endCurrentPageStay();
	}

	/**
	 * Only a PayMainLayout host closes the inline detail and shows the list again. The current
	 * page stay ends in every case.
	 */
	@Override
	public void onBackPressed() {
		if (host instanceof PayMainLayout) {
			if (detailView != null && detailShown) {
				removeView(detailView);
				detailShown = false;
				container.setVisibility(View.VISIBLE);
			}
		}
		ActionLogUtils.endCurrentPageStay();
	}

	/**
	 * A PayPopupView host gets a fresh ReduceInfoView inside a confirm dialog. Any other host
	 * swaps the list for the prebuilt detail and hides the title bar's right action.
	 */
	private void showDetail() {
		if (host instanceof PayPopupView) {
			PayViewRouter.showConfirm(new ReduceInfoView(getContext(),
					privileges, selectedIndex), "知道了");
		} else {
			if (detailView != null) {
				addView(detailView);
				detailShown = true;
				container.setVisibility(View.GONE);
				host.getTopTitleBarLy().setRightVisible(View.GONE);
			}
		}
	}

	private void init() {

	}

	/**
	 * A PayPopupView host can always go back, since its detail is a dialog. Otherwise going back
	 * is allowed only while no inline detail is showing, so the detail is closed first.
	 */
	public boolean canGoBack() {
		if (host instanceof PayPopupView)
			return true;
		else
			return !detailShown;
	}
}
