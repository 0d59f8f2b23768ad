/*
 * Builds and drives the payment index screen of a popup pay dialog: the order amount, an optional
 * ad strip, the goods row, a discount row, an optional quick-pay checkbox and a pay button panel.
 * The pay method list comes from the cached PayParam for PaySdk.gameId and is sorted. Its first
 * selectable entry becomes selectedPayType, which the discount figures, button style, quick-pay
 * row and logs all read. onUpdate rebuilds this state, while setPayType, applyDiscountPayType and
 * payWithType change the selection from outside. Paying goes through onAttached, which settles the
 * final pay method, writes it into PayParam and hands off to PopPayPlaceCtrl or the bank-card
 * flow.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.model.ChannelCodes;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.model2.AlipaySignInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.LiteWebView;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.CompoundTextView;
import cn.uc.paysdk.core.ui.customviews.PrivilegeListView;
import cn.uc.paysdk.core.ui.customviews.builder.PopCheckBuilder;
import cn.uc.paysdk.core.ui.customviews.builder.PopLabelBuilder;
import cn.uc.paysdk.core.ui.payindex.LoadingView;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;
import cn.uc.paysdk.core.ui.payindex.Styles;
import cn.uc.paysdk.core.ui.pop.PayPopupView;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.place.PopPayPlaceCtrl;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.PayTypeSorter;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.AmountFormatter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class PopPayIndexView extends PopContainerView {
    /**
     * Pay method the user will pay with. It is set from the first selectable entry of payTypes or
     * from outside, and onAttached or applyDiscountPayType may rewrite it before payment starts.
     */
    private String selectedPayType = null;
    private static final String TAG = "PopPayIndexView";
    /**
     * Pay method names in display order. The live list is handed to the type list view, and each
     * initPayTypes call replaces it.
     */
    private LinkedList<String> payTypes;

    private TextView originalAmountView;
    private TextView amountView;
    private LinearLayout preferentialLayout;
    private CompoundTextView preferentialView;
    /**
     * Loading view shown in place of contentLayout while this view is active; onActivate and
     * onDeactivate swap the two.
     */
    private LoadingView contentView;
    /**
     * Privilege panel laid over the dialog. It is non-null from showRechargePanel until
     * onBackPressed removes it.
     */
    private PrivilegeListView rechargePanel;
    /**
     * True when the discount covers the whole order amount, so onAttached starts the pure-discount
     * place instead of a real pay method. updatePreferentialUI and payWithType reset it.
     */
    private boolean pureDiscount;
    private TextView adsView;
    /**
     * Kept so the old checkbox row can be removed before a new one is added, leaving at most one
     * in contentLayout.
     */
    private View quickPayRow;
    /**
     * Current checkbox state. onAttached copies it into PayParam only when quickPaySupported is
     * set.
     */
    boolean quickChecked = false;
    /**
     * Logged with each pay event. sysunchecked is the default, syschecked is used when sign info
     * pre-checks the box, and manualchecked or manualunchecked is used after the user toggles it.
     */
    private String quickCheckStatus = "sysunchecked";
    /**
     * Recomputed by refreshQuickPay outside direct mode. It gates both the quick-pay log line and
     * the write of quickChecked into PayParam.
     */
    private boolean quickPaySupported = false;

    public PopPayIndexView(Context context) {
        super(context, null);
        // payTypes must be loaded before buildLayout, which picks the default selection from them;
        // the open-index log then reports that selection.
        initPayTypes();
        buildLayout(context);
        ActionLogUtils.logOpenIndex(selectedPayType);
    }

    /**
     * Splits the comma-separated pay method list from the cached PayParam, sorts it and may push
     * an operator method to the end. Any Throwable from sorting falls back to the unsorted order,
     * so the screen still gets a list when sorting fails.
     */
    private void initPayTypes() {
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);

        String[] payTypes = payParam.getPayMethods().split(",");

        // 排序
        try {
            setPayTypes(PayTypeSorter.sortPayTypes(getContext(), payTypes));

            // 根据情况移动运营商支付方式的位置
            sortPayTypes();
        } catch (Throwable e) {
            Logs.d(TAG, e.getMessage());

            // 降级处理
            setPayTypes(payTypes);
        }
    }

    /**
     * 上报索引页日志
     */
    public void logShowIndex(boolean isUpdateCalled) {
        // Reports order id, amount, the discount for the current selection, the selection itself
        // and the buy detail as one ampersand-joined string. isUpdateCalled is false only for the
        // first show from buildLayout and true for later refreshes.
        String amount = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
        double reduceAmount = Double.parseDouble(ReduceInfo.computeDiscount(amount,
                this.selectedPayType));
        Logs.logWithGameId("PayPreRequest", "ShowIndex",
                "order=" + PayParamCache.getPayParam(PaySdk.gameId).getOrderId() +
                        "&amount=" + amount + "&reduceAmount=" + reduceAmount + "&payType=" +
                        this.selectedPayType + "&isupdate=" + isUpdateCalled +
                        "&buydetail=" + PayParamCache.getPayParam(PaySdk.gameId).getBuyDetail());
    }

    /**
     * Copies the array into a fresh LinkedList so sortPayTypes can remove and append names. A null
     * or empty array gives an empty list.
     */
    private void setPayTypes(String[] payTypes) {
        this.payTypes = new LinkedList<String>();
        if (payTypes != null && payTypes.length > 0) {
            for (String payType : payTypes) {
                this.payTypes.addLast(payType);
            }
        }
    }

    /**
     * After three or more stored SMS failures, moves an operator pay method to the end of the
     * list. Only the first one found, checked in the order OPERATOR_CHINA_MOBILE,
     * OPERATOR_CHINA_TELECOM, OPERATOR_CHINA_UNICOM, is moved. For example, [A, mobile, B] with a
     * count of 3 becomes [A, B, mobile].
     */
    private void sortPayTypes() {
        // 计数达到3次时，把运营商支付方式移到列表末尾
        if (UserDataStore.getSmsFailCount(PaySdk.appContext) >= 3) {
            if (payTypes.contains(PayMethod.OPERATOR_CHINA_MOBILE.getName())) {
                payTypes.remove(PayMethod.OPERATOR_CHINA_MOBILE.getName());
                payTypes.addLast(PayMethod.OPERATOR_CHINA_MOBILE.getName());
            } else if (payTypes.contains(PayMethod.OPERATOR_CHINA_TELECOM.getName())) {
                payTypes.remove(PayMethod.OPERATOR_CHINA_TELECOM.getName());
                payTypes.addLast(PayMethod.OPERATOR_CHINA_TELECOM.getName());
            } else if (payTypes.contains(PayMethod.OPERATOR_CHINA_UNICOM.getName())) {
                payTypes.remove(PayMethod.OPERATOR_CHINA_UNICOM.getName());
                payTypes.addLast(PayMethod.OPERATOR_CHINA_UNICOM.getName());
            }
        }
    }

    /**
     * Sets the selected pay type and refreshes the index view.
     */
    public void setPayType(String payType) {
        // The button panel is rebuilt first because its style depends on the new type. The
        // quick-pay row and discount figures are then recomputed for it.
        selectedPayType = payType;
        setupStatusListener(getContext());
        refreshQuickPay(getContext());
        updatePreferentialUI();
        logShowIndex(true);
    }


    /**
     * Children are added in screen order: ads, amount, goods, discount row. createAdsView must run
     * before createAmountLayout because adjustAmountMargins reads the ad strip's visibility.
     */
    private void buildLayout(Context context) {
        createAdsView(context);
        createAmountLayout(context);
        addGoodsRow(context);

        createPreferentialRow(context);

        // content
        selectedPayType = CardStatus.firstSelectable(payTypes);// 默认选中第一个可用的支付方式
        setupStatusListener(context);
        refreshQuickPay(context);

        // loading to hide content
        contentView = new LoadingView(context, null);
        contentView.setBackgroundColor(Color.WHITE);
        contentView.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PayPopupView.dialogHeight - ViewUtils.dpToPx(context, 58.0F));
        contentView.setLayoutParams(layoutParams);
        rootLayout.addView(contentView);

        // onUpdate fills in the ads and discount figures and reselects the pay method, so the
        // first screen already reflects cached ad and privilege data.
        onUpdate();

        logShowIndex(false);
    }

    /**
     * Rebuilds the quick-pay row for selectedPayType, and does nothing when no type is selected.
     * The old row is removed first. When PayParam's pay type is "1", no row is added and
     * quickPaySupported keeps its previous value. Otherwise the row is added only when
     * ChannelCodes.isAlipay accepts the selected method and PayCtrlFilter reports it signed for
     * pay.
     */
    private void refreshQuickPay(Context context) {
        if (TextUtils.isEmpty(this.selectedPayType)) {
        } else {
            if (quickPayRow != null) {
                contentLayout.removeView(quickPayRow);
            }
            PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
            boolean isAlipay = ChannelCodes.isAlipay(PayMethod.findByName(this.selectedPayType));
            String direct = param.getPayType();
            if (!TextUtils.isEmpty(direct) && direct.equalsIgnoreCase("1")) {
            } else {
                quickPaySupported = PayCtrlFilter.isAlipaySignedForPay(param, this.selectedPayType);
                if (isAlipay) {
                    if (quickPaySupported) {
                        addQuickPayRow(context);
                    }
                }
            }
        }
    }

    /**
     * 创建广告View
     */
    private void createAdsView(Context context) {
        LinearLayout.LayoutParams preduceLps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 20));

        adsView = new TextView(context);
        adsView.setSingleLine(true);
        adsView.setLinkTextColor(0xffff6600);
        adsView.setEllipsize(TextUtils.TruncateAt.END);
        adsView.setTextSize(12);
        adsView.setTextColor(PopLayoutConstants.DialogStyles.dialogColor);
        adsView.setLayoutParams(preduceLps);
        adsView.setGravity(Gravity.CENTER);
        adsView.setBackgroundDrawable(DrawableFactory
                .createRoundRect(Color.parseColor("#00000000"),
                        Styles.OrangeStyles.ORANGE_LIGHT, 1,
                        ViewUtils.dpToPx(getContext(), 1)));

        addToContent(adsView);
    }

    /**
     * 更新广告View
     * 点击事件
     * 日志统计（显示和点击两个事件）
     */
    private void updateAds() {
        // Hides the strip, then shows only the first cached ad whose space is "ugc_psdk_index",
        // reloaded through AdInfo.loadBySpace. The displayed text is the content with tags
        // stripped, while the click target comes from the raw HTML.
        if (adsView != null) {
            adsView.setVisibility(View.GONE);
            if (AdInfo.cache != null && !AdInfo.cache.isEmpty()) {
                for (AdInfo adInfo : AdInfo.cache) {
                    if ("ugc_psdk_index".equals(adInfo.getSpace())) {
                        final AdInfo info = AdInfo.loadBySpace("ugc_psdk_index");

                        // 解析广告 content
                        String html = info.getContent();
                        adsView.setVisibility(View.VISIBLE);
                        adsView.setText(stripHtml(html));
                        String h = "href=";
                        String aa = ">";
                        // The link is the text between the character after "href=" (normally the
                        // opening quote) and the next ">". For href='L'> the substring is L' and
                        // the quote is stripped afterwards. With no href= at all, end is -1 and
                        // the link is empty, so clicks do nothing.
                        int hrefAt = html.indexOf(h);
                        int begin = hrefAt + h.length() + 1;
                        int end = hrefAt < 0 ? -1 : html.indexOf(aa, begin);
                        String link = end < 0 ? "" : html.substring(begin, end);
                        // 格式化广告中的链接
                        final String formatUrl = link.trim().replace("\"", "").trim()
                                .replace("'", "");

                        adsView.setLinksClickable(false);
                        adsView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // 点击广告，打开webview
                                    if (!TextUtils.isEmpty(formatUrl)) {
                                        // 验证广告链接格式，以http开头的才是合法链接
                                        if (formatUrl.startsWith("http")) {
                                            // Only links starting with "http" open. The web view
                                            // is added on top of the SDK root layout, and the
                                            // click is logged with the ad id.
                                            ViewGroup parent = SdkViewCtrl.getInstance().getRootLayout();
                                            ActionLogUtils.endPageStay(6);
                                            LiteWebView mLiteWebView = new LiteWebView(getContext(), formatUrl);
                                            parent.addView(mLiteWebView);
                                            // 记录广告点击
                                            ActionLogUtils.logClickAd(info.getAdId());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        Logger.logInfo("ads", "updateAds", "显示广告" + info.getContent());
                        // 记录广告展示
                        ActionLogUtils.logShowAd(info.getAdId());
                        // Only one ad is shown and logged per update.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 去掉内容中的script、style和HTML标签
     *
     * @param inputString 输入的字符串
     * @return 去掉标签后的文本
     */
    private String stripHtml(String inputString) {
        // Removes script blocks with their content, then style blocks, then any remaining tags,
        // matching case-insensitively. For example, "<b>Hi</b><script>x</script>" becomes "Hi".
        // Null input returns null, and an exception during matching returns an empty string.
        if (inputString == null) {
            return null;
        }
        String htmlStr = inputString; // 含html标签的字符串
        String str = "";
        try {
            String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>"; // script标签
            String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>"; // style标签
            String regEx_html = "<[^>]+>"; // HTML标签
            Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
            htmlStr = p_script.matcher(htmlStr).replaceAll(""); // 过滤script标签
            Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
            htmlStr = p_style.matcher(htmlStr).replaceAll(""); // 过滤style标签
            Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            htmlStr = p_html.matcher(htmlStr).replaceAll(""); // 过滤html标签
            str = htmlStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 快捷支付入口在显示指定的渠道时显示
     */
    private void addQuickPayRow(Context context) {
        // Replaces any existing row so repeated calls leave one quick-pay checkbox, appended at
        // the end of the content.
        if (quickPayRow != null) {
            contentLayout.removeView(quickPayRow);
        }
        quickPayRow = createQuickPayView(context);
        addToContent(quickPayRow);
    }

    /**
     * 用于布局金额View 包括原价/优惠提示View
     */
    private void createAmountLayout(Context context) {
        // Shows the full order amount formatted with two decimals. The original-price line starts
        // hidden, and only updatePreferentialUI fills it in when a discount applies.
        LinearLayout amountLayout = new LinearLayout(context);
        amountLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        amountLayout.setLayoutParams(params);

        String amount = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();

        // 金额
        amountView = new TextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                16f);
        amountView.setLayoutParams(textParams);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        amountView.setText("¥" + AmountFormatter.format(amount, true, 2));
        amountView.setGravity(Gravity.CENTER);
        amountView.setTextColor(Color.parseColor("#ff6702"));

        LinearLayout.LayoutParams preduceLps = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        preduceLps.bottomMargin = ViewUtils.dpToPx(context, 8);
        originalAmountView = new TextView(context);
        originalAmountView.setTextSize(12);
        originalAmountView.setTextColor(PopLayoutConstants.DialogStyles.dialogColor);
        originalAmountView.setLayoutParams(preduceLps);
        originalAmountView.setGravity(Gravity.CENTER);
        originalAmountView.setVisibility(View.GONE);

        amountLayout.addView(amountView);

        addToContent(amountLayout);
        addToContent(originalAmountView);

        adjustAmountMargins(context);
    }

    private void addGoodsRow(Context context) {
        // A 40dp label row showing the product name from the cached PayParam.
        View view = new PopLabelBuilder(context)
                .setLabel(ResourceLoader.getString("PopPayIndexView.goods"))
                .setSize(LinearLayout.LayoutParams.MATCH_PARENT,
                        ViewUtils.dpToPx(context, 40))
                .setLabelColor(Color.parseColor("#333333"))
                .setTextSize(14)
                .setValue(PayParamCache.getPayParam(PaySdk.gameId).getProductName())
                .setValueColor(Color.parseColor("#666666"))
                .setValueSize(14)
                .setMode(PopLayoutConstants.mode)
                .setDivider(new ColorDrawable(Color.parseColor("#e5e5e5e5")))
                .build();
        addToContent(view);
    }

    private void createPreferentialRow(Context context) {
        // Discount row: a left label and a right text with a more icon, followed by a divider. The
        // right text starts at "-¥0". The row starts hidden until updatePreferentialUI shows it
        // and sets that text. Tapping it stops the page-stay timer and opens the privilege panel.
        preferentialLayout = new LinearLayout(context);
        preferentialLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        preferentialLayout.setLayoutParams(layoutParams);

        preferentialView = new CompoundTextView(context);
        preferentialView.addIconText(
                Gravity.LEFT,
                null,
                0,
                0,
                "优惠",
                Styles.DARK_TEXT_COLOR);
        int rightIconW = ViewUtils.scaleWidth(30);
        preferentialView.addIconText(
                Gravity.RIGHT,
                "pay_list_more.png",
                rightIconW,
                rightIconW,
                "-¥0",
                Styles.DISCOUNT_TEXT_COLOR);
        LinearLayout.LayoutParams paytypeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 40));
        preferentialView.setLayoutParams(paytypeParams);

        preferentialLayout.addView(preferentialView);

        preferentialLayout.addView(cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context,
                1, 0, ViewUtils.dpToPx(context, Styles.textScaleLarge)));

        preferentialLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                ActionLogUtils.endPageStay(6);
                showRechargePanel();
            }
        });
        preferentialLayout.setVisibility(View.GONE);

        addToContent(preferentialLayout);
    }

    /**
     * 创建快捷支付checkbox
     */
    private View createQuickPayView(Context context) {
        // Sets the initial check state. A stored user choice wins. Otherwise, a current sign info
        // whose isChecked is "y" (any case) pre-checks the box and sets the status to syschecked.
        // With neither, quickChecked keeps its current value.
        Drawable img = DrawableLoader.loadDrawable(context,
                "icon_quick.png",
                0);

        Drawable checked = DrawableLoader.loadDrawable(context,
                "icon_tick.png", 0);

        Drawable notChecked = DrawableLoader.loadDrawable(context,
                "icon_tick_bg.png", 0);

        boolean hasChecked = UserDataStore.hasQuickChecked(context);
        if (hasChecked) {
            quickChecked = UserDataStore.isQuickChecked(getContext());
        } else {
            AlipaySignInfo signInfo = AlipaySignInfo.getCurrent();
            if (signInfo != null && !TextUtils.isEmpty(signInfo.getIsChecked())
                    && signInfo.getIsChecked().equalsIgnoreCase("y")) {
                quickChecked = true;
                quickCheckStatus = "syschecked";
            }
        }

        View view = new PopCheckBuilder(context)
                .setIcon(img)
                .setIconSize(ViewUtils.dpToPx(context, 16),
                        ViewUtils.dpToPx(context, 16))
                .setIconPadding(ViewUtils.dpToPx(context, 8))
                .setText("开通支付宝快付")
                .setSize(LinearLayout.LayoutParams.MATCH_PARENT,
                        ViewUtils.dpToPx(context, 40))
                .setTextColor(Color.parseColor("#333333"))
                .setTextSize(PopLayoutConstants.InputStyles.inputDefaultSize)
                .setCheckImages(checked, notChecked)
                .setChecked(quickChecked)
                .setCheckSize(ViewUtils.dpToPx(context, 16),
                        ViewUtils.dpToPx(context, 16))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Toggling records a manual status and persists the choice, so the next
                        // row created starts from it.
                        quickChecked = isChecked;
                        if (isChecked) {
                            quickCheckStatus = "manualchecked";
                        } else {
                            quickCheckStatus = "manualunchecked";
                        }

                        UserDataStore.setQuickChecked(getContext(), isChecked);
                    }
                })
                .setGravity(0)
                .setMode(PopLayoutConstants.mode)
                .setBackground(new ColorDrawable(Color.parseColor("#e5e5e5e5")))
                .build();

        return view;
    }

    /**
     * The top margin is 8dp when the ad strip is visible, else 16dp. The bottom margin is 4dp when
     * the original-price line is visible, else 16dp. updatePreferentialUI calls this last so the
     * margins follow the latest visibility.
     */
    private void adjustAmountMargins(Context context) {
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) amountView
                .getLayoutParams();
        textParams.topMargin = ViewUtils
                .dpToPx(context, adsView.getVisibility() == View.VISIBLE ? 8f : 16f);
        textParams.bottomMargin = ViewUtils
                .dpToPx(context, originalAmountView.getVisibility() == View.VISIBLE ? 4f : 16f);
        amountView.setLayoutParams(textParams);
    }

    /**
     * Rebuilds the pay button panel styled for selectedPayType. Event 1 opens the pay type list
     * and logs the change, and any event above 1 starts payment through onAttached. Lower values
     * do nothing beyond the quick-pay log line.
     */
    private void setupStatusListener(Context context) {
        showInputView(context, new PayButtonPanel.OnPayEventListener() {
            @Override
            public void onPayEvent(int event) {
                if (quickPaySupported) {
                    Logs.logWithGameId(TAG, "quickChecked", "status=" + quickCheckStatus);
                }

                if (event > 1) {
                    onAttached();
                } else if (event == 1) {
                    showMorePayTypes();
                    ActionLogUtils.logChgPayType(selectedPayType);
                }
            }
        }, PayButtonPanel.styleFromCode(selectedPayType));
    }

    @Override
    void initContent() {
    }

    @Override
    protected void onAttached() {
        // Starts payment with selectedPayType. The page-stay timer is closed, and the quick-pay
        // choice is stored only when the row was offered. The type is then adjusted between
        // ALIPAY_207 and ALIPAY_211 before it is saved as the last pay type and routed.
        ActionLogUtils.endPageStay(6);
        ActionLogUtils.payFrom = 0;// 重置来自
        PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
        if (quickPaySupported) {
            param.setUseAlipayQuick(quickChecked); // 用户是否勾选快捷支付方式
        }

        // 修改recommandPayType
        String direct = param.getPayType();
        // In direct mode (pay type "1"), ALIPAY_211 falls back to ALIPAY_207 and no recommended
        // type is written.
        if (!TextUtils.isEmpty(direct) && direct.equalsIgnoreCase("1")) {
            if (selectedPayType.equals(PayMethod.ALIPAY_207.getName())) {
                selectedPayType = PayMethod.ALIPAY_207.getName();
            } else if (selectedPayType.equals(PayMethod.ALIPAY_211.getName())) {
                selectedPayType = PayMethod.ALIPAY_207.getName();
            }
        } else {
            // The recommended type is recorded before any remapping. ALIPAY_207 becomes ALIPAY_211
            // when the signed-category check passes. ALIPAY_211 falls back to ALIPAY_207 when
            // there is no current sign info or it has no contract id.
            param.setRecommandPayType((selectedPayType));
            if (selectedPayType.equals(PayMethod.ALIPAY_207.getName())) {
                boolean supportAlipayQuickPay =
                        PayCtrlFilter.isSignedCategoryForPay(param, false);
                if (supportAlipayQuickPay) {
                    selectedPayType = PayMethod.ALIPAY_211.getName();
                }
            } else if (selectedPayType.equals(PayMethod.ALIPAY_211.getName())) {
                AlipaySignInfo signInfo = AlipaySignInfo.getCurrent();
                if (signInfo == null) {
                    selectedPayType = PayMethod.ALIPAY_207.getName();
                } else if (TextUtils.isEmpty(signInfo.getContractId())) {
                    selectedPayType = PayMethod.ALIPAY_207.getName();
                }
            }
        }

        param.setLastPayType(selectedPayType);

        // When pureDiscount is set and CardStatus does not report the selection as selectable, the
        // pure-discount place starts. BANK goes through the bound-card check, and any other type
        // starts its own place.
        if (pureDiscount && !CardStatus.isSelectable(selectedPayType)) {
            PopPayPlaceCtrl.startPlace(getContext(), PayMethod.PURE_DISCOUNT.getName());
        } else if (PayMethod.BANK.getName().equals(selectedPayType)) {
            // 进入绑卡流程，先判断是否有绑卡
            goToBankCard();
        } else {
            PopPayPlaceCtrl.startPlace(getContext(), selectedPayType);
        }
    }

    /**
     * Stores the card's bind id and type in PayParam before starting the bank place, so payment
     * proceeds with that card.
     */
    private void bindCard(String bindId, String cardType) {
        PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
        param.setBindId(bindId);
        param.setCardType(cardType);
        PopPayPlaceCtrl.startPlace(getContext(), PayMethod.BANK.getName());
    }

    /**
     * 点击卡选项，显示下个页面
     */
    private void goToBankCard() {
        // With at least one known card, the first entry of BankCardInfo.cardList is used directly.
        // Otherwise the card-apply view opens, and its opening is logged with the order id and
        // amount.
        ActionLogUtils.payFrom = 0;
        PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
        param.setRecommandPayType((selectedPayType));

        if (BankCardInfo.cardList.size() > 0) {
            bindCard(BankCardInfo.cardList.get(0).getBindId(), BankCardInfo.cardList.get(0)
                    .getCardType());
        } else {
            PayViewRouter.switchView(PayViewRouter.VIEW_BANK_CARD_APPLY,
                    null);
            ActionLogUtils
                    .logOpenCardIdPage(PayParamCache.getPayParam(PaySdk.gameId).getOrderId(),
                            PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), true);
        }
    }

    /**
     * A single pay method leaves nothing to switch to, so a toast is shown instead. Otherwise the
     * type list view receives the live payTypes list.
     */
    private void showMorePayTypes() {
        ActionLogUtils.endPageStay(6);
        if (payTypes.size() == 1) {
            PayUiUtils.showResultToast(getContext(), "没有更多的支付方式了", false);
        } else {
            PayViewRouter.switchView(PayViewRouter.VIEW_TYPE_LIST, payTypes);
            logShowIndex(true);
        }
    }

    /**
     * Hides this view and marks payment in progress while the privilege panel is shown. The panel
     * is created once, attached to the PayPopupView two levels up, 50dp below the top. onBackPressed
     * reverses all of this.
     */
    private void showRechargePanel() {
        setVisibility(INVISIBLE);
        PayController.payInProgress = true;
        // Repeated taps while the panel exists only hide this view again. The grandparent must be
        // a PayPopupView or the cast fails.
        if (rechargePanel == null) {
            PayPopupView parent = (PayPopupView) getParent().getParent();
            rechargePanel = new PrivilegeListView(getContext(), parent, selectedPayType);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            params.topMargin = ViewUtils.dpToPx(getContext(),
                    50f);
            ((ViewGroup) getParent().getParent()).addView(rechargePanel, params);
            ActionLogUtils.logOpenPrivilegeList();
        }
    }

    /**
     * Selects payType and pays immediately. With amount 10 and discount 12, the result is
     * 10-12=-2, rounded to -2.00, so the selection becomes PURE_DISCOUNT and pureDiscount is set.
     * A discount of 1.5 on 10 leaves 8.50 and keeps the type; pureDiscount is not cleared in that
     * case.
     */
    public void applyDiscountPayType(String payType) {
        selectedPayType = payType;

        String amount = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
        String discountAmountS = ReduceInfo.computeDiscount(
                amount,
                selectedPayType);
        Double discountAmount = Double.parseDouble(discountAmountS);
        if (discountAmount > 0) {
            BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(amount)
                    - discountAmount);

            double am = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (am <= 0) {
                pureDiscount = true;
                selectedPayType = PayMethod.PURE_DISCOUNT.getName();
            }
        }
        onAttached();
    }

    /**
     * Pays with an explicit type, dropping any earlier full-discount state, and hides the index
     * afterwards.
     */
    public void payWithType(String payType) {
        selectedPayType = payType;
        pureDiscount = false;
        onAttached();
        setVisibility(GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_INDEX;
    }

    @Override
    public void onBackPressed() {
        // When the privilege panel is open and canGoBack() is true, the panel is closed. This
        // restores the title bar's right side, destroys and removes the panel, clears
        // payInProgress, shows this view and refreshes the discount figures. If canGoBack() is
        // false, the back press is passed to the panel. With no panel, the page-stay timer is
        // closed and the router goes back.
        if (rechargePanel != null) {
            if (rechargePanel.canGoBack()) {

                PayPopupView parent = (PayPopupView) getParent().getParent();
                parent.getTopTitleBarLy().setRightEnabled("海豚充值中心", false);
                parent.getTopTitleBarLy().setRightAction("", null);
                parent.getTopTitleBarLy().setRightVisible(View.VISIBLE);
                rechargePanel.onDestroy();
                ActionLogUtils.startPageStay(6);
                PayController.payInProgress = false;
                setVisibility(VISIBLE);
                parent.removeView(rechargePanel);
                // Clearing the field lets the next tap create a fresh panel for the then-current
                // selection.
                rechargePanel = null;

                updatePreferentialUI();
            } else {
                rechargePanel.onBackPressed();
            }
        } else {
            ActionLogUtils.endPageStay(6);
            PayViewRouter.goBack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionLogUtils.endPageStay(6);
    }

    @Override
    public void onActivate() {
        // Swaps the content for the loading view, and onDeactivate reverses it. Both do nothing
        // before contentView exists.
        if (contentView != null) {
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDeactivate() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs a full refresh. Ads come first so the margin logic sees their visibility. The pay
     * method list is then reloaded, and the first selectable method is selected and passed to
     * ReduceInfo.machineSelect. After that the discount figures, button panel and quick-pay row
     * are rebuilt, and the page-stay timer restarts at the end.
     */
    @Override
    public void onUpdate() {

        // 广告更新
        updateAds();

        Logger.logInfo("TAG_FOR_PREFERENTIAL", "PopPayIndexView updatePreferential",
                "筛选优惠");

        initPayTypes();

        selectedPayType = CardStatus.firstSelectable(payTypes);// 默认选中第一个可用的支付方式
        ReduceInfo.machineSelect(selectedPayType);
        Logger.logInfo("TAG_FOR_PREFERENTIAL", "优惠",
                "首推：" + selectedPayType);
        updatePreferentialUI();

        logShowIndex(true);
        setupStatusListener(getContext());
        refreshQuickPay(getContext());

        ActionLogUtils.startPageStay(6);
    }

    /**
     * Clears the ReduceInfo selection for the current pay method.
     */
    private void refreshPreferentialByType() {
        Logger.logInfo("TAG_FOR_PREFERENTIAL",
                "PopPayIndexView updatePreferentialByPayType", "筛选优惠");
        ReduceInfo.cancelSelect(selectedPayType);
    }

    /**
     * The discount is computed on the calling thread and the views are updated on the UI thread,
     * so getContext() must be an Activity. pureDiscount is cleared right away and set again only
     * inside the posted task.
     */
    private void updatePreferentialUI() {
        Logger.logInfo("TAG_FOR_PREFERENTIAL", "PopPayIndexView updatePreferentialUI",
                "筛选优惠");
        pureDiscount = false;
        final String amount = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
        final String discountAmountS = ReduceInfo.computeDiscount(
                amount,
                selectedPayType);
        final Double discountAmount = Double.parseDouble(discountAmountS);
        Logger.logInfo("TAG_FOR_PREFERENTIAL",
                "优惠", "优惠：" + discountAmountS);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With amount 10 and discount 1.5, the result is 8.50, shown as the new amount
                // with the original price and discount beneath. A discount of 10 or more gives 0
                // or less: the amount reads ¥0.00, the shown discount equals the whole amount and
                // pureDiscount is set.
                if (discountAmount > 0) {
                    BigDecimal bigDecimal = new BigDecimal(Double.parseDouble(amount)
                            - discountAmount);

                    double am = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    if (am > 0) {
                        String currentAmount = String.valueOf(am);
                        preferentialLayout.setVisibility(View.VISIBLE);
                        originalAmountView.setVisibility(View.VISIBLE);
                        originalAmountView.setText("原价：¥" +
                                AmountFormatter.format(amount, true, 2) +
                                " 优惠：¥" + AmountFormatter.format(discountAmountS, true, 2));
                        amountView.setText("¥" + AmountFormatter.format(currentAmount, true, 2));
                        preferentialView.updateText(Gravity.RIGHT,
                                "-¥" + AmountFormatter.format(discountAmountS, true, 2));

                        Logger.logInfo("pay", "updatePreferentialUI", "显示优惠");
                        Logger.logInfo("TAG_FOR_PREFERENTIAL",
                                "PopPayIndexView updatePreferentialUI", "显示优惠");
                    } else {
                        preferentialLayout.setVisibility(View.VISIBLE);
                        originalAmountView.setVisibility(View.VISIBLE);
                        originalAmountView.setText("原价：¥" +
                                AmountFormatter.format(amount, true, 2) +
                                " 优惠：¥" + AmountFormatter.format(amount, true, 2));
                        amountView.setText("¥0.00");
                        preferentialView.updateText(Gravity.RIGHT, "-¥" + amount);
                        pureDiscount = true;
                        Logger.logInfo("TAG_FOR_PREFERENTIAL",
                                "PopPayIndexView updatePreferentialUI", "优惠比原价大");
                    }
                } else {
                    // When no discount applies, the row still shows if privileges exist. It
                    // displays the count of currently available ones, or the locked text when none
                    // are available. With no privileges, the row is hidden.
                    if (ReduceInfo.privileges.size() > 0) {
                        preferentialLayout.setVisibility(View.VISIBLE);
                        List<Privilege> privilegeList = ReduceInfo.getAvailablePrivileges();
                        if (privilegeList.size() > 0) {
                            preferentialView.updateText(Gravity.RIGHT,
                                    "有" + privilegeList.size() + "项优惠可用");
                        } else {
                            preferentialView.updateText(Gravity.RIGHT,
                                    "优惠锁定中");
                        }
                    } else {
                        preferentialLayout.setVisibility(View.GONE);
                    }
                    originalAmountView.setVisibility(View.GONE);
                    amountView.setText("¥" + AmountFormatter.format(amount, true, 2));
                }

                // Margins are reset last because the original-price line may have just changed
                // visibility.
                adjustAmountMargins(getContext());
            }
        });
    }

    @Override
    public void setParams(Object params) {
        // Each time params are set, the page-stay timer restarts after the base class stores them.
        super.setParams(params);
        ActionLogUtils.startPageStay(6);
    }
}
