/*
 * Builds the pay-method selection panel: a title, a divider, a ListView of pay methods that starts
 * collapsed to two rows behind an expand label, and routing that sends a tapped method to a
 * discount view, a real-name check or one of the handle* payment paths. Child screens are pushed
 * into parentLayout through the insertIndex counter, which starts at 2, is incremented before each
 * insert and is decremented when onBackPressed, handleBankCard or preparePayResultView removes the
 * top child. PayController.payInProgress is recomputed by updateShowFlag from insertIndex and is
 * what lets a back press pop a stacked screen. resizeHeight grows and shrinks this view and its
 * parent by one row, but only in strict alternation, so an expansion and its restoration must pair
 * up. Web pay orders are created on a worker thread, and the resulting view is added through
 * AppConfig.UiHandler.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.control.PayCtrlOper;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.model2.RealNameInfo;
import cn.uc.paysdk.core.order.WapH5PayUtil;
import cn.uc.paysdk.core.paytype.bankcard.BankCardInputView;
import cn.uc.paysdk.core.paytype.bankcard.BankCardUtils;
import cn.uc.paysdk.core.paytype.bankcard.BankCardWebView;
import cn.uc.paysdk.core.paytype.bankcard.BankListView;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.PayTypeSorter;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.WeixinPluginManager;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

import java.util.ArrayList;

/**
 * parentLayout must also be a LayoutConstants, because resizeHeight, checkAndPay and
 * setParentVisiable cast it to call setMyHeight, showRealNameView and setVisibility.
 */
public class PayTypeListView extends BankFrameLayout implements ViewLifecycle {

    private static final String LOG_TAG = "PayTypeListView";
    // 列表收起时显示的条目数
    private static final int MAX_VISIBLE_ITEMS = 2;

    /**
     * Static and overwritten by every constructor, so it always reflects the most recently built
     * list: one ITEM_HEIGHT per pay type plus 6 pixels. Both the list's own height and the
     * fallback arrow's position read it.
     */
    public static int listHeight;
    /**
     * Used as the topMargin of both the divider and the list, so the list starts right at the
     * divider line under the title.
     */
    public static final int TITLE_MARGIN = ViewUtils.scaleHeight(50);
    public static final int ITEM_HEIGHT = ViewUtils.scaleHeight(78);

    // 左右边距
    public static final int SIDE_MARGIN = ViewUtils.scaleHeight(30);

    private ViewGroup parentLayout = null;
    private String[] payTypes = null;
    private ListView payTypeList;
    private String selectedPayType = "";
    private ArrayList<String> payTypeNames = new ArrayList<String>();
    private PayTypeAdapter adapter;
    /**
     * False while collapsed; getCount reads it to cap the rows at MAX_VISIBLE_ITEMS. Only the
     * expand label's click sets it to true, and nothing here sets it back.
     */
    private boolean showAllItems; // 是否显示全部条目
    private TextView morePayTypeArrow = null;

    /**
     * Starts at -1, so the first resize that resizeHeight accepts must be positive. After that it
     * holds the sign of the last applied change.
     */
    private int currentOffset = -1; // 上次调整的高度偏移，用于防止重复调整
    private InstallPluginView tipView = null;
    private SmsPayBodyView discountView = null;
    private BankListView bankCardView = null;
    private BankCardInputView bankCardInputView = null;
    /**
     * Stays null until addWebPayView succeeds; onHide and onBackPressed treat a non-null value as
     * "web payment is on screen".
     */
    private BankCardWebView webPayView = null;
    
    /**
     * Index in parentLayout of the topmost pushed child screen. A value of 2 means nothing is
     * stacked; the first push increments it and inserts at 3.
     */
    private int insertIndex ;

    public PayTypeListView(Context context, ViewGroup parent,
                           String[] payeTypelist) {
        super(context);

        parentLayout = parent;

        // 支付列表重排
        try {
            // If sorting throws anything, the unsorted array passed in is used, so the list is
            // never left empty because of a sort failure.
            payTypes = PayTypeSorter.sortPayTypes(context, payeTypelist);
        } catch (Throwable ex) {
            payTypes = payeTypelist;
        }

        // Example: with 4 pay types and an ITEM_HEIGHT of 78, the list height is 78 * 4 + 6 = 318.
        listHeight = ITEM_HEIGHT * (payTypes.length) + 6;

        int layoutHeight = LayoutConstants.PAY_LIST_HEIGHT;
        // More than 3 pay types make the whole panel taller by EXTRA_ROW_HEIGHT.
        if (payTypes.length > 3)
            layoutHeight += LayoutConstants.EXTRA_ROW_HEIGHT; // 支付方式多于3项时增加高度

        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                layoutHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // A larger top margin (110 instead of 60, scaled) is reserved when AdInfo.hasIndexSpace is
        // set.
        if (AdInfo.hasIndexSpace) {
            params.topMargin = ViewUtils.scaleHeight(110);
        } else {
            params.topMargin = ViewUtils.scaleHeight(60);
        }

        params.leftMargin = SIDE_MARGIN;
        params.rightMargin = SIDE_MARGIN;
        setLayoutParams(params);
        // 后续子界面依次插入到父布局中该位置之后
        insertIndex = 2;
        // Order matters: addListView may auto-click the single item inside this constructor, which
        // needs payTypes, the layout params and insertIndex to be set first. addMoreButton only
        // adds the label when there are more than MAX_VISIBLE_ITEMS types.
        addTitleView(context);
        addDivider(context);
        addListView(context);
        addMoreButton(context);

        ActionLogUtils.startPageStay(0);
    }

    /**
     * 添加标题
     *
     * @param context
     */
    @SuppressLint("RtlHardcoded")
    private void addTitleView(Context context) {
        TextView mTitleText = new TextView(context);
        mTitleText.setTextColor(0xFF666666);
        mTitleText.setText(ResourceLoader.getString("PayTypeListView.title"));
        mTitleText.setTextSize(0, ViewUtils.scaleHeight(30));
        LayoutParams mTopTextLP = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP
                | Gravity.LEFT);
        mTopTextLP.leftMargin = SIDE_MARGIN;
        addView(mTitleText, mTopTextLP);
    }

    /**
     * 添加分割线
     *
     * @param context
     */
    @SuppressLint("RtlHardcoded")
    private void addDivider(Context context) {
        View divider = new View(context);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
                1,
                Gravity.TOP | Gravity.LEFT);
        divider.setBackgroundColor(0xFFE9E9E9);
        params.topMargin = TITLE_MARGIN;
        addView(divider, params);
    }

    /**
     * 添加支付方式列表
     *
     * @param context
     */
    private void addListView(Context context) {
        payTypeList = new ListView(context);

        // 获取支付方式名称列表
        payTypeNames.clear();
        for (int i = 0; i < payTypes.length; ++i) {
            // payTypeNames keeps the same order as payTypes, so one adapter position indexes both
            // the display name and the pay-type key.
            payTypeNames.add(i, ViewUtils.getPayName(payTypes[i]));
        }

        adapter = new PayTypeAdapter();
        payTypeList.setAdapter(adapter);

        payTypeList.setFadingEdgeLength(0);
        payTypeList.setVerticalFadingEdgeEnabled(false);
        payTypeList.setCacheColorHint(Color.TRANSPARENT);
        // The selector and cache hint are transparent, and there are no fading edges, so only the
        // 1-pixel grey divider separates rows.
        payTypeList.setSelector(new ColorDrawable(
                Color.TRANSPARENT));
        payTypeList.setVerticalScrollBarEnabled(false);
        payTypeList.setDivider(new ColorDrawable(
                0xFFE9E9E9));
        payTypeList.setDividerHeight(1);
        payTypeList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Disabling the list blocks a second tap while a flow starts. Paths that
                        // return the user to the list, such as the discount branch, the no-network
                        // toast and the bank-card branch, re-enable it.
                        payTypeList.setEnabled(false);
                        String mPaytype = payTypes[position];
                        mPaytype = mPaytype.trim();

                        // 支付方式列表界面时长统计
                        ActionLogUtils.endPageStay(0);
                        if (ReduceInfo.hasDiscount(mPaytype, false)) {
                            payTypeList.setEnabled(true);
                            // Shrinks one row before the discount view covers the list.
                            // resizeHeight ignores this unless the last accepted change was an
                            // expansion.
                            resizeHeight(-ITEM_HEIGHT);
                            addDiscountView(mPaytype);
                        } else {
                            checkAndPay(mPaytype);
                        }

                        // A single pay type that was auto-clicked (not list mode) is not recorded
                        // by PayTypeSorter.
                        if (isListMode()) {
                            PayTypeSorter.recordPayment(getContext(), 1, mPaytype);
                        }
                        // Logged tool code: 3 when a discount applies, 1 for an upointer pay
                        // method, otherwise 0.
                        int tool = 0;
                        if (ReduceInfo.hasDiscount(mPaytype, false)) {
                            tool = 3;
                        } else if (PayCtrlFilter.isUpointerPayMethod(PayMethod.findByName(mPaytype))) {
                            tool = 1;
                        } else {
                            tool = 0;
                        }
                        ActionLogUtils.logPayMethodAction(
                                PayParamCache.getPayParam(PaySdk.gameId).getOrderId(),
                                PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(),
                                mPaytype, "ClickPayTypeList", "" + tool);
                        // Recomputed after the branch above, because addDiscountView or the
                        // payment handlers may have pushed a child screen and raised insertIndex.
                        updateShowFlag();
                    }
                });

        LayoutParams pager = new LayoutParams(
                LayoutParams.FILL_PARENT, listHeight,
                Gravity.TOP);
        pager.topMargin = TITLE_MARGIN;

        addView(payTypeList, pager);

        // 只有一种支付方式时，总是自动点击，展示优惠信息或者短信列表
        if (!isListMode()) {
            // The listener never reads the view argument, so clicking position 0 is enough to
            // start the single pay type's flow during construction.
            payTypeList.performItemClick(payTypeList.getChildAt(0), 0,
                    payTypeList.getAdapter().getItemId(0));
        }

    }

    /**
     * 支付方式较多时添加展开按钮
     *
     * @param context
     */
    private void addMoreButton(Context context) {
        // Example: with 2 pay types no label is added and getCount always returns 2; with 5, the
        // label appears and only 2 rows show until it is tapped.
        if (payTypes.length > MAX_VISIBLE_ITEMS) {
            final View mMorePaytypeView = new TextView(
                    context);
            ((TextView) mMorePaytypeView)
                    .setTextColor(0xFF999999);
            ((TextView) mMorePaytypeView).setGravity(Gravity.CENTER);
            String text = ResourceLoader.getString("morePayTypeTipText");
            ((TextView) mMorePaytypeView).setText(text);
            ((TextView) mMorePaytypeView).setTextSize(0, ViewUtils.scaleHeight(24));
            LayoutParams mMorePaytypeViewLParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, ITEM_HEIGHT, Gravity.TOP
                    | Gravity.CENTER_HORIZONTAL);
            // Places the label half a row below the two visible rows. Example: with TITLE_MARGIN
            // 50 and ITEM_HEIGHT 78, the margin is 50 + 195 = 245.
            mMorePaytypeViewLParams.topMargin = (int) (TITLE_MARGIN + ITEM_HEIGHT * 2.5);
            addView(mMorePaytypeView, mMorePaytypeViewLParams);

            Drawable downArrow = DrawableLoader.loadDrawable(this.getContext(),
                    "cn.uc.paysdk.down_arrow.png", 0);
            if (downArrow != null) {//增加一个下拉按钮的图标
                downArrow.setBounds(0, 0, ViewUtils.scaleHeight(28), ViewUtils.scaleHeight(10));
                ((TextView) mMorePaytypeView)
                        .setCompoundDrawables(null, null, downArrow, null);
                ((TextView) mMorePaytypeView).setCompoundDrawablePadding(ViewUtils.scaleHeight(10));
            } else {//增加一个方向箭头可以向下的指示输出
                // Without the arrow image, the label is nudged left by a right margin, and a
                // separate text arrow is laid out beside it.
                mMorePaytypeViewLParams.rightMargin = ViewUtils.scaleHeight(20);
                morePayTypeArrow = new TextView(
                        context);
                morePayTypeArrow.setTextColor(0xFF999999);
                morePayTypeArrow.setGravity(Gravity.CENTER);
                morePayTypeArrow.setText("\ufe40"); // 向下箭头
                morePayTypeArrow.setTextSize(0, ViewUtils.scaleHeight(24));
                LayoutParams mAllowViewLParams = new LayoutParams(
                        LayoutParams.FILL_PARENT, ITEM_HEIGHT, Gravity.TOP
                        | Gravity.CENTER_HORIZONTAL);
                // The text arrow's top margin is TITLE_MARGIN plus half of listHeight plus 5
                // scaled pixels. Example: 50 + 318 / 2 + 5 = 214.
                mAllowViewLParams.topMargin = TITLE_MARGIN + listHeight / 2 + ViewUtils.scaleHeight(5);
                mAllowViewLParams.leftMargin = ViewUtils.scaleHeight(75);
                addView(morePayTypeArrow, mAllowViewLParams);
            }

            showAllItems = false;
            mMorePaytypeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Expanding is one-shot: the label and arrow are removed below, and
                    // showAllItems is never cleared.
                    showAllItems = true;
                    Logs.action("PayTypeListView", "OpenPayTypeList", PaySdk.gameId);
                    Logs.trace("PayTypeListView:MorePaytypeView:click");

                    try {
                        // The view grows first, then notifyDataSetChanged makes getCount return
                        // every pay type. An exception here is only printed, and the label may
                        // then stay on screen.
                        resizeHeight(ITEM_HEIGHT);
                        adapter.notifyDataSetChanged();

                        PayTypeListView.this.removeView(mMorePaytypeView);
                        if (morePayTypeArrow != null) {
                            PayTypeListView.this.removeView(morePayTypeArrow);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * 调整自身和父View的高度，使得页面显示美观
     *
     * @param add : 正数，表示增加；负数，表示减少
     */
    private void resizeHeight(int add) {
        // Applies only when the last change had the opposite sign and there are more than 4 pay
        // types. Example with 5 types: expand (+78) gives -1 * 78 < 0, so it is applied and
        // currentOffset becomes 78. Then -78 gives 78 * -78 < 0, so it is applied and
        // currentOffset becomes -78. A second -78 gives a positive product and is ignored. With 4
        // or fewer types, nothing ever changes.
        if (currentOffset * add < 0 && payTypes.length > 4) {//禁止在已经调整过但没有状态复原的状态下再次调用本方法。
            ((LayoutConstants) parentLayout).setMyHeight(add);
            // The same delta is applied to this view's height and, through setMyHeight, to the
            // parent, so the two stay in step.
            LayoutParams params = (LayoutParams) getLayoutParams();
            params.height += add;
            setLayoutParams(params);
            currentOffset = add;
        }
    }

    private void handleWechatPay(String payType) {
        // The direct payment path runs only when the plugin package is installed and needs no
        // update. Otherwise the install view is shown instead.
        if (WeixinPluginManager.isPluginPackageInstalled(getContext()) && !WeixinPluginManager.isUpdateNeeded()) {
            // 微信插件已安装且无需更新时直接下单
            preparePayResultView();
            PayController.payByName(payType, PayParamCache.getPayParam(PaySdk.gameId),
                    new PayController.PayCallback() {
                        @Override
                        public void onResult(int resultCode, Bundle data) {
                            onPayResult(resultCode, data);
                        }
                    });
            // These flags are cleared as soon as payByName returns, not when the callback's
            // onPayResult runs.
            PayController.payInProgress = false;
            PayController.payEnabled = false;

        } else {// 微信插件未安装或需要更新
            // 打开微信支付插件安装更新dialog
            if (payTypeList != null) {
                payTypeList.setEnabled(true);
            }
            if (parentLayout != null) {
                // On first use, the install view is created and inserted just above the current
                // top. Later it is only made visible, and it is reinserted only when the child at
                // insertIndex is not already this view.
                if (null == tipView) {
                    tipView = new InstallPluginView(getContext());
                    //将tipView加入到正确的位置
                    insertIndex++;
                    parentLayout.addView(tipView, insertIndex);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    //确保在正确的位置。
                    if (parentLayout.getChildAt(insertIndex) != tipView) {
                        insertIndex++;
                        parentLayout.addView(tipView, insertIndex);
                    }
                }

                // Pushing the install view raises insertIndex, so in list mode this sets
                // payInProgress and back presses can pop it.
                updateShowFlag();
            }
        }
    }

    private void handleNowWechatPay(String payType) {
            // Unlike handleWechatPay, this path does no plugin check and pays through payInContext
            // with this view's context.
            preparePayResultView();
            PayController.payInContext(getContext(), payType, PayParamCache.getPayParam(PaySdk.gameId),
                    new PayController.PayCallback() {
                @Override
                public void onResult(int resultCode, Bundle data) {
                    onPayResult(resultCode, data);
                }
            });
        PayController.payInProgress = false;
        PayController.payEnabled = false;
    }

    /**
     * 快速下单
     *
     * @param payType
     */
    private void handleQuickPay(String payType) {
            // Used for the two ALIPAY_207 / ALIPAY_BANK names. It follows the same pattern as the
            // other direct paths: result view first, then payByName, then the flags are cleared as
            // soon as the call returns.
            preparePayResultView();
        PayController.payByName(payType, PayParamCache.getPayParam(PaySdk.gameId),
                new PayController.PayCallback() {
                    @Override
                    public void onResult(int resultCode, Bundle data) {
                        onPayResult(resultCode, data);
                    }
                });
        PayController.payInProgress = false;
    PayController.payEnabled = false;
        }

    /**
     * 刷新列表
     */
    public void refresh() {
        // The adapter is null only if addListView has not run yet.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * 检测支付时网络连接情况和是否需要实名认证，从而进行跳转。
     *
     * @param mPaytype 支付标识
     */
    public void checkAndPay(String mPaytype) {
        boolean netStatus = false;
        // Operator pay methods skip the network check. For every other method, the network must be
        // available, otherwise a toast is shown and the list is re-enabled.
        if (!PayCtrlFilter.isOperatorMethod(PayMethod
                .findByName(mPaytype))
                && !NetworkUtil.isNetworkAvailable(getContext()))
            netStatus = false;
        else
            netStatus = true;

        if (!netStatus) {
            String text = "网络未连接，请检查后重试";
            Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
            payTypeList.setEnabled(true);
        } else {
            boolean needShowRealNameVerfy = false;
            // A non-empty real-name URL means verification is required first. The parent's
            // showRealNameView is then handed the pay type instead of paying here.
            if (TextUtils
                    .isEmpty(RealNameInfo.INSTANCE.getUrl()))
                needShowRealNameVerfy = false;
            else
                needShowRealNameVerfy = true;

            if (needShowRealNameVerfy) {
                // The toast is optional: an empty message just skips it before the real-name view
                // opens.
                String realNameToastMsg = RealNameInfo.INSTANCE.getToastMsg();
                if (!TextUtils.isEmpty(realNameToastMsg)) {
                    Toast.makeText(getContext(), realNameToastMsg, Toast.LENGTH_LONG).show();
                }
                ((LayoutConstants) parentLayout).showRealNameView(mPaytype);
            } else {
                // Reached only with the network available (or an operator method) and no real-name
                // URL.
                handlePayClick(mPaytype);
            }
        }
    }

    /**
     * 设置ParentVisiable
     *
     * @param visibility
     */
    public void setParentVisiable(int visibility) {
        if (parentLayout != null) {
            try {
                // Re-enables the list as a side effect. Any exception, including a failed cast of
                // parentLayout, is swallowed silently.
                payTypeList.setEnabled(true);
                ((LayoutConstants) parentLayout).setVisibility(visibility);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 根据支付方式分发支付点击。
     *
     * @param mPaytype
     */
    public void handlePayClick(String mPaytype) {
        String payType = mPaytype;
        // setParentVisiable re-enables the list, which is why the next line disables it again.
        setParentVisiable(View.VISIBLE);
        payTypeList.setEnabled(false);
        Logs.trace("PayTypeListView:handlePayClick:payType=" + payType);

        // 将父布局高度还原
        resizeHeight(-ITEM_HEIGHT);
        // The channel code is looked up before dispatching. A value of -1 means the choose_pay
        // click is not logged.
        int payMethodId = ActionLogger.getChannelCode(PayMethod.findByName(payType));
        // Operator methods are checked first, then exact name matches. A name matching none of
        // these branches starts no payment.
        if (PayCtrlFilter.isOperatorMethod(PayMethod.findByName(payType))) {
            openSelfPayView(payType);
        } else if ((payType.equals(PayMethod.ALIPAY_207.getName()))
                || (payType.equals(PayMethod.ALIPAY_BANK.getName()))) {
            handleQuickPay(payType);
        } else if (payType.equals(PayMethod.WECHAT.getName())) {
            handleWechatPay(payType);
        } else if (payType.equals(PayMethod.NOW_WECHAT_SDK.getName())) {
            handleNowWechatPay(payType);
        } else if (payType.equals(PayMethod.BANK.getName())) {
            // Bank-card payment keeps the list usable, because it pushes its own screen instead of
            // starting an order.
            this.handleBankCard(payType);
            payTypeList.setEnabled(true);
        } else if (payType.equals(PayMethod.WECHAT_H5PAY.getName())) {
            this.handleWebPay(payType);
        } else if (payType.equals(PayMethod.QQ_H5PAY.getName())) {
            this.handleWebPay(payType);
        }

        if (payMethodId != -1) {
            ActionLogger.logClick("PayTypeListView", "choose_pay", "object_one=" + payMethodId);
        }
    }

    /**
     * 当选中的支付，在内部SDK实现的UI 界面时，跳转改方法。
     *
     * @param payType 选中的支付标识。
     */
    private void openSelfPayView(final String payType) {
        // Re-enabled first, since every branch below leaves the list instead of paying from it.
        payTypeList.setEnabled(true);

        // In SELF mode, the jy2 SMS and long-code channels get a pushed PayConfirmView. Any other
        // channel resumes the paused payment and closes the hosting Activity with no transition
        // animation.
        if ("SELF".equals(AppConfig.sdkMode)) {
            if (PayCtrlOper.isJy2SmsChannel() || PayCtrlOper.isJy2LongCodeChannel()) {
                resizeHeight(-ITEM_HEIGHT);
                setVisibility(View.INVISIBLE);
                insertIndex++;
                parentLayout.addView(new PayConfirmView(getContext()), insertIndex);
            } else {
                PayController.resumePay();
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                    ((Activity) getContext()).overridePendingTransition(0,
                            0);
                }

            }
        } else {
            // Outside SELF mode, an SmsPayConfirmView is pushed over this hidden list.
            setVisibility(View.INVISIBLE);
            // 将父布局高度还原
            resizeHeight(-ITEM_HEIGHT);

            insertIndex++;
            parentLayout.addView(new SmsPayConfirmView(getContext(),
                    parentLayout, payType), insertIndex);
        }
    }

    /**
     * 将优惠界面添加到该界面。
     *
     * @param mPaytype 支付标识
     */
    private void addDiscountView(String mPaytype) {
        // The list is hidden, not removed, so onBackPressed can make it visible again.
        // discountView is kept so onBackPressed can check whether it is still shown.
        setVisibility(View.INVISIBLE);
        discountView = null;
        discountView = new SmsPayBodyView(getContext(), this, mPaytype);
        insertIndex++;
        parentLayout.addView(discountView, insertIndex);
        Logs.trace("PayTypeListView:addDisCountPayView:payType=" + mPaytype);
    }

    /**
     * 界面响应生命周期
     */

    @Override
    public void onDestroy() {
    }

    @Override
    public void onShow() {
        // Only logs; showing the list triggers no other work.
        Logs.d(LOG_TAG, "PayTypeListView onResume");
    }

    @Override
    public void onHide() {
        // A disabled list means a payment flow was started from it. If no web pay view exists,
        // hiding the page drops the in-progress flag.
        if (payTypeList != null) {
            if (!payTypeList.isEnabled()) {
                if (webPayView == null) {
                    // 页面被隐藏，退出支付
                    PayController.payInProgress = false;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Priority order: clear bank-card input, then let the web pay view handle the press, and
        // only then pop the screen stack.
        if (BankCardUtils.enabled && bankCardInputView != null) {
            bankCardInputView.clearInput();
        } else if (BankCardUtils.enabled && webPayView != null) {
            webPayView.handleBackPress(false);
        } else {
            if (PayController.payInProgress) {
                // Pops the topmost pushed screen, and then the view it was stacked on becomes the
                // top.
                parentLayout.removeViewAt(insertIndex);
                --insertIndex;

                // The uncovered view is made visible again unless the discount view exists and is
                // still on screen.
                if (discountView == null || !discountView.isShown()) {
                    parentLayout.getChildAt(insertIndex).setVisibility(
                            View.VISIBLE);
                }
                updateShowFlag();
                // After returning to the list, an expanded list regrows by one row. resizeHeight
                // accepts this only if the last change was a shrink.
                if (!PayController.payInProgress && showAllItems) {
                    this.resizeHeight(ITEM_HEIGHT);
                }
            }
        }
        // Ends the page-stay timing on every back press, whichever branch ran.
        ActionLogUtils.endPageStay(0);

    }

    private void updateShowFlag() {
        // Example: after one push, insertIndex is 3 > 2, so in list mode the flag becomes true.
        // After a pop back to 2, it becomes false. With a single auto-clicked type, it stays
        // false.
        if (insertIndex > MAX_VISIBLE_ITEMS && isListMode()) {
            PayController.payInProgress = true;
        } else {
            PayController.payInProgress = false;
        }
    }

    private boolean isListMode() {
        // && binds tighter than ||, so this is: more than one type, or exactly one type that is
        // WECHAT while its plugin needs an update or is not installed.
        return (payTypes.length > 1)
                || (payTypes.length == 1)
                && (payTypes[0].equals(PayMethod.WECHAT.getName()))
                && (WeixinPluginManager.isUpdateNeeded() || !WeixinPluginManager.isPluginPackageInstalled(this.getContext()));
    }

    /**
     * Reads payTypes, payTypeNames and showAllItems from the enclosing view, so the count and row
     * content follow the outer state after notifyDataSetChanged.
     */
    class PayTypeAdapter extends BaseAdapter {
        private static final String TYPE_TAG = "type";
        private static final String REDUCE_TIP_TAG = "reduceTip";
        private static final String AD_TAG = "adsTip";

        @SuppressLint("RtlHardcoded")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context ctx = PayTypeListView.this.getContext();
            FrameLayout itemView;

            // Row widgets are built only when there is no recycled view. Later binds locate the
            // text views by their string tags.
            if (convertView == null) {
                itemView = new FrameLayout(ctx);
                AbsListView.LayoutParams itemViewParams = new AbsListView.LayoutParams(
                        LayoutParams.FILL_PARENT, ITEM_HEIGHT);

                itemView.setLayoutParams(itemViewParams);

                TextView payType = new TextView(ctx);
                payType.setTag(TYPE_TAG);
                payType.setTextSize(0, ViewUtils.scaleHeight(30));
                LayoutParams left = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
                left.leftMargin = SIDE_MARGIN;
                itemView.addView(payType, left);

                // 设置标题颜色
                payType.setTextColor(0xFF666666);

                // 箭头icon
                ImageView rightTipIcon = new ImageView(ctx);
                LayoutParams rightParams = new LayoutParams(
                        ViewUtils.scaleHeight(16), ViewUtils.scaleHeight(28), Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL);
                // The arrow icon's right margin matches the title's left margin, so the row is
                // symmetric.
                rightParams.rightMargin = left.leftMargin;
                rightTipIcon.setImageDrawable(DrawableLoader.loadDrawable(
                        PayTypeListView.this.getContext(), "cn.uc.paysdk.right_arrow.png", 0));
                itemView.addView(rightTipIcon, rightParams);

                // 添加优惠标识
                TextView reduceTip = new TextView(ctx);
                reduceTip.setTag(REDUCE_TIP_TAG);
                LayoutParams params = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL);
                reduceTip.setTextColor(ButtonColors.REDUCE_TIP_COLOR);
                reduceTip.setGravity(Gravity.CENTER);
                reduceTip.setTextSize(0, ViewUtils.scaleHeight(24));

                // 靠右显示
                int reduceTipPading = ViewUtils.scaleHeight(5);
                reduceTip.setPadding(reduceTipPading, reduceTipPading,
                        reduceTipPading, reduceTipPading);
                // The icon has not been laid out yet, so getWidth() is 0 and this works out to
                // twice SIDE_MARGIN.
                params.rightMargin = rightParams.rightMargin * 2 + rightTipIcon.getWidth();
                itemView.addView(reduceTip, params);

                TextView adView = new TextView(ctx);
                adView.setTag(AD_TAG);
                adView.setGravity(Gravity.RIGHT);
                // Added with default params; bindAd replaces its layout params each time an ad is
                // bound.
                itemView.addView(adView);

            } else {
                itemView = (FrameLayout) convertView;
            }

            // 设置标签显示
            TextView payType = (TextView) itemView.findViewWithTag(TYPE_TAG);
            // The position indexes payTypeNames and payTypes in the same order, because both were
            // filled from the sorted array.
            String payTypeText = payTypeNames.get(position);
            payType.setText(payTypeText);

            // For the PP biz id, the title is green instead of the default grey.
            if ("PP".equalsIgnoreCase(PaySdk.bizId)) {
                payType.setTextColor(0xFF22C485);
            }

            // 优惠标签
            if (ReduceInfo.hasDiscount(payTypes[position].trim(), true)) {
                // The tag is filled only when a discount applies, using the true flag, and
                // bindDiscount is always asked to show the amount.
                TextView reduceTip = (TextView) itemView.findViewWithTag(REDUCE_TIP_TAG);
                bindDiscount(true, reduceTip, position);
            }

            // 广告标签
            AdInfo info = AdInfo.loadBySpace(AdInfo.spaceForPayType(payTypes[position].trim()));
            // Ad content is looked up by the ad space for this pay type. Empty content skips the
            // ad view, and each bind with content logs an ad impression.
            String content = info.getContent();
            if (!TextUtils.isEmpty(content)) {
                TextView adView = (TextView) itemView.findViewWithTag(AD_TAG);
                bindAd(adView, content, position);
                ActionLogUtils.logShowAd(info.getAdId());
            }
            return itemView;
        }

        /**
         * 将优惠信息绑定到TextView上。
         *
         * @param showAmt
         * @param reduceTip
         * @param position
         */
        private void bindDiscount(boolean showAmt,
                                  TextView reduceTip, int position) {
            // In this file it is only called with true. The false branch shows the discount icon,
            // or red text if the icon cannot be loaded.
            if (showAmt) {
                BackgroundUtils.setBackground(reduceTip, DrawableFactory.createRoundRect(
                        0, ButtonColors.REDUCE_TIP_COLOR, 1, ViewUtils.scaleHeight(6)));
                // The text is discountText, then the amount computed from the order amount for
                // this pay type, then the RMBYuan suffix.
                String txt = ResourceLoader.getString("discountText")
                        + ReduceInfo.computeDiscount(PayParamCache
                        .getPayParam(PaySdk.gameId).getOrderAmount(),
                        payTypes[position].trim())
                        + ResourceLoader.getString("RMBYuan");
                reduceTip.setText(txt);
            } else {
                Drawable discountIcon = DrawableLoader.loadDrawable(PayTypeListView.this
                        .getContext(), "cn.uc.paysdk.discount.png", 0);
                if (discountIcon != null) {
                    discountIcon.setBounds(0, 0, ViewUtils.scaleHeight(69), ViewUtils.scaleHeight(37));
                    reduceTip.setBackgroundDrawable(discountIcon);
                } else {
                    // 只显示标签
                    reduceTip.setText(ResourceLoader
                            .getString("discountText"));
                    reduceTip.setTextSize(0, ViewUtils.scaleHeight(30));
                    reduceTip.setTextColor(0xFFFF0000);
                }
            }
        }

        private void bindAd(TextView adView, String html, int position) {
            try {
                adView.setSingleLine(true);
                // A marquee in a TextView needs single-line mode and the selected state to scroll.
                adView.setSelected(true);
                adView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // 靠右显示，并且宽度、位置根据是否有优惠标签，进行适配。
                LayoutParams adViewParams = new LayoutParams(
                        ViewUtils.scaleHeight(170),
                        LayoutParams.WRAP_CONTENT, Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL);
                int rightMargin = ViewUtils.scaleHeight(60);
                // With a discount tag, the ad is narrower (170) and pushed 145 further left to sit
                // beside the tag. Without one, it is 320 wide at a 60 margin.
                if (ReduceInfo.hasDiscount(payTypes[position].trim(), false)) {
                    adViewParams.rightMargin = rightMargin + ViewUtils.scaleHeight(145);
                } else {
                    adViewParams.rightMargin = rightMargin;
                    adViewParams.width = ViewUtils.scaleHeight(320);
                }
                adView.setLayoutParams(adViewParams);

                // 设置广告内容
                adView.setText(Html.fromHtml(html));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            final int count = payTypeNames.size();
            // Example: 5 types collapsed gives 2 rows; after expanding, 5. With 1 or 2 types,
            // every type shows.
            return (count <= MAX_VISIBLE_ITEMS || showAllItems) ? count
                    : MAX_VISIBLE_ITEMS;
        }

        @Override
        public Object getItem(int position) {
            return payTypeNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; only the position identifies a pay type.
            return 0;
        }
    }

    private void handleBankCard(String payType) {

        // A screen already stacked over the list is removed first, so the bank view replaces it
        // instead of piling on top.
        if (PayController.payInProgress && insertIndex > MAX_VISIBLE_ITEMS) {
            parentLayout.removeViewAt(insertIndex);
            --insertIndex;
        }
        // 已登录且没有银行卡时直接进入卡号输入，否则显示银行卡列表
        if (BankCardInfo.loaded && BankCardInfo.cardList.size() == 0) {
            addBankCardInput(true);
        } else {
            addBankCardView();
        }
        // insertIndex was raised by the pushed bank screen, so in list mode this marks it
        // poppable.
        updateShowFlag();
    }

    /**
     * 添加银行列表，新增在 PayTypeList 界面中。
     */
    private void addBankCardView() {
        // The bank list gets this view's current height, including any row added by resizeHeight,
        // so it fills the same space.
        int height = this.getLayoutParams().height;
        this.bankCardView = new BankListView(getContext(), height);
        insertIndex++;
        this.parentLayout.addView(this.bankCardView, insertIndex);
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * 添加银行卡输入界面
     *
     * @param isNew :
     */
    public void addBankCardInput(boolean isNew) {
        // Public, so other views can open card-number entry. It pushes the input view, hides the
        // list and logs the page with the isNew flag.
        this.bankCardInputView = new BankCardInputView(getContext());
        insertIndex++;
        this.parentLayout.addView(this.bankCardInputView, insertIndex);
        String text = ResourceLoader.getString("bankCradNO");
        String hint = ResourceLoader.getString("bankCradNOInputTip");
        this.bankCardInputView.setLabelAndHint(text, hint);
        this.setVisibility(View.INVISIBLE);
        ActionLogUtils.logOpenCardIdPage(
                PayParamCache.getPayParam(PaySdk.gameId).getOrderId(),
                PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), isNew);
    }

    /**
     * 显示网页支付。
     *
     * @param paytype 支付标识。
     */
    private void handleWebPay(final String paytype) {
        // Runs on the calling thread before the worker starts, so the list is hidden and the
        // result view prepared immediately.
        preparePayResultView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Order creation runs off the UI thread. Only a success with a non-empty pay URL
                // goes on to show the web view.
                final WapH5PayUtil.WapOrderResult result = WapH5PayUtil.createWapOrder(
                        PayParamCache.getPayParam(PaySdk.gameId),
                        paytype);

                if (result.isSuccess()
                        && !TextUtils.isEmpty(result.getPayUrl())) {
                    // The web view must be created on the UI thread, so it is posted to
                    // AppConfig.UiHandler.
                    AppConfig.UiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            addWebPayView(result.getPayUrl());
                        }
                    });
                } else {
                    // 触发回调通知
                    Bundle data = new Bundle();
                    // On failure, the error code and message go to onPayResult with result code 1.
                    // This call is made from the worker thread.
                    data.putInt("error_code", result.getErrorCode());
                    data.putString("error_msg", result.getErrorMessage());
                    onPayResult(1, data);
                    PayController.payEnabled = false;
                }

            }
        }).start();

    }

    /**
     * 下单成功之后，添加网页支付界面。
     *
     * @param url h5支付网址
     */
    private void addWebPayView(String url) {
        try {
            // Uses the payProResultView built by preparePayResultView, so handleWebPay's ordering
            // must be kept.
            webPayView = new BankCardWebView(getContext(), url, payProResultView);
            // Added to the SDK root layout rather than parentLayout, so insertIndex does not
            // change.
            ViewGroup rootLayout = SdkViewCtrl.getInstance().getRootLayout();
            rootLayout.addView(webPayView);
            // 将支付状态设置为支付中
            PayController.payInProgress = true;
            // payInProgress is set true here, and the non-null webPayView routes back presses to
            // its handleBackPress.
            PayController.payEnabled = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 准备支付结果视图。
     */
    private void preparePayResultView() {
        // 要知道，这个View可能已经被加载过，但是其虚拟状态还在。这种状态下的支付界面跳转，要选移除，再添加。
        if (PayController.payInProgress) {
            // 已经存在于队列中
            parentLayout.removeViewAt(insertIndex);
            // A screen already stacked at insertIndex is removed before the result view is
            // created, so repeated payments do not stack result screens.
            --insertIndex;
        }

        // The list is hidden while the payment result view takes over.
        setVisibility(View.INVISIBLE);
        // A new result view is created for each payment, then passed to showPayProResult and
        // stored with setPayProResultView for later callbacks.
        payProResultView = new PayProResultView(getContext(), parentLayout);
        showPayProResult(getContext(), parentLayout);
        setPayProResultView(payProResultView);
    }

}
