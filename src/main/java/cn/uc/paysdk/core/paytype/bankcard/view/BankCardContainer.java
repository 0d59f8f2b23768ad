/*
 * Hosts the bank-card payment screen: a full-screen white frame that stacks a title bar, the
 * bound-card list and, on request, a card-number input view, then slides itself in. Children are
 * added at explicit indexes counted by nextIndex, so the top bar is index 0, the list index 1, and
 * each input view goes on top of them. goBack reads that count to decide whether to pop the input
 * view or detach the whole container. Construction sets the shared PayController.payInProgress
 * flag, and detaching the container writes the caller's isBackPage into it.
 */
package cn.uc.paysdk.core.paytype.bankcard.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.paytype.bankcard.BankCardUtils;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.TitleBarView;
import cn.uc.paysdk.core.ui.payindex.PayMainLayout;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

public class BankCardContainer extends FrameLayout {

    private static final String TAG = "AppBankContainer";
    /**
     * Counts the children added through this class and gives the index for the next one; after the
     * constructor it is 2, so any value above 2 means an input view is stacked over the list.
     */
    private int nextIndex = 0;

    private BankCardListView listView = null;
    private BankCardInputView inputView = null;

    public BankCardContainer(Context context) {
        super(context);
        PayController.payInProgress = true;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        setBackgroundColor(Color.WHITE);
        // An empty click listener makes the container clickable, so taps on its blank areas are
        // consumed here instead of reaching views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        nextIndex = 0;
        // Order matters: the top bar must take index 0 and the list index 1, or goBack's
        // "nextIndex > 2" test would no longer mean that an input view is open.
        addTopBar(context);
        addInputArea(context);
        PayUiUtils.slideInView(this, (int) ViewUtils.sRealWidth);
    }

    private void addTopBar(Context context) {
        TitleBarView topBar = new TitleBarView(context, "银行卡");
        topBar.setBackButton("pay_topbar_back.png", null);
        addView(topBar, nextIndex++);
    }

    private void addInputArea(Context context) {
        listView = new BankCardListView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        params.leftMargin = PayMainLayout.sideMargin;
        params.rightMargin = params.leftMargin;
        // The list gets no top margin, unlike the input view, which sits below
        // TitleBarView.TITLE_HEIGHT; BankCardListView offsets its own content by the title height.
        addView(listView, nextIndex++, params);
    }

    /**
     * Reached from the list's add button with isNew false; each call builds a fresh
     * BankCardInputView, stacks it above the list, hides the list and logs the page opening with
     * the cached order id and amount.
     */
    public void showInputView(boolean isNew) {
        inputView = new BankCardInputView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
        params.topMargin = TitleBarView.TITLE_HEIGHT;
        params.leftMargin = PayMainLayout.sideMargin;
        params.rightMargin = params.leftMargin;
        addView(inputView, nextIndex++, params);

        String text = "卡号";
        String hint = ResourceLoader.getString("bankCradNOInputTip");

        inputView.setTitleAndHint(text, hint);

        // INVISIBLE rather than GONE; goBack only detaches the container while listView.isShown(),
        // so the list must be made visible again before the whole screen can close.
        listView.setVisibility(INVISIBLE);

        ActionLogUtils.logOpenCardIdPage(PayParamCache.getPayParam(PaySdk.gameId).
                getOrderId(), PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), isNew);
    }

    /**
     * Back handling: forward to the input view when it opened a verification page, else take off
     * the newest overlay, else detach the whole container.
     */
    public void goBack(boolean isBackPage) {
        if (BankCardUtils.enabled && inputView != null && inputView.isVerifying()) {
            inputView.onBackPressed();
        } else if (nextIndex > 2 && PayController.payInProgress) {
            removeViewAt(nextIndex - 1);
            nextIndex--;
            listView.setVisibility(VISIBLE);
        } else {
            ViewGroup parent = (ViewGroup) getParent();
            // Without a parent, or while the list is hidden, the back press has no effect here.
            if (parent != null && listView.isShown()) {
                setVisibility(View.GONE);
                parent.removeView(this);
                PayController.payInProgress = isBackPage;
            }
        }
    }

}
