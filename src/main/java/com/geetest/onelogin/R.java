package com.geetest.onelogin;

public final class R {
    private R(){}

    public static final class anim {
        public static final int gt_onelogin_protocol_shake_interpolator = 2130772001;
        public static final int gt_onelogin_protocol_shake_style_h = 2130772002;
        public static final int gt_onelogin_protocol_shake_style_v = 2130772003;

        private anim() {
        }
    }

    public static final class color {
        public static final int gt_one_login_auth_dialog_disagree_btn_normal = 2131099758;
        public static final int gt_one_login_auth_dialog_disagree_btn_pressed = 2131099759;
        public static final int gt_one_login_bg_color = 2131099760;
        public static final int gt_one_login_btn_normal_color = 2131099761;
        public static final int gt_one_login_btn_pressed_color = 2131099762;
        public static final int gt_one_login_btn_unchecked_normal_color = 2131099763;
        public static final int gt_one_login_btn_unchecked_pressed_color = 2131099764;
        public static final int gt_one_login_nav_color = 2131099765;
        public static final int gt_one_login_nav_text_color = 2131099766;
        public static final int gt_one_login_number_color = 2131099767;
        public static final int gt_one_login_slogan_text_color = 2131099768;
        public static final int gt_one_login_switch_text_color = 2131099769;

        private color() {
        }
    }

    public static final class drawable {
        public static final int gt_one_login_auth_dialog_disagree_btn = 2131230863;
        public static final int gt_one_login_auth_dialog_disagree_btn_normal = 2131230864;
        public static final int gt_one_login_auth_dialog_disagree_btn_pressed = 2131230865;
        public static final int gt_one_login_bg = 2131230866;
        public static final int gt_one_login_btn = 2131230867;
        public static final int gt_one_login_btn_normal = 2131230868;
        public static final int gt_one_login_btn_pressed = 2131230869;
        public static final int gt_one_login_btn_unchecked = 2131230870;
        public static final int gt_one_login_btn_unchecked_normal = 2131230871;
        public static final int gt_one_login_btn_unchecked_pressed = 2131230872;
        public static final int gt_one_login_checked = 2131230873;
        public static final int gt_one_login_dialog_bg = 2131230874;
        public static final int gt_one_login_ic_chevron_left_black = 2131230875;
        public static final int gt_one_login_logo = 2131230876;
        public static final int gt_one_login_unchecked = 2131230877;
        public static final int umcsdk_load_dot_white = 2131231062;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_bar_container = 2131296308;
        public static final int gt_access_agree_btn = 2131296526;
        public static final int gt_access_disagree_btn = 2131296527;
        public static final int gt_one_login_auth_dialog_content = 2131296528;
        public static final int gt_one_login_auth_dialog_title = 2131296529;
        public static final int gt_one_login_check = 2131296530;
        public static final int gt_one_login_check_wrapper = 2131296531;
        public static final int gt_one_login_login_tv = 2131296532;
        public static final int gt_one_login_logo = 2131296533;
        public static final int gt_one_login_logo_weight = 2131296534;
        public static final int gt_one_login_main_layout = 2131296535;
        public static final int gt_one_login_nav_iv = 2131296536;
        public static final int gt_one_login_nav_layout = 2131296537;
        public static final int gt_one_login_nav_title = 2131296538;
        public static final int gt_one_login_number_tv = 2131296539;
        public static final int gt_one_login_param_tv = 2131296540;
        public static final int gt_one_login_privacy_ll = 2131296541;
        public static final int gt_one_login_root_layout = 2131296542;
        public static final int gt_one_login_scroll_child = 2131296543;
        public static final int gt_one_login_second_root_layout = 2131296544;
        public static final int gt_one_login_submit_gif = 2131296545;
        public static final int gt_one_login_submit_iv = 2131296546;
        public static final int gt_one_login_submit_layout = 2131296547;
        public static final int gt_one_login_submit_tv = 2131296548;
        public static final int gt_one_login_switch_layout = 2131296549;
        public static final int gt_one_login_switch_tv = 2131296550;
        public static final int gt_one_login_web_bg_layout = 2131296551;
        public static final int gt_one_login_web_nav_layout = 2131296552;
        public static final int gt_one_login_weight = 2131296553;
        public static final int immersion_fits_layout_overlap = 2131296610;
        public static final int immersion_navigation_bar_view = 2131296611;
        public static final int immersion_status_bar_view = 2131296612;

        private id() {
        }
    }

    public static final class layout {
        public static final int gt_activity_one_login = 2131492920;
        public static final int gt_activity_one_login_scroll = 2131492921;
        public static final int gt_activity_one_login_web = 2131492922;
        public static final int gt_dialog_one_login = 2131492923;
        public static final int gt_dialog_one_login_privacy = 2131492924;
        public static final int gt_one_login_content = 2131492925;
        public static final int gt_one_login_nav = 2131492926;

        private layout() {
        }
    }

    public static final class string {
        public static final int gt_one_login_auth_btn = 2131755222;
        public static final int gt_one_login_back = 2131755223;
        public static final int gt_one_login_checked = 2131755224;
        public static final int gt_one_login_slogan_cm = 2131755225;
        public static final int gt_one_login_slogan_ct = 2131755226;
        public static final int gt_one_login_slogan_cu = 2131755227;
        public static final int gt_one_login_switch_account = 2131755228;
        public static final int gt_one_login_term_agree = 2131755229;
        public static final int gt_one_login_term_connect_1 = 2131755230;
        public static final int gt_one_login_term_connect_2 = 2131755231;
        public static final int gt_one_login_term_connect_3 = 2131755232;
        public static final int gt_one_login_term_connect_4 = 2131755233;
        public static final int gt_one_login_term_disagree = 2131755234;
        public static final int gt_one_login_term_guidelines = 2131755235;
        public static final int gt_one_login_term_name_cm = 2131755236;
        public static final int gt_one_login_term_name_ct = 2131755237;
        public static final int gt_one_login_term_name_cu = 2131755238;
        public static final int gt_one_login_terms_unchecked_toast = 2131755239;
        public static final int gt_one_login_unchecked = 2131755240;

        private string() {
        }
    }

    public static final class style {
        public static final int GtOneLoginDialogTheme = 2131820713;
        public static final int GtOneLoginTheme = 2131820714;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131951619;

        private xml() {
        }
    }

}
