package hk.lanberel.ketradepro;

import hk.lanberel.ketradepro.R;

/** Resource ids under the names the code reads them by; each is the aapt id of the same name. */
public class AppResources {

    public static final class ColorIds {
        public static final int accent_color = R.color.accent_color;
        public static final int background_color = R.color.background_color;
        public static final int divider_color = R.color.divider_color;
        public static final int fall_color = R.color.fall_color;
        public static final int header_color = R.color.header_color;
        public static final int highlight_color = R.color.highlight_color;
        public static final int hint_color = R.color.hint_color;
        public static final int label_color = R.color.label_color;
        public static final int rise_color = R.color.rise_color;
        public static final int text_color = R.color.text_color;
        public static final int title_color = R.color.title_color;
        public static final int unchanged_color = R.color.unchanged_color;
    }

    public static final class DrawableIds {
        public static final int ic_a_share = R.drawable.ic_a_share;
        public static final int ic_fall = R.drawable.ic_fall;
        public static final int ic_h_share = R.drawable.ic_h_share;
        public static final int ic_rise = R.drawable.ic_rise;
        public static final int ic_sh_hk = R.drawable.ic_sh_hk;
        public static final int ic_stock_type_3 = R.drawable.ic_stock_type_3;
        public static final int ic_stock_type_4 = R.drawable.ic_stock_type_4;
        public static final int ic_sz_hk = R.drawable.ic_sz_hk;
        public static final int ic_unchanged = R.drawable.ic_unchanged;
    }
}
