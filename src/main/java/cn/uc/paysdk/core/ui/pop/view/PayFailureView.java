/*
 * Shows the payment failure pop: an icon with a fixed failure caption, an optional message taken
 * from the bundle, and one button whose press hides the pop and finishes the SDK activity. The
 * message is rendered as HTML. When it holds an href= attribute, the whole text becomes tappable
 * and opens that address in a LiteWebView added to the SDK root layout.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.ui.LiteWebView;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel.OnPayEventListener;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;

public class PayFailureView extends IconTextPopView {

    /**
     * The two-argument Bundle.getString with a default value exists only from API level 12, which
     * this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public PayFailureView(Context context, Bundle bundle) {
        super(context, bundle);

        // A null bundle gives a view with no message row. A missing "error_msg" key yields "",
        // which addMessageView skips.
        if (bundle != null) {
            String errorMessage = bundle.getString("error_msg", "");
            addMessageView(errorMessage);
        }
    }

    @Override
    void initContent() {
        OnPayEventListener listener = new OnPayEventListener() {

            @Override
            public void onPayEvent(int buttonId) {
                // Only id 11 hides the pop, and it is the same id passed to showInputView below;
                // any other id is ignored.
                switch (buttonId) {
                    case 11:
                        hidePop();
                        break;
                    default:
                        break;
                }
            }
        };

        showInputView(getContext(),
                listener, 11);
    }

    @Override
    public void hidePop() {
        // Hiding finishes the activity through SdkViewCtrl and logs an exit trace, while closePop
        // finishes it through PayViewRouter and does neither.
        super.hidePop();
        SdkViewCtrl.getInstance().finishActivity();
        Logs.trace("AppPayResultView:failure:exit");
    }

    @Override
    void initViews() {
        final Drawable icon = DrawableLoader.loadDrawable(getContext(), "icon_status_fail.png", 0.0F);
        final String desc = "支付失败";
        addIconTextItem(getContext(), icon, desc);
    }

    private void addMessageView(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            TextView textView = new TextView(getContext());

            // A link given as href=... in the message opens in a web view when the text is tapped
            final String urlPrefix = "href=";
            final String urlSubfix = ">";
            int srcUrlPrefixStart = msg.indexOf(urlPrefix) + urlPrefix.length() + 1;
            int srcUrlSubfixStart = msg.indexOf(urlSubfix, srcUrlPrefixStart);
            // Without href=, indexOf returns -1 and the start becomes 5, so the contains check is
            // what excludes that case. If no '>' follows, the end index is -1 and the
            // start-before-end check drops the link.
            if (msg.contains(urlPrefix) && srcUrlPrefixStart < srcUrlSubfixStart && srcUrlPrefixStart > 0) {
                final String originalUrl = msg.substring(srcUrlPrefixStart, srcUrlSubfixStart);
                // Removes double quotes, backslashes and single quotes, leaving the bare address.
                final String formatUrl = originalUrl.trim().replace("\"", "").replace("\\", "").trim().replace("'", "");
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                linearParams.topMargin = ViewUtils.dpToPx(getContext(), 12.0F);
                textView.setLayoutParams(linearParams);

                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (!TextUtils.isEmpty(formatUrl)) {
                                // Only addresses beginning with "http" open. An exception while
                                // creating or adding the web view is logged and not rethrown.
                                if (formatUrl.startsWith("http")) {
                                    ViewGroup parent = SdkViewCtrl.getInstance().getRootLayout();
                                    LiteWebView mLiteWebView = new LiteWebView(PayFailureView.this.getContext(), formatUrl);
                                    parent.addView(mLiteWebView);
                                }
                            }
                        } catch (Exception e) {
                            Logger.logInfo("textLink", "textLink", e.getMessage());
                        }
                    }
                });
            }
            // The text is set for every non-empty message, with or without a link, so the HTML is
            // rendered even when no click handler was attached.
            textView.setText(Html.fromHtml(msg));
            textView.setGravity(Gravity.CENTER);
            addToContent(textView);
        }
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_PAY_FAILURE;
    }

    @Override
    public void closePop() {
        PayViewRouter.finishActivity();
    }
}
