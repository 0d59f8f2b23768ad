/*
 * Builds a modal confirmation dialog: a full-screen background that centres a white rounded card
 * holding a bold title, a message and a bottom row of one or two buttons. The constructor builds
 * the card in order (title, message, divider, button row), and onClick handles both buttons.
 * Confirm reports a pay failure with code 4 through CPNotifyUtil and finishes the hosting Activity
 * with no animation. Cancel only hides the view. When the title equals CANCEL_CONFIRM_TITLE, each
 * button also logs an ExitPage event, type 3 for confirm and 2 for cancel.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.paytype.ButtonColors;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 支付确认框
 */
public class ConfirmDialogView extends LinearLayout implements View.OnClickListener {

	/**
	 * Scaled radius shared by the card background and the bottom corners of the buttons, so the
	 * button shapes line up with the card outline.
	 */
	private static final int CORNER_RADIUS = ViewUtils.scaleHeight(16);

	/**
	 * Horizontal inset used by both the title and the message, so their text wraps to the same
	 * width inside the card.
	 */
	private final int sideMargin = ViewUtils.scaleHeight(44);
	/**
	 * Used both above the title and above the horizontal divider over the buttons.
	 */
	private final int topMargin = ViewUtils.scaleHeight(60);
	private final int buttonTextSize = ViewUtils.scaleHeight(32);

	public static final String CANCEL_CONFIRM_TITLE = "确定取消支付吗？";

	private LinearLayout contentLayout;
	private TextView titleView;
	private TextView contentView;
	private TextView cancelBtn;
	private TextView confirmBtn;
	/**
	 * True only when the title is exactly CANCEL_CONFIRM_TITLE; its only effect is to enable the
	 * extra ExitPage logs in onClick.
	 */
	private boolean isConfirmOnly = false;

	public ConfirmDialogView(Context context, String title, String content,
			boolean cancleBtn) {
		super(context);
		setBackgroundColor(ButtonColors.DIALOG_BACKGROUND);
		setGravity(Gravity.CENTER);
		// title must be non-null, or equals throws before any view is built.
		if (title.equals(CANCEL_CONFIRM_TITLE)) {
			isConfirmOnly = true;
		}
		contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				ViewUtils.scaleHeight(540), LayoutParams.WRAP_CONTENT);
		// The card has a fixed scaled width of 540 and wraps its height to the text.
		addView(contentLayout, lParams);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		BackgroundUtils.setBackground(contentLayout,
				DrawableFactory.createRoundRect(
						Color.WHITE, CORNER_RADIUS));
		// Order matters: the children stack vertically in the order added, so addButtons must run
		// last to put the divider and button row under the text.
		addTitle(context, title);
		addContent(context, content);
		addButtons(context, cancleBtn);

		// Consumes taps on the background around the card so they do not reach views underneath;
		// tapping outside the card does not dismiss the dialog.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拦截点击，不传递到下层
			}
		});
	}

	private void addTitle(Context c, String title) {
		titleView = new TextView(c);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.scaleHeight(32));
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextColor(Color.BLACK);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams dialogHeaderParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialogHeaderParam.leftMargin = sideMargin;
		dialogHeaderParam.rightMargin = sideMargin;
		dialogHeaderParam.topMargin = topMargin;
		contentLayout.addView(titleView, dialogHeaderParam);
	}

	private void addContent(Context c, String text) {
		contentView = new TextView(c);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.scaleHeight(26));
		contentView.setTextColor(Color.BLACK);
		contentView.setText(text);
		contentView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams sessionParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sessionParam.leftMargin = sideMargin;
		sessionParam.rightMargin = sideMargin;
		sessionParam.topMargin = ViewUtils.scaleHeight(20);
		contentLayout.addView(contentView, sessionParam);

	}

	/**
	 * Returns a 1 px line. A full-width horizontal line gets topMargin to separate the message
	 * from the buttons; a 1 px wide vertical line gets no margin.
	 */
	private View createDivider(Context c, int w, int h) {
		View lineView = new View(c);
		LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(w, h);
		lineView.setBackgroundColor(0xFFDDDDDD);
		if (w == LinearLayout.LayoutParams.MATCH_PARENT) {
			linearLp.topMargin = topMargin;
		}
		lineView.setLayoutParams(linearLp);
		return lineView;
	}

	private void addButtons(Context context, boolean cancleBtn) {
		LinearLayout contentBUtton;

		contentLayout.addView(createDivider(context,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));

		LinearLayout mBottomLy = new LinearLayout(context);
		mBottomLy.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams bottomLyParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleHeight(90));
		contentBUtton = mBottomLy;
		contentLayout.addView((View) contentBUtton, bottomLyParams);
		// Default corner array for a lone confirm button: the first four entries are zero and the
		// last four are CORNER_RADIUS.
		float[] conner = { 0f, 0f, 0f, 0f, CORNER_RADIUS, CORNER_RADIUS,
				CORNER_RADIUS, CORNER_RADIUS};
		// With cancleBtn false the row holds only the confirm button, which then takes the whole
		// width.
		if (cancleBtn) {
			// create cancle button
			LinearLayout.LayoutParams itemLparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			// Only the last pair of entries is rounded. Together with the replacement array given
			// to confirm below, the two buttons cover the same rounded entries as the
			// single-button array.
			float[] conner1 = { 0f, 0f, 0f, 0f, 0f, 0f, CORNER_RADIUS,
					CORNER_RADIUS};
			cancelBtn = new TextView(context);
			cancelBtn.setText("取消");
			cancelBtn.setGravity(Gravity.CENTER);
			cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
			cancelBtn.setTextColor(0xFFF67B29);
			// Background is a selector between a transparent shape and a light-gray shape with the
			// same corners.
			BackgroundUtils.setBackground(cancelBtn, DrawableFactory
					.createSelector(DrawableFactory
							.createRoundRect(0x00000000, conner1),
							DrawableFactory.createRoundRect(0xFFDDDDDD,
									conner1)));
			contentBUtton.addView(cancelBtn, itemLparams);
			cancelBtn.setOnClickListener(this);

			// add divider
			contentBUtton.addView(createDivider(context, 1,
					LinearLayout.LayoutParams.MATCH_PARENT));

			// The confirm button now rounds only entries 4 and 5, the pair the cancel button
			// leaves square.
			conner = new float[] { 0f, 0f, 0f, 0f, CORNER_RADIUS,
					CORNER_RADIUS, 0f, 0f};
		}
		// create confirm button
		confirmBtn = new TextView(context);
		confirmBtn.setText("确定");
		confirmBtn.setTextColor(Color.WHITE);
		confirmBtn.setGravity(Gravity.CENTER);
		confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		confirmBtn.setTextColor(0xFFF67B29);
		BackgroundUtils.setBackground(confirmBtn, DrawableFactory
				.createSelector(DrawableFactory.createRoundRect(
						0x00000000, conner), DrawableFactory
						.createRoundRect(0xFFDDDDDD, conner)));
		// Weight 1 splits the row equally with the cancel button, or fills it alone.
		LinearLayout.LayoutParams itemRparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		contentBUtton.addView(confirmBtn, itemRparams);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Confirming here means giving up the payment, so the game is told it failed with code 4
		// before the Activity closes.
		if (confirmBtn == v) {
			CPNotifyUtil.notifyPayFailure(PaySdk.gameId, 4, "User Canceled");
			// overridePendingTransition(0, 0) right after finish suppresses the exit animation; a
			// non-Activity context skips both calls.
			if (getContext() instanceof Activity) {
				((Activity) getContext()).finish();
				((Activity) getContext()).overridePendingTransition(0, 0);
			}
			if (isConfirmOnly) {
				Logs.logWithGameId(
						"AppPopupView",
						"ExitPage",
						"type=3&from=" + ActionLogUtils.payFrom);
			}
			Logs.trace(TAG + ":mComfirmBtn:click");
		} else if (cancelBtn == v) {
			// INVISIBLE hides the dialog but keeps its space in the layout; nothing is reported to
			// the game.
			setVisibility(View.INVISIBLE);
			if (isConfirmOnly) {
				Logs.logWithGameId(
						"AppPopupView",
						"ExitPage",
						"type=2&from=" + ActionLogUtils.payFrom);
			}
			Logs.trace(TAG + ":mCancleBtn:click");
		}
	}

	private static final String TAG = "AppPopupView";

}
