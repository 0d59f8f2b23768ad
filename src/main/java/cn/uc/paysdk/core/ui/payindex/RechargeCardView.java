/*
 * A full-screen recharge-card payment page. The constructor reads the face values of category "3"
 * from the cached auth response, then lays out up to two rows of face-value buttons, a warning
 * tip, the card number and password inputs, and a confirm button. Choosing a face value or editing
 * either input runs refreshTips. refreshTips updates the surplus tip and runs validateCard, which
 * checks the input lengths against the category's CardRule. The card-type tag is shown only when
 * validateCard matches, and the confirm button starts payment only when that tag is showing.
 * startPay creates the order on a background thread, then queries it or reports a failure.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.order.category.CardInfo;
import cn.uc.paysdk.core.order.category.CardRule;
import cn.uc.paysdk.core.preprocess.PayCategory;
import cn.uc.paysdk.core.request.RechargeCardPayUtil;
import cn.uc.paysdk.core.paytype.upay.direct.UPayDirectResult;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.CardEditView;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.customviews.TitleBarView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

/**
 * 充值卡支付
 */
public class RechargeCardView extends BankFrameLayout implements TextWatcher, View.OnClickListener {
    private static final String TAG = "AppPayCardView";
    /**
     * This caps each button row at four. addAmountButtons also stops after two rows, so at most
     * eight face values are shown.
     */
    private static final int MAX_ITEMS_PER_ROW = 4; // 充值金额按钮最多4个一行
    // input state codes
    private static final int STATE_NONE = 0;
    /**
     * These state codes double as indexes into tipTexts: 1 picks the format hint and 2 the
     * unsupported-amount hint. STATE_CHECKING (3) indexes the surplus text, and STATE_MATCHED (4)
     * has no entry.
     */
    private static final int STATE_INVALID_FORMAT = 1;
    private static final int STATE_UNSUPPORTED_AMOUNT = 2;
    private static final int STATE_CHECKING = 3;
    private static final int STATE_MATCHED = 4;

    private static final int TIPS_HEIGHT = ViewUtils.scaleWidth(90); // 上方提示区域高度
    private static final int BUTTON_WIDTH = ViewUtils.scaleHeight(150); // 充值金额按钮宽度
    private static final int BUTTON_HEIGHT = ViewUtils.scaleWidth(90); // 充值金额按钮高度
    private static final int BUTTON_MARGIN = ViewUtils.scaleHeight(10);

    /**
     * Sorted ascending in getAmtList. Each button's view id is the intValue of its entry, so the
     * buttons appear in ascending order and a fractional value such as 49.9 becomes id 49.
     */
    private List<Double> amountList;
    private PayCategory<CardRule> amountCategory; // 充值卡支付对应的PayCategory
    private TextView tipsView;
    private EditText cardNoEdit; // 卡号输入框
    private EditText pswEdit; // 密码输入框
    private LoadingButton mComfirmButton;
    private int inputTopMargin = 0; // card input fields
    /**
     * Stays 0 if parsing fails in getAmtList. In that case no face value is below it, so every
     * button can be selected.
     */
    private float balance = 0; // 扣除优惠后的应付金额
    /**
     * Its view id is the chosen face value. validateCard, refreshTips and startPay all read it,
     * and onConfirmClick does nothing while it is null.
     */
    private LoadingButton selectedButton = null; // 当前被选中的充值金额按钮
    /**
     * Its visibility also serves as the match flag: refreshTips shows it only after validateCard
     * returns STATE_MATCHED, and onConfirmClick pays only while it is shown.
     */
    private TextView unicomTipView = null;

    /**
     * Indexed by the state codes above. The "XX" in the last entry is replaced with the surplus
     * amount in refreshTips.
     */
    private String[] tipTexts = new String[] {
            "请选择充值卡面值",
            "请输入正确的充值卡卡号和密码",
            "充值卡不支持该面值充值",
            "余额XX元，将转存到您的U点账户"
    };
    /**
     * Holds the last validateCard result. It starts at 0, so pressing confirm before any
     * validation shows the "choose a face value" text.
     */
    private int tipIndex = 0;

    public RechargeCardView(Context context) {
        super(context);

        setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setBackgroundColor(0xffffffff);

        // block clicks
        setOnClickListener(new View.OnClickListener() {
            // A click listener makes this full-screen layout clickable, so taps are consumed here
            // and do not reach views behind it.
            public void onClick(View v) {
            }
        });

        // Must run first, because the button, tip and input builders below all read amountList,
        // and addAmountButtons reads balance.
        getAmtList();

        // add top bar
        addTopBar(context);

        // 添加提示区域
        addTipsView(context);

        // add amount buttons
        addAmountButtons(context);

        // 添加提示区域
        addWarningTip();

        // add card inputs
        addCardInputs(context);

        // Placed after addCardInputs because it, and the dividers below, position themselves from
        // inputTopMargin, which addCardInputs computes.
        addUnicomTip(context);

        // add dividers
        View divider1 = cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context, 1, inputTopMargin,
                PayMainLayout.sideMargin);
        addView(divider1);
        View divider2 = cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context, 1, inputTopMargin
                + CardEditView.ITEM_SPACING, PayMainLayout.sideMargin);
        addView(divider2);
        View divider3 = cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context, 1, inputTopMargin
                + CardEditView.ITEM_SPACING * 2, PayMainLayout.sideMargin);
        addView(divider3);

        // add confirm button
        addConfirmButton(context);

        // show the view with slide-in animation
        PayUiUtils.slideInView(this, (int) ViewUtils.sRealWidth);
    }

    /**
     * 获取金额列表
     */
    private void getAmtList() {
        // The category with id "3" is the one used for recharge cards. Its amounts feed the
        // buttons, and its rule is used later by validateCard.
        AuthResponse response = QueryStateCache.responseCache.get(PaySdk.gameId);
        List<PayCategory> categories = response.getPayConfig().getPayCategoryDetails();
        for (PayCategory category : categories) {
            if (category.getCategoryId().equals("3")) {
                amountCategory = category;
                break;
            }
        }
        amountList = amountCategory.getAmounts();
        Collections.sort(amountList);  // 排序
        // 计算扣除优惠后的应付金额
        try {
            String amtStr = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
            // The payable amount is the order amount minus the discount that ReduceInfo computes.
            // For example, an order of 50 with a discount of 5 gives a balance of 45.
            String discountAmountS = ReduceInfo.computeDiscount(amtStr, null);
            float discountAmount = Float.parseFloat(discountAmountS);
            float amount = Float.parseFloat(amtStr);
            balance = (amount - discountAmount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 添加上方标题控件
     */
    private void addTopBar(Context context) {
        TitleBarView topBar = new TitleBarView(context, "充值卡支付");
        topBar.setBackButton("pay_topbar_back.png", null);
        addView(topBar);
    }

    /**
     * 添加上方提示文字
     */
    private void addTipsView(Context context) {
        // This local variable shadows the tipsView field, which is assigned later in addWarningTip
        // to the orange warning text.
        TextView tipsView = new TextView(context);
        tipsView.setTextColor(0xff999999);
        tipsView.setText("每个订单只能使用一张充值卡支付");
        tipsView.setTextSize(0, ViewUtils.scaleWidth(28));
        tipsView.setPadding(0, ViewUtils.scaleWidth(20), 0, 0);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, TIPS_HEIGHT, Gravity.TOP);
        params.topMargin = TitleBarView.TITLE_HEIGHT;
        params.leftMargin = PayMainLayout.sideMargin;
        params.rightMargin = PayMainLayout.sideMargin;

        addView(tipsView, params);
    }

    /**
     * 创建充值金额按钮
     */
    private void addAmountButtons(Context context) {
        LinearLayout mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);

        // 创建LayoutParams
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        // The button grid starts directly below the title bar and the static tip line.
        params.topMargin = TitleBarView.TITLE_HEIGHT + TIPS_HEIGHT;
        params.leftMargin = PayMainLayout.sideMargin;
        params.rightMargin = params.leftMargin;
        addView(mLayout, params);

        // 充值卡金额个数为4的倍数长与不是为4的倍数要进行区分
        int add = (amountList.size() % MAX_ITEMS_PER_ROW == 0) ? 0 : 1;
        // The row count is the ceiling of size / 4. For example, 6 amounts give add = 1 and 6/4 +
        // 1 = 2 rows: row 0 holds 4 buttons and row 1 holds the remaining 2. With 10 amounts the
        // loop computes 3 rows but breaks after 2, showing 8 buttons.
        for (int row = 0; row < amountList.size() / MAX_ITEMS_PER_ROW + add; row++) {
            if (row > 1) {
                break;
            }
            LinearLayout mLinearLayout = new LinearLayout(context);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLayout.addView(mLinearLayout);
            // 判断剩余数目是否大于MAX_ITEMS_PER_ROW，大于MAX_ITEMS_PER_ROW，只创建一行
            int oneLineNum = amountList.size() - row * MAX_ITEMS_PER_ROW;
            int num = (oneLineNum < MAX_ITEMS_PER_ROW ? oneLineNum : MAX_ITEMS_PER_ROW);
            for (int col = 0; col < num; col++) {
                LoadingButton mComfirmBtn = new LoadingButton(context);
                mComfirmBtn.setId(amountList.get(row * MAX_ITEMS_PER_ROW + col).intValue());
                mComfirmBtn.setTextViewStr(amountList.get(row * MAX_ITEMS_PER_ROW + col)
                        .intValue() + "元");
                LinearLayout.LayoutParams mComfirmBtnPrams = new LinearLayout.LayoutParams(
                        BUTTON_WIDTH, BUTTON_HEIGHT);
                if (col != 0) {
                    mComfirmBtnPrams.leftMargin = BUTTON_MARGIN;
                }
                // Column 3, the last allowed in a row, gets no right margin, so a full row does
                // not extend one margin past its last button.
                if (col != MAX_ITEMS_PER_ROW - 1) {
                    mComfirmBtnPrams.rightMargin = BUTTON_MARGIN;
                }
                if (row > 0) {
                    mComfirmBtnPrams.topMargin = BUTTON_MARGIN;
                }
                mComfirmBtnPrams.bottomMargin = BUTTON_MARGIN;
                // 面值小于应付金额的按钮不可选
                if (balance > amountList.get(row * MAX_ITEMS_PER_ROW + col).doubleValue()) {
                    mComfirmBtn.setButtonType(0);
                    mComfirmBtn.setOnClickListener(null);
                } else {
                    mComfirmBtn.setButtonType(1);
                    mComfirmBtn.setOnClickListener(this);
                }
                mLinearLayout.addView(mComfirmBtn, mComfirmBtnPrams);
            }
        }
    }

    /**
     * 添加提示区域
     */
    private void addWarningTip() {
        tipsView = new TextView(getContext());
        tipsView.setTextColor(0xffff8c40);
        tipsView.setTextSize(0, ViewUtils.scaleWidth(22));
        tipsView.setText(tipTexts[0]);

        // 设置前缀图标
        Drawable icon = DrawableLoader.loadDrawable(getContext(), "pay_causion_orange.png", 0f);
        int padding = ViewUtils.scaleWidth(10);
        if (icon != null) {
            int iconSize = ViewUtils.scaleWidth(30);
            icon.setBounds(0, 0, iconSize, iconSize);
            tipsView.setCompoundDrawablePadding(padding);
            tipsView.setCompoundDrawables(icon, null, null, null);
        }

        // 添加到页面中
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        // Matches the at-most-two-row cap in addAmountButtons: more than four amounts means two
        // rows of buttons above this tip.
        int amtLine = (amountList.size() > MAX_ITEMS_PER_ROW) ? 2 : 1;
        params.topMargin = TitleBarView.TITLE_HEIGHT + TIPS_HEIGHT + BUTTON_HEIGHT * amtLine
                + BUTTON_MARGIN * 3;
        params.leftMargin = PayMainLayout.sideMargin;
        params.rightMargin = PayMainLayout.sideMargin;
        addView(tipsView, params);

        tipsView.setVisibility(VISIBLE);
    }

    /**
     * 创建卡号、密码输入框
     */
    private void addCardInputs(Context context) {
        final CardEditView cardNoInput = new CardEditView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int amountRows = amountList.size() > MAX_ITEMS_PER_ROW ? 2 : 1;
        // Computed here and stored so that addUnicomTip and the three dividers in the constructor
        // can align with the inputs. They must run after this method.
        inputTopMargin = TitleBarView.TITLE_HEIGHT + TIPS_HEIGHT + BUTTON_HEIGHT * amountRows
                + BUTTON_MARGIN * 4 + ViewUtils.scaleWidth(40);
        params.topMargin = inputTopMargin;
        params.leftMargin = PayMainLayout.sideMargin;
        params.rightMargin = params.leftMargin;
        addView(cardNoInput, params);
        cardNoInput.setup("卡号", "请输入充值卡卡号");
        cardNoInput.setMaxInputNum(CardInfo.MAX_CARD_NO_LENGTH);

        final CardEditView pswInput = new CardEditView(context);
        FrameLayout.LayoutParams pswParams = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The password row sits one CardEditView.ITEM_SPACING below the card number row. The
        // dividers use the same spacing.
        pswParams.topMargin = CardEditView.ITEM_SPACING + params.topMargin;
        pswParams.leftMargin = PayMainLayout.sideMargin;
        pswParams.rightMargin = params.leftMargin;
        addView(pswInput, pswParams);
        pswInput.setup("密码", "请输入充值卡密码");
        pswInput.setMaxInputNum(CardInfo.MAX_PSW_LENGTH);

        cardNoEdit = cardNoInput.getEditText();
        pswEdit = pswInput.getEditText();
        // Both inputs report to afterTextChanged, so every keystroke in either field triggers
        // revalidation.
        cardNoEdit.addTextChangedListener(this);
        pswEdit.addTextChangedListener(this);
    }

    /**
     * 标识输入的充值卡对应的卡种
     */
    public void addUnicomTip(Context context) {
        unicomTipView = new TextView(context);
        unicomTipView.setText("联通卡");
        unicomTipView.setVisibility(INVISIBLE);
        unicomTipView.setTextSize(0, ViewUtils.scaleWidth(22));
        unicomTipView.setTextColor(0xff357df3);
        unicomTipView.setGravity(Gravity.CENTER);
        int padding = ViewUtils.scaleWidth(10);
        unicomTipView.setPadding(padding, 0, padding, 0);

        int tipHeight = ViewUtils.scaleWidth(36);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, tipHeight, Gravity.TOP | Gravity.RIGHT);
        params.rightMargin = PayMainLayout.sideMargin;
        // Placed on the right edge, 52 scaled units below the top of the card number input.
        params.topMargin = inputTopMargin + ViewUtils.scaleWidth(52);
        addView(unicomTipView, params);
        BackgroundUtils.setBackground(unicomTipView, DrawableFactory.createRoundRect(0xffe9f3ff,
                0xff357df3, 1, cn.uc.paysdk.core.ui.payindex.ViewUtils.smallSpacing));
    }

    /**
     * 创建确认按钮
     */
    private void addConfirmButton(Context context) {
        mComfirmButton = new LoadingButton(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, LoadingButton.DEFAULT_WIDTH,
                Gravity.BOTTOM);
        params.bottomMargin = ViewUtils.scaleWidth(20);
        params.leftMargin = PayMainLayout.sideMargin;
        params.rightMargin = PayMainLayout.sideMargin;
        mComfirmButton.setTextViewStr("确认支付");
        addView(mComfirmButton, params);
        mComfirmButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // 确认支付
        if (v == mComfirmButton) {
            onConfirmClick();
            Logs.trace("AppPayCardView:handlePayOnClick");
        } else { // 充值金额选择
            // Any other click is a face-value button, because only selectable buttons (type 1)
            // were given this listener.
            onAmountSelected(v);
            Logs.trace("AppPayCardView:handleAmtCheck");
        }
    }

    /**
     * 充值金额选中事件
     */
    private void onAmountSelected(View v) {
        LoadingButton button = (LoadingButton) v;
        // Type 2 marks the selected button. Tapping it again returns it to type 1, clears the
        // selection and resets the tip, so no face value is selected.
        if (button.getButtonType() == 2) {
            // 点击已选中，反向回缩取消选中
            button.setButtonType(1);
            selectedButton = null;

            tipsView.setText(tipTexts[STATE_NONE]);
            tipsView.setVisibility(VISIBLE);
            unicomTipView.setVisibility(INVISIBLE);
        } else {
            if (selectedButton != null) {
                // The previous selection is demoted first, so at most one button is ever in type
                // 2.
                selectedButton.setButtonType(1);
            }
            button.setButtonType(2);
            selectedButton = button;
            refreshTips();
        }
    }

    /**
     * 确认支付
     */
    private void onConfirmClick() {
        if (selectedButton != null) {
            // isShown() is true only when the tag and all its ancestors are visible. Here it means
            // the last validation matched.
            if (unicomTipView.isShown()) {
                // 进行充值卡支付
                startPay();
            } else {
                // 更新提示区域
                tipsView.setText(tipTexts[tipIndex]);
                tipsView.setVisibility(VISIBLE);
                // 记录端内日志（密码只记录长度，不记录明文）
                String input = "cardNO=" + this.cardNoEdit.getText().toString().replaceAll("\\s*", "");
                // The password has its whitespace removed and then every character replaced by
                // '*'. For example, "12 34" is logged as "****", keeping only its length.
                input += "&cardPSW=" + this.pswEdit.getText().toString().replaceAll("\\s*", "").replaceAll(".", "*");
                ActionLogUtils.logInputError(false, input, "RechargeCard");
            }
        }
    }

    /**
     * 校验充值卡输入是否合法
     */
    @SuppressWarnings("unchecked")
    private int validateCard(String inputNOStr, String inputPSWStr) {
        int ret = STATE_MATCHED;
        // Whitespace is stripped before lengths are compared, so spaced groups such as "1234 5678"
        // count as 8 digits.
        String number = inputNOStr.replaceAll("\\s*", "");
        String psw = inputPSWStr.replaceAll("\\s*", "");

        // If the category has no rule, or the rule lists no cards, ret is never changed and the
        // method returns STATE_MATCHED.
        CardRule mCardRule = amountCategory.getRule();
        if (mCardRule != null) {
            List<CardInfo> mCardInfos = mCardRule.getCardInfoList();
            for (CardInfo cardInfo : mCardInfos) {
                List<Integer> cardAmounts = cardInfo.getAmounts();
                int reChargeAmt = selectedButton.getId();
                // The selected face value must be in this card type's amounts before its sub-cards
                // are checked. Otherwise this card type records STATE_UNSUPPORTED_AMOUNT.
                boolean amtCheck = cardAmounts.contains(reChargeAmt);
                if (amtCheck) {
                    List<CardInfo.SubCard> subCards = cardInfo.getSubCards();
                    for (CardInfo.SubCard subCard : subCards) {
                        // A sub-card matches when the stripped number length equals its
                        // cardNoLength and the password length is one of its pswLengths. For
                        // example, a 17-digit number and an 18-character password match a sub-card
                        // with cardNoLength 17 and 18 in pswLengths.
                        if (number.length() == subCard.cardNoLength) {
                            boolean subPswCheck = subCard.pswLengths.contains(psw.length());
                            if (subPswCheck) {
                                // An empty sub-card amount list means the card-level amount check
                                // already passed is enough. Otherwise the face value must also
                                // appear in the sub-card's own list.
                                if (subCard.amounts.size() <= 0) {
                                    unicomTipView.setText(cardInfo.getTipText());
                                    // On the first match, the tag text is set and the card type is
                                    // stored on payParam, and the loops stop.
                                    this.payParam.setCardType(cardInfo.getCardType());
                                    return STATE_MATCHED;
                                } else {
                                    boolean subamtCheck = subCard.amounts.contains(reChargeAmt);
                                    if (subamtCheck) {
                                        unicomTipView.setText(cardInfo.getTipText());
                                        this.payParam.setCardType(cardInfo.getCardType());
                                        return STATE_MATCHED;
                                    } else {
                                        // Failures do not stop the loops. ret is overwritten by
                                        // every sub-card and card type that fails, so the last
                                        // failure checked is the one reported.
                                        ret = STATE_UNSUPPORTED_AMOUNT;
                                    }
                                }
                            } else {
                                ret = STATE_INVALID_FORMAT;
                            }
                        } else {
                            ret = STATE_INVALID_FORMAT;
                        }
                    }
                } else {
                    ret = STATE_UNSUPPORTED_AMOUNT;
                }
            }

        }

        return ret;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        refreshTips();
    }

    /**
     * 更新提示信息
     */
    private void refreshTips() {
        if (selectedButton != null) {
            int reChargeAmt = selectedButton.getId();
            // The surplus is the face value minus the payable balance. For example, a face value
            // of 50 and a balance of 30.5 give 19.5, which is rounded half-up to "19.50" and put
            // into the surplus text.
            BigDecimal bCardAmt = new BigDecimal(reChargeAmt);
            if (balance < reChargeAmt) {
                String restMoney = new BigDecimal(-balance).add(bCardAmt).setScale(2,
                        BigDecimal.ROUND_HALF_UP).toString();
                String tips = tipTexts[STATE_CHECKING].replace("XX", restMoney);
                tipsView.setText(tips);
                tipsView.setVisibility(VISIBLE);
            } else {
                // When the face value equals the balance there is no surplus, so the tip is
                // hidden.
                tipsView.setVisibility(INVISIBLE);
            }

            // 校验充值卡输入信息
            tipIndex = validateCard(this.cardNoEdit.getText().toString(), this.pswEdit.getText()
                    .toString());
            // Only a match shows the card-type tag, which is what enables payment in
            // onConfirmClick.
            if (tipIndex == STATE_MATCHED) {
                unicomTipView.setVisibility(VISIBLE); // 联通卡标识
            } else {
                unicomTipView.setVisibility(INVISIBLE);
            }
        } else {
            // With no face value selected, validation is skipped and the tag stays hidden, so
            // confirm cannot pay.
            unicomTipView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 开始充值卡支付
     */
    private void startPay() {
        // show loading view
        payProResultView = new PayResultView(getContext(), 0);
        // The PayResultView created with 0 is attached to the SDK root layout before the network
        // call starts.
        showPayProResult(getContext(), SdkViewCtrl.getInstance().getRootLayout());

        // initialize payParam
        payParam.setRechargeCardNo(this.cardNoEdit.getText().toString().replaceAll("\\s*", ""));
        payParam.setRechargeCardPassword(this.pswEdit.getText().toString().replaceAll("\\s*", ""));
        payParam.setRechargeCardValue("" + selectedButton.getId());

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UPayDirectResult result = RechargeCardPayUtil.createOrder(payParam);
                // A non-empty trade id means the order was created, and the order is then queried
                // by that id. A null result or an empty id goes to onPayResult with 1 and null.
                if (result != null && !TextUtils.isEmpty(result.getTradeId())) {
                    queryOrder(result.getTradeId(), payParam.getGameId(), false);
                } else {// failed
                    onPayResult(1, null);
                }
            }
        });
    }

    /**
     * 关闭充值卡支付视图
     */
    public void closePage(boolean isBackPage) {
        // The view must still be attached, because getParent() is cast and used without a null
        // check.
        ViewGroup parent = (ViewGroup) getParent();
        this.setVisibility(View.GONE);
        parent.removeView(this);
        // payInProgress is set to the isBackPage argument.
        PayController.payInProgress = isBackPage;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
