/*
 * Holds int resource ids in two nested classes, one for config values and one for strings, written
 * as fixed numbers in source. Each value only finds the right entry while it equals the id the
 * built resources give that entry. In the shown code, HeaterAppDelegate reads
 * support_firmware_update through getBoolean and resolves firmware_update_notification and
 * tilt_warning through getString.
 */
package com.zalrirel.android.app.heater.appbase;

public final class AppResourceIds {
    /**
     * Config ids; the only one read in the shown code is support_firmware_update, through
     * Resources.getBoolean in showFirmwareUpdate.
     */
    public static final class ConfigIds {
        public static final int DEBUG = 2130903040;
        public static final int abc_action_bar_embed_tabs = 2130903041;
        public static final int abc_allow_stacked_button_bar = 2130903042;
        public static final int abc_config_actionMenuItemAllCaps = 2130903043;
        /**
         * A blank final set in the static block is not a compile-time constant. Callers therefore
         * read the field at run time instead of inlining the number, and it cannot serve as a
         * switch case label.
         */
        public static final int support_firmware_update;

        static {
            support_firmware_update = 2130903050;
        }
    }

    /**
     * String ids passed to getString. All values are distinct and rise in declaration order,
     * including the two assigned in the static block.
     */
    public static final class StringIds {
        public static final int abc_action_bar_home_description = 2131361792;
        public static final int abc_action_bar_up_description = 2131361793;
        public static final int abc_action_menu_overflow_description = 2131361794;
        public static final int abc_action_mode_done = 2131361795;
        public static final int abc_activity_chooser_view_see_all = 2131361796;
        public static final int abc_activitychooserview_choose_application = 2131361797;
        public static final int abc_capital_off = 2131361798;
        public static final int abc_capital_on = 2131361799;
        public static final int abc_font_family_body_1_material = 2131361800;
        public static final int abc_font_family_body_2_material = 2131361801;
        public static final int abc_font_family_button_material = 2131361802;
        public static final int abc_font_family_caption_material = 2131361803;
        public static final int abc_font_family_display_1_material = 2131361804;
        public static final int abc_font_family_display_2_material = 2131361805;
        public static final int abc_font_family_display_3_material = 2131361806;
        public static final int abc_font_family_display_4_material = 2131361807;
        public static final int abc_font_family_headline_material = 2131361808;
        public static final int abc_font_family_menu_material = 2131361809;
        public static final int abc_font_family_subhead_material = 2131361810;
        public static final int abc_font_family_title_material = 2131361811;
        public static final int abc_menu_alt_shortcut_label = 2131361812;
        public static final int abc_menu_ctrl_shortcut_label = 2131361813;
        public static final int abc_menu_delete_shortcut_label = 2131361814;
        public static final int abc_menu_enter_shortcut_label = 2131361815;
        public static final int abc_menu_function_shortcut_label = 2131361816;
        public static final int abc_menu_meta_shortcut_label = 2131361817;
        public static final int abc_menu_shift_shortcut_label = 2131361818;
        public static final int abc_menu_space_shortcut_label = 2131361819;
        public static final int abc_menu_sym_shortcut_label = 2131361820;
        public static final int abc_prepend_shortcut_label = 2131361821;
        public static final int abc_search_hint = 2131361822;
        public static final int abc_searchview_description_clear = 2131361823;
        public static final int abc_searchview_description_query = 2131361824;
        public static final int abc_searchview_description_search = 2131361825;
        public static final int abc_searchview_description_submit = 2131361826;
        public static final int abc_searchview_description_voice = 2131361827;
        public static final int abc_shareactionprovider_share_with = 2131361828;
        public static final int abc_shareactionprovider_share_with_application = 2131361829;
        public static final int abc_toolbar_collapse_description = 2131361830;
        public static final int about = 2131361831;
        public static final int all = 2131361835;
        public static final int app_name = 2131361836;
        public static final int app_version = 2131361837;
        public static final int attach_log_file = 2131361838;
        public static final int back = 2131361839;
        public static final int bad = 2131361840;
        public static final int basic_info = 2131361841;
        public static final int cancel = 2131361843;
        public static final int choose_device = 2131361844;
        public static final int close = 2131361845;
        public static final int connect_error = 2131361848;
        public static final int connecting = 2131361850;
        public static final int delete = 2131361851;
        public static final int device_compatibility_issue_reduce_security_level = 2131361854;
        public static final int device_compatibility_issue_when_change_password = 2131361855;
        public static final int device_compatibility_issue_when_connect = 2131361856;
        public static final int device_not_connected = 2131361857;
        public static final int device_recognition_error = 2131361858;
        public static final int email_title = 2131361859;
        public static final int empty = 2131361860;
        public static final int fair = 2131361861;
        public static final int feedback = 2131361862;
        public static final int feedback_q1 = 2131361863;
        public static final int firmware_update = 2131361864;
        public static final int firmware_update_fail = 2131361865;
        /**
         * Assigned in the static block like support_firmware_update, so it is read at run time.
         * showFirmwareUpdate passes the device name as its one format argument.
         */
        public static final int firmware_update_notification;
        public static final int firmware_update_percent = 2131361867;
        public static final int firmware_update_success = 2131361868;
        public static final int firmware_update_success_2 = 2131361869;
        public static final int firmware_version = 2131361870;
        public static final int good = 2131361872;
        public static final int heaters = 2131361886;
        public static final int hundred_percent = 2131361887;
        public static final int indicator_led = 2131361888;
        public static final int input_please = 2131361889;
        public static final int int_value = 2131361890;
        public static final int mail_to = 2131361891;
        public static final int name_change = 2131361894;
        public static final int name_change_error = 2131361895;
        public static final int name_change_error_invalid_name = 2131361896;
        public static final int name_change_hint = 2131361897;
        public static final int name_change_success = 2131361898;
        public static final int name_too_long = 2131361899;
        public static final int name_too_short = 2131361900;
        public static final int no = 2131361901;
        public static final int no_available_devices = 2131361902;
        public static final int no_connected_devices = 2131361903;
        public static final int no_email_client = 2131361904;
        public static final int no_operable_devices = 2131361907;
        public static final int ok = 2131361908;
        public static final int password = 2131361910;
        public static final int password_change = 2131361911;
        public static final int password_change_error = 2131361912;
        public static final int password_change_error_partial = 2131361913;
        public static final int password_change_success = 2131361914;
        public static final int password_create = 2131361915;
        public static final int password_create_error = 2131361916;
        public static final int password_create_error_partial = 2131361917;
        public static final int password_current_hint = 2131361918;
        public static final int password_digits = 2131361919;
        public static final int password_hint = 2131361920;
        public static final int password_invalid = 2131361921;
        public static final int password_mismatch = 2131361922;
        public static final int password_new_confirm_hint = 2131361923;
        public static final int password_new_hint = 2131361924;
        public static final int password_too_long = 2131361925;
        public static final int password_too_short = 2131361926;
        public static final int password_verify = 2131361927;
        public static final int password_verify_error = 2131361928;
        public static final int password_wrong = 2131361929;
        public static final int percent = 2131361930;
        public static final int percent_value = 2131361931;
        public static final int power_heater_on_first = 2131361932;
        public static final int preset = 2131361936;
        public static final int problem_description = 2131361939;
        public static final int prompt_reproduce_issue = 2131361940;
        public static final int prompt_send_feedback = 2131361941;
        public static final int recover_security_level = 2131361942;
        public static final int recover_security_level_done = 2131361943;
        public static final int request_ble_permission_description = 2131361944;
        public static final int request_ble_permission_title = 2131361945;
        public static final int save = 2131361946;
        public static final int search_menu_title = 2131361948;
        public static final int send = 2131361949;
        public static final int settings = 2131361950;
        public static final int signal = 2131361952;
        public static final int start_capturing_log = 2131361955;
        public static final int start_sending_feedback = 2131361957;
        public static final int status_bar_notification_info_overflow = 2131361958;
        public static final int stop_capturing_log = 2131361959;
        public static final int tilt_sensitivity = 2131361960;
        public static final int tilt_sensitivity_current_value = 2131361961;
        public static final int tilt_sensitivity_notice = 2131361962;
        public static final int tilt_sensitivity_set_error = 2131361963;
        /**
         * Also assigned in the static block; used as the content text of the tilt warning dialog.
         */
        public static final int tilt_warning;
        public static final int timer = 2131361965;
        public static final int timer_value = 2131361966;
        public static final int timer_value_wrong = 2131361967;
        public static final int update = 2131361970;
        public static final int updating = 2131361971;
        public static final int waiting = 2131361972;
        public static final int yes = 2131361975;
        public static final int zero_percent = 2131361976;

        static {
            firmware_update_notification = 2131361866;
            tilt_warning = 2131361964;
        }
    }
}
