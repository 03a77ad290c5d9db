package com.privilin.commonlib;

public final class R {
    public static final class attr {
        public static final int Inside_Interval = 2130771972;
        public static final int Paint_Color = 2130771971;
        public static final int Paint_Width = 2130771970;
        public static final int fill = 2130771969;
        public static final int max = 2130771968;
    }

    public static final class drawable {
        public static final int back = 2130837516;
        public static final int ic_launcher = 2130837593;
        public static final int switch_left_nor = 2130837658;
        public static final int switch_left_pre = 2130837659;
        public static final int switch_right_nor = 2130837663;
        public static final int switch_right_pre = 2130837664;
        public static final int tab_radiobtn_txt_sel = 2130837669;
        public static final int tabbtn_left_selector = 2130837670;
        public static final int tabbtn_right_selector = 2130837671;
    }

    public static final class id {
        public static final int back_tv = 2131165346;
        public static final int pager = 2131165212;
        public static final int radio0 = 2131165348;
        public static final int radio1 = 2131165349;
        public static final int right_tv = 2131165350;
        public static final int tab_rg = 2131165347;
    }

    public static final class layout {
        public static final int base_fragment_activity = 2130903058;
    }

    public static final class string {
        public static final int app_name = 2131230721;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296258;
        public static final int AppTheme = 2131296256;
        public static final int tab_RadioBtn_style = 2131296257;
    }

    public static final class styleable {
        public static final int[] CircleProgressBar = {R.attr.max, R.attr.fill, R.attr.Paint_Width, R.attr.Paint_Color, R.attr.Inside_Interval};
        public static final int CircleProgressBar_Inside_Interval = 4;
        public static final int CircleProgressBar_Paint_Color = 3;
        public static final int CircleProgressBar_Paint_Width = 2;
        public static final int CircleProgressBar_fill = 1;
        public static final int CircleProgressBar_max = 0;
    }
}
