package com.brararen.screen.crack.screencrack;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int change_background_background=0x7f020000;
        public static final int crack_transparent2=0x7f020001;
        public static final int crack_transparent3=0x7f020002;
        public static final int crack_transparent4=0x7f020003;
        public static final int cracked_transparent=0x7f020004;
        public static final int crash_background=0x7f020005;
        public static final int crash_clear48x48=0x7f020006;
        public static final int crash_rate48x48=0x7f020007;
        public static final int crash_save48x48=0x7f020008;
        public static final int crash_send48x48=0x7f020009;
        public static final int crash_setting48x48=0x7f02000a;
        public static final int crash_share48x48=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int launcher_icon=0x7f02000d;
        public static final int select_camera_icon=0x7f02000e;
        public static final int select_image_icon=0x7f02000f;
    }
    public static final class id {
        public static final int Save=0x7f09000b;
        public static final int Send=0x7f09000c;
        public static final int changeBackground=0x7f090008;
        public static final int changeEffect=0x7f090007;
        public static final int clear=0x7f09000a;
        public static final int ibSelectCamera=0x7f090000;
        public static final int ibSelectGallery=0x7f090001;
        public static final int llFirstEffect=0x7f090002;
        public static final int llFourthEffect=0x7f090006;
        public static final int llSecondEffect=0x7f090004;
        public static final int llThirdEffect=0x7f090005;
        public static final int rateApp=0x7f090009;
        public static final int tvFirstEffect=0x7f090003;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int change_background_dialog_layout=0x7f030001;
        public static final int change_effect_dialog_layout=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class raw {
        public static final int crash1=0x7f040000;
        public static final int crash2=0x7f040001;
        public static final int crash3=0x7f040002;
        public static final int glass_crash_first=0x7f040003;
        public static final int sound1=0x7f040004;
        public static final int sound2=0x7f040005;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int change_background=0x7f060007;
        public static final int change_crack_effect=0x7f060008;
        public static final int clear=0x7f060005;
        public static final int hello_world=0x7f060002;
        public static final int rate_app=0x7f060006;
        public static final int save=0x7f060004;
        public static final int send=0x7f060003;
    }
    public static final class style {
        public static final int Theme_Dialog=0x7f070003;
        public static final int Theme_Transparent=0x7f070002;
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
