package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int cardBackgroundColor = 0x7f04005c;
        public static final int cardCornerRadius = 0x7f04005d;
        public static final int cardElevation = 0x7f04005e;
        public static final int cardMaxElevation = 0x7f04005f;
        public static final int cardPreventCornerOverlap = 0x7f040060;
        public static final int cardUseCompatPadding = 0x7f040061;
        public static final int cardViewStyle = 0x7f040062;
        public static final int contentPadding = 0x7f040098;
        public static final int contentPaddingBottom = 0x7f040099;
        public static final int contentPaddingLeft = 0x7f04009a;
        public static final int contentPaddingRight = 0x7f04009b;
        public static final int contentPaddingTop = 0x7f04009c;
    }

    public static final class color {
        private color() {
        }

        public static final int cardview_dark_background = 0x7f060029;
        public static final int cardview_light_background = 0x7f06002a;
        public static final int cardview_shadow_end_color = 0x7f06002b;
        public static final int cardview_shadow_start_color = 0x7f06002c;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int cardview_compat_inset_shadow = 0x7f070051;
        public static final int cardview_default_elevation = 0x7f070052;
        public static final int cardview_default_radius = 0x7f070053;
    }

    public static final class style {
        private style() {
        }

        public static final int Base_CardView = 0x7f0f000b;
        public static final int CardView = 0x7f0f00a3;
        public static final int CardView_Dark = 0x7f0f00a4;
        public static final int CardView_Light = 0x7f0f00a5;
    }

    public static final class styleable {
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minWidth}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr android:minWidth
         */
        public static final int CardView_android_minWidth = 0;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr android:minHeight
         */
        public static final int CardView_android_minHeight = 1;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardBackgroundColor}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#cardBackgroundColor
         */
        public static final int CardView_cardBackgroundColor = 2;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardCornerRadius}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#cardCornerRadius
         */
        public static final int CardView_cardCornerRadius = 3;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#cardElevation
         */
        public static final int CardView_cardElevation = 4;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardMaxElevation}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#cardMaxElevation
         */
        public static final int CardView_cardMaxElevation = 5;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardPreventCornerOverlap}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#cardPreventCornerOverlap
         */
        public static final int CardView_cardPreventCornerOverlap = 6;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#cardUseCompatPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#cardUseCompatPadding
         */
        public static final int CardView_cardUseCompatPadding = 7;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPadding}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#contentPadding
         */
        public static final int CardView_contentPadding = 8;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingBottom}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#contentPaddingBottom
         */
        public static final int CardView_contentPaddingBottom = 9;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingLeft}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#contentPaddingLeft
         */
        public static final int CardView_contentPaddingLeft = 10;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingRight}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#contentPaddingRight
         */
        public static final int CardView_contentPaddingRight = 11;
        /**
         * <p>This symbol is the offset where the {@link androidx.cardview.R.attr#contentPaddingTop}
         * attribute's value can be found in the {@link #CardView} array.
         *
         * @attr androidx.cardview.R.attr#contentPaddingTop
         */
        public static final int CardView_contentPaddingTop = 12;


        public static final int[] CardView = {
                0x0101013f,
                0x01010140,
                0x7f04005c,
                0x7f04005d,
                0x7f04005e,
                0x7f04005f,
                0x7f040060,
                0x7f040061,
                0x7f040098,
                0x7f040099,
                0x7f04009a,
                0x7f04009b,
                0x7f04009c
        };
    }
}
