/*
 * Holds hard-coded integer ids for the app's drawable and string resources, split into two nested
 * holder classes, DrawableIds and StringIds, whose fields are all public static final int. Callers
 * read them as plain numbers: nothing here looks a resource up or checks that a number matches a
 * packaged resource. Most fields are compile-time constants that the Java compiler copies into the
 * bytecode of every class that reads them. Four are blank finals set in static blocks, so reading
 * one of those loads and initializes its nested class at run time. No value changes after class
 * initialization.
 */
package com.zalrirel.android.app.heater.appbase2_1;

/**
 * 앱 전용 Resource ID
 *
 */
public final class AppResourceIds {

    /**
     * Drawable 리소스 ID
     *
     */
    public final static class DrawableIds {

        /**
         * These literals are constant variables, so javac inlines the number into each class that
         * reads, for example, DrawableIds.brand_logo_ic. If a value here is edited, classes
         * compiled against the old value keep using the old number until they are recompiled too.
         * The values are literals rather than references to another class, so nothing updates them
         * automatically.
         */
        public static final int brand_logo_ic                       = 2131099735;
        public static final int warning_ic                          = 2131099849;
        /**
         * Numeric order does not follow declaration order: back_2_ic is 2131099733 and back_ic is
         * 2131099734, while about_setting_ic, declared much later, is 2131099732. Code should
         * refer to these fields by name and never assume that neighbouring declarations hold
         * neighbouring numbers.
         */
        public static final int back_ic                             = 2131099734;
        public static final int back_2_ic                           = 2131099733;

        /**
         * Each switch state comes as three adjacent numbers: the plain off id 2131099805, then
         * normal 2131099806 and pressed 2131099807. The on group repeats the pattern with
         * 2131099808 to 2131099810, so the six values form one run.
         */
        public static final int power_master_switch_off_ic          = 2131099805;
        public static final int power_master_switch_off_normal_ic   = 2131099806;
        public static final int power_master_switch_off_pressed_ic  = 2131099807;
        public static final int power_master_switch_on_ic           = 2131099808;
        public static final int power_master_switch_on_normal_ic    = 2131099809;
        public static final int power_master_switch_on_pressed_ic   = 2131099810;

        /**
         * The tab indicator entries come in runs of three, with the plain id first, then selected,
         * then unselected. For example, timer is 2131099840, 2131099841 and 2131099842, and
         * timer_indicator_ic at 2131099839 sits just below that run. guide_select_ic (2131099760)
         * is declared in this group but is numerically far from it.
         */
        public static final int timer_tab_indicator_ic              = 2131099840;
        public static final int timer_tab_indicator_selected_ic     = 2131099841;
        public static final int timer_tab_indicator_unselected_ic   = 2131099842;
        public static final int timer_indicator_ic                  = 2131099839;
        public static final int list_tab_indicator_ic               = 2131099789;
        public static final int list_tab_indicator_selected_ic      = 2131099790;
        public static final int list_tab_indicator_unselected_ic    = 2131099791;
        public static final int setting_tab_indicator_ic            = 2131099829;
        public static final int setting_tab_indicator_selected_ic   = 2131099830;
        public static final int setting_tab_indicator_unselected_ic = 2131099831;
        public static final int guide_select_ic                     = 2131099760;
        public static final int power_tab_indicator_ic              = 2131099819;
        public static final int power_tab_indicator_selected_ic     = 2131099820;
        public static final int power_tab_indicator_unselected_ic   = 2131099821;

        /**
         * The four select-all values are the consecutive run 2131099815 to 2131099818: the plain
         * id, then normal, pressed and selected.
         */
        public static final int power_select_all_ic                 = 2131099815;
        public static final int power_select_all_normal_ic          = 2131099816;
        public static final int power_select_all_pressed_ic         = 2131099817;
        public static final int power_select_all_selected_ic        = 2131099818;
        /**
         * power_seekbar_bg is a normal constant (2131099811). The three seekbar fields after it
         * have no initializer here.
         */
        public static final int power_seekbar_bg                    = 2131099811;
        /**
         * Blank final with no initializer: the static block below assigns it 2131099812. Because
         * it is not a constant variable, the compiler does not inline it. It cannot be used as a
         * switch case label or an annotation element, and each read goes through DrawableIds,
         * which forces that class to initialize first. The compiler requires exactly one
         * assignment in the static block, so deleting or repeating it does not compile.
         */
        public static final int power_seekbar_initial_percent_ic;
        public static final int power_seekbar_thumb_ic;
        public static final int power_seekbar_thumb_selected_ic;

        /**
         * The preset ids run from 2131099822 to 2131099826 in the order button bg, modify, remove,
         * saved color bg and saved color ic. That differs from their declaration order, so the
         * names, not the positions, identify them.
         */
        public static final int preset_button_bg                    = 2131099822;
        public static final int preset_saved_color_bg               = 2131099825;
        public static final int preset_saved_color_ic               = 2131099826;
        public static final int preset_modify_button_ic             = 2131099823;
        public static final int preset_remove_button_ic             = 2131099824;

        /**
         * The color picker indicator and its background are easy to mix up. The background is
         * 2131099852 and the plain indicator is 2131099851, one below it even though the
         * background is declared first.
         */
        public static final int color_indicator_ic                  = 2131099751;
        public static final int widget_color_picker_color_indicator_bg = 2131099852;
        public static final int widget_color_picker_color_indicator = 2131099851;
        public static final int widget_color_picker_ic              = 2131099853;
        /**
         * The three speaker volume values are 2131099747 to 2131099749. The volume_seekbar family
         * is a separate run, 2131099845 to 2131099848, with the plain id first and then bg,
         * progress and secondary progress.
         */
        public static final int bt_speaker_volume_decrease_ic       = 2131099747;
        public static final int bt_speaker_volume_increase_ic       = 2131099748;
        public static final int bt_speaker_volume_thumb_ic          = 2131099749;
        public static final int volume_seekbar                      = 2131099845;
        public static final int volume_seekbar_bg                   = 2131099846;
        public static final int volume_seekbar_progress             = 2131099847;
        public static final int volume_seekbar_secondary_progress   = 2131099848;
        /**
         * The speaker switch drawables fill 2131099739 to 2131099746 between them. The "_2"
         * variants are separate ids, not aliases: bt_speaker_switch_2_ic is 2131099739 while
         * bt_speaker_switch_ic is 2131099740. Pairing (2131099737, 2131099738) and the button
         * background (2131099736) sit directly below this range.
         */
        public static final int bt_speaker_switch_ic                = 2131099740;
        public static final int bt_speaker_switch_indicator_off_ic  = 2131099741;
        public static final int bt_speaker_switch_indicator_on_ic   = 2131099742;
        public static final int bt_speaker_switch_off_ic            = 2131099744;
        public static final int bt_speaker_switch_on_ic             = 2131099746;
        public static final int bt_speaker_switch_2_ic              = 2131099739;
        public static final int bt_speaker_switch_off_2_ic          = 2131099743;
        public static final int bt_speaker_switch_on_2_ic           = 2131099745;
        public static final int bt_speaker_pairing_ic               = 2131099738;
        public static final int bt_speaker_pairing_2_ic             = 2131099737;
        public static final int bt_speaker_button_bg                = 2131099736;

        /**
         * The no-device pair is 2131099775 and 2131099776, with led_ic just below at 2131099774.
         * The led_no_device_text entry is still a drawable id in this class, not a string id.
         */
        public static final int led_no_device_ic                    = 2131099775;
        public static final int led_no_device_text                  = 2131099776;
        public static final int led_ic                              = 2131099774;

        /**
         * The LED tab indicator triple is 2131099786, 2131099787 and 2131099788, following the
         * same plain, selected, unselected pattern as the other tab indicators.
         */
        public static final int led_tab_indicator_ic                = 2131099786;
        public static final int led_tab_indicator_selected_ic       = 2131099787;
        public static final int led_tab_indicator_unselected_ic     = 2131099788;

        /**
         * The beat and smooth groups each hold a plain, normal and pressed id: 2131099765 to
         * 2131099767 for beat and 2131099777 to 2131099779 for smooth. The two switch families
         * differ by suffix: led_switch_* is 2131099783 to 2131099785, while led_switch_2_* is
         * 2131099780 to 2131099782.
         */
        public static final int led_beat_ic                         = 2131099765;
        public static final int led_beat_normal_ic                  = 2131099766;
        public static final int led_beat_pressed_ic                 = 2131099767;
        public static final int led_smooth_ic                       = 2131099777;
        public static final int led_smooth_normal_ic                = 2131099778;
        public static final int led_smooth_pressed_ic               = 2131099779;
        public static final int led_switch_ic                       = 2131099783;
        public static final int led_switch_off_ic                   = 2131099784;
        public static final int led_switch_on_ic                    = 2131099785;
        public static final int led_switch_2_ic                     = 2131099780;
        public static final int led_switch_2_off_ic                 = 2131099781;
        public static final int led_switch_2_on_ic                  = 2131099782;
        /**
         * The brightness buttons take six adjacent values, 2131099768 to 2131099773. Decrease
         * holds the lower three and increase the upper three, each ordered plain, normal, pressed.
         */
        public static final int led_brightness_decrease_ic          = 2131099768;
        public static final int led_brightness_decrease_normal_ic   = 2131099769;
        public static final int led_brightness_decrease_pressed_ic  = 2131099770;
        public static final int led_brightness_increase_ic          = 2131099771;
        public static final int led_brightness_increase_normal_ic   = 2131099772;
        public static final int led_brightness_increase_pressed_ic  = 2131099773;

        /**
         * The wizard drawables occupy 2131099854 to 2131099869. The four arrows are the lowest
         * (2131099854 to 2131099857), followed by wizard_bg at 2131099858, then the desc/highlight
         * pairs. Each pair's desc value is one below its highlight value, for example power
         * 2131099863 and 2131099864.
         */
        public static final int wizard_bg                           = 2131099858;
        public static final int wizard_setting_ic                   = 2131099867;
        public static final int wizard_setting_desc_ic              = 2131099865;
        public static final int wizard_setting_highlight_ic         = 2131099866;
        public static final int wizard_power_desc_ic                = 2131099863;
        public static final int wizard_power_highlight_ic           = 2131099864;
        public static final int wizard_timer_desc_ic                = 2131099868;
        public static final int wizard_timer_highlight_ic           = 2131099869;
        public static final int wizard_list_desc_ic                 = 2131099861;
        public static final int wizard_list_highlight_ic            = 2131099862;
        public static final int wizard_led_desc_ic                  = 2131099859;
        public static final int wizard_led_highlight_ic             = 2131099860;
        public static final int wizard_arrow_1_ic                   = 2131099854;
        public static final int wizard_arrow_2_ic                   = 2131099855;
        public static final int wizard_arrow_3_ic                   = 2131099856;
        public static final int wizard_arrow_4_ic                   = 2131099857;

        /**
         * The settings-screen icons are scattered across the range rather than grouped, for
         * example about_setting_ic 2131099732 and tilt_sensitivity_setting_ic 2131099838. A
         * value's position in this list says nothing about its number.
         */
        public static final int setting_update_bg                   = 2131099832;
        public static final int firmware_update_setting_ic          = 2131099758;
        public static final int password_setting_ic                 = 2131099804;
        public static final int rename_setting_ic                   = 2131099828;
        public static final int indicator_setting_ic                = 2131099764;
        public static final int signal_setting_ic                   = 2131099833;
        /**
         * ic_recover_security_level (2131099763) and recover_security_level_setting_ic
         * (2131099827) are two different ids. Swapping one for the other gives a different
         * drawable, not the same image under another name.
         */
        public static final int ic_recover_security_level           = 2131099763;
        public static final int recover_security_level_setting_ic   = 2131099827;
        public static final int device_bluetooth_control_setting_ic = 2131099753;
        public static final int tilt_sensitivity_setting_ic         = 2131099838;
        public static final int default_setting_ic                  = 2131099752;
        public static final int guide_setting_ic                    = 2131099761;
        public static final int about_setting_ic                    = 2131099732;
        public static final int feedback_setting_ic                 = 2131099754;

        /**
         * The firmware update button has three adjacent values: the plain id 2131099755, latest
         * 2131099756 and update 2131099757.
         */
        public static final int firmware_update_button_ic           = 2131099755;
        public static final int firmware_update_button_latest_ic    = 2131099756;
        public static final int firmware_update_button_update_ic    = 2131099757;

        /**
         * The swing switch is declared in the order on, off, plain, unavailable, but its values
         * are 2131099836, 2131099835, 2131099834 and 2131099837. In numeric order that is plain,
         * off, on, unavailable.
         */
        public static final int swing_switch_on_ic                  = 2131099836;
        public static final int swing_switch_off_ic                 = 2131099835;
        public static final int swing_switch_ic                     = 2131099834;
        public static final int swing_switch_unavailable_ic         = 2131099837;

        /**
         * close_ic (2131099750) and guide_fault_bg (2131099759) are single entries with no state
         * variants in this class.
         */
        public static final int close_ic                            = 2131099750;
        public static final int guide_fault_bg                      = 2131099759;

        /**
         * This block runs from 2131099648 to 2131099731, one per line in rising order with no
         * gaps. These 84 values are the lowest drawable ids in the class, and everything above
         * them begins at about_setting_ic, 2131099732.
         */
        public static final int abc_ab_share_pack_mtrl_alpha        = 2131099648;
        public static final int abc_action_bar_item_background_material = 2131099649;
        public static final int abc_btn_borderless_material         = 2131099650;
        public static final int abc_btn_check_material              = 2131099651;
        public static final int abc_btn_check_to_on_mtrl_000        = 2131099652;
        public static final int abc_btn_check_to_on_mtrl_015        = 2131099653;
        public static final int abc_btn_colored_material            = 2131099654;
        public static final int abc_btn_default_mtrl_shape          = 2131099655;
        public static final int abc_btn_radio_material              = 2131099656;
        public static final int abc_btn_radio_to_on_mtrl_000        = 2131099657;
        public static final int abc_btn_radio_to_on_mtrl_015        = 2131099658;
        public static final int abc_btn_switch_to_on_mtrl_00001     = 2131099659;
        public static final int abc_btn_switch_to_on_mtrl_00012     = 2131099660;
        public static final int abc_cab_background_internal_bg      = 2131099661;
        public static final int abc_cab_background_top_material     = 2131099662;
        public static final int abc_cab_background_top_mtrl_alpha   = 2131099663;
        public static final int abc_control_background_material     = 2131099664;
        public static final int abc_dialog_material_background      = 2131099665;
        public static final int abc_edit_text_material              = 2131099666;
        public static final int abc_ic_ab_back_material             = 2131099667;
        public static final int abc_ic_arrow_drop_right_black_24dp  = 2131099668;
        public static final int abc_ic_clear_material               = 2131099669;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131099670;
        public static final int abc_ic_go_search_api_material       = 2131099671;
        public static final int abc_ic_menu_copy_mtrl_am_alpha      = 2131099672;
        public static final int abc_ic_menu_cut_mtrl_alpha          = 2131099673;
        public static final int abc_ic_menu_overflow_material       = 2131099674;
        public static final int abc_ic_menu_paste_mtrl_am_alpha     = 2131099675;
        public static final int abc_ic_menu_selectall_mtrl_alpha    = 2131099676;
        public static final int abc_ic_menu_share_mtrl_alpha        = 2131099677;
        public static final int abc_ic_search_api_material          = 2131099678;
        public static final int abc_ic_star_black_16dp              = 2131099679;
        public static final int abc_ic_star_black_36dp              = 2131099680;
        public static final int abc_ic_star_black_48dp              = 2131099681;
        public static final int abc_ic_star_half_black_16dp         = 2131099682;
        public static final int abc_ic_star_half_black_36dp         = 2131099683;
        public static final int abc_ic_star_half_black_48dp         = 2131099684;
        public static final int abc_ic_voice_search_api_material    = 2131099685;
        public static final int abc_item_background_holo_dark       = 2131099686;
        public static final int abc_item_background_holo_light      = 2131099687;
        public static final int abc_list_divider_material           = 2131099688;
        public static final int abc_list_divider_mtrl_alpha         = 2131099689;
        public static final int abc_list_focused_holo               = 2131099690;
        public static final int abc_list_longpressed_holo           = 2131099691;
        public static final int abc_list_pressed_holo_dark          = 2131099692;
        public static final int abc_list_pressed_holo_light         = 2131099693;
        public static final int abc_list_selector_background_transition_holo_dark = 2131099694;
        public static final int abc_list_selector_background_transition_holo_light = 2131099695;
        public static final int abc_list_selector_disabled_holo_dark = 2131099696;
        public static final int abc_list_selector_disabled_holo_light = 2131099697;
        public static final int abc_list_selector_holo_dark         = 2131099698;
        public static final int abc_list_selector_holo_light        = 2131099699;
        public static final int abc_menu_hardkey_panel_mtrl_mult    = 2131099700;
        public static final int abc_popup_background_mtrl_mult      = 2131099701;
        public static final int abc_ratingbar_indicator_material    = 2131099702;
        public static final int abc_ratingbar_material              = 2131099703;
        public static final int abc_ratingbar_small_material        = 2131099704;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131099705;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131099706;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131099707;
        public static final int abc_scrubber_primary_mtrl_alpha     = 2131099708;
        public static final int abc_scrubber_track_mtrl_alpha       = 2131099709;
        public static final int abc_seekbar_thumb_material          = 2131099710;
        public static final int abc_seekbar_tick_mark_material      = 2131099711;
        public static final int abc_seekbar_track_material          = 2131099712;
        public static final int abc_spinner_mtrl_am_alpha           = 2131099713;
        public static final int abc_spinner_textfield_background_material = 2131099714;
        public static final int abc_switch_thumb_material           = 2131099715;
        public static final int abc_switch_track_mtrl_alpha         = 2131099716;
        public static final int abc_tab_indicator_material          = 2131099717;
        public static final int abc_tab_indicator_mtrl_alpha        = 2131099718;
        public static final int abc_text_cursor_material            = 2131099719;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131099720;
        public static final int abc_text_select_handle_left_mtrl_light = 2131099721;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131099722;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131099723;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131099724;
        public static final int abc_text_select_handle_right_mtrl_light = 2131099725;
        public static final int abc_textfield_activated_mtrl_alpha  = 2131099726;
        public static final int abc_textfield_default_mtrl_alpha    = 2131099727;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131099728;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131099729;
        public static final int abc_textfield_search_material       = 2131099730;
        public static final int abc_vector_test                     = 2131099731;

        /**
         * The notification entries are another gap-free run, 2131099792 to 2131099803, one per
         * line in declaration order.
         */
        public static final int notification_action_background     = 2131099792;
        public static final int notification_bg                     = 2131099793;
        public static final int notification_bg_low                 = 2131099794;
        public static final int notification_bg_low_normal          = 2131099795;
        public static final int notification_bg_low_pressed         = 2131099796;
        public static final int notification_bg_normal              = 2131099797;
        public static final int notification_bg_normal_pressed      = 2131099798;
        public static final int notification_icon_background        = 2131099799;
        public static final int notification_template_icon_bg       = 2131099800;
        public static final int notification_template_icon_low_bg   = 2131099801;
        public static final int notification_tile_bg                = 2131099802;
        public static final int notify_panel_notification_icon_bg   = 2131099803;

        /**
         * The two tooltip frames are 2131099843 and 2131099844, sitting between the timer tab run
         * (ending 2131099842) and volume_seekbar (2131099845).
         */
        public static final int tooltip_frame_dark                  = 2131099843;
        public static final int tooltip_frame_light                 = 2131099844;

        static {
            // The static block runs once, when DrawableIds is first initialized, for example on
            // the first read of one of these three fields. It gives them 2131099812 to 2131099814,
            // which fills the gap between power_seekbar_bg (2131099811) and power_select_all_ic
            // (2131099815). This block is the only place these three fields are written.
            power_seekbar_initial_percent_ic = 2131099812;
            power_seekbar_thumb_ic = 2131099813;
            power_seekbar_thumb_selected_ic = 2131099814;
        }

    }

    /**
     * 문자열 리소스 ID
     *
     */
    public final static class StringIds {
        /**
         * String ids sit in a separate numeric range from the drawables, roughly 2131361792 to
         * 2131361976 as listed here. A string field can therefore never hold the same value as a
         * drawable field in this class. As in DrawableIds, most entries are inlined constants.
         */
        public static final int app_name                                        = 2131361836;
        public static final int settings                                        = 2131361950;

        /**
         * The general dialog words are spread out numerically, for example all 2131361835, no
         * 2131361901 and yes 2131361975. They are grouped by purpose, not by value.
         */
        public static final int all                                             = 2131361835;
        public static final int back                                            = 2131361839;
        public static final int cancel                                          = 2131361843;
        public static final int close                                           = 2131361845;
        public static final int no                                              = 2131361901;
        public static final int ok                                              = 2131361908;
        public static final int yes                                             = 2131361975;
        public static final int save                                            = 2131361946;
        public static final int delete                                          = 2131361851;
        public static final int waiting                                         = 2131361972;

        /**
         * timer_value and timer_value_wrong are adjacent, 2131361966 and 2131361967, and
         * input_please is unrelated at 2131361889.
         */
        public static final int timer_value                                     = 2131361966;
        public static final int timer_value_wrong                               = 2131361967;
        public static final int input_please                                    = 2131361889;

        public static final int preset_index                                    = 2131361937;
        public static final int preset_rename                                   = 2131361938;

        public static final int update                                          = 2131361970;

        /**
         * percent (2131361930) is a normal constant. The next field, percent_value, is a blank
         * final whose value is one higher.
         */
        public static final int percent                                         = 2131361930;
        /**
         * No initializer: the static block at the end of StringIds sets it to 2131361931. Like the
         * drawable blank finals, it is read at run time through StringIds rather than inlined. It
         * cannot serve as a switch case label or an annotation element.
         */
        public static final int percent_value;

        public static final int signal                                          = 2131361952;
        public static final int signal_strength                                 = 2131361953;
        public static final int device_not_connected                            = 2131361857;
        public static final int preparing_upgrade                               = 2131361935;
        public static final int updating                                        = 2131361971;

        /**
         * zero_percent (2131361976) is the highest string value listed, while hundred_percent is
         * 2131361887.
         */
        public static final int zero_percent                                    = 2131361976;
        public static final int hundred_percent                                 = 2131361887;

        /**
         * The firmware strings take 2131361864 to 2131361870. update is 2131361864, fail
         * 2131361865, notification 2131361866, percent 2131361867, success 2131361868, success_2
         * 2131361869 and version 2131361870, which is not their declaration order.
         */
        public static final int firmware_update_success                         = 2131361868;
        public static final int firmware_update_fail                            = 2131361865;
        public static final int firmware_version                                = 2131361870;
        public static final int firmware_update                                 = 2131361864;
        public static final int firmware_update_success_2                       = 2131361869;
        public static final int firmware_update_notification                    = 2131361866;
        public static final int firmware_update_percent                         = 2131361867;

        /**
         * The password creation messages are 2131361915 to 2131361926 with gaps, for example
         * password_create 2131361915, error 2131361916 and error_partial 2131361917. The gaps are
         * filled by the password change entries declared near the end of the class.
         */
        public static final int password_create_error                           = 2131361916;
        public static final int password_too_short                              = 2131361926;
        public static final int password_too_long                               = 2131361925;
        public static final int password_invalid                                = 2131361921;
        public static final int password_mismatch                               = 2131361922;
        public static final int password_create_error_partial                   = 2131361917;
        public static final int password_create                                 = 2131361915;

        /**
         * int_value (2131361890) sits among the password entries, but its number lies between
         * input_please (2131361889) and modify_finish (2131361892), not in the password run.
         */
        public static final int password_digits                                 = 2131361919;
        public static final int password_hint                                   = 2131361920;
        public static final int int_value                                       = 2131361890;
        public static final int password                                        = 2131361910;
        public static final int password_verify                                 = 2131361927;
        public static final int password_verify_error                           = 2131361928;
        public static final int password_wrong                                  = 2131361929;

        /**
         * The name change strings form the consecutive run 2131361894 to 2131361900, from
         * name_change up to name_too_short.
         */
        public static final int name_change_error_invalid_name                  = 2131361896;
        public static final int name_change_error                               = 2131361895;
        public static final int name_change_hint                                = 2131361897;
        public static final int name_change                                     = 2131361894;
        public static final int name_change_success                             = 2131361898;
        public static final int name_too_long                                   = 2131361899;
        public static final int name_too_short                                  = 2131361900;

        /**
         * The abc_ strings take 2131361792 to 2131361830 but are declared out of order. For
         * example, abc_search_hint is 2131361822 and abc_action_bar_home_description is
         * 2131361792.
         */
        public static final int abc_activity_chooser_view_see_all               = 2131361796;
        public static final int abc_activitychooserview_choose_application      = 2131361797;
        public static final int abc_shareactionprovider_share_with              = 2131361828;
        public static final int abc_shareactionprovider_share_with_application  = 2131361829;
        public static final int abc_searchview_description_search               = 2131361825;
        public static final int abc_search_hint                                 = 2131361822;
        public static final int abc_searchview_description_query                = 2131361824;
        public static final int abc_toolbar_collapse_description                = 2131361830;
        public static final int abc_searchview_description_voice                = 2131361827;
        public static final int abc_searchview_description_clear                = 2131361823;
        public static final int abc_searchview_description_submit               = 2131361826;
        public static final int abc_action_mode_done                            = 2131361795;
        /**
         * status_bar_notification_info_overflow (2131361958) and search_menu_title (2131361948)
         * are declared inside the abc_ group but fall outside its 2131361792 to 2131361830 range.
         */
        public static final int status_bar_notification_info_overflow           = 2131361958;
        public static final int abc_capital_off                                 = 2131361798;
        public static final int abc_capital_on                                  = 2131361799;
        public static final int abc_font_family_body_1_material                 = 2131361800;
        public static final int abc_font_family_button_material                 = 2131361802;
        public static final int abc_font_family_headline_material               = 2131361808;
        public static final int abc_action_bar_home_description                 = 2131361792;
        public static final int abc_action_bar_up_description                   = 2131361793;
        public static final int abc_action_menu_overflow_description            = 2131361794;
        public static final int abc_font_family_body_2_material                 = 2131361801;
        public static final int abc_font_family_caption_material                = 2131361803;
        public static final int abc_font_family_display_1_material              = 2131361804;
        public static final int abc_font_family_display_2_material              = 2131361805;
        public static final int abc_font_family_display_3_material              = 2131361806;
        public static final int abc_font_family_display_4_material              = 2131361807;
        public static final int abc_font_family_menu_material                   = 2131361809;
        public static final int abc_font_family_subhead_material                = 2131361810;
        public static final int abc_font_family_title_material                  = 2131361811;
        public static final int abc_menu_alt_shortcut_label                     = 2131361812;
        public static final int abc_menu_ctrl_shortcut_label                    = 2131361813;
        public static final int abc_menu_delete_shortcut_label                  = 2131361814;
        public static final int abc_menu_enter_shortcut_label                   = 2131361815;
        public static final int abc_menu_function_shortcut_label                = 2131361816;
        public static final int abc_menu_meta_shortcut_label                    = 2131361817;
        public static final int abc_menu_shift_shortcut_label                   = 2131361818;
        public static final int abc_menu_space_shortcut_label                   = 2131361819;
        public static final int abc_menu_sym_shortcut_label                     = 2131361820;
        public static final int abc_prepend_shortcut_label                      = 2131361821;
        public static final int search_menu_title                               = 2131361948;

        /**
         * The connection and pairing strings spread widely, from choose_device 2131361844 to
         * start_pairing 2131361956.
         */
        public static final int for_first_connection                            = 2131361871;
        public static final int heaters                                         = 2131361886;
        public static final int connecting                                      = 2131361850;
        public static final int connect_play                                    = 2131361849;
        public static final int connect_error                                   = 2131361848;
        public static final int no_heaters_found                                = 2131361906;
        public static final int start_pairing                                   = 2131361956;
        public static final int choose_device                                   = 2131361844;
        public static final int device_recognition_error                        = 2131361858;

        /**
         * Related entries in this group are not adjacent: recover_security_level is 2131361942 and
         * its device compatibility counterpart is 2131361854.
         */
        public static final int recover_security_level                          = 2131361942;
        public static final int device_compatibility_issue_reduce_security_level= 2131361854;

        public static final int save_preset                                     = 2131361947;
        public static final int modify_mode                                     = 2131361893;
        public static final int modify_finish                                   = 2131361892;
        public static final int preset                                          = 2131361936;

        /**
         * The guide strings take 2131361873 to 2131361885 as four runs. guide_cause and its three
         * numbered entries are 2131361873 to 2131361876, detail 1 to 3 are 2131361878 to
         * 2131361880 after guide_detail at 2131361877, guide_fault is 2131361881, and the remedy
         * run is 2131361882 to 2131361885.
         */
        public static final int guide_fault                                     = 2131361881;
        public static final int basic_info                                      = 2131361841;
        public static final int guide_detail                                    = 2131361877;
        public static final int pair_desc                                       = 2131361909;
        public static final int tilt_warning                                    = 2131361964;
        public static final int guide_detail_1                                  = 2131361878;
        public static final int guide_detail_2                                  = 2131361879;
        public static final int guide_detail_3                                  = 2131361880;
        public static final int guide_cause                                     = 2131361873;
        public static final int guide_cause_1                                   = 2131361874;
        public static final int guide_cause_2                                   = 2131361875;
        public static final int guide_cause_3                                   = 2131361876;
        public static final int guide_remedy                                    = 2131361882;
        public static final int guide_remedy_1                                  = 2131361883;
        public static final int guide_remedy_2                                  = 2131361884;
        public static final int guide_remedy_3                                  = 2131361885;

        /**
         * The feature labels here are single entries, for example timer 2131361965 and speaker
         * 2131361954, with no numbered variants.
         */
        public static final int desc_bluetooth_control                          = 2131361852;
        public static final int bluetooth                                       = 2131361842;
        public static final int timer                                           = 2131361965;
        public static final int colour                                          = 2131361847;
        public static final int speaker                                         = 2131361954;
        public static final int indicator_led                                   = 2131361888;

        /**
         * The two device compatibility messages at the end of this group are 2131361856 and
         * 2131361855. The change-password one is numerically lower even though it is declared
         * second.
         */
        public static final int warning_ota                                     = 2131361973;
        public static final int warning_ota_update_app_first                    = 2131361974;
        public static final int toast_brightness_change_alert                   = 2131361968;
        public static final int color_led_off                                   = 2131361846;
        public static final int device_compatibility_issue_when_connect         = 2131361856;
        public static final int device_compatibility_issue_when_change_password = 2131361855;

        /**
         * The about entries take 2131361831 to 2131361834 in the order about, contacts, detail,
         * path, which is the reverse of how the first three are declared.
         */
        public static final int about_path                                      = 2131361834;
        public static final int about                                           = 2131361831;
        public static final int about_detail                                    = 2131361833;
        public static final int about_contacts                                  = 2131361832;
        public static final int troubleshoot_guide                              = 2131361969;
        public static final int no_email_client                                 = 2131361904;
        public static final int feedback                                        = 2131361862;
        public static final int feedback_q1                                     = 2131361863;
        public static final int mail_to                                         = 2131361891;
        public static final int problem_description                             = 2131361939;
        public static final int attach_log_file                                 = 2131361838;
        public static final int send                                            = 2131361949;
        public static final int app_version                                     = 2131361837;

        /**
         * The feedback and log capture prompts are 2131361859 to 2131361959 apart. For example,
         * email_title is 2131361859 while stop_capturing_log is 2131361959.
         */
        public static final int prompt_reproduce_issue                          = 2131361940;
        public static final int prompt_send_feedback                            = 2131361941;
        public static final int start_capturing_log                             = 2131361955;
        public static final int stop_capturing_log                              = 2131361959;
        public static final int email_title                                     = 2131361859;
        public static final int start_sending_feedback                          = 2131361957;

        /**
         * The power and device control strings are single entries; power_off (2131361933) is one
         * below power_on (2131361934).
         */
        public static final int empty                                           = 2131361860;
        public static final int power_on                                        = 2131361934;
        public static final int power_off                                       = 2131361933;
        public static final int device_bluetooth_control                        = 2131361853;

        public static final int power_heater_on_first                           = 2131361932;
        public static final int no_available_devices                            = 2131361902;
        public static final int no_heaters_connected                            = 2131361905;
        public static final int no_connected_devices                            = 2131361903;
        public static final int no_operable_devices                             = 2131361907;

        /**
         * The three quality words are not in rank order numerically: bad 2131361840, fair
         * 2131361861, good 2131361872.
         */
        public static final int good                                            = 2131361872;
        public static final int fair                                            = 2131361861;
        public static final int bad                                             = 2131361840;

        public static final int request_ble_permission_title                    = 2131361945;
        public static final int request_ble_permission_description              = 2131361944;
        public static final int show_wizard_again                               = 2131361951;

        /**
         * The tilt sensitivity strings are the consecutive run 2131361960 to 2131361963. The base
         * entry comes first, then current_value, notice and set_error.
         */
        public static final int tilt_sensitivity                                = 2131361960;
        public static final int tilt_sensitivity_notice                         = 2131361962;
        public static final int tilt_sensitivity_current_value                  = 2131361961;
        public static final int tilt_sensitivity_set_error                      = 2131361963;

        /**
         * The password change messages are 2131361911 to 2131361914 for change, error,
         * error_partial and success, plus the hints at 2131361918, 2131361923 and 2131361924.
         * recover_security_level_done (2131361943) is declared among them but sits next to
         * recover_security_level.
         */
        public static final int password_new_hint                               = 2131361924;
        public static final int password_new_confirm_hint                       = 2131361923;
        public static final int password_current_hint                           = 2131361918;
        public static final int password_change_error                           = 2131361912;
        public static final int password_change_error_partial                   = 2131361913;
        public static final int password_change                                 = 2131361911;
        public static final int recover_security_level_done                     = 2131361943;
        public static final int password_change_success                         = 2131361914;

        static {
            // The static block runs once, when StringIds is first initialized. It is the only
            // write to percent_value, which gets 2131361931, directly after percent. Any other
            // StringIds field reads an inlined literal and triggers no initialization.
            percent_value = 2131361931;
        }

    }

}
