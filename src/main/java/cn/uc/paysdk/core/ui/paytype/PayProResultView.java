/*
 * Shows payment progress and then turns into a result screen: first a loading icon with status
 * text, then a success or failure icon with a counting-down button that ends in the Activity's
 * back handling. Results arrive through handleResult, which posts to the UI thread, or through
 * onPayResult, which maps a raw code and calls handleResult2 directly. Both paths end in
 * showStatus, which updates the status field that onLayout passes to PayUiUtils.startLoading.
 * Status 3 in handleResult2 instead adds an SmsSendFailView to the parent given to the
 * constructor. Construction clears PayController's payInProgress and payEnabled flags.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayResultCallback;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

import java.util.ArrayList;

/**
 * 支付中
 */
public class PayProResultView extends LinearLayout implements View.OnClickListener, PayResultCallback, ViewLifecycle {

    private TextView confirmBtn;
    private ImageView iconView;
    private TextView statusText = null;
    /**
     * Loaded once at class initialisation; indices 0, 1 and 2 are the texts showStatus uses for
     * its loading, success and failure cases, so status codes must stay within that range.
     */
    private static final String[] statusTexts = new String[] { ResourceLoader.getString("PayProResultView.payProgress"),
            ResourceLoader.getString("PayProResultView.paySuccess"), ResourceLoader.getString("PayProResultView.payFail") };
    public static final int iconSize = 82;
    public static final int sideMargin = ViewUtils.scaleHeight(30);
    /**
     * The current status is 0 at construction; onLayout passes it to PayUiUtils.startLoading on
     * every layout pass.
     */
    private int status;

    /**
     * The button first shows 3 and each countdown tick waits 1000 ms; startCountdown traces the
     * resulting sequence.
     */
    private static final int countdownStart = 3;
    private static final int countdownDelayMs = 1000;

    /**
     * The parent container comes from the constructor; when it is null, the confirm button stays
     * visible from the start and the SMS failure view is never added.
     */
    private ViewGroup parentView = null;
    private LinearLayout bodyLayout = null;

    /**
     * The suffix placed after the countdown number on the confirm button, for example 3 followed
     * by this label.
     */
    private String btnLabel = "";

    @SuppressWarnings("deprecation")
    public PayProResultView(Context context, ViewGroup parent) {
        super(context);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        viewParams.bottomMargin = LayoutConstants.BOTTOM_MARGIN;
        // The layout params must be set before buildConfirmBtn, because setButtonVisiable casts
        // getLayoutParams() to FrameLayout.LayoutParams and changes it.
        this.setLayoutParams(viewParams);
        this.setOrientation(LinearLayout.VERTICAL);

        parentView = parent;

        // The build order matters: buildStatusText adds to bodyLayout, which buildIconArea
        // creates, so reversing them would leave statusText unset for showStatus.
        buildIconArea(context);
        buildStatusText(context);
        buildConfirmBtn(context);
        status = 0;
        PayController.payInProgress = false;
        PayController.payEnabled = false;
    }

    @SuppressWarnings("deprecation")
    private void buildIconArea(Context context) {
        // bodyFa has a fixed scaled height of 330 and holds bodyLayout with centre gravity, so the
        // icon and status text sit inside a fixed-height area.
        LinearLayout bodyFa = new LinearLayout(context);
        final int height = ViewUtils.scaleHeight(330);
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
        layParams.leftMargin = sideMargin;
        layParams.rightMargin = layParams.leftMargin;
        this.addView(bodyFa, layParams);

        bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layParams1.gravity = Gravity.CENTER;
        bodyFa.addView(bodyLayout, layParams1);

        iconView = new ImageView(context);
        int w = ViewUtils.scaleHeight(iconSize);
        iconView.setImageDrawable(DrawableLoader.loadDrawable(getContext(), "cn.uc.paysdk.payloading.png", 0.0F));
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(w, w);
        imageParams.gravity = Gravity.CENTER;
        bodyLayout.addView(iconView, imageParams);
    }

    @SuppressWarnings("deprecation")
    private void buildStatusText(Context context) {
        if (bodyLayout != null) {
            statusText = new TextView(context);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
            LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layParams.topMargin = ViewUtils.scaleHeight(40);
            layParams.bottomMargin = layParams.topMargin;
            layParams.gravity = Gravity.CENTER;
            statusText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            statusText.setTextColor(-10066330);
            statusText.setText(statusTexts[0]);
            bodyLayout.addView(statusText, layParams);
        }
    }

    @SuppressWarnings("deprecation")
    private void buildConfirmBtn(Context context) {
        confirmBtn = new TextView(context);
        btnLabel = ResourceLoader.getString("PayProResultView.btn");
        confirmBtn.setText(countdownStart + btnLabel);
        confirmBtn.setTextColor(-1);
        confirmBtn.setGravity(Gravity.CENTER);
        BackgroundUtils.setBackground(
                confirmBtn,
                DrawableFactory.createSelector(DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL, ViewUtils.scaleHeight(6)),
                        DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6))));
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                ViewUtils.scaleHeight(80));
        layParams.leftMargin = sideMargin;
        layParams.rightMargin = layParams.leftMargin;
        this.addView(confirmBtn, layParams);
        // With a parent, the button starts hidden because it is only shown for results; INVISIBLE
        // keeps its space in the layout.
        if (parentView != null) {
            setButtonVisiable(false);
        }
        confirmBtn.setOnClickListener(this);
    }
public void onPayResult(int payResultCode, Bundle bundle) {
    	
    	// The mapped status, not the raw code, selects the branch in handleResult2.
    	int status = PayUiUtils.mapResultCode(payResultCode);
    	
    	handleResult2(status, bundle);
    }
    /**
     * Updates views directly, so callers must already be on the UI thread, unlike handleResult,
     * which posts. Status 3 covers this view with an SmsSendFailView only when both the parent and
     * the bundle's sms list are present; otherwise only the icon animation stops.
     */
    public void handleResult2(int status, Bundle param) {
		// 3: 短信发送失败，切换到短信失败界面
		if (status == 3) {
			iconView.clearAnimation();
			if (parentView != null) {
				ArrayList<String> smsList = param == null ? null : param
						.getStringArrayList("sms");
				if (smsList != null) {
					SmsSendFailView fl = new SmsSendFailView(getContext(), parentView,
							smsList);
					parentView.addView(fl);
					setVisibility(INVISIBLE);
				}
			}

		} else {
			// Any other status clears payEnabled and must be 0, 1 or 2 for showStatus.
			PayController.payEnabled = false;
			showStatus(status);
		}
    }
    
    /**
     * Hiding uses INVISIBLE, so the button keeps its space, and halves the bottom margin; showing
     * restores the full LayoutConstants.BOTTOM_MARGIN. Both keep bottom-centre gravity.
     */
    private void setButtonVisiable(boolean isButtonShown) {
        if (isButtonShown) {
            confirmBtn.setVisibility(VISIBLE);
            FrameLayout.LayoutParams layParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            layParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layParams.bottomMargin = LayoutConstants.BOTTOM_MARGIN;
            this.setLayoutParams(layParams);
        } else {
            confirmBtn.setVisibility(INVISIBLE);
            FrameLayout.LayoutParams layParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            layParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layParams.bottomMargin = LayoutConstants.BOTTOM_MARGIN/2;
            this.setLayoutParams(layParams);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClose() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reapplies the loading state after each layout, passing the current status to
        // PayUiUtils.startLoading.
        PayUiUtils.startLoading(iconView, status);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onDestroy(){
        if (iconView != null) {
            iconView.clearAnimation();
        }
    }

    private void showStatus(int statusCode) {
        // The text lookup runs first, so an out-of-range code throws before status or the icon
        // changes.
        statusText.setText(statusTexts[statusCode]);
        this.setVisibility(VISIBLE);
        status = statusCode;
        Logs.d("changePayStatusNormal", "mStatus =" + status);
        switch (statusCode) {
        case 0:
            setButtonVisiable(false);
            iconView.setImageDrawable(DrawableLoader.loadDrawable(getContext(), "cn.uc.paysdk.payloading.png", 0.0F));
            PayUiUtils.startLoading(iconView, 0);
            break;
        case 1:
            setButtonVisiable(true);
            iconView.clearAnimation();
            iconView.setImageDrawable(DrawableLoader.loadDrawable(getContext(), "cn.uc.paysdk.pay_success.png", 0.0F));
            // Success and failure both show the button and start the countdown, which ends in
            // onClick and so in the Activity's back handling.
            startCountdown(countdownStart, countdownDelayMs);
            break;
        case 2:
            setButtonVisiable(true);
            iconView.clearAnimation();
            iconView.setImageDrawable(DrawableLoader.loadDrawable(getContext(), "cn.uc.paysdk.pay_fail.png", 0.0F));
            startCountdown(countdownStart, countdownDelayMs);
            break;
        default:
        }
    }

    /**
     * 设置支付中提示文案
     * 
     * @param text
     */
    public void setProgressText(String text) {
        if (statusText != null) {
            statusText.setText(text);
            // Messages that wrap to more than one line switch to left alignment; single-line text
            // stays centred.
            if (statusText.getLineCount() > 1) {
                statusText.setGravity(Gravity.LEFT);
            }
        }
    }

    @Override
    public void handleResult(final int status, final Bundle param) {
    	// payInProgress is cleared at once on the calling thread, while every view change is
    	// posted to the UI thread.
    	PayController.payInProgress = false;
        this.post(new Runnable() {

            @Override
            public void run() {
                // hideKeyboard receives the context cast to Activity, so this view must be hosted
                // directly by an Activity context.
                cn.uc.paysdk.core.ui.payindex.ViewUtils.hideKeyboard((Activity)getContext());
                showStatus(status);
                ActionLogUtils.reduceAmount = status;
                // For error code 4110, a non-empty error_msg from the bundle replaces the text
                // chosen by showStatus; it must come after showStatus, or it would be overwritten.
                if (param != null && param.getInt("error_code") == 4110) {
                    String msg = param.getString("error_msg");
                    if (!TextUtils.isEmpty(msg)) {
                        setProgressText(msg);
                    }
                }
            }
        });
    }

    @Override
    public void onShow() {
    }

    /**
     * Each tick reschedules itself with a count one lower. Starting from 3 with 1000 ms, the
     * button reads 3, 2 and 1 after the first, second and third seconds; at the fourth second the
     * count is 0, so onClick runs. If the button is not shown at a tick, onClick runs on that
     * tick.
     */
    private void startCountdown(final int count, final int delay) {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                int left = count;
                if (count > 0 && confirmBtn != null && confirmBtn.isShown()) {
                    confirmBtn.setText(count + btnLabel);
                    left--;
                    startCountdown(left, delay);
                } else {
                    onClick(confirmBtn);
                }
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {
            // A real click and the end of the countdown both land here, and either way the
            // Activity's back handling decides what follows; a non-Activity context only writes
            // the trace log.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        Logs.trace("PayProResultView:mComfirmBtn:click");
    }

}
