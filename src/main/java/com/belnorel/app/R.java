package com.belnorel.app;

/**
 * Android 资源 ID 索引类。
 */
public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int home_plan_beijing_01 = 0x7f040002;
        public static int home_plan_beijing_02 = 0x7f040003;
        public static int home_plan_beijing_03 = 0x7f040004;
        public static int home_plan_beijing_04 = 0x7f040005;
        public static int home_plan_beijing_05 = 0x7f040006;
        public static int home_plan_beijing_06 = 0x7f040007;
        public static int home_plan_beijing_07 = 0x7f040008;
        public static int home_plan_beijing_08 = 0x7f040009;
        public static int home_plan_beijing_09 = 0x7f04000a;
        public static int home_plan_beijing_10 = 0x7f04000b;
        public static int home_plan_beijing_11 = 0x7f04000c;
        public static int home_plan_beijing_12 = 0x7f04000d;
        public static int home_plan_beijing_13 = 0x7f04000e;
        public static int ic_launcher_foreground = 0x7f040015;
        public static int ic_schedule_reminder = 0x7f040016;
        public static int splash_empty_icon = 0x7f040025;
        public static int today_place_hero_chamber = 0x7f040026;
        public static int today_place_hero_eave = 0x7f040027;
        public static int today_place_hero_gate = 0x7f040028;
        public static int today_place_hero_hall = 0x7f040029;
        public static int today_place_hero_study = 0x7f04002a;
    }

    public static final class color {
        private color() {}

        public static int ic_launcher_background = 0x7f020004;
        public static int launch_background = 0x7f020005;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0b0001;
        public static int location_usage_description = 0x7f0b0010;
        public static int schedule_reminder_channel_description = 0x7f0b004e;
        public static int schedule_reminder_channel_name = 0x7f0b004f;
    }

    public static final class raw {
        private raw() {}

        public static int mindful_bell = 0x7f0a0000;
        public static int mindful_pine_wind = 0x7f0a0001;
        public static int mindful_rain_eave = 0x7f0a0002;
        public static int mindful_stream = 0x7f0a0003;
        public static int mindful_tide = 0x7f0a0004;
    }

    public static final class xml {
        private xml() {}

        public static int poetry_share_paths = 0x7f0e0000;
    }

    public static final class style {
        private style() {}

        public static int Theme_Lingqi = 0x7f0c0011;
        public static int Theme_Lingqi_Starting = 0x7f0c0013;
        public static int Theme_Lingqi_ScheduleTransparent = 0x7f0c0012;
    }

    public static final class font {
        private font() {}

        public static int songti_bold = 0x7f050004;
        public static int songti_regular = 0x7f050005;
        public static int sans_regular = 0x7f050002;
        public static int sans_medium = 0x7f050001;
        public static int sans_semibold = 0x7f050003;
        public static int sans_bold = 0x7f050000;
    }
}
