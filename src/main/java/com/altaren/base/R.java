package com.altaren.base;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static int altaren_load01 = 2130837516;
        public static int altaren_load02 = 2130837517;
        public static int altaren_load03 = 2130837518;
        public static int altaren_load04 = 2130837519;
        public static int altaren_load05 = 2130837520;
        public static int altaren_load06 = 2130837521;
        public static int altaren_load07 = 2130837522;
        public static int altaren_load08 = 2130837523;
        public static int altaren_loading_ani = 2130837524;
        public static int altaren_loading_shape = 2130837525;

        private drawable() {
        }
    }

    public static final class layout {

        public static int altaren_loading = 2130968581;

        private layout() {
        }
    }

    public static final class style {

        public static int altarenDialogScheme = 2131099649;

        private style() {
        }
    }
}
