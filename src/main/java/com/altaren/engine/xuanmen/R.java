package com.altaren.engine.xuanmen;

@SuppressWarnings("all")
public final class R {
    private R() {}

    public static final class drawable {
        public static int game_splash_bg = 0x7f020001;
        private drawable() {}
    }

    public static final class layout {
        public static int game_splash_layout = 0x7f040000;
        private layout() {}
    }

    public static final class string {
        public static int back_pressed_tips = 0x7f050001;
        private string() {}
    }
}
