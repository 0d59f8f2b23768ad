/*
 * Static screen and display helpers for the pay UI: it caches screen sizes, density and scale
 * factors, converts between px, dp and sp, and scales margins and text sizes against a 720×1280
 * design. It also maps pay method names to display strings and icon file names, formats amount
 * strings and reports rotation and orientation. The static caches are shared by all callers and
 * filled lazily on first use. init(Activity) should run before the first scaleWidth or scaleHeight
 * call, since those cache a factor from sRealWidth and sRealHeight and do not recompute it while
 * it stays nonzero.
 */
package cn.uc.paysdk.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.framework.common.util.OperatorUtils;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.Field;
import java.util.Locale;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    /**
     * Design size in px that values passed to scaleWidth and scaleHeight refer to; 1280 is the
     * long side and 720 the short side.
     */
    public static final float DESIGN_WIDTH = 720;
    public static final float DESIGN_HEIGHT = 1280;

    /**
     * 手机的实力宽度
     */
    public static float sRealWidth = DESIGN_WIDTH;
    /**
     * 手机的实力高度
     */
    public static float sRealHeight = DESIGN_HEIGHT;
    /**
     * -1 means not yet read; the first getScreenWidth or getScreenHeight call fills both and they
     * are then kept.
     */
    private static int sScreenWidth = -1;
    private static int sScreenHeight = -1;

    /**
     * -1 means not yet read; getDensity fills it once from the first context it receives.
     */
    private static float sDensity = -1;

    public static boolean sScaleLocked = false;
    /**
     * Scale factors cached by scaleWidth and scaleHeight; 0 means not yet computed.
     */
    public static float sScaleWidth = 0;
    public static float sScaleHeight = 0;

    /**
     * 判断该activity是否全屏
     *
     * @param activity 要判断的activity
     * @return true：全屏 false：非全屏
     */
    public static boolean isFullScreen(Activity activity) {
        int flag = activity.getWindow().getAttributes().flags;
        // Tests only the FLAG_FULLSCREEN bit; other window flags set alongside it do not change
        // the result.
        if ((flag & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param mActivity    当前Activity
     * @param defaultHeight    提供点击位置对比的标准图片的高度
     * @param defaultWidth     标准图片的宽度
     * @param drawableDpi   标准图片所处dpi 单位：px
     * @param pointX        目标位置X坐标
     * @param pointY        目标位置Y坐标
     * @param pointViewWidth        目标view的宽度
     * @param pointViewHeight       目标view的高度
     * @return float[] 第一个为TopMargin  第二个为LeftMargin 单位：px
     */
    public static float[] computePointMargins(Activity mActivity, int defaultHeight, int defaultWidth, float drawableDpi, int pointX, int pointY, int pointViewWidth, int pointViewHeight) {//pointY是在defaultHeight的位置
        float[] pointMargins = new float[2];
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int densityDpi = metric.densityDpi;
        // Both design coordinates are scaled by densityDpi / drawableDpi, a float division because
        // drawableDpi is a float.
        float DefaultBGHeight = (densityDpi / drawableDpi) * defaultHeight;
        float DefaultBGWidth = (densityDpi / drawableDpi) * defaultWidth;

        // Margin is the scaled point minus the view size, so the view's far edge lands on the
        // point. Example: densityDpi 480, drawableDpi 320, pointY 100, pointViewHeight 50 give 1.5
        // * 100 - 50 = 100 px.
        float marginTop = ((DefaultBGHeight / DefaultBGHeight) * pointY * (densityDpi / drawableDpi) - pointViewHeight);
        float marginLeft = ((DefaultBGWidth / DefaultBGWidth) * pointX * (densityDpi / drawableDpi) - pointViewWidth);

        pointMargins[0] = marginTop;
        pointMargins[1] = marginLeft;
        return pointMargins;
    }

    /**
     * Converts data in the given TypedValue unit, for example COMPLEX_UNIT_DIP, to px using the
     * context's display metrics.
     */
    public static float toPixels(Context context, int unit, int data) {
        return TypedValue.applyDimension(unit, data, context.getResources().getDisplayMetrics());
    }

    /**
     * Stores the usable screen size: the display metrics width and height, with the status bar
     * height taken off the height when the window is not full screen. Example: 1080x1920 with a 72
     * px bar gives sRealHeight 1848.
     */
    public static void init(Activity activity) {
        DisplayMetrics mDm = activity.getResources().getDisplayMetrics();
        sRealWidth = mDm.widthPixels;
        sRealHeight = mDm.heightPixels;

        boolean isFullScreen = ViewUtils.isFullScreen(activity);
        if (!isFullScreen) {
            sRealHeight = sRealHeight - getStatusBarHeight(activity.getApplicationContext());
        }
        Logs.d(TAG, "sRealWidth =" + sRealWidth + "sRealHeight =" + sRealHeight);
    }

    /**
     * Looks up the platform's internal status_bar_height dimension id by reflection and converts
     * it to px; any failure is printed and 0 is returned, so init then takes nothing off.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x ;
        int sStatusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            sStatusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sStatusBarHeight;
    }

    /**
     * Uses the larger of sRealWidth and sRealHeight (the height when they are equal) over 1280.
     * Example: 1080 by 1848 gives 1848 / 1280 = 1.44375, so 100 becomes 144. A value of 0 returns
     * 0 before the factor is computed.
     */
    public static int scaleWidth(int value) {
        if (value == 0) {
            return 0;
        }

        if (sScaleWidth == 0) {
            if (sRealWidth > sRealHeight) {
                sScaleWidth = sRealWidth / DESIGN_HEIGHT;
            } else {
                sScaleWidth = sRealHeight / DESIGN_HEIGHT;
            }
        }

        return Math.round(value * sScaleWidth);
    }

    /**
     * Uses the smaller real side over 720. Example: 1080 / 720 = 1.5, so 20 becomes 30.
     */
    public static int scaleHeight(int value) {
        if (value == 0) {
            return 0;
        }

        if (sScaleHeight == 0) {
            if (sRealWidth > sRealHeight) {
                sScaleHeight = sRealHeight / DESIGN_WIDTH;
            } else {
                sScaleHeight = sRealWidth / DESIGN_WIDTH;
            }
        }

        return Math.round(value * sScaleHeight);
    }

    /**
     * All four margins are scaled with scaleHeight and written into the view's existing params;
     * the cast throws unless those params are MarginLayoutParams.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        params.leftMargin = ViewUtils.scaleHeight(l);
        params.topMargin = ViewUtils.scaleHeight(t);
        params.rightMargin = ViewUtils.scaleHeight(r);
        params.bottomMargin = ViewUtils.scaleHeight(b);
    }
    /**
     * The size is already scaled to px and set in COMPLEX_UNIT_PX, so the system font scale is not
     * applied on top.
     */
    public static void setScaledTextSize(TextView tView, int size){
        tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(size));
    }

    /**
     * @param context activity上下文对象
     * @return 屏幕短边
     */
    public static int getMinScreenSide(Context context) {
        // Returns the short side of the cached screen size, which fits both portrait and
        // landscape.
        int w = getScreenWidth(context);
        int h = getScreenHeight(context);
        return w < h ? w : h;
    }

    public static int getScreenWidth(Context context) {
        // refreshScreenSize is reached only while the value is still -1, so later rotation or
        // resizing is not picked up here.
        if (sScreenWidth == -1) {
            refreshScreenSize(context);
        }
        return sScreenWidth;
    }

    public static int getScreenHeight(Context context) {
        if (sScreenHeight == -1) {
            refreshScreenSize(context);
        }
        return sScreenHeight;
    }

    /**
     * Fills both cached dimensions from the default display at once, so either getter initialises
     * the other.
     */
    private static void refreshScreenSize(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        sScreenWidth = display.getWidth();
        sScreenHeight = display.getHeight();
    }

    public static int getDisplayWidth(Context context) {
        // Reads the current display metrics on every call, unlike the cached getScreenWidth and
        // getScreenHeight.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static void refreshScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        sScreenHeight = display.getHeight();
    }

    public static int dpToPx(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative input; e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        final float scale = ViewUtils.getDensity(context);
        // need to count offset.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int pxToDp(Context context, float pxValue) {
        // Same rounding in reverse: 100 px at density 3 gives 33.33 + 0.5, cast to 33.
        final float scale = ViewUtils.getDensity(context);
        // need to count offset.
        return (int) (pxValue / scale + 0.5f);
    }

    public static float getDensity(Context context) {
        if (sDensity == -1) {
            sDensity = context.getResources().getDisplayMetrics().density;
        }

        return sDensity;
    }

    /**
     * Maps the operator type codes 1, 2 and 3 to names; any other code falls back to the
     * CHINA_MOBILE default set first.
     */
    public static String getOperatorName(String mccmnc) {
        String ret = "CHINA_MOBILE";

        int code = OperatorUtils.getOperatorType(mccmnc);

        switch (code) {
            case 1:
                ret = "CHINA_MOBILE";
                break;
            case 2:
                ret = "CHINA_UNICOM";
                break;
            case 3:
                ret = "CHINA_TELECOM";
                break;
        }

        return ret;
    }

    /**
     * Methods of one family share a localized string from ResourceLoader; a null lookup or an
     * unlisted method returns an empty string. HUABEI uses a fixed Chinese label instead of a
     * resource key.
     */
    public static String getPayName(String code) {
        PayMethod method = PayMethod.findByName(code);
        String payName = "";
        if (method != null){
            switch (method) {
                case OPERATOR_CHINA_MOBILE:
                case OPERATOR_CHINA_UNICOM:
                case OPERATOR_CHINA_TELECOM:
                    payName = ResourceLoader.getString("PayTypeListView.paytypeSms");
                    break;
                case CARD_301_MOBILE:
                case CARD_302_UNICOM:
                case CARD_303_TELECOM:
                    payName = ResourceLoader.getString("PayTypeListView.RechargeCard");
                    break;
                case ALIPAY_207:
                case ALIPAY_211:
                    payName = ResourceLoader.getString("PayTypeListView.paytypeAliPay");
                    break;
                case ALIPAY_BANK:
                case BANK:
                    payName = ResourceLoader.getString("PayTypeListView.paytypeAliPayBank");
                    break;
                case WECHAT:
                case NOW_WECHAT_SDK:
                case WECHAT_H5PAY:
                    payName = ResourceLoader.getString("PayTypeListView.paytypeWeChat");
                    break;
                case UPOINTER_PAY_102:
                    payName = ResourceLoader.getString("PayTypeListView.paytypeUPay");
                    break;
                case QQ_H5PAY:
                    payName = ResourceLoader.getString("PayTypeListView.QQPay");
                    break;
                case HUABEI:
                    payName = "花呗";
                    break;
                default:
                    break;
            }
        }
        return payName;
    }

    public static String getRechargeCenterName(String code) {
        String name = "充值中心";
        // Case-insensitive match; DAO and DAS share one name, and AP or any unmatched code keeps
        // the default name.
        if (code.equalsIgnoreCase("DAO"))
            name = "阿里游戏充值中心";
        else if (code.equalsIgnoreCase("DAS"))
            name = "阿里游戏充值中心";
        else if (code.equalsIgnoreCase("JY"))
            name = "九游充值中心";
        else if (code.equalsIgnoreCase("AP"))
            name = "充值中心";

        return name;
    }

    /**
     * Enabled-state icon file per pay method family; an unknown or unlisted method gives an empty
     * string.
     */
    public static String getPayIconName(String code) {
        PayMethod method = PayMethod.findByName(code);
        String payName = "";
        if (method != null) {
            switch (method) {
                case OPERATOR_CHINA_MOBILE:
                case OPERATOR_CHINA_UNICOM:
                case OPERATOR_CHINA_TELECOM:
                    payName = "pay_icon_sms.png";
                    break;
                case CARD_301_MOBILE:
                case CARD_302_UNICOM:
                case CARD_303_TELECOM:
                    payName = "pay_icon_card.png";
                    break;
                case ALIPAY_207:
                case ALIPAY_211:
                    payName = "pay_icon_alipay.png";
                    break;
                case ALIPAY_BANK:
                case BANK:
                    payName = "pay_icon_bank.png";
                    break;
                case WECHAT:
                case NOW_WECHAT_SDK:
                case WECHAT_H5PAY:
                    payName = "pay_icon_wechat.png";
                    break;
                case UPOINTER_PAY_102:
                    payName = "pay_icon_u.png";
                    break;
                case QQ_H5PAY:
                    payName = "pay_icon_qq.png";
                    break;
                case HUABEI:
                    payName = "pay_icon_huabei.png";
                    break;
                default:
                    break;
            }
        }
        return payName;
    }

    /**
     * Same mapping as getPayIconName except UPOINTER_PAY_102, which gets its own _dis file; every
     * other family reuses its enabled icon.
     */
    public static String getDisabledPayIconName(String code) {
        PayMethod method = PayMethod.findByName(code);
        String payName = "";
        if (method != null) {
            switch (method) {
                case OPERATOR_CHINA_MOBILE:
                case OPERATOR_CHINA_UNICOM:
                case OPERATOR_CHINA_TELECOM:
                    payName = "pay_icon_sms.png";
                    break;
                case CARD_301_MOBILE:
                case CARD_302_UNICOM:
                case CARD_303_TELECOM:
                    payName = "pay_icon_card.png";
                    break;
                case ALIPAY_207:
                case ALIPAY_211:
                    payName = "pay_icon_alipay.png";
                    break;
                case ALIPAY_BANK:
                case BANK:
                    payName = "pay_icon_bank.png";
                    break;
                case WECHAT:
                case NOW_WECHAT_SDK:
                case WECHAT_H5PAY:
                    payName = "pay_icon_wechat.png";
                    break;
                case UPOINTER_PAY_102:
                    payName = "pay_icon_u_dis.png";
                    break;
                case QQ_H5PAY:
                    payName = "pay_icon_qq.png";
                    break;
                case HUABEI:
                    payName = "pay_icon_huabei.png";
                    break;
                default:
                    break;
            }
        }
        return payName;
    }

    /**
     * Pay-way style icon files per family; HUABEI reuses the pay_icon_huabei.png file from
     * getPayIconName.
     */
    public static String getPayWayIconName(String code) {
        PayMethod method = PayMethod.findByName(code);
        String payName = "";
        if (method != null) {
            switch (method) {
                case OPERATOR_CHINA_MOBILE:
                case OPERATOR_CHINA_UNICOM:
                case OPERATOR_CHINA_TELECOM:
                    payName = "pay_way_messege_icon.png";
                    break;
                case CARD_301_MOBILE:
                case CARD_302_UNICOM:
                case CARD_303_TELECOM:
                    payName = "pay_way_charg_card_icon.png";
                    break;
                case ALIPAY_207:
                case ALIPAY_211:
                    payName = "pay_way_zhifubao_icon.png";
                    break;
                case ALIPAY_BANK:
                case BANK:
                    payName = "pay_way_band_card_icon.png";
                    break;
                case WECHAT:
                case NOW_WECHAT_SDK:
                case WECHAT_H5PAY:
                    payName = "pay_way_weixin_icon.png";
                    break;
                case UPOINTER_PAY_102:
                    payName = "pay_way_Udian_icon.png";
                    break;
                case QQ_H5PAY:
                    payName = "pay_way_qq_icon.png";
                    break;
                case HUABEI:
                    payName = "pay_icon_huabei.png";
                    break;
                default:
                    break;
            }

        }
        return payName;
    }

    /**
     * Parses amount as a float and formats it with a pattern such as "%.2f"; e.g. "12.5" gives
     * "12.50". Locale.CHINA fixes '.' as the decimal separator whatever the device locale. Null or
     * unparsable input, or a bad pattern, returns an empty string.
     */
    public static String formatAmount(String amount, String format) {
        String ret = "";

        try {
            float famount = Float.parseFloat(amount);
            ret = String.format(Locale.CHINA, format, famount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Cuts without rounding to at most num digits after the point; e.g. "12.3456" with 2 gives
     * pointIdx 2, length 7 > 5, so "12.34". Input with no point, a point at index 0, or few enough
     * digits is returned as is.
     */
    public static String truncateDecimals(String amount, int num) {
        String ret = amount;
        try {
            int pointIdx = amount.indexOf(".");
            if (pointIdx > 0) {
                if (amount.length() > pointIdx + num + 1) {
                    ret = amount.substring(0, pointIdx + num + 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * px转为sp
     */
    public static int pxToSp(Context context, float pxValue) {
        // scaledDensity includes the user's font size setting, so sp values follow it; the +0.5
        // rounding matches pxToDp.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * @param activity  activity对象
     * @return  屏幕旋转的角度
     */
    public static int getRotationDegrees(Activity activity){
        int degrees = 0;
        // A null activity or an unexpected rotation constant yields 0; otherwise the Surface
        // constant becomes 0, 90, 180 or 270 degrees.
        if(activity!=null){
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
        }
        return degrees;
    }

    public static boolean isLandscape(Context context) {
        // Reads the current resource configuration, so it follows the latest configuration change
        // rather than the cached sizes above.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
