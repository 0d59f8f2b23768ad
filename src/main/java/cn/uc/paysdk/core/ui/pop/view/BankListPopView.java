/*
 * Shows the user's bound bank cards as slide-to-unbind rows and routes a tap either to paying with
 * that card or to adding a new one. bankNames is rebuilt from the static BankCardInfo.cardList on
 * construction, in setParams and after every unbind result. An add-card row is appended when fewer
 * than two cards exist. Each row is a SlideView, and this class remembers the last row slid open
 * so that sliding another row closes it. A row's unbind button sends an unbind request, and its
 * result callback refreshes the list and reports the outcome with a toast.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfoRequest;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.ListViewCompat;
import cn.uc.paysdk.core.ui.customviews.LoadingDialog;
import cn.uc.paysdk.core.ui.customviews.SlideView;
import cn.uc.paysdk.core.ui.paytype.PayTypeListView;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.place.PopPayPlaceCtrl;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示绑定的卡列表的视图.
 */
public class BankListPopView extends PopBaseView implements View.OnClickListener, BankCardInfoRequest
        .ResultListener, SlideView.OnSlideListener {
    private static final String TAG = "PopPayBankListView";
    /**
     * Backed by bankNames. notifyDataSetChanged must follow every reload so the ListView redraws.
     */
    BankListAdapter adapter;
    private ListViewCompat listView;

    /**
     * Row titles in the same order as BankCardInfo.cardList, optionally followed by the add-card
     * tip, so a card row's position is also its index in cardList.
     */
    private List<String> bankNames = new ArrayList<String>();  //名称
    /**
     * Last row reported in state 2. It is not cleared when that row later closes.
     */
    private SlideView openSlideView;
    /**
     * True from a state-2 event until a state-0 event, or until an event from another row closes
     * the remembered one.
     */
    private boolean slideOpen = false;

    public BankListPopView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        loadBankNames();
        initListView(context);
    }

    private void loadBankNames() {
        bankNames.clear();
        List<BankCardInfo> cardList = BankCardInfo.cardList;
        int size = cardList.size();
        for (int i = 0; i < size; i++) {
            BankCardInfo info = cardList.get(i);
            // The title is the bank name followed by the last digits in brackets; for example name
            // "X" with last number "1234" gives "X(1234)".
            String listTitle = info.getBankName() + "(" + info.getLastNo() + ")";
            bankNames.add(listTitle);
        }
        // With 0 cards the list holds only the tip row, with 1 card it holds the card and then the
        // tip, and with 2 or more cards there is no add-card row.
        if (bankNames.size() < 2) {
            String str = ResourceLoader.getString("bankCradAddTip");
            bankNames.add(str);
        }
    }

    private void initListView(Context context) {
        listView = new ListViewCompat(getContext());
        adapter = new BankListAdapter();
        listView.setAdapter(adapter);
        listView.setFadingEdgeLength(0);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable(0xffe9e9e9));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                SlideView slideView = (SlideView) view;
                if (!slideView.isOpened()) {
                    // A tap acts only on a row that is not opened, when closeIfOpened returns true
                    // and neither this row nor the remembered open row is scrolled.
                    if (slideView.closeIfOpened() && slideView.getScrollX() == 0 && (openSlideView == null || openSlideView.getScrollX() == 0)) {

                        ActionLogUtils.endPageStay(2);
                        // Only the add-card tip row is made non-scrollable (in getView), so it
                        // opens card entry. Every other position indexes cardList directly.
                        if (!slideView.getScrollable()) {
                            goToBindCard();
                        } else {
                            BankCardInfo info = BankCardInfo.cardList.get(position);
                            selectBank(info);
                        }
                        // Logged after the navigation call. For a selected card, selectBank has
                        // already replaced the bind id that is logged here.
                        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
                        if (payParam != null) {
                            ActionLogUtils.logClickBankCard(payParam.getOrderId(), payParam.getOrderAmount(),payParam.getBindId());
                        }
                    }

                }
            }
        });
        // A fixed height from PayTypeListView rather than wrap-content, so a long list scrolls
        // inside this area.
        LinearLayout.LayoutParams pager = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, PayTypeListView.listHeight, Gravity.TOP);
        pager.topMargin = PayTypeListView.TITLE_MARGIN;
        addView(listView, pager);
    }

    /**
     * Copies the chosen card's bind id and card type into the cached PayParam and only then starts
     * the bank placement. Does nothing if either the PayParam or the card is null.
     */
    private void selectBank(BankCardInfo info) {
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        // 用所选卡的信息更新 payParam
        if (payParam != null && info != null) {
            payParam.setBindId(info.getBindId());
            payParam.setCardType(info.getCardType());
            PopPayPlaceCtrl.startPlace(getContext(), PayMethod.BANK.getName());
        }
    }

    private void goToBindCard() {
        // Passes null params; the target is the view whose getViewId returns VIEW_BANK_CARD_APPLY.
        PayViewRouter.switchView(PayViewRouter.VIEW_BANK_CARD_APPLY, null);
        ActionLogUtils.logOpenCardIdPage(PayParamCache.getPayParam(PaySdk.gameId).getOrderId(),PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(),false);

    }


    @Override
    public void onClick(View v) {
        // The tag is compared with equals against the boxed Integer that identifies the unbind
        // button wired up in getView.
        Object obj = v.getTag();
        // 解绑按钮的 tag
        if (obj.equals(9871354)) {
            Logs.d(TAG, "onClick UNBIND_TAG");
            PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
            if (payParam != null) {
                // The row to unbind comes from listView.getPosition(), and the outcome arrives
                // through onResult on this view.
                BankCardInfoRequest.unbindBankCard(listView.getPosition(), payParam.getGameId(), this);
                // The dialog is dismissed in onResult.
                LoadingDialog.INSTANCE.show(getContext(), ResourceLoader.getString("bankCradQueryDialog"));
            }
        }
    }

    @Override
    public void onSlideStateChanged(View view, int state) {
        // An event from any row other than the remembered one first closes the remembered row.
        // Example: row A reaches state 2 and is remembered; sliding row B closes A, and then B's
        // state 2 makes B the remembered row.
        if (openSlideView != null && openSlideView != view) {
            openSlideView.close();
            if (slideOpen) {
                slideOpen = false;
            }
        } else if(state == 0){
            if(slideOpen){
                slideOpen = false;
            }
        }
        // 2: 已滑开
        if (state == 2) {
            // The cast holds because every row view comes from getView as a SlideView.
            openSlideView = (SlideView) view;
            if (!slideOpen) {
                slideOpen = true;
            }
        }
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onResult(final boolean succ) {
        // post runs the block on the view's UI thread, because the list reload,
        // notifyDataSetChanged, the dialog and the toasts all touch the UI.
        post(new Runnable() {
            @Override
            public void run() {
                // Titles are rebuilt from the current cardList whether or not the unbind
                // succeeded.
                loadBankNames();  // 重新加载列表
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                LoadingDialog.INSTANCE.dismiss();
                if (!succ) {
                    // The failure toast stays up longer than the success toast.
                    Toast.makeText(PaySdk.appContext.getApplicationContext(), ResourceLoader.getString("bankCradUnBundFail"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PaySdk.appContext.getApplicationContext(), ResourceLoader.getString("bankCradUnBundSucc"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setParams(Object params) {
        super.setParams(params);
        // Reloaded on every setParams so the rows match cardList at that moment. Page-stay timing
        // 2 ends when a row is tapped.
        loadBankNames();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ActionLogUtils.startPageStay(2);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        PayViewRouter.goBack();
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_BANK_LIST;
    }

    /**
     * Rows are the bankNames entries. getItemId always returns 0, so ids do not tell rows apart.
     */
    class BankListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return bankNames == null ? 0 : bankNames.size();
        }

        @Override
        public Object getItem(int position) {

            return bankNames != null ? bankNames.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView;
            Context context = getContext();
            // A recycled row arrives as the SlideView returned earlier, so the cast holds and the
            // content is built only for a new row.
            SlideView slideView = (SlideView) convertView;

            if (slideView == null) {
                FrameLayout firstabs = new FrameLayout(context);
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, PayTypeListView.ITEM_HEIGHT);
                firstabs.setLayoutParams(param);

                TextView text = new TextView(context);

                // The tag lets the text view be found again in recycled rows.
                text.setTag("text");
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
                FrameLayout.LayoutParams payway_params = new FrameLayout.LayoutParams(ViewUtils.scaleHeight(465), LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity
                        .CENTER_VERTICAL);
                payway_params.leftMargin = PayTypeListView.SIDE_MARGIN;
                firstabs.addView(text, payway_params);
                text.setTextColor(0xff666666);
                ImageView rightTip = new ImageView(context);
                FrameLayout.LayoutParams rightArrowLayout = new FrameLayout.LayoutParams(ViewUtils.scaleHeight(16), ViewUtils
                        .scaleHeight(28), Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // The arrow's right margin mirrors the text's left margin so both edges line up.
                rightArrowLayout.rightMargin = payway_params.leftMargin;
                rightTip.setImageDrawable(DrawableLoader.loadDrawable(context, "cn.uc.paysdk.right_arrow.png", 0.0F));
                firstabs.addView(rightTip, rightArrowLayout);
                contentView = firstabs;

                slideView = new SlideView(context);

                slideView.setContentView(contentView);

                slideView.setOnSlideListener(BankListPopView.this);
                // findViewWithTag must find the unbind view inside the SlideView, or the next line
                // throws.
                View unbind = slideView.findViewWithTag(9871354);
                unbind.setOnClickListener(BankListPopView.this);
            }

            TextView payType = (TextView) slideView.findViewWithTag("text");
            String payTypeText = bankNames.get(position);
            payType.setText(payTypeText);
            // For bizId "PP" this colour overrides the grey set when the row was built.
            if (PaySdk.bizId.equalsIgnoreCase("PP")) {
                payType.setTextColor(0xff22c485);
            }

            // Rows whose text equals the add-card tip cannot slide, and that is how the click
            // handler tells the tip row apart.
            slideView.setScrollable(!payTypeText.equals(ResourceLoader.getString("bankCradAddTip")));
            // Resets a recycled row that was left slid open.
            slideView.quickClose();
            return slideView;
        }
    }
}
