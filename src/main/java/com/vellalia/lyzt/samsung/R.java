package com.vellalia.lyzt.samsung;

public final class R {
    public static final class anim {
        public static final int unipay_anim_in_from_left = 2131034112;
        public static final int unipay_anim_in_from_right = 2131034113;
        public static final int unipay_anim_out_to_left = 2131034114;
        public static final int unipay_anim_out_to_right = 2131034115;
    }

    public static final class array {
        public static final int com_tencent_ysdk_identity_type_str_arr = 2131427328;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int apk_list_bg = 2131165190;
        public static final int btn_green_down = 2131165186;
        public static final int btn_green_up = 2131165185;
        public static final int com_tencent_ysdk_real_name_title_color = 2131165191;
        public static final int demo_background = 2131165189;
        public static final int download_btn_pressed = 2131165192;
        public static final int download_btn_solid_disable = 2131165193;
        public static final int download_btn_stroke_disable = 2131165194;
        public static final int download_btn_stroke_normal = 2131165195;
        public static final int floating_winddow_result_text_color_highlight = 2131165196;
        public static final int holo_color = 2131165188;
        public static final int holo_color_pressed = 2131165187;
        public static final int transparent = 2131165184;
        public static final int white = 2131165197;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230720;
        public static final int activity_horizontal_margins = 2131230730;
        public static final int activity_vertical_margin = 2131230721;
        public static final int activity_vertical_margins = 2131230731;
        public static final int com_tencent_ysdk_real_name_auth_button_top = 2131230722;
        public static final int com_tencent_ysdk_real_name_auth_check_box_top = 2131230723;
        public static final int com_tencent_ysdk_real_name_auth_edit_height = 2131230724;
        public static final int com_tencent_ysdk_real_name_auth_edit_text_size = 2131230725;
        public static final int com_tencent_ysdk_real_name_auth_edit_top = 2131230726;
        public static final int com_tencent_ysdk_real_name_auth_text_top = 2131230727;
        public static final int com_tencent_ysdk_real_name_auth_title_padding = 2131230729;
        public static final int com_tencent_ysdk_real_name_auth_title_size = 2131230728;
    }

    public static final class drawable {
        public static final int actionbar_back_selector = 2130837504;
        public static final int actionbar_top_round_shap = 2130837505;
        public static final int app_banner = 2130837506;
        public static final int app_icon = 2130837507;
        public static final int apptheme_btn_default_disabled_focused_holo_light = 2130837508;
        public static final int apptheme_btn_default_disabled_holo_light = 2130837509;
        public static final int apptheme_btn_default_focused_holo_light = 2130837510;
        public static final int apptheme_btn_default_holo_light = 2130837511;
        public static final int apptheme_btn_default_normal_holo_light = 2130837512;
        public static final int apptheme_btn_default_pressed_holo_light = 2130837513;
        public static final int bg_round_corner = 2130837514;
        public static final int buttonshape = 2130837515;
        public static final int buttonshape_pressed = 2130837516;
        public static final int com_tencent_ysdk_icon_admin_apply_bg = 2130837517;
        public static final int com_tencent_ysdk_icon_admin_apply_flash = 2130837518;
        public static final int com_tencent_ysdk_icon_admin_apply_rocket = 2130837519;
        public static final int com_tencent_ysdk_icon_admin_launch_logo = 2130837520;
        public static final int com_tencent_ysdk_icon_app_bg = 2130837521;
        public static final int com_tencent_ysdk_icon_baoquanicon = 2130837522;
        public static final int com_tencent_ysdk_icon_bg_corner = 2130837523;
        public static final int com_tencent_ysdk_icon_bg_redcorner = 2130837524;
        public static final int com_tencent_ysdk_icon_close = 2130837525;
        public static final int com_tencent_ysdk_icon_common_errorpage_btn_selector = 2130837526;
        public static final int com_tencent_ysdk_icon_errorpageicon = 2130837527;
        public static final int com_tencent_ysdk_icon_fenge = 2130837528;
        public static final int com_tencent_ysdk_icon_forcepopbanner = 2130837529;
        public static final int com_tencent_ysdk_icon_forcepopbutton = 2130837530;
        public static final int com_tencent_ysdk_icon_forcepopxx = 2130837531;
        public static final int com_tencent_ysdk_icon_fuliicon = 2130837532;
        public static final int com_tencent_ysdk_icon_gonglvicon = 2130837533;
        public static final int com_tencent_ysdk_icon_h5 = 2130837534;
        public static final int com_tencent_ysdk_icon_h5_xx = 2130837535;
        public static final int com_tencent_ysdk_icon_icon = 2130837536;
        public static final int com_tencent_ysdk_icon_icon_weak = 2130837537;
        public static final int com_tencent_ysdk_icon_jiasuicon = 2130837538;
        public static final int com_tencent_ysdk_icon_loading = 2130837539;
        public static final int com_tencent_ysdk_icon_red = 2130837540;
        public static final int com_tencent_ysdk_icon_rednum = 2130837541;
        public static final int com_tencent_ysdk_icon_state_bg_disable_bd = 2130837542;
        public static final int com_tencent_ysdk_icon_state_bg_normal_bd = 2130837543;
        public static final int com_tencent_ysdk_icon_state_bg_normal_bd_pressed = 2130837544;
        public static final int com_tencent_ysdk_icon_xiaoxi_icon = 2130837545;
        public static final int com_tencent_ysdk_real_name_btn_bg = 2130837546;
        public static final int com_tencent_ysdk_real_name_btn_close = 2130837547;
        public static final int com_tencent_ysdk_real_name_btn_frame_bg = 2130837548;
        public static final int com_tencent_ysdk_real_name_btn_nor = 2130837549;
        public static final int com_tencent_ysdk_real_name_btn_sel = 2130837550;
        public static final int com_tencent_ysdk_real_name_btn_text_color = 2130837551;
        public static final int com_tencent_ysdk_real_name_btn_text_frame_color = 2130837552;
        public static final int com_tencent_ysdk_real_name_check_nor = 2130837553;
        public static final int com_tencent_ysdk_real_name_check_sel = 2130837554;
        public static final int com_tencent_ysdk_real_name_checkbox_style = 2130837555;
        public static final int com_tencent_ysdk_real_name_close_nor = 2130837556;
        public static final int com_tencent_ysdk_real_name_close_sel = 2130837557;
        public static final int com_tencent_ysdk_real_name_correct = 2130837558;
        public static final int com_tencent_ysdk_real_name_del = 2130837559;
        public static final int com_tencent_ysdk_real_name_item_bg = 2130837560;
        public static final int com_tencent_ysdk_real_name_must = 2130837561;
        public static final int com_tencent_ysdk_real_name_success = 2130837562;
        public static final int com_tencent_ysdk_real_name_warning = 2130837563;
        public static final int demo_icon = 2130837564;
        public static final int dialog_bg = 2130837565;
        public static final int editshape = 2130837566;
        public static final int gridview_click = 2130837567;
        public static final int gridview_layoutborder = 2130837568;
        public static final int ic_action_back = 2130837569;
        public static final int layout_border = 2130837570;
        public static final int layout_border_result = 2130837571;
        public static final int mybutton = 2130837572;
        public static final int sample_yuanbao = 2130837573;
        public static final int splash_icon = 2130837574;
        public static final int unipay_pic_load = 2130837575;
        public static final int unipay_pic_tipsbg_thin = 2130837576;
        public static final int unity_static_splash = 2130837577;
        public static final int unity_static_splash1 = 2130837578;
    }

    public static final class id {
        public static final int TactionBarTitle = 2131492938;
        public static final int actionBarBack = 2131492937;
        public static final int actionBarReturn = 2131492936;
        public static final int angry_btn = 2131492866;
        public static final int button1 = 2131492864;
        public static final int com_tencent_ysdk_fullscreenpic_icon = 2131492867;
        public static final int com_tencent_ysdk_fullscreenpic_imageView = 2131492869;
        public static final int com_tencent_ysdk_fullscreenpic_loading = 2131492868;
        public static final int com_tencent_ysdk_fullscreenpic_textView = 2131492870;
        public static final int com_tencent_ysdk_icon_close_item = 2131492882;
        public static final int com_tencent_ysdk_icon_content = 2131492901;
        public static final int com_tencent_ysdk_icon_error_icon = 2131492872;
        public static final int com_tencent_ysdk_icon_error_title = 2131492871;
        public static final int com_tencent_ysdk_icon_error_word = 2131492873;
        public static final int com_tencent_ysdk_icon_errorpage = 2131492899;
        public static final int com_tencent_ysdk_icon_flash_line = 2131492905;
        public static final int com_tencent_ysdk_icon_float_view_vertical_Item = 2131492880;
        public static final int com_tencent_ysdk_icon_floatwindow = 2131492875;
        public static final int com_tencent_ysdk_icon_forcepop_button = 2131492888;
        public static final int com_tencent_ysdk_icon_forcepop_content = 2131492887;
        public static final int com_tencent_ysdk_icon_forcepop_layout = 2131492883;
        public static final int com_tencent_ysdk_icon_forcepop_title = 2131492886;
        public static final int com_tencent_ysdk_icon_forcepop_xx = 2131492885;
        public static final int com_tencent_ysdk_icon_fresh_btn = 2131492874;
        public static final int com_tencent_ysdk_icon_h5_container = 2131492897;
        public static final int com_tencent_ysdk_icon_h5_layout = 2131492896;
        public static final int com_tencent_ysdk_icon_h5_xx = 2131492900;
        public static final int com_tencent_ysdk_icon_icon = 2131492890;
        public static final int com_tencent_ysdk_icon_icon_layout = 2131492889;
        public static final int com_tencent_ysdk_icon_icon_redl = 2131492892;
        public static final int com_tencent_ysdk_icon_icon_redr = 2131492891;
        public static final int com_tencent_ysdk_icon_item_icon = 2131492893;
        public static final int com_tencent_ysdk_icon_item_red = 2131492895;
        public static final int com_tencent_ysdk_icon_item_word = 2131492894;
        public static final int com_tencent_ysdk_icon_iv_rocket = 2131492904;
        public static final int com_tencent_ysdk_icon_jiasu_item = 2131492881;
        public static final int com_tencent_ysdk_icon_tv_mem_free_tips = 2131492903;
        public static final int com_tencent_ysdk_icon_tv_speedup_tips = 2131492902;
        public static final int com_tencent_ysdk_icon_webView = 2131492898;
        public static final int com_tencent_ysdk_icon_xiaoxi_icon = 2131492877;
        public static final int com_tencent_ysdk_icon_xiaoxi_item = 2131492876;
        public static final int com_tencent_ysdk_icon_xiaoxi_rednum = 2131492879;
        public static final int com_tencent_ysdk_icon_xiaoxi_word = 2131492878;
        public static final int com_tencent_ysdk_real_name_act_agreement = 2131492924;
        public static final int com_tencent_ysdk_real_name_act_back = 2131492925;
        public static final int com_tencent_ysdk_real_name_act_commit = 2131492926;
        public static final int com_tencent_ysdk_real_name_act_des1 = 2131492916;
        public static final int com_tencent_ysdk_real_name_act_identity_num = 2131492921;
        public static final int com_tencent_ysdk_real_name_act_identity_num_must = 2131492922;
        public static final int com_tencent_ysdk_real_name_act_identity_type = 2131492919;
        public static final int com_tencent_ysdk_real_name_act_identity_type_must = 2131492920;
        public static final int com_tencent_ysdk_real_name_act_name = 2131492917;
        public static final int com_tencent_ysdk_real_name_act_name_must = 2131492918;
        public static final int com_tencent_ysdk_real_name_agreement_check_box = 2131492923;
        public static final int com_tencent_ysdk_real_name_dialog_close = 2131492910;
        public static final int com_tencent_ysdk_real_name_dialog_confirm = 2131492915;
        public static final int com_tencent_ysdk_real_name_dialog_img_tips = 2131492911;
        public static final int com_tencent_ysdk_real_name_dialog_tips = 2131492912;
        public static final int com_tencent_ysdk_real_name_dialog_tips_des = 2131492913;
        public static final int com_tencent_ysdk_real_name_dialog_tips_qq = 2131492914;
        public static final int com_tencent_ysdk_real_name_webview_dialog_close = 2131492927;
        public static final int com_tencent_ysdk_real_name_webview_dialog_webview = 2131492928;
        public static final int fullscreenpic_container = 2131492929;
        public static final int fullscreenpic_viewpager = 2131492930;
        public static final int gridview = 2131492933;
        public static final int guideImage = 2131492941;
        public static final int id_forcepop_banner = 2131492884;
        public static final int item_txt = 2131492931;
        public static final int layout_main = 2131492932;
        public static final int module = 2131492934;
        public static final int result = 2131492935;
        public static final int select_item = 2131492940;
        public static final int textView1 = 2131492865;
        public static final int title_dialog = 2131492939;
        public static final int unipay_id_LoadingTxt = 2131492945;
        public static final int unipay_id_ProgressDialog = 2131492943;
        public static final int unipay_id_WebView = 2131492942;
        public static final int unipay_progress = 2131492944;
        public static final int ysdk_msg_box_tips_button = 2131492908;
        public static final int ysdk_msg_box_tips_icon = 2131492906;
        public static final int ysdk_msg_box_tips_msg = 2131492909;
        public static final int ysdk_msg_box_tips_title = 2131492907;
    }

    public static final class layout {
        public static final int a1 = 2130968576;
        public static final int btn_demo = 2130968577;
        public static final int btn_template = 2130968578;
        public static final int com_tencent_ysdk_fuscreenpic_image = 2130968579;
        public static final int com_tencent_ysdk_icon_errerpage = 2130968580;
        public static final int com_tencent_ysdk_icon_floatmenu_view = 2130968581;
        public static final int com_tencent_ysdk_icon_force_pop_view = 2130968582;
        public static final int com_tencent_ysdk_icon_icon_view = 2130968583;
        public static final int com_tencent_ysdk_icon_item_view = 2130968584;
        public static final int com_tencent_ysdk_icon_sample = 2130968585;
        public static final int com_tencent_ysdk_icon_window_result_layout = 2130968586;
        public static final int com_tencent_ysdk_msgbox_popwindow_view = 2130968587;
        public static final int com_tencent_ysdk_msgbox_tips_view = 2130968588;
        public static final int com_tencent_ysdk_real_name_dialog = 2130968589;
        public static final int com_tencent_ysdk_real_name_main = 2130968590;
        public static final int com_tencent_ysdk_real_name_webview_dialog = 2130968591;
        public static final int con_tencent_ysdk_fullscreenpic_view = 2130968592;
        public static final int gridview_item = 2130968593;
        public static final int layout_result_display = 2130968594;
        public static final int linearlayout_template = 2130968595;
        public static final int main_layout = 2130968596;
        public static final int msdk_actionbar = 2130968597;
        public static final int select_window = 2130968598;
        public static final int splash_layout = 2130968599;
        public static final int unipay_layout_activity_web = 2130968600;
        public static final int unipay_layout_loadding = 2130968601;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int action_settings = 2131296259;
        public static final int app_name = 2131296256;
        public static final int app_names = 2131296260;
        public static final int com_tencent_ysdk_real_name_agreement = 2131296261;
        public static final int com_tencent_ysdk_real_name_agreement_ok = 2131296262;
        public static final int com_tencent_ysdk_real_name_agreement_tips = 2131296263;
        public static final int com_tencent_ysdk_real_name_agreement_url = 2131296264;
        public static final int com_tencent_ysdk_real_name_back = 2131296265;
        public static final int com_tencent_ysdk_real_name_commit = 2131296266;
        public static final int com_tencent_ysdk_real_name_commit_progress_msg = 2131296267;
        public static final int com_tencent_ysdk_real_name_des1 = 2131296268;
        public static final int com_tencent_ysdk_real_name_des1_qq_str = 2131296269;
        public static final int com_tencent_ysdk_real_name_des1_wx_str = 2131296270;
        public static final int com_tencent_ysdk_real_name_des2 = 2131296271;
        public static final int com_tencent_ysdk_real_name_dialog_webview_title = 2131296272;
        public static final int com_tencent_ysdk_real_name_fail = 2131296273;
        public static final int com_tencent_ysdk_real_name_fail_count_limit = 2131296274;
        public static final int com_tencent_ysdk_real_name_fail_invalid_birth = 2131296275;
        public static final int com_tencent_ysdk_real_name_fail_invalid_id = 2131296276;
        public static final int com_tencent_ysdk_real_name_fail_invalid_name = 2131296277;
        public static final int com_tencent_ysdk_real_name_fail_invalid_para = 2131296278;
        public static final int com_tencent_ysdk_real_name_fail_reg_already = 2131296279;
        public static final int com_tencent_ysdk_real_name_fail_server_error = 2131296280;
        public static final int com_tencent_ysdk_real_name_identity_num = 2131296281;
        public static final int com_tencent_ysdk_real_name_identity_type = 2131296282;
        public static final int com_tencent_ysdk_real_name_login = 2131296283;
        public static final int com_tencent_ysdk_real_name_name = 2131296284;
        public static final int com_tencent_ysdk_real_name_qq = 2131296285;
        public static final int com_tencent_ysdk_real_name_success = 2131296286;
        public static final int com_tencent_ysdk_real_name_success_des = 2131296287;
        public static final int com_tencent_ysdk_real_name_title = 2131296288;
        public static final int com_tencent_ysdk_real_name_tryagain = 2131296289;
        public static final int disconnected_setting = 2131296290;
        public static final int error_title = 2131296291;
        public static final int error_word = 2131296292;
        public static final int floating_window_result_release_memory_tips = 2131296293;
        public static final int force_pop_view_content = 2131296294;
        public static final int force_pop_view_title = 2131296295;
        public static final int hello_world = 2131296296;
        public static final int main_title = 2131296257;
        public static final int message_text = 2131296297;
        public static final int versionName = 2131296258;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int DialogTheme = 2131361804;
        public static final int Dialog_Fullscreen = 2131361806;
        public static final int HoloButtonStyle = 2131361794;
        public static final int UnityThemeSelector = 2131361805;
        public static final int com_tencent_ysdk_dialog_theme = 2131361807;
        public static final int demo_btn = 2131361799;
        public static final int demo_layout = 2131361797;
        public static final int dialog_layout = 2131361796;
        public static final int flow_test_pay_border_layout = 2131361801;
        public static final int flow_test_pay_edittext = 2131361803;
        public static final int flow_test_pay_layout = 2131361800;
        public static final int flow_test_pay_textview = 2131361802;
        public static final int gridview_llayout = 2131361795;
        public static final int result_layout = 2131361798;
        public static final int unipay_text = 2131361808;
        public static final int unipay_toast = 2131361809;
    }

    public static final class xml {
        public static final int accessibilityservice = 2131099648;
    }
}
