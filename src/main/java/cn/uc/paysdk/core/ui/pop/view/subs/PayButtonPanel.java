/*
 * Builds the bottom button strip of a payment popup: a payment method name or a style number
 * chooses which buttons appear, and each button reports taps as an integer event code to one
 * registered listener. The constructors only record the style. The buttons are built by setStyle,
 * which runs once from a global layout callback, so getMeasuredWidth already holds the panel's
 * width when wrapWithMore, wrapTwoWithMore and pairButtons split that width between buttons. The
 * factory methods create pay, more, back and charge buttons, the wrapping helpers place them in
 * RelativeLayout wrappers, and every click goes through dispatchEvent.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.ui.customviews.builder.IconTextButtonBuilder;
import cn.uc.paysdk.core.ui.customviews.builder.PopMessageBuilder;
import cn.uc.paysdk.core.ui.pop.view.PopLayoutConstants;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

public class PayButtonPanel extends LinearLayout {
    /**
     * Receives every code passed to dispatchEvent. It stays null until setOnEventListener is
     * called, and events raised before that are dropped.
     */
    private OnPayEventListener listener;
    /**
     * Style that is built after the first layout pass; the one-argument constructor keeps
     * STYLE_ALIPAY. These style numbers select cases in setStyle and are a separate numbering from
     * the EVENT_ codes of OnPayEventListener.
     */
    private int style = STYLE_ALIPAY;
    /**
     * Single-method styles and the two ALIPAY_ combinations get a more button on the right.
     * STYLE_BACK and STYLE_CHARGE show one button alone, and STYLE_CHARGE_BACK puts back and
     * charge side by side with no more button.
     */
    public static final int STYLE_ALIPAY = 1;
    public static final int STYLE_QQ = 2;
    public static final int STYLE_WECHAT = 3;
    public static final int STYLE_HUABEI = 4;
    public static final int STYLE_SMS = 5;
    public static final int STYLE_BANK = 6;
    public static final int STYLE_ALIPAY_WECHAT = 7;
    public static final int STYLE_ALIPAY_HUABEI = 8;
    public static final int STYLE_U_POINT = 9;
    public static final int STYLE_CARD = 10;
    public static final int STYLE_BACK = 11;
    public static final int STYLE_CHARGE = 12;
    public static final int STYLE_CHARGE_BACK = 13;
    /**
     * wrapTwoWithMore and pairButtons subtract these two margins directly from pixel widths, while
     * wrapWithMore passes MARGIN_SMALL_DP through dpToPx first.
     */
    private static final int MARGIN_SMALL_DP = 6;
    private static final int MARGIN_MEDIUM_DP = 8;
    /**
     * Height in dp of every pay, back and charge button, and the length of both sides of the
     * square more button.
     */
    private static final int BUTTON_HEIGHT_DP = 40;

    public PayButtonPanel(Context context) {
        super(context);
        initLayout(context);
    }

    /**
     * styleId should be one of the STYLE_ constants; any other value leaves the panel empty
     * because setStyle has no case for it.
     */
    public PayButtonPanel(Context context, int styleId) {
        super(context);
        this.style = styleId;
        initLayout(context);
    }

    /**
     * Maps a pay method name to a style through styleFromCode, so a name that is not recognised
     * falls back to the SMS layout.
     */
    public PayButtonPanel(Context context, String code) {
        super(context);
        this.style = styleFromCode(code);
        initLayout(context);
    }

    /**
     * Buttons are not built here because their widths come from getMeasuredWidth, which is still
     * zero before the first layout pass has run.
     */
    private void initLayout(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);
        ViewTreeObserver vto = getViewTreeObserver();
        //layout完成后，此视图的宽高才算设置完毕
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onGlobalLayout() {
                // The listener is removed first so the build happens only once. Otherwise every
                // later layout pass, including the one caused by the views that setStyle adds,
                // would call setStyle again and rebuild the buttons. removeOnGlobalLayoutListener
                // exists only from API 16, which the TargetApi annotation acknowledges.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Reads the style field, so the style given to a constructor is the one built. A
                // direct setStyle call made before this point is replaced, because setStyle clears
                // all children first.
                setStyle(style);
            }
        });
    }

    /**
     * Returns STYLE_SMS for a name that PayMethod.findByName cannot resolve, and for any resolved
     * method that has no case below. For example, a WECHAT_H5PAY name gives STYLE_WECHAT. It never
     * returns the combined, back or charge styles.
     */
    public static int styleFromCode(String code) {
        int payButtonStyle = PayButtonPanel.STYLE_SMS;
        PayMethod payMethod = PayMethod.findByName(code);
        if (payMethod == null) {
            return payButtonStyle;
        }
        switch (payMethod) {
            case ALIPAY_207:
            case ALIPAY_211:
                payButtonStyle = PayButtonPanel.STYLE_ALIPAY;
                break;
            case QQ_H5PAY:
                payButtonStyle = PayButtonPanel.STYLE_QQ;
                break;
            case WECHAT:
            case NOW_WECHAT_SDK:
            case WECHAT_H5PAY:
                payButtonStyle = PayButtonPanel.STYLE_WECHAT;
                break;
            // The operator methods map explicitly to the same value as the default.
            case OPERATOR_CHINA_MOBILE:
            case OPERATOR_CHINA_TELECOM:
            case OPERATOR_CHINA_UNICOM:
                payButtonStyle = PayButtonPanel.STYLE_SMS;
                break;
            case HUABEI:
                payButtonStyle = PayButtonPanel.STYLE_HUABEI;
                break;
            case BANK:
            case ALIPAY_BANK:
                payButtonStyle = PayButtonPanel.STYLE_BANK;
                break;
            case UPOINTER_PAY_102:
                payButtonStyle = PayButtonPanel.STYLE_U_POINT;
                break;
            case CARD_301_MOBILE:
            case CARD_302_UNICOM:
            case CARD_303_TELECOM:
                payButtonStyle = PayButtonPanel.STYLE_CARD;
                break;
        }
        return payButtonStyle;
    }

    /**
     * Removes all existing children first, so calling it again replaces the buttons instead of
     * stacking them. It builds from the argument only and does not update the style field. A style
     * with no case leaves the panel empty. Call it only after layout, because the wrapping helpers
     * size the buttons from getMeasuredWidth.
     */
    public void setStyle(int style) {
        removeAllViews();
        Context context = this.getContext();
        switch (style) {
            // The combined styles reuse the single-method factories and share one more button
            // placed on the right.
            case STYLE_ALIPAY_WECHAT:
                View aliPayBtn = createAlipayButton(context);
                View wechatBtn = createWechatButton(context);
                View multiAliPayWithWechat = wrapTwoWithMore(context, aliPayBtn, wechatBtn);
                addView(multiAliPayWithWechat);
                break;
            case STYLE_ALIPAY_HUABEI:
                aliPayBtn = createAlipayButton(context);
                View huabeiBtn = createHuabeiButton(context);
                View multiAliPayWithHuabei = wrapTwoWithMore(context, aliPayBtn, huabeiBtn);
                addView(multiAliPayWithHuabei);
                break;
            case STYLE_ALIPAY:
                aliPayBtn = createAlipayButton(context);
                View aliPayBtnWithMore = wrapWithMore(context, aliPayBtn);
                addView(aliPayBtnWithMore);
                break;
            case STYLE_QQ:
                View qqBtn = createQqButton(context);
                View qqPayBtnWithMore = wrapWithMore(context, qqBtn);
                addView(qqPayBtnWithMore);
                break;
            case STYLE_WECHAT:
                wechatBtn = createWechatButton(context);
                View wechatPayBtnWithMore = wrapWithMore(context, wechatBtn);
                addView(wechatPayBtnWithMore);
                break;
            case STYLE_HUABEI:
                huabeiBtn = createHuabeiButton(context);
                View huaBeiBtnWithMore = wrapWithMore(context, huabeiBtn);
                addView(huaBeiBtnWithMore);
                break;
            case STYLE_BANK:
                View bankBtn = createBankButton(context);
                View bankWithMore = wrapWithMore(context, bankBtn);
                addView(bankWithMore);
                break;
            case STYLE_SMS:
                View btnSms = createSmsButton(context);
                View smsBtnWithMore = wrapWithMore(context, btnSms);
                addView(smsBtnWithMore);
                break;
            case STYLE_CARD:
                View cardBtn = createCardButton(context);
                View cardWitdhMore = wrapWithMore(context, cardBtn);
                addView(cardWitdhMore);
                break;
            case STYLE_U_POINT:
                View uBtn = createUPointButton(context);
                View uWithMore = wrapWithMore(context, uBtn);
                addView(uWithMore);
                break;
            // The back and charge styles add their button directly, without a more button, at the
            // MATCH_PARENT width the builder sets.
            case STYLE_BACK:
                View backBtn = createBackButton(context);
                addView(backBtn);
                break;
            case STYLE_CHARGE:
                View chargeBtn = createChargeButton(context);
                addView(chargeBtn);
                break;
            // Back goes on the left and charge on the right, because pairButtons aligns its second
            // argument to the parent's right edge.
            case STYLE_CHARGE_BACK:
                chargeBtn = createChargeButtonForPair(context);
                backBtn = createBackButtonForPair(context);
                addView(pairButtons(context, backBtn, chargeBtn));
                break;
            default:
                break;
        }
    }

    /**
     * Places the first pay button at the left, the second in the middle and the more button at the
     * right edge; the two pay buttons share the remaining width equally. Example: a measured width
     * of 1000 and a more width of 120 give btnWidth (1000 - 24 - 120) / 2 = 428. Button two gets
     * rightMargin 120 + 12 = 132, so it spans 440 to 868, leaving 12-pixel gaps on both sides of
     * it.
     */
    private View wrapTwoWithMore(Context context, View payBtn1, View payBtn2) {
        View more = createMoreButton(context);
        // These casts require the builders to have supplied RelativeLayout.LayoutParams; any other
        // params type would throw ClassCastException.
        RelativeLayout.LayoutParams moreLayoutParams = (RelativeLayout.LayoutParams) more.getLayoutParams();
        moreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        more.setLayoutParams(moreLayoutParams);

        // Integer division drops an odd leftover pixel, which then widens the gap before the more
        // button by one.
        int btnWidth = (getMeasuredWidth() - 3 * MARGIN_MEDIUM_DP - moreLayoutParams.width) / 2;
        RelativeLayout.LayoutParams payBtn1LayoutParams = (RelativeLayout.LayoutParams) payBtn1.getLayoutParams();
        payBtn1LayoutParams.width = btnWidth;
        payBtn1.setLayoutParams(payBtn1LayoutParams);

        RelativeLayout.LayoutParams payBtn2LayoutParams = (RelativeLayout.LayoutParams) payBtn2.getLayoutParams();
        payBtn2LayoutParams.width = btnWidth;
        payBtn2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        payBtn2LayoutParams.rightMargin = moreLayoutParams.width + 2 * MARGIN_SMALL_DP;
        payBtn2.setLayoutParams(payBtn2LayoutParams);

        RelativeLayout wrapper = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(layoutParams);
        wrapper.addView(payBtn1);
        wrapper.addView(payBtn2);
        // 放在最后一个确保 more 永远在最上层并能接收到事件
        wrapper.addView(more);
        return wrapper;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Square more button, BUTTON_HEIGHT_DP on each side, whose taps send EVENT_MORE. Its pressed
     * background uses PopLayoutConstants.CORNER_RADIUS, while the normal background uses 4 dp.
     */
    private View createMoreButton(Context context) {
        Drawable bgNormal = DrawableFactory.createRoundRect(Color.WHITE, Color.parseColor("#cccccc"),
                1, ViewUtils.dpToPx(context, 4f));
        Drawable bgPressed = DrawableFactory.createRoundRect(Color.parseColor("#dadada"), PopLayoutConstants.CORNER_RADIUS);
        TextView button = new PopMessageBuilder(context)
                .setBackground(bgNormal)
                .setPressedBackground(bgPressed, bgNormal)
                .setSize(ViewUtils.dpToPx(context, BUTTON_HEIGHT_DP), ViewUtils.dpToPx(context, BUTTON_HEIGHT_DP))
                .setText("更多")
                .setGravity(Gravity.CENTER)
                .setTextColor(Color.parseColor("#adadad"))
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchEvent(OnPayEventListener.EVENT_MORE);
                    }
                })
                .build();
        // Set after build, so this 15 dp size is the one shown, whatever size the builder applied.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return button;
    }

    /**
     * Every pay button factory follows this pattern: a 4 dp rounded normal background and pressed
     * background, an icon loaded by asset name, and a MATCH_PARENT width that the wrapping helpers
     * later overwrite. Each also gets a click handler that sends one event code; only the colours,
     * icon, text and event differ.
     */
    private View createWechatButton(Context context) {
        int backgroundColor = Color.parseColor("#3dcf47");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor,
                ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#34b347"),
                ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_wechat.png", 0);
        String text = "微信支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground,pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_WECHAT);
            }
        });
    }

    /**
     * Taps send EVENT_SMS; styleFromCode also falls back to this button.
     */
    private View createSmsButton(Context context) {
        int backgroundColor = Color.parseColor("#40d69f");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor,
                ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#3fb98e"),
                ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_sms.png", 0);
        String text = "短信支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground, pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_SMS);
            }
        });
    }

    /**
     * Taps send EVENT_BANK; styleFromCode maps both BANK and ALIPAY_BANK to this button.
     */
    private View createBankButton(Context context) {
        int backgroundColor = Color.parseColor("#fac825");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor, ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#d5af39"), ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_bank.png", 0);
        String text = "银行卡支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground, pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_BANK);
            }
        });
    }

    /**
     * Taps send EVENT_U_POINT.
     */
    private View createUPointButton(Context context) {
        int backgroundColor = Color.parseColor("#fa933e");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor, ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#d58243"), ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_u.png", 0);
        String text = "U点支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground, pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_U_POINT);
            }
        });
    }

    /**
     * Taps send EVENT_CARD. Its normal colour is the same as the U point button's, while its
     * pressed colour differs.
     */
    private View createCardButton(Context context) {
        int backgroundColor = Color.parseColor("#fa933e");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor, ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#CF575F"), ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_card.png", 0);
        String text = "充值卡支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground, pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_CARD);
            }
        });
    }

    /**
     * Taps send EVENT_QQ.
     */
    private View createQqButton(Context context) {
        int backgroundColor = Color.parseColor("#33bbff");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor, ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#35a1d8"), ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_qq.png", 0);
        String text = "QQ钱包支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground, pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_QQ);
            }
        });
    }

    /**
     * Taps send EVENT_HUABEI. Its colours are the same as the Alipay button's, so only the icon
     * and text tell the two apart.
     */
    private View createHuabeiButton(Context context) {
        int backgroundColor = Color.parseColor("#47aafa");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor, ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#4592d2"), ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_huabei.png", 0);
        String text = "花呗支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground, pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_HUABEI);
            }
        });
    }


    /**
     * Places one pay button at the left and the more button at the right edge. The pay button's
     * right margin becomes the more width, plus the margin it already had, plus the more button's
     * left margin. For example, a more width of 120 at a density where 6 dp is 18 pixels, with no
     * prior margin, gives 138. The pay button's width is set to the full measured width, and that
     * right margin is what keeps it clear of the more button.
     */
    private View wrapWithMore(Context context, View payBtn) {
        View more = createMoreButton(context);
        RelativeLayout.LayoutParams moreLayoutParams = (RelativeLayout.LayoutParams) more.getLayoutParams();
        moreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        moreLayoutParams.leftMargin = ViewUtils.dpToPx(context, MARGIN_SMALL_DP);

        RelativeLayout.LayoutParams payBtnLayoutParams = (RelativeLayout.LayoutParams) payBtn.getLayoutParams();
        payBtnLayoutParams.rightMargin = moreLayoutParams.width + payBtnLayoutParams.rightMargin + moreLayoutParams.leftMargin;
        payBtnLayoutParams.width = getMeasuredWidth();

        RelativeLayout wrapper = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(layoutParams);

        payBtn.setLayoutParams(payBtnLayoutParams);
        more.setLayoutParams(moreLayoutParams);

        wrapper.addView(payBtn);
        // Added after the pay button, so it draws on top and gets touches first wherever the two
        // overlap.
        wrapper.addView(more);

        return wrapper;
    }

    /**
     * Taps send EVENT_ALIPAY. This button is used alone and as the left button of both combined
     * styles.
     */
    private View createAlipayButton(Context context) {

        int backgroundColor = Color.parseColor("#47aafa");
        Drawable normalBackground = DrawableFactory.createRoundRect(backgroundColor, ViewUtils.dpToPx(context, 4f));
        Drawable pressedBackground = DrawableFactory.createRoundRect(Color.parseColor("#4592d2"), ViewUtils.dpToPx(context, 4f));
        Drawable iconDrawable = DrawableLoader.loadDrawable(context, "pay_btn_icon_alipay.png", 0);
        String text = "支付宝支付";
        int width = LayoutParams.MATCH_PARENT;
        return createStyledButton(context, normalBackground, pressedBackground, iconDrawable, text, width, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(OnPayEventListener.EVENT_ALIPAY);
            }
        });
    }

    /**
     * Shared builder call for every pay button: a fixed BUTTON_HEIGHT_DP height, a white bold
     * label and a 20 dp square icon. setBackgrounds takes the pressed drawable first and the
     * normal one second.
     */
    private View createStyledButton(Context context, Drawable normalBackground, Drawable pressedBackground, Drawable iconDrawable, String text, int width, View.OnClickListener onClickListener) {
        View view = new IconTextButtonBuilder(context)
                .setBackgrounds(pressedBackground, normalBackground)
                .setSize(width, ViewUtils.dpToPx(context, BUTTON_HEIGHT_DP))
                .setText(text).setTextColor(Color.WHITE).setTextStyle(Typeface.BOLD).setTextSize(15).setDrawablePadding(8)
                .setClickListener(onClickListener)
                .setIcon(iconDrawable, ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 20))
                .build();
        return view;
    }

    /**
     * Stand-alone back button for STYLE_BACK; it adds padding that the paired version leaves out.
     */
    private View createBackButton(Context context) {
        TextView button = createBackButtonBuilder(context)
                .setPadding(0, 0, 6, 6)
                .build();
        return button;
    }

    /**
     * Returns the builder before build, so the single and paired back buttons share their look and
     * click handling while callers can add settings first. Taps send EVENT_BACK.
     */
    private PopMessageBuilder createBackButtonBuilder(Context context) {
        Drawable bgNormal = DrawableFactory.createRoundRect(Color.WHITE, Color.parseColor("#cccccc"),
                1, ViewUtils.dpToPx(context, 4f));
        Drawable bgPressed = DrawableFactory.createRoundRect(Color.parseColor("#dadada"),
                ViewUtils.dpToPx(context, 4f));

        return new PopMessageBuilder(context)
                .setBackground(bgNormal)
                .setPressedBackground(bgPressed, bgNormal)
                .setSize(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, BUTTON_HEIGHT_DP))
                .setText("返回游戏")
                .setTextStyle(Typeface.BOLD)
                .setTextSize(15)
                .setGravity(Gravity.CENTER) //按钮内容居中显示
                .setTextColor(Color.parseColor("#999999"))
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchEvent(OnPayEventListener.EVENT_BACK);
                    }
                });
    }

    /**
     * Charge button for STYLE_CHARGE, built from the same builder as the paired version with
     * nothing added.
     */
    private View createChargeButton(Context context) {
        TextView button = createChargeButtonBuilder(context).build();
        return button;
    }

    /**
     * Returned before build so that both charge factories share it; taps send EVENT_CHARGE.
     */
    private PopMessageBuilder createChargeButtonBuilder(Context context) {
        Drawable bgNormal = DrawableFactory.createRoundRect(Color.parseColor("#fac825"),
                ViewUtils.dpToPx(context, 4f));
        Drawable bgPressed = DrawableFactory.createRoundRect(Color.parseColor("#d5aa1f"),
                ViewUtils.dpToPx(context, 4f));
        return new PopMessageBuilder(context)
                .setBackground(bgNormal)
                .setPressedBackground(bgPressed, bgNormal)
                .setSize(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, BUTTON_HEIGHT_DP))
                .setText("立即支付")
                .setTextStyle(Typeface.BOLD)
                .setTextSize(15)
                .setGravity(Gravity.CENTER) //按钮内容居中显示
                .setTextColor(Color.WHITE)
                .setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dispatchEvent(OnPayEventListener.EVENT_CHARGE);
                    }
                });
    }

    /**
     * Same as createBackButton but without its extra padding.
     */
    private View createBackButtonForPair(Context context) {
        TextView button = createBackButtonBuilder(context).build();
        return button;
    }

    private View createChargeButtonForPair(Context context){
        TextView button = createChargeButtonBuilder(context).build();
        return button;
    }

    /**
     * Splits the measured width between two equal buttons with no more button: btn1 on the left
     * and btn2 aligned right. Example: a width of 1000 gives (1000 - 18) / 2 = 491 each, so btn2
     * starts at 509 and the gap between them is 18 pixels.
     */
    private View pairButtons(Context context, View btn1, View btn2) {
        int btnWidth = (getMeasuredWidth() - 3 * MARGIN_SMALL_DP) / 2;
        RelativeLayout.LayoutParams btn1LayoutParams = (RelativeLayout.LayoutParams) btn1.getLayoutParams();
        btn1LayoutParams.width = btnWidth;
        btn1.setLayoutParams(btn1LayoutParams);

        RelativeLayout.LayoutParams payBtn2LayoutParams = (RelativeLayout.LayoutParams) btn2.getLayoutParams();
        payBtn2LayoutParams.width = btnWidth;
        payBtn2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn2.setLayoutParams(payBtn2LayoutParams);

        RelativeLayout wrapper = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wrapper.setLayoutParams(layoutParams);
        wrapper.addView(btn1);
        wrapper.addView(btn2);
        return wrapper;
    }

    /**
     * Forwards an event code to the listener, or does nothing when no listener is set. It is
     * public, so other code can raise the same events that the buttons do.
     */
    public void dispatchEvent(int msg) {
        if (listener != null) {
            listener.onPayEvent(msg);
        }
    }

    /**
     * Replaces any previous listener and returns this for chaining; passing null stops delivery.
     */
    public PayButtonPanel setOnEventListener(OnPayEventListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Event codes use a separate numbering from the STYLE_ constants; for example, EVENT_ALIPAY is
     * 9 while STYLE_ALIPAY is 1, so a style value must not be used where an event code is
     * expected.
     */
    public interface OnPayEventListener {
        int EVENT_MORE = 1;
        int EVENT_WECHAT = 2;
        int EVENT_SMS = 3;
        int EVENT_BANK = 4;
        int EVENT_U_POINT = 5;
        int EVENT_CARD = 6;
        int EVENT_QQ = 7;
        int EVENT_HUABEI = 8;
        int EVENT_ALIPAY = 9;
        int EVENT_CHARGE = 10;
        int EVENT_BACK = 11;

        void onPayEvent(int event);
    }
}
