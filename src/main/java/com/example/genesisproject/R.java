package com.example.genesisproject;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 2131034145;
        public static int ic_launcher_background = 2131034206;
        public static int white = 2131034855;

        private color() {}
    }

    public static final class drawable {
        public static int bg_afk_pill = 2131165306;
        public static int bg_afk_wake_card = 2131165307;
        public static int ic_launcher_background = 2131165325;
        public static int ic_launcher_foreground = 2131165326;

        private drawable() {}
    }

    public static final class id {
        public static int afk_status_dot = 2131230791;
        public static int btn_power_save = 2131230819;
        public static int power_save_overlay = 2131231072;
        public static int robrowser_webview = 2131231085;
        public static int root_container = 2131231086;
        public static int tv_power_save_label = 2131231196;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;

        private string() {}
    }

    public static final class style {
        public static int Base_Theme_GenesisProject = 2131755097;
        public static int Theme_GenesisProject = 2131755560;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {}
    }
}
