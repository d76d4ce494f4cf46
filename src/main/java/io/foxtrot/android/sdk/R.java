package io.foxtrot.android.sdk;

public final class R {
    private R() {

    }

    public static final class animator {
        private animator() {}
        public static final int com_mixpanel_android_slide_down = 2130837504;
    }
    public static final class anim {
        private anim() {}
        public static final int com_mixpanel_android_fade_in = 2130771998;
        public static final int com_mixpanel_android_fade_out = 2130771999;
    }
    public static final class bool {
        private bool() {}
        public static final int abc_action_bar_embed_tabs = 2130968576;
        public static final int fxt_sdk_test_mode = 2130968578;
    }
    public static final class color {
        private color() {}
        public static final int common_google_signin_btn_text_dark = 2131034160;
        public static final int common_google_signin_btn_text_dark_default = 2131034161;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034162;
        public static final int common_google_signin_btn_text_dark_focused = 2131034163;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034164;
        public static final int common_google_signin_btn_text_light = 2131034165;
        public static final int common_google_signin_btn_text_light_default = 2131034166;
        public static final int common_google_signin_btn_text_light_disabled = 2131034167;
        public static final int common_google_signin_btn_text_light_focused = 2131034168;
        public static final int common_google_signin_btn_text_light_pressed = 2131034169;
        public static final int common_google_signin_btn_tint = 2131034170;
        public static final int notification_action_color_filter = 2131034304;
        public static final int notification_icon_bg_color = 2131034305;
        public static final int notification_material_background_media_default_color = 2131034306;
        public static final int primary_text_default_material_dark = 2131034311;
        public static final int ripple_material_light = 2131034317;
        public static final int secondary_text_default_material_dark = 2131034318;
        public static final int secondary_text_default_material_light = 2131034319;
    }
    public static final class dimen {
        private dimen() {}
        public static final int compat_button_inset_horizontal_material = 2131099735;
        public static final int compat_button_inset_vertical_material = 2131099736;
        public static final int compat_button_padding_horizontal_material = 2131099737;
        public static final int compat_button_padding_vertical_material = 2131099738;
        public static final int compat_control_corner_material = 2131099739;
        public static final int notification_action_icon_size = 2131100035;
        public static final int notification_action_text_size = 2131100036;
        public static final int notification_big_circle_margin = 2131100037;
        public static final int notification_content_margin_start = 2131100038;
        public static final int notification_large_icon_height = 2131100039;
        public static final int notification_large_icon_width = 2131100040;
        public static final int notification_main_column_padding_top = 2131100041;
        public static final int notification_media_narrow_margin = 2131100042;
        public static final int notification_right_icon_size = 2131100043;
        public static final int notification_right_side_padding_top = 2131100044;
        public static final int notification_small_icon_background_padding = 2131100045;
        public static final int notification_small_icon_size_as_large = 2131100046;
        public static final int notification_subtext_size = 2131100047;
        public static final int notification_top_pad = 2131100048;
        public static final int notification_top_pad_large_text = 2131100049;
    }
    public static final class drawable {
        private drawable() {}
        public static final int com_mixpanel_android_close_new = 2131165285;
        public static final int com_mixpanel_android_logo = 2131165286;
        public static final int com_mixpanel_android_mini_inapp_rounded = 2131165287;
        public static final int common_full_open_on_phone = 2131165288;
        public static final int common_google_signin_btn_icon_dark = 2131165289;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165290;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165291;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165292;
        public static final int common_google_signin_btn_icon_disabled = 2131165293;
        public static final int common_google_signin_btn_icon_light = 2131165294;
        public static final int common_google_signin_btn_icon_light_focused = 2131165295;
        public static final int common_google_signin_btn_icon_light_normal = 2131165296;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165297;
        public static final int common_google_signin_btn_text_dark = 2131165298;
        public static final int common_google_signin_btn_text_dark_focused = 2131165299;
        public static final int common_google_signin_btn_text_dark_normal = 2131165300;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165301;
        public static final int common_google_signin_btn_text_disabled = 2131165302;
        public static final int common_google_signin_btn_text_light = 2131165303;
        public static final int common_google_signin_btn_text_light_focused = 2131165304;
        public static final int common_google_signin_btn_text_light_normal = 2131165305;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165306;
        public static final int foxtrot_notification = 2131165312;
        public static final int googleg_disabled_color_18 = 2131165313;
        public static final int googleg_standard_color_18 = 2131165314;
        public static final int notification_action_background = 2131165350;
        public static final int notification_bg = 2131165351;
        public static final int notification_bg_low = 2131165352;
        public static final int notification_bg_low_normal = 2131165353;
        public static final int notification_bg_low_pressed = 2131165354;
        public static final int notification_bg_normal = 2131165355;
        public static final int notification_bg_normal_pressed = 2131165356;
        public static final int notification_icon_background = 2131165357;
        public static final int notification_template_icon_bg = 2131165358;
        public static final int notification_template_icon_low_bg = 2131165359;
        public static final int notification_tile_bg = 2131165360;
        public static final int notify_panel_notification_icon_bg = 2131165361;
    }
    public static final class id {
        private id() {}
        public static final int action0 = 2131230774;
        public static final int action_container = 2131230782;
        public static final int action_divider = 2131230784;
        public static final int action_image = 2131230785;
        public static final int action_text = 2131230791;
        public static final int actions = 2131230792;
        public static final int adjust_height = 2131230795;
        public static final int adjust_width = 2131230796;
        public static final int async = 2131230806;
        public static final int auto = 2131230807;
        public static final int blocking = 2131230816;
        public static final int cancel_action = 2131230820;
        public static final int chronometer = 2131230837;
        public static final int com_mixpanel_android_button_exit_wrapper = 2131230844;
        public static final int com_mixpanel_android_image_close = 2131230845;
        public static final int com_mixpanel_android_notification_bottom_wrapper = 2131230846;
        public static final int com_mixpanel_android_notification_button = 2131230847;
        public static final int com_mixpanel_android_notification_gradient = 2131230848;
        public static final int com_mixpanel_android_notification_image = 2131230849;
        public static final int com_mixpanel_android_notification_second_button = 2131230850;
        public static final int com_mixpanel_android_notification_subtext = 2131230851;
        public static final int com_mixpanel_android_notification_title = 2131230852;
        public static final int dark = 2131230864;
        public static final int end_padder = 2131230897;
        public static final int forever = 2131230918;
        public static final int icon = 2131230936;
        public static final int icon_group = 2131230937;
        public static final int icon_only = 2131230938;
        public static final int info = 2131230943;
        public static final int italic = 2131230946;
        public static final int light = 2131230954;
        public static final int line1 = 2131230955;
        public static final int line3 = 2131230956;
        public static final int media_actions = 2131230980;
        public static final int none = 2131231022;
        public static final int normal = 2131231023;
        public static final int notification_background = 2131231024;
        public static final int notification_main_column = 2131231025;
        public static final int notification_main_column_container = 2131231026;
        public static final int right_icon = 2131231055;
        public static final int right_side = 2131231056;
        public static final int standard = 2131231113;
        public static final int status_bar_latest_event_content = 2131231120;
        public static final int text = 2131231145;
        public static final int text2 = 2131231146;
        public static final int time = 2131231162;
        public static final int title = 2131231163;
        public static final int wide = 2131231193;
    }
    public static final class integer {
        private integer() {}
        public static final int cancel_button_image_alpha = 2131296260;
        public static final int fxt_sdk_logcat_verbosity = 2131296264;
        public static final int google_play_services_version = 2131296265;
        public static final int status_bar_notification_info_maxnum = 2131296287;
    }
    public static final class layout {
        private layout() {}
        public static final int com_mixpanel_android_activity_notification_full = 2131427359;
        public static final int com_mixpanel_android_activity_notification_mini = 2131427360;
        public static final int notification_action = 2131427423;
        public static final int notification_action_tombstone = 2131427424;
        public static final int notification_media_action = 2131427425;
        public static final int notification_media_cancel_action = 2131427426;
        public static final int notification_template_big_media = 2131427427;
        public static final int notification_template_big_media_custom = 2131427428;
        public static final int notification_template_big_media_narrow = 2131427429;
        public static final int notification_template_big_media_narrow_custom = 2131427430;
        public static final int notification_template_custom_big = 2131427431;
        public static final int notification_template_icon_group = 2131427432;
        public static final int notification_template_lines_media = 2131427433;
        public static final int notification_template_media = 2131427434;
        public static final int notification_template_media_custom = 2131427435;
        public static final int notification_template_part_chronometer = 2131427436;
        public static final int notification_template_part_time = 2131427437;
    }
    public static final class raw {
        private raw() {}
        public static final int debug_reader = 2131623957;
        public static final int defaultfoxtrotsdk = 2131623958;
        public static final int foxtrotsdk = 2131623959;
        public static final int trusted_reader = 2131623978;
        public static final int usertrustrsa = 2131623979;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 2131689500;
        public static final int com_mixpanel_android_close = 2131689539;
        public static final int com_mixpanel_android_done = 2131689540;
        public static final int com_mixpanel_android_notification_image = 2131689541;
        public static final int common_google_play_services_enable_button = 2131689543;
        public static final int common_google_play_services_enable_text = 2131689544;
        public static final int common_google_play_services_enable_title = 2131689545;
        public static final int common_google_play_services_install_button = 2131689546;
        public static final int common_google_play_services_install_text = 2131689547;
        public static final int common_google_play_services_install_title = 2131689548;
        public static final int common_google_play_services_notification_channel_name = 2131689549;
        public static final int common_google_play_services_notification_ticker = 2131689550;
        public static final int common_google_play_services_unknown_issue = 2131689551;
        public static final int common_google_play_services_unsupported_text = 2131689552;
        public static final int common_google_play_services_update_button = 2131689553;
        public static final int common_google_play_services_update_text = 2131689554;
        public static final int common_google_play_services_update_title = 2131689555;
        public static final int common_google_play_services_updating_text = 2131689556;
        public static final int common_google_play_services_wear_update_text = 2131689557;
        public static final int common_open_on_phone = 2131689558;
        public static final int common_signin_button_text = 2131689559;
        public static final int common_signin_button_text_long = 2131689560;
        public static final int fcm_fallback_notification_channel_label = 2131689565;
        public static final int fxt_channel_description = 2131689566;
        public static final int fxt_channel_name = 2131689567;
        public static final int fxt_foreground_text = 2131689568;
        public static final int fxt_foreground_title = 2131689569;
        public static final int status_bar_notification_info_overflow = 2131689653;
    }
    public static final class style {
        private style() {}
        public static final int TextAppearance_Compat_Notification = 2131755373;
        public static final int TextAppearance_Compat_Notification_Info = 2131755374;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755375;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755376;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755377;
        public static final int TextAppearance_Compat_Notification_Media = 2131755378;
        public static final int TextAppearance_Compat_Notification_Time = 2131755379;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755380;
        public static final int TextAppearance_Compat_Notification_Title = 2131755381;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755382;
        public static final int Widget_Compat_NotificationActionContainer = 2131755623;
        public static final int Widget_Compat_NotificationActionText = 2131755624;
        public static final int com_mixpanel_android_TakeoverInAppActivityAnimation = 2131755759;
        public static final int com_mixpanel_android_TakeoverInAppActivityTheme = 2131755760;
    }
    public static final class styleable {
        private styleable() {}
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int FontFamily_fontProviderSystemFontFamily = 6;
        public static final int[] FontFamily = { 2130903424, 2130903425, 2130903426, 2130903427, 2130903428, 2130903429, 2130903430 };
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130903422, 2130903431, 2130903432, 2130903433, 2130903972 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] LoadingImageView = { 2130903214, 2130903469, 2130903470 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] SignInButton = { 2130903163, 2130903254, 2130903778 };
    }
    public static final class attr {
        private attr() {}
        public static final int buttonSize = 2130903163;
        public static final int circleCrop = 2130903214;
        public static final int colorScheme = 2130903254;
        public static final int font = 2130903422;
        public static final int fontProviderAuthority = 2130903424;
        public static final int fontProviderCerts = 2130903425;
        public static final int fontProviderFetchStrategy = 2130903426;
        public static final int fontProviderFetchTimeout = 2130903427;
        public static final int fontProviderPackage = 2130903428;
        public static final int fontProviderQuery = 2130903429;
        public static final int fontStyle = 2130903431;
        public static final int fontWeight = 2130903433;
        public static final int imageAspectRatio = 2130903469;
        public static final int imageAspectRatioAdjust = 2130903470;
        public static final int scopeUris = 2130903778;
    }
}
