/*
 * Shared colors and sizes for the pay index views, grouped into nested classes by the kind of view
 * they serve. Colors appear both as parsed ARGB ints and as raw hex strings. Sizes are plain
 * numbers that callers such as IconTextRow and LoadingView pass to ViewUtils.dpToPx or use as dp
 * text sizes. Several fields are non-final statics, so any code may change them at run time, and
 * every later reader sees the new value.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.graphics.Color;

/**
 * Shared colors and sizes of the views in this package.
 */
public class Styles {

    // Color
    public static final int DARK_TEXT_COLOR = Color.parseColor("#333333");
    public static final int GRAY_TEXT_COLOR = Color.parseColor("#999999");
    public static final int LINE_COLOR = Color.parseColor("#e5e5e5");
    public static final int BORDER_COLOR = Color.parseColor("#cccccc");
    /**
     * Greyed-out rows of the privilege list.
     */
    public static final int DIALOG_TEXT_DISABLED_COLOR = Color.parseColor("#cccccc");
    /**
     * The "-¥0" discount text of the discount row on both index pages.
     */
    public static final int DISCOUNT_TEXT_COLOR = Color.parseColor("#ff6600");
    /**
     * Tint of the tick icons in the privilege list.
     */
    public static final int ICON_COLOR = Color.parseColor("#ff6600");

    public static final float RADIUS_LARGE = 16F;
    public static final float RADIUS_SMALL = 8F;
    public static final float MAX_HEIGHT = 400F;

    /**
     * Non-final and shared by every user of the class, so an assignment anywhere changes the value
     * for all callers.
     */
    public static float textScaleMedium = 16F;
    public static float textScaleLarge = 16F;

    public static class LayoutStyles {
        /**
         * Kept as a hex string, so it must go through Color.parseColor before it can be used as a
         * color int.
         */
        public static final String LAYOUT_COLOR_HEX = "#ff6702";
        public static final float LAYOUT_TEXT_SIZE = 20F;
        public static final int LAYOUT_MAX_HEIGHT = 400;
        public static final int LAYOUT_MIN_WIDTH = 260;
        public static final int LAYOUT_MAX_WIDTH = 300;
        public static final int LAYOUT_PAD_LARGE = 16;
        public static final int LAYOUT_PAD_MEDIUM = 20;
        public static final int LAYOUT_PAD_SMALL = 8;
        public static final int LAYOUT_PAD_BASE = 16;
        public static final int LAYOUT_SPACING = 12;
        public static final float LAYOUT_ALPHA = 0.9F;
    }

    public static class TitleStyles {
        public static final float TITLE_TEXT_SIZE = 16F;
        /**
         * Derived from the int LAYOUT_PAD_MEDIUM and widened to 20.0F; changing that one constant
         * also changes TITLE_PADDING, HEADER_MARGIN and HEADER_PADDING.
         */
        public static final float TITLE_PADDING = LayoutStyles.LAYOUT_PAD_MEDIUM;
        public static final float TITLE_MARGIN = LayoutStyles.LAYOUT_PAD_LARGE;
        public static final float TITLE_HEIGHT = 50F;
        /**
         * Same int as DARK_TEXT_COLOR, so the title text matches the body text color.
         */
        public static final int TITLE_COLOR = DARK_TEXT_COLOR;
    }

    public static class HeaderStyles {
        public static final float HEADER_SHADOW = 60F;
        public static final float HEADER_MARGIN = LayoutStyles.LAYOUT_PAD_MEDIUM;
        public static final float HEADER_TEXT_SIZE = 12F;
        public static final float HEADER_HEIGHT = 32F;
        public static final int HEADER_COLOR = Color.parseColor("#ff6600");
        public static final int HEADER_PADDING = LayoutStyles.LAYOUT_PAD_MEDIUM;
    }

    public static class ProgressStyles {
        public static final float PROGRESS_PADDING = 15F;
        /**
         * LoadingView makes its spinner a 38 dp square, with PROGRESS_MARGIN of 6 dp below it.
         */
        public static final float PROGRESS_SIZE = 38F;
        public static final float PROGRESS_STROKE = 20F;
        public static final float PROGRESS_MARGIN = 6F;
    }

    public static class ButtonStyles {
        public static final int BUTTON_HEIGHT = 45;
        public static final float BUTTON_HEIGHT_ALT = 20F;
        /**
         * Despite their names, these two fields hold the same hex strings as IconTextRow's pressed
         * and resting backgrounds, but IconTextRow parses its own literals and does not read them.
         */
        public static final String BUTTON_CORNER = "#dadada";
        public static final String BUTTON_WIDTH_SMALL = "#00ffffff";

        public static class ButtonColors {
            public static final int BUTTON_COLOR = Color.parseColor("#f67b29");
        }
    }

    public static class DialogStyles {
        public static final int PRIMARY_COLOR = Color.parseColor("#ff6600");
        /**
         * These dialog values are mutable statics, unlike the final constants beside them.
         */
        public static float dialogMargin = 8F;
        public static int dialogLineCount = 20;
        public static float dialogWidth = 65F;
        public static float dialogPadding = 20F;
        /**
         * Row height (dp) of the privilege list.
         */
        public static final float MENU_HEIGHT = 60F;

        /**
         * DialogSizes is an inner, non-static class, but its static final fields are compile-time
         * constants, which Java allows in inner classes, so callers read them through the class
         * name without creating an instance.
         */
        public class DialogSizes {
            public static final float DIALOG_PADDING = 10F;
            public static final float DIALOG_MARGIN_TINY = 5F;
            public static final float DIALOG_TEXT = 14F;
            public static final float DIALOG_BUTTON_PAD = 16F;
            public static final float DIALOG_MARGIN_SMALL = 6F;
            public static final float DIALOG_ROW = 20F;
            public static final float DIALOG_ICON = 16F;
            public static final float DIALOG_SPACING = 20F;
        }

        public static class DialogTextStyles {
            public static final int DIALOG_HINT_COLOR = Color.parseColor("#999999");
            public static final float DIALOG_TITLE_SIZE = 20F;
            public static final int DIALOG_BG_COLOR = Color.parseColor("#fff2e5");
            public static final int DIALOG_TEXT_COLOR = Color.parseColor("#333333");
            public static final float DIALOG_SUB_SIZE = 12F;
            public static final float DIALOG_LINE_HEIGHT = 24F;
            public static final float DIALOG_TEXT_SIZE = 14F;
            public static final int DIALOG_TEXT_LEN = 32;
        }
    }

    public static class OrangeStyles {
        public static final int ORANGE_LIGHT = Color.parseColor("#ff8800");
        public static final int ORANGE_DARK = Color.parseColor("#ff6600");

        /**
         * Same pattern as DialogSizes: an inner class used only as a namespace for compile-time
         * float constants.
         */
        public class OrangeSizes {
            public static final float TEXT_LARGE = 50F;
            public static final float TEXT_MEDIUM = 30F;
            public static final float TEXT_SMALL = 10F;
            public static final float TEXT_TINY = 5F;
            public static final float TEXT_BIG = 18F;
            public static final float TEXT_XSMALL = 12F;
        }
    }

    /**
     * Margins and MarginValues are inner classes whose int and float constants are read through
     * the class names alone.
     */
    public class Margins {
        public class MarginValues {
            public final static int PADDING_DEFAULT = 16;
            public final static int PADDING_ALT = 16;
        }

        public final static float MARGIN_DEFAULT = 4F;
    }

    public static class TextStyles {
        public static final float TEXT_SIZE_BODY = 14F;
        /**
         * IconTextRow passes this to ViewUtils.dpToPx as the fixed label height, so it sets the
         * height of every row.
         */
        public static final int HEIGHT_ROW = 45;
        public static final String BG_COLOR_SOFT_HEX = "#fafbfc";
        public static final int LINE_WIDTH = 4;
        /**
         * The icon side length in IconTextRow, converted with ViewUtils.dpToPx the same way as the
         * margins.
         */
        public static final int ICON_SIZE = 20;
        public static final String BG_COLOR_GREY_HEX = "#f1f1f1";
        public static final String BG_COLOR_LIGHT_HEX = "#e6e6e6";
        public static final String TEXT_COLOR_DARK_HEX = "#333333";
        public static final int WIDTH_STANDARD = 160;
        public static final String TEXT_COLOR_GRAY_HEX = "#999999";
        /**
         * Used both as the icon's side margins in IconTextRow and as the gap above the tip text in
         * LoadingView, so changing it moves both.
         */
        public static final int MARGIN_SMALL = 8;
    }

    public static class Sizes {
        public static final int TEXT_SIZE_MEDIUM_ALT = 13;
        public static final String BORDER_COLOR_HEX = "#cccccc";
        public static final int TEXT_SIZE_SMALL = 14;
        /**
         * The only non-final field in Sizes, so it can change at run time while its neighbors
         * cannot.
         */
        public static int textSizeDefault = 13;
        public static final int PADDING_LARGE = 20;
        public static final int HEIGHT_LARGE = 40;
        public static final int MARGIN_TINY = 8;
        /**
         * Equal to TextStyles.MARGIN_SMALL but a separate constant, so changing one leaves the
         * other unchanged.
         */
        public static final int MARGIN_SMALL = 8;
        public static final int TEXT_SIZE_MEDIUM = 13;
        public static final int STROKE_WIDTH = 1;
    }
}
