/*
 * Builds a result pop for one of three payment outcomes, chosen by the int passed to the
 * constructor. That stored type picks the icon, the caption resource key and the view id, and a
 * pending result rotates its icon. Construction stores the type, then builds a single
 * icon-and-text row and adds it to the content. The row's icon view is kept in a field so onLayout
 * can animate it. Back and close both finish the activity through PayViewRouter.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import cn.uc.paysdk.core.ui.customviews.builder.IconTextButtonBuilder;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

public class PayResultTipView extends PopContainerView {

    /**
     * The constructor's tips argument is compared against these values. Any other value falls
     * through to the fallbacks in createIcon and getText, and to null in getViewId.
     */
    public static final int TYPE_FAILURE = 0;// 支付失败
    public static final int TYPE_SUCCESS = 1;// 支付成功
    public static final int TYPE_PENDING = 2;// 支付中

    public static final String KEY_PRODUCT_NAME = "product_name";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_INFORMATION = "information";

    /**
     * Assigned only as a side effect of createIconTextView, so it is set once the constructor has
     * built the layout.
     */
    private ImageView iconView;

    private int resultType = TYPE_FAILURE;

    public PayResultTipView(Context context, int tips, Bundle bundleInfo) {
        super(context, bundleInfo);
        // resultType must be assigned before initialize, because buildLayout reads it through
        // createIcon and getText.
        resultType = tips;
        initialize(context, tips);
    }

    private void initialize(Context context, int tips) {
        buildLayout(context);
    }

    @Override
    void initContent() {
    }

    private View createIconTextView(Context context, Drawable icon, String text,
            int width, int height, int iconSize) {
        IconTextButtonBuilder view = new IconTextButtonBuilder(context).setOrientation(
                1).setGravity(Gravity.CENTER)
                .setSize(width, height).setText(text).setTextColor(Color.parseColor("#333333"))
                .setTextSize(15)
                .setDrawablePadding(ViewUtils.dpToPx(context, 6.0F))
                .setPadding(0,
                        0,
                        ViewUtils.dpToPx(context, 20.0F),
                        ViewUtils.dpToPx(context, 8.0F))
                .setIcon(icon, iconSize, iconSize);
        // Captured from the builder before build() so that onLayout has the icon to rotate for a
        // pending result.
        iconView = view.getIconView();

        return view.build();
    }

    private void buildLayout(Context context) {
        Drawable icon = createIcon(context);
        String text = getText();
        int width = LayoutParams.WRAP_CONTENT;
        // The row is 78 dp tall with a 48 dp square icon and wraps its width. createIconTextView
        // adds 6 dp between icon and text, plus 20 dp right and 8 dp bottom padding.
        int height = ViewUtils.dpToPx(context, 78.0F);
        int iconSize = ViewUtils.dpToPx(context, 48.0F);
        View view = createIconTextView(context, icon, text, width, height,
                iconSize);
        addToContent(view);
    }

    private Drawable createIcon(Context context) {
        // Failure and any unknown type load the fault image, and success loads the finish image.
        // Pending is the only case that decodes the inline string with decodeDrawable instead of
        // loading a named asset.
        return resultType == TYPE_FAILURE ? DrawableLoader.loadDrawable(
                getContext(),
                "cn.uc.paysdk.pay.result.fault.png",
                0.0F)
                : (resultType == TYPE_SUCCESS ? DrawableLoader.loadDrawable(
                        getContext(),
                        "cn.uc.paysdk.pay.result.finish.png",
                        0.0F)
                        : (resultType == TYPE_PENDING ? DrawableLoader.decodeDrawable(
                                context,
                                "iVBORw0KGgoAAAANSUhEUgAAAEwAAABMCAMAAADwSaEZAAADAFBMVEUAAAD/eij/byj/hij/cyj/kCj/Zyj/iCj/hij/ZSj/iyj/Zyj/jij/iCj/kCj/eyj/XCj/lCj/XCj/XCj/Zij/XSj/Yij/jyj/kyj/Wyj/dyj/ZCj/YCj/dCj/fij/byj/lCj/gCj/aij/jij/kyj/cCj/kyj/eSj/ZSj/jij/hCj/Wyj/byj/kij/hCj/ZSj/Wyj/cij/kSj/dij/iyj/gCj/kij/fyj/dij/ayj/Wyj/kyj/dyj/fSj/aij/eSj/jyj/ZSj/fSj/XCj/XCj/gSj/gij/jyj/fCj/dSj/iij/hSj/eyj/ZSj/eCj/Yij/hCj/dSj/iyj/hCj/aCj/fij/lij/cCj/lyj/XCj/gij/jyj/XCj/hij/lij/cSj/XCj/eCj/jyj/gSj/lSj/iij/XCj/hij/aij/Yyj/ZSj/hij/hij/jyj/hij/cSj/cCj/lCj/aSj/ZCj/ZSj/hij/YSj/jCj/hij/iyj/YSj/ayj/Yyj/cij/byj/kyj/iij/dij/iCj/hSj/lSj/cij/byj/Zij/kCj/eij/hij/kSj/eSj/aCj/Yyj/gSj/ayj/lSj/gCj/bij/UCj/kij/lyj/USj/kCj/Xij/kCj/lSj/kij/ZCj/hyj/Wij/jSj/cCj/WCj/gij/Xij/iSj/hCj/fyj/dSj/cij/YSj/lyj/fSj/eSj/bij/bCj/aSj/Zij/lCj/eCj/iyj/XCj/iCj/XSj/jCj/aCj/YCj/gSj/eyj/ayj/dCj/fCgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACoDTVGAAAAmnRSTlMACQUmRDMQDw37cCgbE/z89Onlt4B4cl5XUR8aEwgE9vXx8fDv5tzZ1NPS0rqvrKKTioOBe3t0c3JyZ2ViXVpXQD49Mh4WA/n59fT08fHv7+nn4uLb2tPMy8fFwr+5rKyqopaUkJCNZmNfVlJQPDY2My4tJhb58+3s6+vp39PTzsfEtbW0r6+qp6eimJaWlY2NiYKCf317akY2+9P3HgAABKlJREFUeNrVmHtMW1Ucx78tpS3SMoTtjvGobmQ4dcwtQ5hhD7Ati1l0S6YC2R+EPzDRMXVbzfYXxqnJIjjMmLiRxRizGRKySTBKjMb4h4/JxmQDpwxHpZUCoyV0PFt7ez3ntrxK6Xrv4Q89yXnc3ptPz+P3+55zfsB/NcVEfFtke8rSX+BIqe5UGMwl6+IGTXcifa5Y+pXOnzl1CkOzz4kkNzV7ZcAyvKZCcLQ1NB8G58sRYMqwv2o+HH+3MOybE5GGqQr3BzkjmmrauMuVPdvlcGl809CqPMlVV7zbByTOWYHDEuivvTW/VtJqLoIpyreJg3/HpK+VahqhsJisw7R6L6FnTLqdhSzA2Ycpy+Ieui6DFdKz1VM1pKzZXSfPAxbA8stoOfKmR6Y7zTeNlE5anm+T7Zvzelag2Q9cujEo39HnFiDGXqqGZT0Da26YiqxjgDruDJYDVr6TFGeGmPRsZs4ObSXF+51s4hicM8O3pGi5zai0wWE6G4DBEQ+Wo2eaQ1Rwvsey9Cx7B3BwHZYFpjDDhxXfLA+Mywfqe+RDTM7cr/6egZncK5A2Jh82cAyTF4ILkFoKNz5mWETiO0VpQdioG7jGy4f5W0nxUBC2n+o0y8RTi+8OwAwuUjPZ6yTJfJEI23eAyBjPApt4HajlxdX0PAj8yWZgzxHSlNgzP3lSs8G+DIyVwDJIK4/d9O1i1ZgONLDBHqPbkYv2LIvKBhvsD+oG4jD/IS0fu5D5xYra7DQbzM5x3EUR9jv7yVg5W9EzspYNlkryARHWo9VqVWywDUqSZofJuJUIJK8RYaWk9RIb7BbJgyLsL9JqY4P5XC5XhghTsQ9zD8kPiDANz/Pr2WAtJJeJdnHVsxEbWgQGVnw9UHlZECUoiTznsHQsnh7vAu6ESyRnssCMHCeavjJ4w3omRj7raDnZxzcF75tjcTt0us1fy4Zlp2rxafPMjk5EEqf1crf09ESMQj97E7bfy3Uat7XKhKkrgI4PZsVD6HeSvcosj2Uhpx40CHN3dFebEcbhDnmb5kHg4m/8nKx56AW66Gk5rMJXyVz/7J2vkQNvA7HJMrYVNRnkWJV2geDaUhCL4kekw95aS6XMtjCuYU0kvr7L6pDIWrWXFO5zoUGSDmEjsH3AJom18yQ5FFR/tugiJlz+BEi+WSmFteYqManmPcLi8I3QO2pGyRdpfVGzXrnSOInK7h/D3dF9U/vAWzqiPsNwexuxsrLcFz6w1PfkLqA4Z+sP0RwWtI/X0s/iP1oqSmWz1hW7kdT+hPX+trr5OGGV6M4uHfKy8c4tROty41f1RvbHieN5UPnOd7dFip/57/xqJGb96E3d+NKxrXR170n4YnH0hidyYIm/baU2XYH6wcJTYVFHDKcDd++ubuH+gSVVZo2oBvi8r3MidOvYZChJAJXRC82+qIJxylyuAiKGq0vo0m1pcghK1coXr79w7Sd690ggrn1k9S/+aCN76mxDsQjDMGaOgvqZrxPw3bl73miDcYC3/e6wOYyGCJT2WpLVKTmAmWoYz3hjYc9wWK+39UsKEwaTw4FbWe0Tz083ek+gSl2qbcrT2P34X6Z/AROITMH5xdLSAAAAAElFTkSuQmCC")
                                : DrawableLoader.loadDrawable(
                                        getContext(),
                                        "cn.uc.paysdk.pay.result.fault.png",
                                        0.0F)));
    }

    private String getText() {
        // Failure and success map to their own keys, while pending and any unknown type both use
        // the "comfirm" key. For example, a type of 7 shows the fault icon with that text.
        return resultType == TYPE_FAILURE ? ResourceLoader
                .getString("PopPayResultView.textFailure")
                : (resultType == TYPE_SUCCESS ? ResourceLoader
                        .getString("PopPayResultView.textSuccess")
                        : ResourceLoader
                                .getString("PopPayResultView.comfirm"));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Called on every layout pass, not only the first, so startRotateAnimation is invoked
        // again whenever a pending view is laid out.
        if (resultType == TYPE_PENDING) {
            startRotateAnimation(iconView);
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
        Integer id = null;
        // There is no default case, so a type other than the three constants returns null.
        switch (resultType) {
        case TYPE_FAILURE:
            id = Integer.valueOf(5);
            break;
        case TYPE_SUCCESS:
            id = Integer.valueOf(4);
            break;
        case TYPE_PENDING:
            id = Integer.valueOf(2);
            break;
        }

        return id;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the hosting activity through PayViewRouter, and closePop delegates here,
        // so both exits end the same way.
        PayViewRouter.finishActivity();
    }

    @Override
    public void closePop() {
        onBackPressed();
    }
}
