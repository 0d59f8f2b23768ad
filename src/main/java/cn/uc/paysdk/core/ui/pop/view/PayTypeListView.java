/*
 * Shows the pay types passed in the bundle as a tappable list inside a pop container, routes the
 * chosen type onward, and handles the slide-to-unbind gesture on rows. The constructor filters the
 * incoming names into payTypes and builds the list. setParams later recomputes discountMode, may
 * move the U-point entry to the end, and hands the list to PayTypeAdapter. A row tap reaches
 * onItemSelected, which starts a place flow, enters the bank card flow or returns the type to the
 * index view. Sliding rows report to onSlideStateChanged, the revealed button reaches onClick, and
 * bank unbind answers come back through onResult.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfoRequest;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.ListViewCompat;
import cn.uc.paysdk.core.ui.customviews.SlideView;
import cn.uc.paysdk.core.ui.customviews.builder.BottomLineBuilder;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.place.PopPayPlaceCtrl;
import cn.uc.paysdk.core.ui.pop.view.subs.PayTypeItemView;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every row's revealed button, the slide listener for every row
 * and the result listener for bank card unbind requests.
 */
public class PayTypeListView extends PopContainerView implements View.OnClickListener, BankCardInfoRequest.ResultListener, SlideView.OnSlideListener {

    @Override
    public void onShow() {
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onDeactivate() {
    }

    /**
     * The bundle's string array list under this key supplies the pay type names, and the
     * constructor iterates it directly, so the bundle must carry it.
     */
    public static final String PAY_TYPE_LIST_KEY = "payTypeList";

    private static final String TAG = "PopPayTypeListView";

    /**
     * Names shown by the list, in display order; the adapter shares this list until setParams may
     * swap in a new one.
     */
    private List<String> payTypes = new ArrayList<String>();

    @SuppressLint("NewApi")
    public PayTypeListView(Context context, Bundle param) {
        super(context, param);


        payTypes.clear();

        List<String> list = param.getStringArrayList(PAY_TYPE_LIST_KEY);
        for (String type : list) {
            // A Huabei entry is skipped entirely while CardStatus.huabeiEnabled is false, so it
            // reaches neither the list nor the ad log.
            if (PayMethod.HUABEI.getName().equals(type) && !CardStatus.huabeiEnabled) {
                continue;
            }
            payTypes.add(type);
            // Each kept type has the ad for its space loaded, and a show is logged only when that
            // ad's content is non-empty.
            String space = AdInfo.spaceForPayType(type);
            AdInfo info = AdInfo.loadBySpace(space);
            String content = info.getContent();

            if (!TextUtils.isEmpty(content)) {
                ActionLogUtils.logShowAd(info.getAdId());
            }
        }
        listViewInit(context);
        // This is paired with endPageStay(0) in onBackPressed and in item selection. setParams starts it
        // again.
        ActionLogUtils.startPageStay(0);
    }

    @Override
    void initContent() {
    }

    private ListViewCompat listView = null;

    private PayTypeAdapter adapter = null;

    /**
     * Builds the list with a 1-pixel light grey divider and a pressed-state selector, then adds
     * the list and a 1-pixel bottom line to the content area in that order.
     */
    private void listViewInit(Context context) {
        listView = new ListViewCompat(context);
        listView.setPadding(0, 0, 0, 0);
        listView.setFadingEdgeLength(0);
        listView.setDivider(new ColorDrawable(0xFFE5E5E5));
        listView.setDividerHeight(1);

        StateListDrawable res = new StateListDrawable();
        res.setExitFadeDuration(400);
        res.setAlpha(45);
        res.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(0xFF939393));
        // The empty state set matches every state, and StateListDrawable uses the first match, so
        // it must come after the pressed entry or it would hide it.
        res.addState(new int[]{}, new ColorDrawable(0x00000000));
        listView.setSelector(res);
        listView.setCacheColorHint(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setClickable(true);

        adapter = new PayTypeAdapter(payTypes, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SlideView item = (SlideView) view;
                // A row that reports itself open ignores the tap; otherwise closeIfOpened must
                // return true before the scroll checks below allow selection.
                if (item.isOpened()) return;
                if (item.closeIfOpened()) {
                    // only react when neither this row nor the last slid row is scrolled
                    if (0 == item.getScrollX()
                            && (null == slidingItem || 0 == slidingItem
                            .getScrollX())) {
                        adapter.onItemSelected(position);
                    }
                }
            }
        });

        addToContent(listView);

        View othersView = new BottomLineBuilder(context).setSize(-1, 1).build();
        othersView.setBackgroundColor(Color.parseColor("#e5e5e5e5"));

        addToContent(othersView);
    }

    @Override
    public String getTitle() {
        return ResourceLoader.getString("PopPayTypeListView.title");
    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_TYPE_LIST;
    }

    @Override
    public void onBackPressed() {
        PayViewRouter.goBack();
        ActionLogUtils.endPageStay(0);
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    public class PayTypeAdapter extends BaseAdapter {

        /**
         * With this constructor payTypes stays null, and getCount reports 0 until setPayTypes
         * supplies a list.
         */
        public PayTypeAdapter() {
        }

        private List<String> payTypes;

        public PayTypeAdapter(List<String> list, Context context) {
            this.payTypes = list;

        }

        /**
         * Replaces the backing list by reference and makes the list rebind its rows.
         */
        public void setPayTypes(List<String> mList) {
            this.payTypes = mList;
            notifyDataSetChanged();
        }

        public int getCount() {
            return payTypes == null ? 0 : payTypes.size();
        }

        public Object getItem(int position) {
            return getPayType(position);
        }

        public String getPayType(int position) {
            return payTypes.get(position);
        }

        /**
         * Position -1 is ignored; any other position is taken as an index into payTypes as it is.
         */
        public void onItemSelected(int position) {
            if (position != -1) {
                int realPosition = position;

                String item = this.getPayType(realPosition);

                // Calls ReduceInfo.cancelSelect for the chosen type and closes the page-stay timer
                // before the branch below decides where the choice goes.
                ReduceInfo.cancelSelect(item);
                ActionLogUtils.endPageStay(0);

                //set payfrom show for log
                ActionLogUtils.payFrom = 1;


                // Tool code for the click log: 3 when the type has a discount, else 1 for a
                // U-point method, else 0; a discounted U-point type logs 3 because the discount
                // test runs first.
                int tool = 0;
                if (ReduceInfo.hasDiscount(item, false)) {
                    tool = 3;
                } else if (PayCtrlFilter.isUpointerPayMethod(PayMethod.findByName(item))) {
                    tool = 1;
                } else {
                    tool = 0;
                }


                //item select log
                ActionLogUtils.logPayMethodAction(PayParamCache.getPayParam(PaySdk.gameId).getOrderId(), PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), item, "ClickPayTypeList", tool + "");


                // Bank card enters its own flow only while the order is not fully covered by the
                // discount; a fully discounted bank choice matches none of the later tests and
                // ends in the last branch.
                if (PayMethod.BANK.getName().equals(item) && !isFullyDiscounted(item)) {
                    PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
                    payParam.setLastPayType(item);
                    bindOrSelectBankCard();
                } else if (PayMethod.OPERATOR_CHINA_UNICOM.getName().equals(item)
                        || PayMethod.OPERATOR_CHINA_MOBILE.getName().equals(item)
                        || PayMethod.CARD_303_TELECOM.getName().equals(item)
                        ) {

                    // Operator and telecom card types record the last pay type and start their
                    // place flow directly.
                    PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
                    payParam.setLastPayType(item);
                    PopPayPlaceCtrl.startPlace(getContext(), item);
                } else if (PayMethod.UPOINTER_PAY_102.getName().equals(item) && CardStatus.getUpointBalanceStatus() != 0) {
                    // A U-point choice with a non-zero balance status only shows a toast, so the
                    // list stays open.
                    Toast.makeText(getContext(), "U点余额不足", Toast.LENGTH_SHORT).show();
                } else {
                    // Every other type returns to the previous view first, then hands the type to
                    // the index view; if the router has no index view, nothing is set.
                    PayViewRouter.goBack();
                    PopPayIndexView indexView = (PopPayIndexView) PayViewRouter.getView(PayViewRouter.VIEW_INDEX);
                    if (indexView != null) {
                        indexView.setPayType(item);
                    }
                }
            }
        }


        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String payTypeCode = getPayType(position);
            PayTypeItemView item;

            if (convertView == null) {
                View view = new FrameLayout(getContext());
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
                // A new row is built with the current discountMode and gets this class as its
                // slide listener.
                item = new PayTypeItemView(getContext(), null, payTypeCode, discountMode);
                ((FrameLayout) view).addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView = new SlideView(getContext());
                ((SlideView) convertView).setContentView(view);
                ((SlideView) convertView).setOnSlideListener(PayTypeListView.this);
                // unbind button revealed by sliding the row
                View bankUnbindView = convertView.findViewWithTag(9871354);
                // The view found under that tag gets this class as its click listener, so onClick
                // receives the button clicks of every row.
                bankUnbindView.setOnClickListener(PayTypeListView.this);
                convertView.setTag(item);
            } else {
                // Reused rows get their PayTypeItemView from the tag. It is rebuilt when the row now
                // holds a different pay type; otherwise only the discount state is refreshed.
                item = ((PayTypeItemView) convertView.getTag());
                if (!payTypeCode.equals(item.getPayType())) {
                    FrameLayout frame = (FrameLayout) item.getParent();
                    frame.removeView(item);
                    item = new PayTypeItemView(getContext(), null, payTypeCode, discountMode);
                    frame.addView(item, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    convertView.setTag(item);
                }
            }
            // Discount state is refreshed on every bind, for new and reused rows alike, because
            // setParams can change discountMode after rows exist.
            item.updateReduce(discountMode);
            ((SlideView) convertView).setScrollable(false);
            ((SlideView) convertView).quickClose();
            return convertView;
        }
    }

    /**
     * Whether discount display applies to the current list; set by updateDiscountMode in setParams
     * and passed to every item view.
     */
    private boolean discountMode;

    /**
     * The row that last reported slide status 2; it is closed when another row reports, and the
     * tap handler checks its scroll.
     */
    private SlideView slidingItem;
    /**
     * Set at the first status 2 report of an opening and cleared by status 0 or by another row
     * reporting, so the OP=0 log fires once per opening.
     */
    private boolean slideOpened = false;

    @Override
    public void setParams(Object params) {
        // discountMode is computed from the names before the reorder, which holds the same set
        // unless the U-point entry is dropped below.
        updateDiscountMode();
        if (payTypes.contains(PayMethod.UPOINTER_PAY_102.getName())) {
            if (CardStatus.getUpointBalanceStatus() != 0) { //如果余额不足，则放到列表最下面
                // Example: [A, U, B] with a non-zero balance status becomes [A, B, U] when
                // PaySdk.ucid is non-empty and [A, B] when it is empty. The result is a new list,
                // so the field and the adapter both point to it after setPayTypes.
                payTypes.remove(PayMethod.UPOINTER_PAY_102.getName());
                List<String> payTypes2 = new ArrayList<String>();
                for (String pt : payTypes) {
                    payTypes2.add(pt);
                }
                if (!TextUtils.isEmpty(PaySdk.ucid)) {
                    payTypes2.add(PayMethod.UPOINTER_PAY_102.getName());
                }
                payTypes = payTypes2;
            }
        }

        //update payment type list.
        adapter.setPayTypes(payTypes);
        // The page-stay timer restarts every time params are set.
        ActionLogUtils.startPageStay(0);

    }

    private void updateDiscountMode() {
        discountMode = CardStatus.isDiscountEnabled(payTypes.toArray(new String[0]));
    }

    /**
     * Example: amount "10.00" and discount "10.00" leave 0.00, so true; discount "3.50" leaves
     * 6.50, so false. A discount of 0 or less returns false without subtracting. Rounding to two
     * places half-up means a remainder below 0.005 counts as fully discounted.
     */
    private boolean isFullyDiscounted(String currentPayType) {
        String amtStr = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
        String discountAmountS = ReduceInfo.computeDiscount(amtStr, currentPayType);
        Double discountAmount = Double.parseDouble(discountAmountS);
        if (discountAmount > 0) {
            double am = new BigDecimal(Double.parseDouble(amtStr) - discountAmount.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            if (am <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The button's click is mapped back to its row's pay type: bank starts an unbind request with
     * this class as listener, ALIPAY_211 logs and shows loading. A view outside the list yields
     * null and matches neither branch.
     */
    @Override
    public void onClick(View v) {
        //解绑
        String payType = payTypeAt(v);
        if (PayMethod.BANK.getName().equals(payType)) {
            Logs.logWithGameId(TAG, "bankUnbind", "payType=519&from=list&OP=1");
            BankCardInfoRequest.unbindBankCard(0, PaySdk.gameId, this);
        } else if (PayMethod.ALIPAY_211.getName().equals(payType)) {
            Logs.logWithGameId(TAG, "quickUnbind", "payType=211&from=list&OP=1");
            PayViewRouter.showLoading(0);
        }
    }

    @Override
    public void onSlideStateChanged(View v, int status) {
        // A report from any row other than slidingItem first closes slidingItem and clears
        // slideOpened; a status 0 report from the tracked row, or with none tracked, also clears
        // it.
        if (null != slidingItem && slidingItem != v) {
            slidingItem.close();
            if (slideOpened) {
                slideOpened = false;
            }
        } else if (status == 0 && slideOpened) {
            slideOpened = false;
        }

        // Status 2 makes the reporting row the tracked one and, on the first such report of an
        // opening, logs OP=0 for bank and ALIPAY_211 rows.
        if (status == 2) {
            slidingItem = (SlideView) v;
            if (!slideOpened) {
                slideOpened = true;
                String payType = payTypeAt(v);
                if (PayMethod.BANK.getName().equals(payType)) {
                    Logs.logWithGameId(TAG, "bankUnbind", "payType=519&from=list&OP=0");
                    Logs.d("sss", "onClick UNBIND_TAG");
                } else if (PayMethod.ALIPAY_211.getName().equals(payType)) {
                    Logs.logWithGameId(TAG, "quickUnbind", "payType=211&from=list&OP=0");
                    Logs.d("sss", "onClick UNBIND_TAG2222");
                }
            }
        }
    }

    /**
     * Accepts a row or any view inside one, because getPositionForView resolves descendants; a
     * view the list cannot place gives null.
     */
    private String payTypeAt(View v) {
        int position = listView.getPositionForView(v);
        return position == AdapterView.INVALID_POSITION ? null : adapter.getPayType(position);
    }

    /**
     * The bind id and card type are stored on the cached PayParam before the bank place flow is
     * started.
     */
    private void openBankBind(String bindId, String cardType) {
        //此时可以打开银行卡支付界面
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        payParam.setBindId(bindId);
        payParam.setCardType(cardType);
        PopPayPlaceCtrl.startPlace(getContext(), PayMethod.BANK.getName());
    }

    //如果绑定了卡，打开银行卡支付界面，如果没有卡，打开选择绑定卡页面
    private void bindOrSelectBankCard() {
        // Only the first card in the list is used; with no cards the router switches to the card
        // apply view, and the open is logged with order id and amount.
        if (BankCardInfo.cardList.size() > 0) {
            openBankBind(BankCardInfo.cardList.get(0).getBindId(), BankCardInfo.cardList.get(0).getCardType());
        } else {
            PayViewRouter.switchView(PayViewRouter.VIEW_BANK_CARD_APPLY, null);
            ActionLogUtils.logOpenCardIdPage(PayParamCache.getPayParam(PaySdk.gameId).getOrderId(), PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), true);

        }
    }

    /**
     * Shows a success or failure toast on the application context and logs OP=3 with result s or
     * f. onFailure is empty, so that path produces no toast and no log.
     */
    @Override
    public void onResult(boolean succ) {
        if (!succ) {
            Toast.makeText(PaySdk.appContext.getApplicationContext(), ResourceLoader.getString("bankCradUnBundFail"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(PaySdk.appContext.getApplicationContext(), ResourceLoader.getString("bankCradUnBundSucc"), Toast.LENGTH_LONG).show();
        }
        Logs.logWithGameId(TAG, "bankUnbind", "payType=519&from=list&OP=3&result=" + (succ ? "s" : "f"));
    }

    @Override
    public void onFailure() {
    }
}
