/*
 * Builds a small loading popup with a rotating status icon followed by a line of tip text, both
 * added to the inherited PopBaseView container. The constructor does all the building, adding the
 * icon first and the text second, so the icon always comes before the text among the children.
 * After every layout pass, the icon is handed to the inherited rotation helper. getViewId lets
 * PayViewRouter identify this popup as its loading view.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

public class LoadingView extends PopBaseView {

    /**
     * Set once in the constructor and read again in onLayout, which passes it to the rotation
     * helper.
     */
    private ImageView iconView;
    /**
     * Holds the single tip TextView; it is created exactly once, by one of the two addTipText
     * calls.
     */
    private TextView tipView;

    public LoadingView(Context context, String tip) {
        super(context);
        initViews(context, tip);
    }

    /**
     * The order matters: initIcon runs before addTipText, so the icon is the first child and the
     * text the second.
     */
    private void initViews(Context context, String tip) {
        initIcon(context);
        // TextUtils.isEmpty is true for both null and zero-length input, so new LoadingView(ctx,
        // null) shows the string stored under the PopPayLodingView.ordering resource key.
        if (!TextUtils.isEmpty(tip)) {
            this.addTipText(context, tip);
        } else {
            this.addTipText(context,
                    ResourceLoader.getString("PopPayLodingView.ordering"));
        }

    }

    private void initIcon(Context context) {
        // 38 dp is converted to pixels once and used for both width and height, so the icon is
        // always square.
        final int size = ViewUtils.dpToPx(context, 38);
        // The third argument is a layout weight; the icon and the text both use 17.0, so under a
        // LinearLayout parent they take equal shares of any leftover space.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,
                size, 17.0F);
        lp.gravity = Gravity.CENTER;

        iconView = new ImageView(context);
        // The image comes from an encoded string built into the code rather than a packaged file,
        // so showing the icon needs no asset lookup.
        iconView.setImageDrawable(DrawableLoader.decodeDrawable(context,
                "iVBORw0KGgoAAAANSUhEUgAAAEwAAABMCAMAAADwSaEZAAADAFBMVEUAAAD/eij/byj/hij/cyj/kCj/Zyj/iCj/hij/ZSj/iyj/Zyj/jij/iCj/kCj/eyj/XCj/lCj/XCj/XCj/Zij/XSj/Yij/jyj/kyj/Wyj/dyj/ZCj/YCj/dCj/fij/byj/lCj/gCj/aij/jij/kyj/cCj/kyj/eSj/ZSj/jij/hCj/Wyj/byj/kij/hCj/ZSj/Wyj/cij/kSj/dij/iyj/gCj/kij/fyj/dij/ayj/Wyj/kyj/dyj/fSj/aij/eSj/jyj/ZSj/fSj/XCj/XCj/gSj/gij/jyj/fCj/dSj/iij/hSj/eyj/ZSj/eCj/Yij/hCj/dSj/iyj/hCj/aCj/fij/lij/cCj/lyj/XCj/gij/jyj/XCj/hij/lij/cSj/XCj/eCj/jyj/gSj/lSj/iij/XCj/hij/aij/Yyj/ZSj/hij/hij/jyj/hij/cSj/cCj/lCj/aSj/ZCj/ZSj/hij/YSj/jCj/hij/iyj/YSj/ayj/Yyj/cij/byj/kyj/iij/dij/iCj/hSj/lSj/cij/byj/Zij/kCj/eij/hij/kSj/eSj/aCj/Yyj/gSj/ayj/lSj/gCj/bij/UCj/kij/lyj/USj/kCj/Xij/kCj/lSj/kij/ZCj/hyj/Wij/jSj/cCj/WCj/gij/Xij/iSj/hCj/fyj/dSj/cij/YSj/lyj/fSj/eSj/bij/bCj/aSj/Zij/lCj/eCj/iyj/XCj/iCj/XSj/jCj/aCj/YCj/gSj/eyj/ayj/dCj/fCgAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACoDTVGAAAAmnRSTlMACQUmRDMQDw37cCgbE/z89Onlt4B4cl5XUR8aEwgE9vXx8fDv5tzZ1NPS0rqvrKKTioOBe3t0c3JyZ2ViXVpXQD49Mh4WA/n59fT08fHv7+nn4uLb2tPMy8fFwr+5rKyqopaUkJCNZmNfVlJQPDY2My4tJhb58+3s6+vp39PTzsfEtbW0r6+qp6eimJaWlY2NiYKCf317akY2+9P3HgAABKlJREFUeNrVmHtMW1Ucx78tpS3SMoTtjvGobmQ4dcwtQ5hhD7Ati1l0S6YC2R+EPzDRMXVbzfYXxqnJIjjMmLiRxRizGRKySTBKjMb4h4/JxmQDpwxHpZUCoyV0PFt7ez3ntrxK6Xrv4Q89yXnc3ptPz+P3+55zfsB/NcVEfFtke8rSX+BIqe5UGMwl6+IGTXcifa5Y+pXOnzl1CkOzz4kkNzV7ZcAyvKZCcLQ1NB8G58sRYMqwv2o+HH+3MOybE5GGqQr3BzkjmmrauMuVPdvlcGl809CqPMlVV7zbByTOWYHDEuivvTW/VtJqLoIpyreJg3/HpK+VahqhsJisw7R6L6FnTLqdhSzA2Ycpy+Ieui6DFdKz1VM1pKzZXSfPAxbA8stoOfKmR6Y7zTeNlE5anm+T7Zvzelag2Q9cujEo39HnFiDGXqqGZT0Da26YiqxjgDruDJYDVr6TFGeGmPRsZs4ObSXF+51s4hicM8O3pGi5zai0wWE6G4DBEQ+Wo2eaQ1Rwvsey9Cx7B3BwHZYFpjDDhxXfLA+Mywfqe+RDTM7cr/6egZncK5A2Jh82cAyTF4ILkFoKNz5mWETiO0VpQdioG7jGy4f5W0nxUBC2n+o0y8RTi+8OwAwuUjPZ6yTJfJEI23eAyBjPApt4HajlxdX0PAj8yWZgzxHSlNgzP3lSs8G+DIyVwDJIK4/d9O1i1ZgONLDBHqPbkYv2LIvKBhvsD+oG4jD/IS0fu5D5xYra7DQbzM5x3EUR9jv7yVg5W9EzspYNlkryARHWo9VqVWywDUqSZofJuJUIJK8RYaWk9RIb7BbJgyLsL9JqY4P5XC5XhghTsQ9zD8kPiDANz/Pr2WAtJJeJdnHVsxEbWgQGVnw9UHlZECUoiTznsHQsnh7vAu6ESyRnssCMHCeavjJ4w3omRj7raDnZxzcF75tjcTt0us1fy4Zlp2rxafPMjk5EEqf1crf09ESMQj97E7bfy3Uat7XKhKkrgI4PZsVD6HeSvcosj2Uhpx40CHN3dFebEcbhDnmb5kHg4m/8nKx56AW66Gk5rMJXyVz/7J2vkQNvA7HJMrYVNRnkWJV2geDaUhCL4kekw95aS6XMtjCuYU0kvr7L6pDIWrWXFO5zoUGSDmEjsH3AJom18yQ5FFR/tugiJlz+BEi+WSmFteYqManmPcLi8I3QO2pGyRdpfVGzXrnSOInK7h/D3dF9U/vAWzqiPsNwexuxsrLcFz6w1PfkLqA4Z+sP0RwWtI/X0s/iP1oqSmWz1hW7kdT+hPX+trr5OGGV6M4uHfKy8c4tROty41f1RvbHieN5UPnOd7dFip/57/xqJGb96E3d+NKxrXR170n4YnH0hidyYIm/baU2XYH6wcJTYVFHDKcDd++ubuH+gSVVZo2oBvi8r3MidOvYZChJAJXRC82+qIJxylyuAiKGq0vo0m1pcghK1coXr79w7Sd690ggrn1k9S/+aCN76mxDsQjDMGaOgvqZrxPw3bl73miDcYC3/e6wOYyGCJT2WpLVKTmAmWoYz3hjYc9wWK+39UsKEwaTw4FbWe0Tz083ek+gSl2qbcrT2P34X6Z/AROITMH5xdLSAAAAAElFTkSuQmCC"));
        iconView.setLayoutParams(lp);
        this.addView(iconView);
    }

    /**
     * Creates a black, wrap-content TextView with the same weight and centered gravity as the
     * icon, and stores it in tipView.
     */
    private void addTipText(Context ctx, String text) {
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                17.0F);
        textLp.gravity = Gravity.CENTER;

        tipView = new TextView(ctx);
        tipView.setText(text);
        tipView.setTextColor(Color.BLACK);
        tipView.setLayoutParams(textLp);
        this.addView(tipView);
    }

    private String getImageName() {
        return "pay_popstyle_loading.png";
    }

    /**
     * startRotateAnimation runs after every layout pass, not just the first, so each re-layout
     * hands the icon to the rotation helper again; this depends on the constructor having set
     * iconView.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        startRotateAnimation(iconView);
    }

    /**
     * Returns the router's loading constant, which is how PayViewRouter tells this popup apart
     * from the other popups.
     */
    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_LOADING;
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

}
