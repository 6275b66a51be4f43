package com.githang.viewpagerindicator;

public final class R {
    public static final class attr {
        public static final int iconHeight=0x7f010002;
        public static final int iconWidth=0x7f010003;
        public static final int tabView=0x7f010005;
    }
    public static final class color {
        public static final int tab_text_normal=0x7f0b005d;
        public static final int tab_text_selected=0x7f0b005e;
        public static final int tab_text_selector=0x7f0b0089;
    }
    public static final class style {
        public static final int TabView=0x7f0900d4;
        public static final int Theme_IndicatorDefault=0x7f090117;
    }
    public static final class styleable {
        public static final int[] TabView={
            0x7f010002, 0x7f010003, 0x7f010005
        };
        /**
         * @attr name com.githang.viewpagerindicator:iconHeight
         */
        public static final int TabView_iconHeight=0;
        /**
         * @attr name com.githang.viewpagerindicator:iconWidth
         */
        public static final int TabView_iconWidth=1;
        /**
         * @attr name com.githang.viewpagerindicator:tabView
         */
        public static final int TabView_tabView=2;
    }
}
