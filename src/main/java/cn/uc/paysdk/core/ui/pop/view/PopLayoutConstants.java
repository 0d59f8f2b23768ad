/*
 * Shared sizes, colors and text values for the payment popup views, grouped into nested classes by
 * widget kind (colors, dialogs, buttons, titles, inputs, text, rows, headers, fields, items,
 * popups). The px fields are computed once, when the class initializes, by dpToPx from the system
 * display density, so no Context is needed. The values are read directly by name. A few fields are
 * static but not final (mode, columns, STATUSBAR_HEIGHT, inputDefaultSize, captionSize), so they
 * are mutable state shared by every reader in the process.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.res.Resources;
import android.graphics.Color;

/**
 * 支付窗口UI布局常量定义
 */
public class PopLayoutConstants {

    /** 默认文字大小 */
    public static final int  textSize = 14;
    /** 默认边距 */
    public static final int padding = 8;
    /** 大文字尺寸 */
    public static final float largeTextSize = 32;
    /** 默认标签文本 */
    public static final String labelText = "";
    /** 小文字尺寸 */
    public static final float smallTextSize = 12;
    /** 对话框默认宽度 */
    public static final float dialogWidth = 400;
    /** 默认提示文本 */
    public static final String hintText = "";
    /** 主要颜色 */
    public static final int primaryColor = Color.parseColor("#d8402f");
    /** 次要颜色 */
    public static final int secondaryColor = Color.parseColor("#ffffff");
    /** 强调颜色 */
    public static final int accentColor = Color.parseColor("#ffe27a");

    /** 默认显示值 */
    public static final String valueText = "";
    /** 布局模式 */
    public static int mode = 1;
    /** 列数配置 */
    public static int columns = 4;

    /** Status bar height in dp kept above the title bar; the popup card does not reach it. */
    public static int STATUSBAR_HEIGHT = 0;
    /** Corner radius of pop cards and buttons, in px. */
    public static final int CORNER_RADIUS = dpToPx(4);
    /** Corner radius of pay type icons, in px. */
    public static final int iconCornerRadius = dpToPx(4);
    /** Title text size, in px. */
    public static final int titleTextSize = dpToPx(16);
    /** Right-hand title text size, in px. */
    public static final int rightTextSize = dpToPx(14);
    /**
     * Color.parseColor turns a six-digit hex string into an opaque ARGB int with alpha 0xFF. Both
     * title colors are parsed once, at class initialization.
     */
    public static final int titleTextColor = Color.parseColor("#333333");
    public static final int rightTextColor = Color.parseColor("#666666");

    /**
     * Rounds to the nearest px by adding 0.5 before the int cast truncates. For example, 4 dp at
     * density 2.0 gives 8.5, which becomes 8, and 16 dp at density 1.5 gives 24.5, which becomes
     * 24. Resources.getSystem() uses the system display metrics rather than any app Context, which
     * lets the static initializers above call this before any view exists.
     */
    private static int dpToPx(float dp) {
        // The cast truncates toward zero, so the +0.5 rounds correctly only for non-negative dp.
        // Every caller in this class passes a positive value.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Unlike the outer class, colors here are kept as hex strings rather than parsed ints.
     * InputStyles copies several of them by reference.
     */
    public static class ColorStyles {
        /** 边框宽度 */
        public static final int strokeWidth = 4;
        /**
         * These five ints sit with strokeWidth but carry no unit or documented meaning in this
         * class; treat them as opaque values.
         */
        public static final int colorBase = 40;
        public static final int colorDark = 15;
        public static final int colorMid = 20;
        public static final int colorLight = 6;
        public static final int colorAlpha = 8;
        /** 禁用状态颜色 */
        public static final String colorDisabled = "";
        /** 文字颜色 */
        public static final String colorText = "";
        /** 主要颜色 */
        public static final String colorPrimary = "";
        /** 辅助颜色 */
        public static final String colorSecondary = "";
        /** 强调颜色 */
        public static final String colorAccent = "";
        /** 背景颜色 */
        public static final String colorBackground = "";
        /** 边框颜色 */
        public static final String colorBorder = "";
        /** 按下状态颜色 */
        public static final String colorPressed = "";
        /** 选中状态颜色 */
        public static final String colorSelected = "";
        /** 禁用状态背景颜色 */
        public static final String colorDisabledBg = "";
        /** 禁用状态文字颜色 */
        public static final String colorDisabledText = "";
        /** 标题颜色 */
        public static final String colorTitle = "";
        /** 提示文字颜色 */
        public static final String colorHint = "";
        /** 错误颜色 */
        public static final String colorError = "";
        /** 次要文字颜色 */
        public static final String colorSecondaryText = "";
        /** 禁用文字颜色 */
        public static final String colorDisabledTextVariant = "";
        /** 深色边框颜色 */
        public static final String colorBorderDark = "#adadad";
        /** 浅色边框颜色 */
        public static final String colorBorderLight = "";
        /** 分割线颜色 */
        public static final String colorDivider = "#dadada";
        /** 链接颜色 */
        public static final String colorLink = "";
        /** 边框样式 */
        public static final int borderStyle = 1;
    }

    /**
     * Mixes float sizes with an int color that has already been parsed. dialogColor is an opaque
     * ARGB int like the outer colors.
     */
    public static class DialogStyles {
        /** 对话框标题文字大小 */
        public static final float dialogTitleSize = 32;
        /** 对话框内边距 */
        public static final float dialogPadding = 12;
        /** 对话框背景颜色 */
        public static final int dialogColor = Color.parseColor("#999999");
        /** 对话框圆角半径 */
        public static final int dialogRadius = 20;
        /** 对话框外边距 */
        public static final float dialogMargin = 20;
        /** 对话框最大高度 */
        public static final float dialogMaxHeight = 60;
    }

    /**
     * Button heights, sizes and padding are plain numbers with no dp conversion, unlike the px
     * fields of the outer class.
     */
    public static class ButtonStyles {
        /** 按钮高度 */
        public static final int buttonHeight = 48;
        /** 按钮最小高度 */
        public static final int buttonMinHeight = 44;
        /** 按钮文字大小 */
        public static final int buttonTextSize = 15;
        /** 按钮默认文字 */
        public static final String buttonText = "";
        /** 按钮内边距 */
        public static final int buttonPadding = 14;
        /** 按钮圆角半径 */
        public static final float buttonRadius = 20;
        /** 按钮边框宽度 */
        public static final float buttonStroke = 8;
        /** 按钮阴影大小 */
        public static final float buttonShadow = 6;
    }

    /**
     * titleTextSize here (18, not converted) shadows the outer px titleTextSize (16 dp converted).
     * Code inside this class that names titleTextSize unqualified gets 18.
     */
    public static class TitleStyles {
        /** 标题高度 */
        public static final int titleHeight = 20;
        /** 标题最小高度 */
        public static final int titleMinHeight = 44;
        /** 标题文字大小 */
        public static final int titleTextSize = 18;
        /** 标题默认文字 */
        public static final String titleText = "";
    }

    /**
     * Several fields alias outer or ColorStyles constants; for example, inputLineColor resolves to
     * "#dadada" through ColorStyles.colorDivider. Because those sources are compile-time
     * constants, their values are inlined where used. inputDefaultSize is non-final: it starts at
     * 14, copied from textSize, and can be reassigned later without affecting textSize.
     */
    public static class InputStyles {
        /** 输入框高度 */
        public static final int inputHeight = 40;
        /** 输入框内边距 */
        public static final int inputPadding = 20;
        /** 输入框提示文字 */
        public static final String inputHint = hintText;
        /** 输入框默认文字 */
        public static final String inputText = "";
        /** 输入框文字大小 */
        public static final int inputTextSize = 14;
        /** 输入框圆角半径 */
        public static final float inputRadius = 20;
        /** 输入框边框颜色 */
        public static final String inputBorderColor = ColorStyles.colorBorder;
        /** 输入框聚焦边框颜色 */
        public static final String inputFocusColor = ColorStyles.colorPrimary;
        /** 输入框线条颜色 */
        public static final String inputLineColor = ColorStyles.colorDivider;
        /** 输入框错误提示文字 */
        public static final String inputErrorText = "";
        /** 输入框边角大小 */
        public static final float inputCornerSize = 16;
        /** 输入框默认大小 */
        public static int inputDefaultSize = textSize;
    }

    /**
     * fontSize copies textSize (14) as a constant, while captionSize is non-final and starts at
     * 13. A write to captionSize is seen by every reader of TextStyles.
     */
    public static class TextStyles {
        /** 文字最大高度 */
        public static final int maxHeight = 40;
        /** 文字最小高度 */
        public static final int minHeight = 8;
        /** 文字行距 */
        public static final int spacing = 20;
        /** 文字大小 */
        public static final int fontSize = textSize;
        /** 文字最大行数 */
        public static final int lineCount = 1;
        /** 提示文字 */
        public static final String hintLabel = hintText;
        /** 标题大小 */
        public static final int titleSize = 13;
        /** 副标题大小 */
        public static final int subtitleSize = 13;
        /** 说明文字大小 */
        public static int captionSize = 13;
        /** 图标大小 */
        public static final int iconSize = 8;

    }

    /**
     * A single row-height value with no unit conversion.
     */
    public static class RowStyles {
        /** 行高 */
        public static final int rowHeight = 38;
    }

    /**
     * Header values are plain numbers; headerRadius is a float like the other radius fields in the
     * nested classes.
     */
    public static class HeaderStyles {
        /** 头部高度 */
        public static final int headerHeight = 44;
        /** 头部内边距 */
        public static final int headerPadding = 30;
        /** 头部圆角半径 */
        public static final float headerRadius = 20;
        /** 头部文字大小 */
        public static final int headerTextSize = 14;
    }

    /**
     * fieldTextSize copies textSize (14). fieldHint and fieldLabel alias the outer hintText and
     * labelText.
     */
    public static class FieldStyles {
        /** 输入框宽度 */
        public static final int fieldWidth = 150;
        /** 输入框高度 */
        public static final int fieldHeight = 40;
        /** 输入框提示文字 */
        public static final String fieldHint = hintText;
        /** 输入框标签文字 */
        public static final String fieldLabel = labelText;
        /** 输入框内边距 */
        public static final int fieldPadding = 20;
        /** 输入框外边距 */
        public static final int fieldMargin = 8;
        /** 输入框文字大小 */
        public static final int fieldTextSize = textSize;
        /** 输入框最大行数 */
        public static final int fieldLines = 4;
        /** 输入框图标名称 */
        public static final String fieldIconName = "";
        /** 输入框默认文字 */
        public static final String fieldText = "";
        /** 输入框错误提示文字 */
        public static final String fieldErrorText = "";
    }

    /**
     * Declared without static, so this is an inner class whose instances need an enclosing
     * PopLayoutConstants. Its constant is still read as PopLayoutConstants.ItemSizes.margin
     * without any instance.
     */
    public class ItemSizes {
        /**
         * Allowed inside an inner class only because it is a compile-time constant.
         */
        public static final int margin = 60;
    }

    /**
     * Popup sizes are ints except popupAlpha, a 0 to 1 float (0.9).
     */
    public static class PopupStyles {
        /** 弹出窗口内边距 */
        public static final int popupPadding = 12;
        /** 弹出窗口默认宽度 */
        public static final int popupWidth = 300;
        /** 弹出窗口窄宽度 */
        public static final int popupNarrowWidth = 260;
        /** 弹出窗口最大宽度 */
        public static final int popupMaxWidth = 400;
        /** 弹出窗口文字大小 */
        public static final int popupTextSize = 16;
        /** 弹出窗口外边距 */
        public static final int popupMargin = 20;
        /** 弹出窗口圆角半径 */
        public static final int popupRadius = 8;
        /** 弹出窗口提示文字 */
        public static final String popupHint = "";
        /** 弹出窗口间距 */
        public static final int popupSpacing = 16;
        /** 弹出窗口透明度 */
        public static final float popupAlpha = 0.9f;
    }
}
