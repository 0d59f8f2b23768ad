/*
 * Shows a centred dialog of fixed width on a translucent rounded backdrop, with a slot for a
 * caller-supplied content view above a divider and one confirm button. Callers put their view in
 * with setContent and may relabel the button with setConfirmText. Tapping the button hides the
 * whole view by setting it GONE.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.pop.view.PopLayoutConstants;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 设置内容区域的确认 弹窗
 *
 */
public class ContentConfirmView extends LinearLayout implements View.OnClickListener {
	private LinearLayout container;
	private LinearLayout contentLayout;
	private TextView confirmButton;
	private View contentView;

	/**
	 * Despite its name, this holds the pop-up corner radius and is used only as a radius for the
	 * backdrop, card and button shapes.
	 */
	private static final int themeColor = PopLayoutConstants.CORNER_RADIUS;

	public ContentConfirmView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// The 0x88000000 backdrop is a half-transparent black layer behind the 260dp white card
		// built next.
		BackgroundUtils.setBackground(this, DrawableFactory.createRoundRect(0x88000000, themeColor));

		container = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(ViewUtils.dpToPx(context, 260), LayoutParams.WRAP_CONTENT);
		this.addView(container, lp);
		container.setOrientation(LinearLayout.VERTICAL);
		BackgroundUtils.setBackground(container, DrawableFactory.createRoundRect(0xffffffff, themeColor));

		contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(layoutParams);
		container.addView(contentLayout);
		// With a null view this call changes nothing; the content slot stays empty until a caller
		// passes a real view.
		setContent(context, null);

		this.addConfirmButton(context, "确定");

		// An empty listener makes the backdrop clickable, so taps on it are consumed instead of
		// reaching views underneath.
		this.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});

	}

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	/**
	 * A null view is ignored; otherwise any earlier content view is removed first, so the slot
	 * holds at most one view, inset 20dp on the left, right and top.
	 */
	public void setContent(Context context, View contentView) {
		if (contentView != null) {
			if (this.contentView != null) {
				contentLayout.removeView(this.contentView);
			}
			this.contentView = contentView;
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			contentParams.leftMargin = ViewUtils.dpToPx(context, 20);
			contentParams.rightMargin = ViewUtils.dpToPx(context, 20);
			contentParams.topMargin = ViewUtils.dpToPx(context, 20);
			contentLayout.addView(this.contentView, contentParams);
		}
	}

	private View createDivider(Context context, int width, int height) {
		View v = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		v.setBackgroundColor(0xffdddddd);
		// Only full-width (horizontal) dividers get the 20dp top margin that separates the content
		// from the button row.
		if (width == LayoutParams.MATCH_PARENT) {
			params.topMargin = ViewUtils.dpToPx(context, 20);
		}
		v.setLayoutParams(params);
		return v;
	}

	public void addConfirmButton(Context context, String title) {
		this.container.addView(createDivider(context, LayoutParams.MATCH_PARENT, 1));
		LinearLayout mBottomLy;
		LayoutParams params;
		mBottomLy = new LinearLayout(context);
		mBottomLy.setOrientation(LinearLayout.HORIZONTAL);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 50));

		this.container.addView(mBottomLy, params);
		// Zeros in the first four entries and the radius in the last four let the button's pressed
		// shape follow the card's rounded bottom.
		float[] conner = new float[] { 0, 0, 0, 0, themeColor, themeColor, themeColor, themeColor };
		confirmButton = new TextView(context);
		confirmButton.setText(title);
		confirmButton.setTextColor(Color.WHITE);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		confirmButton.setTextColor(0xfff67b29);

		BackgroundUtils.setBackground(confirmButton, DrawableFactory.createSelector(DrawableFactory.createRoundRect(0x00000000, conner), DrawableFactory.createRoundRect(0xffdddddd, conner)));

		LayoutParams itemRparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		mBottomLy.addView(confirmButton, itemRparams);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button reaches this listener, and it dismisses the dialog by hiding
		// this view rather than removing it.
		if (confirmButton == v) {
			setVisibility(GONE);
		}
	}
}
