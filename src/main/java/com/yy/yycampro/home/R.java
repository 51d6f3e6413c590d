package com.yy.yycampro.home;

public final class R {

    public static final class attr {
    }

    public static final class color {
    }

    public static final class dimen {
    }

    public static final class drawable {
    }

    public static final class id {
    }

    public static final class layout {
    }

    public static final class raw {
    }

    public static final class style {
    }

    public static final class styleable {
        public static final int[] app;
        public static final int[] nav_bar;
        public static final int[] nav_bar_type;
        public static final int[] qr_code_view;
        public static final int[] toolbar;

        static {
            app = new int[]{2130969809, 2130969810};
            nav_bar = new int[]{2130969555};
            nav_bar_type = new int[]{2130969398};
            qr_code_view = new int[]{2130969309, 2130969558};
            toolbar = new int[]{2130969192, 2130969223, 2130969224, 2130969907};
        }
    }
}
