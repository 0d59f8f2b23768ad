/*
 * Modal confirmation overlay for unbinding a saved payment channel. The constructor builds a
 * translucent backdrop that centers a 260dp white card holding a title, a divider and a bottom row
 * of one or two buttons, and the view handles both button clicks itself. The type fixed at
 * construction decides what confirm runs: type 0 calls AlipayTransaction.checkAvailability and, on
 * a zero result, resets the current AlipaySignInfo; type 1 calls
 * BankCardInfoRequest.unbindBankCard and shows the shared LoadingDialog. Both flows read the
 * PayParam cached for PaySdk.gameId and report through Toasts, while cancel only hides the
 * overlay.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import static cn.uc.paysdk.core.ui.util.ViewUtils.dpToPx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model2.AlipaySignInfo;
import cn.uc.paysdk.core.order2.AlipayTransaction;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfoRequest;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.LoadingDialog;
import cn.uc.paysdk.core.ui.pop.view.PopLayoutConstants;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 弹出式界面的二级提示视图
 * 
 */
public class PopPayUnbindView extends LinearLayout implements OnClickListener {

    // 标题
    private String titleText = "";

    private TextView titleView;

    // 右侧确认按钮，左侧取消按钮
    private TextView confirmButton, cancelButton;

    // 弹出框圆角大小
    private static final int CORNER_RADIUS = PopLayoutConstants.CORNER_RADIUS;

    // 主布局容器
    private LinearLayout contentLayout;

    /**
     * Read by the constructor and by onClick: 1 selects the bank-card flow and 0 the
     * checkAvailability flow. Any other value makes confirm only finish the Activity and check the
     * cache, and makes cancel log with payType=211.
     */
    private int type = 0;

    /**
     * cancleBtn decides whether a cancel button sits left of confirm; without it, confirm fills
     * the whole row and keeps both bottom corners rounded.
     */
    public PopPayUnbindView(Context context, boolean cancleBtn, int type) {
        super(context);
        this.type = type;

        // 设置灰色透明背景
        setGravity(Gravity.CENTER);
        // 0x88000000 is black with alpha 0x88 (136 of 255), so the backdrop dims what lies
        // underneath while Gravity.CENTER places the card in the middle.
        BackgroundUtils.setBackground(this, DrawableFactory.createRoundRect(0x88000000, CORNER_RADIUS));

        // 创建内容容器并添加到阴影视图内部
        contentLayout = new LinearLayout(context);
        // The card width is a fixed 260dp converted through dpToPx, and the height follows the
        // content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(context, 260), LayoutParams.WRAP_CONTENT);
        addView(contentLayout, params);

        // 设置垂直排列方式
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // 设置白色背景
        BackgroundUtils.setBackground(contentLayout, DrawableFactory.createRoundRect(Color.WHITE, CORNER_RADIUS));

        if(type==1){
            titleText = "";
        }

        // 内部添加标题
        addTitleView(context, titleText);
        // 内部添加按钮和间隔线
        addButtons(context,cancleBtn);
        // 拦截点击，避免穿透到下层
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 添加标题
     */
    private void addTitleView(Context context, String titleText) {
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(0xFF000000);
        titleView.setText(titleText);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.leftMargin = dpToPx(context, 20);
        p.rightMargin = dpToPx(context, 20);
        // The title has no bottom margin because the full-width divider added next carries the
        // 20dp top margin that separates them.
        p.topMargin = dpToPx(context, 20);
        contentLayout.addView(titleView, p);
    }

    /**
     * 创建分隔线
     */
    private View createDivider(Context context, int viewWidth, int viewHight) {
        View divider = new View(context);
        LinearLayout.LayoutParams dividerP = new LinearLayout.LayoutParams(viewWidth, viewHight);
        divider.setBackgroundColor(0xFFDDDDDD);
        // Only the full-width horizontal divider gets the 20dp top margin; the 1px vertical
        // divider between the buttons sits flush in the row.
        if (viewWidth == LayoutParams.MATCH_PARENT) {
            dividerP.topMargin = dpToPx(context, 20);
        }
        divider.setLayoutParams(dividerP);
        return divider;
    }

    /**
     * 添加两个按钮和分割线
     */
    private void addButtons(Context context, boolean cancleBtn) {
        // 添加按钮分隔线
        contentLayout.addView(createDivider(context,LayoutParams.MATCH_PARENT,1));
        // 创建按钮容器并添加到内容容器内部
        LinearLayout mBottomLy = new LinearLayout(context);
        mBottomLy.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams bottomLyLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(context, 50));
        contentLayout.addView(mBottomLy, bottomLyLp);
        // Eight values, one pair per corner in the order top-left, top-right, bottom-right,
        // bottom-left. This default rounds both bottom corners for a lone confirm button, and the
        // cancel branch below replaces it.
        float[] cornerRadius = {0, 0, 0, 0,CORNER_RADIUS,
        CORNER_RADIUS, CORNER_RADIUS, CORNER_RADIUS};

        // 创建左侧取消按钮并设置点击事件，用户点击以后隐藏弹出界面
        if (cancleBtn) {
            
            // Cancel sits on the left, so only its last pair (bottom-left) is rounded to follow
            // the card's edge.
            float[] cornerRadius1 = {0, 0, 0, 0, 0, 0, CORNER_RADIUS, CORNER_RADIUS};
            cancelButton = new TextView(context);
            cancelButton.setText("");
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            cancelButton.setTextColor(0xFFF67B29);
            // Both drawables passed to createSelector use the same corners, one transparent (color
            // 0) and one 0xFFDDDDDD, so either state keeps the rounded bottom-left edge.
            Drawable cdArr = DrawableFactory.createSelector(DrawableFactory.createRoundRect(0, cornerRadius1),
                    DrawableFactory.createRoundRect(0xFFDDDDDD, cornerRadius1));
            BackgroundUtils.setBackground(cancelButton, cdArr);
            // 将左右按钮添加到按钮容器中
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // Both buttons get weight 1 with MATCH_PARENT width, so the row splits evenly between
            // them around the 1px divider.
            mBottomLy.addView(cancelButton, lparams);
            cancelButton.setOnClickListener(this);
            // 在两个按钮中间添加分隔线
            mBottomLy.addView(createDivider(context, 1, LayoutParams.MATCH_PARENT));
            float[] cornerRadius2 = {0, 0, 0, 0,CORNER_RADIUS, CORNER_RADIUS, 0, 0};
            // With cancel on the left, confirm keeps only its bottom-right rounding.
            cornerRadius = cornerRadius2;
        }

        // 创建右侧确认按钮并设置点击事件，用户点击以后关闭界面并执行解绑
        confirmButton = new TextView(context);
            if(type==1){
                confirmButton.setText("");
            }else{
                confirmButton.setText("");
            }

        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        confirmButton.setTextColor(0xFFF67B29);
        Drawable cdArr = DrawableFactory.createSelector(DrawableFactory.createRoundRect(0, cornerRadius),
                DrawableFactory.createRoundRect(0xFFDDDDDD, cornerRadius));
        BackgroundUtils.setBackground(confirmButton, cdArr);
        // 将左右按钮添加到按钮容器中
        LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Confirm is always added last, so it sits on the right whether or not cancel exists.
        mBottomLy.addView(confirmButton, rparams);
        confirmButton.setOnClickListener(this);
    }

    /**
     * 按钮点击处理事件,
     */
    @Override
    public void onClick(View v) {
        // Confirm first finishes the hosting Activity, with no exit animation, when the context is
        // an Activity, and then starts the unbind for the current type. Results arrive in
        // callbacks and are shown as Toasts on the application context, so they do not depend on
        // the finished Activity.
        if (confirmButton == v) {// 关闭支付控件界面
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
                ((Activity) getContext()).overridePendingTransition(0, 0);
            }
            // A missing cached PayParam ends the click here, after the Activity has already been
            // finished.
            PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
            if (payParam == null) {
                Toast.makeText(PaySdk.appContext.getApplicationContext(), "", Toast.LENGTH_LONG).show();
                return;
            }
            if (type == 0) {
                Logs.action("PopPayUnbindView", "clickUnbind", "payType=211&btn=ok");
                // The callback posts to AppConfig.UiHandler, so the Toast and the sign-info reset
                // run on that handler's thread whatever thread reports the result.
                AlipayTransaction.checkAvailability(payParam, new AlipayTransaction.ResultCallback() {
                    @Override
                    public void onResult(final int result) {
                        AppConfig.UiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String tips = "";
                                // Only result 0 counts as success and clears the current
                                // AlipaySignInfo, if one exists; any other value leaves it
                                // untouched.
                                if (result != 0) {
                                    tips = "";
                                } else {
                                    AlipaySignInfo info = AlipaySignInfo.getCurrent();
                                    if (info != null)
                                        info.reset();
                                }
                                Toast.makeText(PaySdk.appContext.getApplicationContext(), tips, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            } else if (type == 1) {
                Logs.action("PopPayUnbindView", "clickUnbind", "payType=519&btn=ok");
                PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
                if (param != null) {
                    // unbindBankCard is called with 0 and the cached game id, and the listener's
                    // onResult picks the Toast text from succ.
                    BankCardInfoRequest.unbindBankCard(0, param.getGameId(), new BankCardInfoRequest.ResultListener() {

                        @Override
                        public void onResult(boolean succ) {
                            String msg = "";
                            if (!succ) {
                                msg = "";
                            }
                            Toast.makeText(PaySdk.appContext.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                    // The loading dialog opens right after the request is issued, using this
                    // view's context and the resource string bankCradQueryDialog.
                    LoadingDialog.INSTANCE.show(getContext(), ResourceLoader.getString("bankCradQueryDialog"));
                }

            }
        } else if (cancelButton == v) {// 隐藏弹出界面
            // Cancel logs the payType matching type, with every non-1 type logged as 211.
            if (type == 1) {
                Logs.action("PopPayUnbindView", "clickUnbind", "payType=519&btn=cancel");
            } else {
                Logs.action("PopPayUnbindView", "clickUnbind", "payType=211&btn=cancel");
            }

            // INVISIBLE hides the overlay but leaves it attached and laid out; it is not removed
            // from its parent.
            PopPayUnbindView.this.setVisibility(View.INVISIBLE);
        }
    }

}
