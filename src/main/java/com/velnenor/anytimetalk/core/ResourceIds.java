/*
 * Groups integer constants by kind into nested holder classes. Each field is a static final int
 * literal, so Java inlines it as a compile-time constant into every class that reads it. Changing
 * a value therefore needs those classes to be recompiled as well.
 */
package com.velnenor.anytimetalk.core;

public final class ResourceIds {
    /**
     * Holds the constant for the countries_not_covered_turn_list array.
     */
    public static final class ResourceArrays {
        public static final int countries_not_covered_turn_list = 2130903058;
    }

    /**
     * Holds the constant for the disable_firebase_analytics flag.
     */
    public static final class ResourceFlags {
        public static final int disable_firebase_analytics = 2131034129;
    }

    /**
     * Holds the api_version and google_play_services_version constants.
     */
    public static final class ResourceVersions {
        public static final int api_version = 2131361794;
        public static final int google_play_services_version = 2131361805;
    }

    /**
     * Holds the string constants; each is referenced only by its field name.
     */
    public static final class ResourceStrings {
        public static final int common_google_play_services_enable_button = 2131689582;
        public static final int common_google_play_services_enable_text = 2131689583;
        public static final int common_google_play_services_enable_title = 2131689584;
        public static final int common_google_play_services_install_button = 2131689585;
        public static final int common_google_play_services_install_text = 2131689586;
        public static final int common_google_play_services_install_title = 2131689587;
        public static final int common_google_play_services_notification_ticker = 2131689589;
        public static final int common_google_play_services_unknown_issue = 2131689590;
        public static final int common_google_play_services_unsupported_text = 2131689591;
        public static final int common_google_play_services_update_button = 2131689592;
        public static final int common_google_play_services_update_text = 2131689593;
        public static final int common_google_play_services_update_title = 2131689594;
        public static final int common_google_play_services_updating_text = 2131689595;
        public static final int common_google_play_services_wear_update_text = 2131689596;
        public static final int common_open_on_phone = 2131689597;
        public static final int common_signin_button_text = 2131689598;
        public static final int common_signin_button_text_long = 2131689599;
        public static final int fcm_fallback_notification_channel_label = 2131689632;
        public static final int google_safetynet_key = 2131689696;
        public static final int key_constant_in_first_code = 2131690509;
        public static final int param_constant_in_third_code = 2131690548;
    }
}
