/*
 * Lists the user's bound bank cards from the static BankCardInfo.cardList as swipeable rows, with
 * an add button while fewer than two cards exist and an empty-state image when there are none.
 * Tapping a closed row copies that card's bind id and type into payParam and calls createOrder on
 * a worker thread. Depending on the returned pay mode, it then either opens an SMS-code dialog or
 * queries the order. Swiping a row open reveals an unbind button; its click calls
 * BankCardInfoRequest.unbindBankCard with this view as the listener, and onResult or onFailure
 * then call refreshList, which rebuilds the titles and refreshes the adapter, the add button, the
 * empty image and the divider on the UI thread. payParam, payProResultView, onPayResult and
 * queryOrder come from the BankFrameLayout base.
 */
package cn.uc.paysdk.core.paytype.bankcard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.order.BankCardPayUtil;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfoRequest;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.customviews.CompoundTextView;
import cn.uc.paysdk.core.ui.customviews.ListViewCompat;
import cn.uc.paysdk.core.ui.customviews.LoadingDialog;
import cn.uc.paysdk.core.ui.customviews.SlideView;
import cn.uc.paysdk.core.ui.customviews.TitleBarView;
import cn.uc.paysdk.core.ui.payindex.PayMainLayout;
import cn.uc.paysdk.core.ui.payindex.PayResultView;
import cn.uc.paysdk.core.ui.payindex.Styles;
import cn.uc.paysdk.core.ui.payindex.VerifyCodeView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

import java.util.ArrayList;

public class BankCardListView extends BankFrameLayout implements View.OnClickListener,
        BankCardInfoRequest.ResultListener, SlideView.OnSlideListener {

    private static final String TAG = "AppBankListView";
    private ListViewCompat listView;
    private Adapter adapter;
    private View emptyView;
    private TextView addLabel;
    private FrameLayout addButton;
    /**
     * One label per card, in the same order as BankCardInfo.cardList, so an adapter position also
     * indexes the card list; refreshTitles rebuilds it.
     */
    private ArrayList<String> cardTitles = new ArrayList<String>();
    /**
     * The row that last reported the open state; it is closed when a different row slides, and the
     * item click checks its scroll.
     */
    private SlideView openSlideView;
    /**
     * True from the moment an open slide is logged with OP=0 until the matching close is logged
     * with OP=1, so each open and close is logged once.
     */
    private boolean slideLogged = false;
    private VerifyCodeView yzmDialog;
    private View divider;

    public BankCardListView(Context context) {
        super(context);
        PayController.payInProgress = true;
        slideLogged = false;
        initList();
        updateAddButton(context);
        // The empty image is created only when no cards exist at construction; refreshList shows
        // or hides it later.
        if (BankCardInfo.cardList.size() == 0)
            updateEmptyView(context, true);
    }

    /**
     * needAdd true creates and adds the empty image the first time only; later true calls show
     * the existing view again. False hides it.
     */
    private void updateEmptyView(Context context, boolean needAdd) {
        if (needAdd) {
            if (emptyView == null) {
                emptyView = new View(context);
                emptyView.setBackgroundDrawable(DrawableLoader.loadDrawable(getContext(),
                        "pay_bank_cark_empty.png", 0.0F));
                int w = ViewUtils.scaleWidth(180);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w, Gravity.CENTER_HORIZONTAL
                        | Gravity.TOP);
                // The image occupies TITLE_HEIGHT + 220 to TITLE_HEIGHT + 400 (scaled), which is
                // why the add button for zero cards is placed at 520.
                params.topMargin = ViewUtils.scaleWidth(220) + TitleBarView.TITLE_HEIGHT;
                addView(emptyView, params);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void updateAddButton(Context context) {
        // The add button is offered only while fewer than two cards are bound; from two cards on,
        // it is hidden.
        if (BankCardInfo.cardList.size() < 2) {
            // The button and its label are built only on the first call made with fewer than two
            // cards; later calls reuse them and only change visibility, position and text.
            if (addLabel == null) {
                addButton = new FrameLayout(context);

                addLabel = new TextView(getContext());
                addLabel.setTextColor(0xFF333333);
                addLabel.setGravity(Gravity.CENTER);
                addLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ViewUtils.scaleWidth(32));

                Drawable icon = DrawableLoader.loadDrawable(getContext(),
                        "pay_add_band_card_button_icon.png", 0.0F);
                if (icon != null) {
                    int padding = ViewUtils.scaleWidth(10);
                    int w = ViewUtils.scaleWidth(30);
                    icon.setBounds(0, 0, w, w);
                    addLabel.setCompoundDrawablePadding(padding);
                    addLabel.setCompoundDrawables(icon, null, null, null);
                }

                int normal = cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing;
                int pushed = cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing;

                // The two round rects differ only in fill, 0x00000000 against 0xFFEDEDED; both
                // have a 1-wide 0xFFBABABA border and the same corner radius.
                Drawable background = DrawableFactory.createSelector(
                        DrawableFactory.createRoundRect(0x00000000, 0xFFBABABA, 1,
                                normal), DrawableFactory.createRoundRect(0xFFEDEDED, 0xFFBABABA,
                                1, pushed));

                BackgroundUtils.setBackground(addButton, background);

                addButton.addView(addLabel, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                addView(addButton);
                addButton.setOnClickListener(this);
            }

            if (addLabel != null) {
                addLabel.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                int w = ViewUtils.scaleWidth(340);
                int h = ViewUtils.scaleWidth(80);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h, Gravity.CENTER_HORIZONTAL
                        | Gravity.TOP);
                // With one card, the button sits under the single 80-pixel row plus a gap
                // (TITLE_HEIGHT + 80 + scaled 100); with none, it goes to TITLE_HEIGHT + scaled
                // 520, below the empty image.
                if (BankCardInfo.cardList.size() == 1) {
                    params.topMargin = TitleBarView.TITLE_HEIGHT + 80
                            + ViewUtils.scaleWidth(100);
                    addLabel.setText("继续添加");
                } else {
                    params.topMargin = TitleBarView.TITLE_HEIGHT
                            + ViewUtils.scaleWidth(520);
                    addLabel.setText("马上添加");
                }
                addButton.setLayoutParams(params);
            }
        } else if (addLabel != null) {
            addLabel.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        }
    }

    private void refreshTitles() {
        cardTitles.clear();
        int size = BankCardInfo.cardList.size();

        for (int i = 0; i < size; i++) {
            BankCardInfo info = BankCardInfo.cardList.get(i);
            String s;
            // card type "2" is a credit card
            if (info.getCardType().equalsIgnoreCase("2")) {
                s = "信用卡";
            } else {
                s = "储蓄卡";
            }
            String listTitle = info.getBankName() + s + "(" + info.getLastNo() + ")";
            cardTitles.add(listTitle);
        }
    }

    private void initList() {
        refreshTitles();
        listView = new ListViewCompat(getContext());
        adapter = new Adapter();
        listView.setAdapter(adapter);
        listView.setFadingEdgeLength(0);
        listView.setSelector(new ColorDrawable(0x00000000));
        listView.setCacheColorHint(0x0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDivider(new ColorDrawable(0xFFDDDDDD));
        listView.setDividerHeight(1);
        FrameLayout.LayoutParams listParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The list starts 50 dp plus Styles.textScaleMedium from the top, converted to pixels with
        // dpToPx.
        listParams.topMargin = ViewUtils.dpToPx(getContext(), 50.0F + Styles.textScaleMedium);
        addView(listView, listParams);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                SlideView slideView = (SlideView) view;
                // 如果slide是滑动状态则直接返回
                if (!slideView.isOpened() && slideView.closeIfOpened() && slideView.getScrollX() == 0
                        && (openSlideView == null || openSlideView.getScrollX() == 0)) {
                    Logs.d(TAG, "onItemClick position=" + position);
                    // Only scrollable rows start a payment; position indexes cardList directly,
                    // which relies on cardTitles keeping the same order. The click is logged in
                    // either case.
                    if (slideView.getScrollable()) {
                        BankCardInfo info = BankCardInfo.cardList.get(position);
                        onCardSelected(info);

                        // 记录点击List行为
                        Logs.trace("AppBankListView:BankCardPay:click");
                    }
                    ActionLogUtils.logClickBankCard(payParam.getOrderId(),
                            payParam.getOrderAmount(), payParam.getBindId());
                }

            }
        });
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            setVisibility(View.GONE);
            parent.removeView(this);
        }
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            int count = cardTitles.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return cardTitles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context c = getContext();

            SlideView slideView = (SlideView) convertView;
            // A recycled row is reused only when its tag equals this position's title; otherwise a
            // new SlideView is built, so titles changed by refreshList never show stale text.
            if (slideView == null || !cardTitles.get(position).equals(slideView.getTag())) {
                CompoundTextView itemView = new CompoundTextView(c);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, 80);
                itemView.setPadding(PayMainLayout.sideMargin, 0, 0, 0);
                itemView.setLayoutParams(params);
                String payTypeName = cardTitles.get(position);
                String payTypeIcon = "pay_way_band_card_icon.png";
                int leftIconW = ViewUtils.scaleWidth(70);
                itemView.addIconText(3, payTypeIcon, leftIconW, leftIconW, payTypeName,
                        Color.BLACK);
                slideView = new SlideView(c);
                slideView.setTag(payTypeName);
                slideView.setContentView(itemView);
                slideView.setOnSlideListener(BankCardListView.this);

                // 9871354 is the tag of the unbind button inside the slide view
                TextView unbindView = (TextView) slideView.findViewWithTag(9871354);
                // Every row's unbind button reports to this class's onClick, which identifies it
                // by tag.
                unbindView.setOnClickListener(BankCardListView.this);
                unbindView.setTextColor(0xFFF67B29);
                unbindView.setBackgroundColor(0);

            }

            // Each returned row is closed at once, so a reused row never appears slid open.
            slideView.quickClose();
            return slideView;
        }
    }

    @Override
    public void onSlideStateChanged(View view, int status) {
        Logs.d(TAG, "view=" + view + ";status=" + status);
        // status 2: slid open, status 0: closed
        if (openSlideView != null && openSlideView != view) {
            openSlideView.close();
            if (slideLogged) {
                slideLogged = false;
                Logs.action(TAG, "BankCardSlide", "bindID=" + payParam.getBindId() + "&OP=1");
            }
        } else if (status == 0 && slideLogged) {
            Logs.action(TAG, "BankCardSlide", "bindID=" + payParam.getBindId() + "&OP=1");
            slideLogged = false;
        }
        if (status == 2) {
            openSlideView = (SlideView) view;
            if (!slideLogged) {
                Logs.action(TAG, "BankCardSlide", "bindID=" + payParam.getBindId() + "&OP=" + 0);
                slideLogged = true;
            }
        }
    }

    private void onCardSelected(BankCardInfo info) {
        // The progress view is shown in the parent before the network call, and is later passed to
        // the SMS-code dialog.
        payProResultView = new PayResultView(getContext(), 0);
        showPayProResult(getContext(), (ViewGroup) getParent());

        payParam.setBindId(info.getBindId());
        payParam.setCardType(info.getCardType());

        new Thread(new Runnable() {
            @Override
            public void run() {
                BankCardPayUtil.CreateOrderResult result = BankCardPayUtil.createOrder(payParam);
                if (result.isSuccess()) {
                    // An empty pay mode counts as "NONE", which queries the order directly by
                    // trade id; "YZM" opens the code dialog; any other mode does nothing further
                    // here.
                    String mode = "NONE";
                    if (!TextUtils.isEmpty(result.getPayMode())) {
                        mode = result.getPayMode();
                    }
                    if (mode.equalsIgnoreCase("YZM")) {
                        showYzmDialog(result.isAllowGetCode());
                    } else if (mode.equalsIgnoreCase("NONE")) {
                        queryOrder(result.getTradeId(), payParam.getGameId(),
                                false);
                    }
                } else {
                    // A failed order reports pay result 1 and clears PayController.payEnabled.
                    onPayResult(1, null);
                    PayController.payEnabled = false;
                }
            }
        }).start();
    }

    private void showYzmDialog(final boolean getYZM) {
        // Called from the worker thread; posting with a 0 delay moves the view work onto the UI
        // thread.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                ((View) payProResultView).setVisibility(INVISIBLE);
                yzmDialog = new VerifyCodeView(getContext(), payProResultView);
                yzmDialog.setHintAndResend(getYZM, "请输入短信验证码");
                ViewGroup mParents = (ViewGroup) getParent();
                mParents.addView(yzmDialog);
            }
        }, 0);
    }

    public void refreshList(final boolean isSucc, final boolean isUnbind) {
        // The titles are rebuilt on the calling thread, which may be a request callback, while all
        // view changes are posted.
        refreshTitles();
        post(new Runnable() {

            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Dismisses the loading dialog that the unbind click opened.
                LoadingDialog.INSTANCE.dismiss();
                updateAddButton(getContext());
                updateEmptyView(getContext(), BankCardInfo.cardList.size() == 0);
                if (divider != null) {
                    removeView(divider);
                    divider = null;
                }
                if (BankCardInfo.cardList.size() > 0) {
                    // Each call with cards replaces the divider under the last row, e.g. 2 cards
                    // gives TITLE_HEIGHT + 160.
                    int topMargin = TitleBarView.TITLE_HEIGHT
                            + BankCardInfo.cardList.size() * 80;
                    divider = cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(getContext(), 1, topMargin, 0);
                    addView(divider);
                }
                // A toast appears only after an unbind; onFailure passes isUnbind false, so it
                // refreshes silently.
                if (isUnbind) {
                    if (!isSucc) {
                        String fail = ResourceLoader.getString("bankCradUnBundFail");
                        Toast.makeText(PaySdk.appContext.getApplicationContext(), fail,
                                Toast.LENGTH_LONG).show();
                    } else {
                        String succ = ResourceLoader.getString("bankCradUnBundSucc");
                        Toast.makeText(PaySdk.appContext.getApplicationContext(), succ,
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        // equals with an int literal boxes it to Integer, so this branch runs only for an Integer
        // tag of that value, the one the unbind button carries.
        if (v.getTag() != null && v.getTag().equals(9871354)) {
            Logs.d(TAG, "onClick UNBIND_TAG");
            Logs.trace("AppBankListView:UnbindCard:click");
            // listView.getPosition() picks the card to unbind; the loading dialog stays up until
            // refreshList dismisses it.
            BankCardInfoRequest.unbindBankCard(listView.getPosition(),
                    payParam.getGameId(), this);
            LoadingDialog.INSTANCE.show(getContext(), ResourceLoader.getString("bankCradQueryDialog"));

        } else if (v == addButton) {
            // The input view opens only when this list sits directly inside a BankCardContainer.
            if (getParent() instanceof BankCardContainer) {
                ((BankCardContainer) getParent()).showInputView(false);
            }
            Logs.trace("AppBankListView:bindCard:click");
        }

    }

    @Override
    public void onFailure() {
        // isSucc true with isUnbind false redraws the list without any toast.
        refreshList(true, false);
    }

    @Override
    public void onResult(boolean succ) {
        // Redraws the list, shows the success or failure toast, and logs the result as "s" or "f".
        refreshList(succ, true);
        Logs.action(TAG, "RemoveBankCard", "bindID=" + payParam.getBindId() + "&result=" + ((succ) ? "s" : "f"));
    }
}
