package com.lorvetia.bopan;

public final class R {
    public static final class color {
        public static final int lib_bopan_bg_dialog = 2131099675;
    }

    public static final class drawable {
        public static final int bopan_background_wujiao = 2130837535;
        public static final int bopan_background_youjiao = 2130837536;
        public static final int bopan_erceng = 2130837537;
        public static final int bopan_icon_press = 2130837538;
        public static final int bopan_icon_un = 2130837539;
        public static final int button_in_wheelwin_selector = 2130837553;
        public static final int wheel_bg = 2130837690;
        public static final int wheel_val = 2130837691;
    }

    public static final class id {
        public static final int win_double_wheel_relevance_cancel_button = 2131165553;
        public static final int win_double_wheel_relevance_complete_button = 2131165554;
        public static final int win_double_wheel_relevance_left = 2131165555;
        public static final int win_double_wheel_relevance_right = 2131165556;
        public static final int win_double_wheel_root = 2131165552;
        public static final int win_single_wheel_cancel_button = 2131165558;
        public static final int win_single_wheel_complete_button = 2131165559;
        public static final int win_single_wheel_left = 2131165560;
        public static final int win_single_wheel_root = 2131165557;
    }

    public static final class layout {
        public static final int win_double_wheel_relevance = 2130903120;
        public static final int win_single_wheel = 2130903121;
    }

    public static final class string {
        public static final int lib_bopan_cancel = 2131230722;
        public static final int lib_bopan_complete = 2131230723;
    }

    public static final class style {
        public static final int lib_bopan_dialog = 2131296259;
    }
}
