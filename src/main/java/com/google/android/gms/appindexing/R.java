package com.google.android.gms.appindexing;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f07005e;
        public static final int common_ic_googleplayservices = 0x7f07005f;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 0x7f080039;
        public static final int adjust_width = 0x7f08003a;
        public static final int none = 0x7f0800bb;
        public static final int normal = 0x7f0800bc;
        public static final int wrap_content = 0x7f080130;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f090007;

        private integer() {
        }
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {0x7f03004d, 0x7f0300a9, 0x7f0300aa};
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;

        private styleable() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f050028;
        public static final int common_signin_btn_dark_text_default = 0x7f050029;
        public static final int common_signin_btn_dark_text_disabled = 0x7f05002a;
        public static final int common_signin_btn_dark_text_focused = 0x7f05002b;
        public static final int common_signin_btn_dark_text_pressed = 0x7f05002c;
        public static final int common_signin_btn_default_background = 0x7f05002d;
        public static final int common_signin_btn_light_text_default = 0x7f05002e;
        public static final int common_signin_btn_light_text_disabled = 0x7f05002f;
        public static final int common_signin_btn_light_text_focused = 0x7f050030;
        public static final int common_signin_btn_light_text_pressed = 0x7f050031;
        public static final int common_signin_btn_text_dark = 0x7f050032;
        public static final int common_signin_btn_text_light = 0x7f050033;

        private color() {
        }
    }

    public static final class attr {
        public static final int circleCrop = 0x7f03004d;
        public static final int imageAspectRatio = 0x7f0300a9;
        public static final int imageAspectRatioAdjust = 0x7f0300aa;

        private attr() {
        }
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f0e0022;
        public static final int auth_google_play_services_client_google_display_name = 0x7f0e0023;
        public static final int common_android_wear_notification_needs_update_text = 0x7f0e0026;
        public static final int common_android_wear_update_text = 0x7f0e0027;
        public static final int common_android_wear_update_title = 0x7f0e0028;
        public static final int common_google_play_services_api_unavailable_text = 0x7f0e0029;
        public static final int common_google_play_services_enable_button = 0x7f0e002a;
        public static final int common_google_play_services_enable_text = 0x7f0e002b;
        public static final int common_google_play_services_enable_title = 0x7f0e002c;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f0e002d;
        public static final int common_google_play_services_install_button = 0x7f0e002e;
        public static final int common_google_play_services_install_text_phone = 0x7f0e002f;
        public static final int common_google_play_services_install_text_tablet = 0x7f0e0030;
        public static final int common_google_play_services_install_title = 0x7f0e0031;
        public static final int common_google_play_services_invalid_account_text = 0x7f0e0032;
        public static final int common_google_play_services_invalid_account_title = 0x7f0e0033;
        public static final int common_google_play_services_needs_enabling_title = 0x7f0e0034;
        public static final int common_google_play_services_network_error_text = 0x7f0e0035;
        public static final int common_google_play_services_network_error_title = 0x7f0e0036;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f0e0037;
        public static final int common_google_play_services_notification_ticker = 0x7f0e0038;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f0e0039;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f0e003a;
        public static final int common_google_play_services_unknown_issue = 0x7f0e003b;
        public static final int common_google_play_services_unsupported_text = 0x7f0e003c;
        public static final int common_google_play_services_unsupported_title = 0x7f0e003d;
        public static final int common_google_play_services_update_button = 0x7f0e003e;
        public static final int common_google_play_services_update_text = 0x7f0e003f;
        public static final int common_google_play_services_update_title = 0x7f0e0040;
        public static final int common_google_play_services_updating_text = 0x7f0e0041;
        public static final int common_google_play_services_updating_title = 0x7f0e0042;
        public static final int common_open_on_phone = 0x7f0e0043;

        private string() {
        }
    }
}
