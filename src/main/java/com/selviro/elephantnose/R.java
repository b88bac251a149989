package com.selviro.elephantnose;

public final class R {
  private R() {}

  public static final class array {
    private array() {}

    public static int light_mode_array = 0x7f030003;
  }

  public static final class color {
    private color() {}

    public static int bg_color = 0x7f060048;

    public static int bg_color2 = 0x7f060049;

    public static int bg_color3 = 0x7f06004a;

    public static int bg_dialog_color = 0x7f06004c;

    public static int bg_second_color = 0x7f06004e;

    public static int bg_selected_color = 0x7f06004f;

    public static int bg_translucent_color = 0x7f060051;

    public static int claw_color = 0x7f060078;

    public static int dialog_dividing_line_color = 0x7f060100;

    public static int hint_text_color = 0x7f060128;

    public static int hint_text_fifth_color = 0x7f060129;

    public static int hint_text_fourth_color = 0x7f06012a;

    public static int hint_text_second_color = 0x7f06012b;

    public static int hint_text_sixth_color = 0x7f06012c;

    public static int hint_text_third_color = 0x7f06012d;

    public static int ic_launcher_background = 0x7f060131;

    public static int line_color = 0x7f060134;

    public static int line_color2 = 0x7f060135;

    public static int line_second_color = 0x7f060136;

    public static int primary_color = 0x7f0603bb;

    public static int small_button_text_color = 0x7f0603fa;

    public static int switch_track_off_color = 0x7f060402;

    public static int switch_track_on_color = 0x7f060403;

    public static int text_color = 0x7f060407;

    public static int text_color2 = 0x7f060408;

    public static int text_color_dark = 0x7f060409;

    public static int text_second_color = 0x7f06040c;

    public static int text_third_color = 0x7f06040f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ai_ic_earphone = 0x7f0800a8;

    public static int bg_anc = 0x7f080119;

    public static int bg_button = 0x7f08011c;

    public static int bg_button_claw = 0x7f08011d;

    public static int bg_button_hint = 0x7f08011e;

    public static int bg_button_small = 0x7f08011f;

    public static int bg_button_small_unchecked = 0x7f080120;

    public static int bg_button_stroke = 0x7f080121;

    public static int bg_card = 0x7f080122;

    public static int bg_card2 = 0x7f080123;

    public static int bg_card3 = 0x7f080124;

    public static int bg_card_checked = 0x7f080125;

    public static int bg_card_white = 0x7f080126;

    public static int bg_content = 0x7f080130;

    public static int bg_content_long = 0x7f080131;

    public static int bg_device = 0x7f080134;

    public static int bg_device_connected = 0x7f080135;

    public static int bg_device_disconnected = 0x7f080136;

    public static int bg_dialog = 0x7f080137;

    public static int bg_dialog_half = 0x7f08013a;

    public static int bg_edit = 0x7f08013c;

    public static int bg_edit_text = 0x7f08013d;

    public static int bg_key_setting = 0x7f080142;

    public static int bg_mark = 0x7f080146;

    public static int bg_no_device = 0x7f080149;

    public static int bg_position_mark = 0x7f08014c;

    public static int bg_upgrade = 0x7f080151;

    public static int ic_about = 0x7f0801d3;

    public static int ic_anc_checked = 0x7f0801d5;

    public static int ic_anc_setting = 0x7f0801d6;

    public static int ic_anc_unchecked = 0x7f0801d7;

    public static int ic_app_logo = 0x7f0801d8;

    public static int ic_arrow = 0x7f0801d9;

    public static int ic_box = 0x7f0801df;

    public static int ic_cancel = 0x7f0801e6;

    public static int ic_circle = 0x7f0801e7;

    public static int ic_cleaning = 0x7f080241;

    public static int ic_drain = 0x7f080348;

    public static int ic_edit = 0x7f080349;

    public static int ic_error = 0x7f08034b;

    public static int ic_error_button = 0x7f08034c;

    public static int ic_eye = 0x7f08034d;

    public static int ic_find_play = 0x7f08034e;

    public static int ic_headphone = 0x7f08035d;

    public static int ic_headset = 0x7f08035e;

    public static int ic_key_setting = 0x7f080360;

    public static int ic_language = 0x7f080362;

    public static int ic_left = 0x7f080363;

    public static int ic_list = 0x7f080365;

    public static int ic_listen = 0x7f080366;

    public static int ic_loading = 0x7f080367;

    public static int ic_location = 0x7f080368;

    public static int ic_logo = 0x7f080369;

    public static int ic_logo2 = 0x7f08036a;

    public static int ic_logo3 = 0x7f08036b;

    public static int ic_logout = 0x7f08036c;

    public static int ic_more = 0x7f080370;

    public static int ic_navigation = 0x7f080375;

    public static int ic_next = 0x7f080376;

    public static int ic_no_preview = 0x7f080377;

    public static int ic_ok = 0x7f080379;

    public static int ic_ows = 0x7f08037a;

    public static int ic_pass_checked = 0x7f08037b;

    public static int ic_pass_unchecked = 0x7f08037c;

    public static int ic_pause = 0x7f08037d;

    public static int ic_play = 0x7f080380;

    public static int ic_positioning = 0x7f080383;

    public static int ic_previous = 0x7f080384;

    public static int ic_privacy = 0x7f080385;

    public static int ic_question_mark = 0x7f080386;

    public static int ic_reset = 0x7f08038c;

    public static int ic_right = 0x7f08038d;

    public static int ic_setting = 0x7f080394;

    public static int ic_speaker = 0x7f08039a;

    public static int ic_stop_checked = 0x7f08039b;

    public static int ic_stop_unchecked = 0x7f08039c;

    public static int ic_switch = 0x7f0803a0;

    public static int ic_toothbrush = 0x7f0803a2;

    public static int ic_tws = 0x7f0803a3;

    public static int ic_upgrade = 0x7f0803a4;

    public static int ic_user = 0x7f0803a5;

    public static int ic_warn_small = 0x7f0803ac;

    public static int ic_warning = 0x7f0803ad;

    public static int ic_wired_earphones = 0x7f0803af;

    public static int image_bg = 0x7f0803b6;

    public static int image_dash_circle = 0x7f0803b7;

    public static int image_dash_line = 0x7f0803b8;

    public static int image_error = 0x7f0803b9;

    public static int image_headphones = 0x7f0803ba;

    public static int image_line_left = 0x7f0803bc;

    public static int image_line_right = 0x7f0803bd;

    public static int image_map = 0x7f0803bf;

    public static int image_music = 0x7f0803c0;

    public static int image_ok = 0x7f0803c1;

    public static int image_product_d13 = 0x7f0803c2;

    public static int image_product_d19 = 0x7f0803c3;

    public static int image_product_d36 = 0x7f0803c4;

    public static int image_product_d37 = 0x7f0803c5;

    public static int image_product_d38 = 0x7f0803c6;

    public static int image_product_d39 = 0x7f0803c7;

    public static int image_product_d49 = 0x7f0803c8;

    public static int image_product_d51 = 0x7f0803c9;

    public static int image_product_d53 = 0x7f0803ca;

    public static int image_product_d55 = 0x7f0803cb;

    public static int image_product_d57 = 0x7f0803cc;

    public static int image_product_d58 = 0x7f0803cd;

    public static int image_product_d59 = 0x7f0803ce;

    public static int image_product_d60 = 0x7f0803cf;

    public static int image_product_d61 = 0x7f0803d0;

    public static int image_product_eva_00 = 0x7f0803d1;

    public static int image_product_eva_01_1 = 0x7f0803d2;

    public static int image_product_overall_a01 = 0x7f0803d3;

    public static int image_product_overall_a03 = 0x7f0803d4;

    public static int image_product_overall_d100 = 0x7f0803d5;

    public static int image_product_overall_d101 = 0x7f0803d6;

    public static int image_product_overall_d102 = 0x7f0803d7;

    public static int image_product_overall_d106 = 0x7f0803d8;

    public static int image_product_overall_d11 = 0x7f0803d9;

    public static int image_product_overall_d110 = 0x7f0803da;

    public static int image_product_overall_d13 = 0x7f0803db;

    public static int image_product_overall_d19 = 0x7f0803dc;

    public static int image_product_overall_d19_pro = 0x7f0803dd;

    public static int image_product_overall_d30 = 0x7f0803de;

    public static int image_product_overall_d32 = 0x7f0803df;

    public static int image_product_overall_d33 = 0x7f0803e0;

    public static int image_product_overall_d36 = 0x7f0803e1;

    public static int image_product_overall_d37 = 0x7f0803e2;

    public static int image_product_overall_d38 = 0x7f0803e3;

    public static int image_product_overall_d39 = 0x7f0803e4;

    public static int image_product_overall_d49 = 0x7f0803e5;

    public static int image_product_overall_d51 = 0x7f0803e6;

    public static int image_product_overall_d53 = 0x7f0803e7;

    public static int image_product_overall_d55 = 0x7f0803e8;

    public static int image_product_overall_d55_pro = 0x7f0803e9;

    public static int image_product_overall_d57 = 0x7f0803ea;

    public static int image_product_overall_d58 = 0x7f0803eb;

    public static int image_product_overall_d59 = 0x7f0803ec;

    public static int image_product_overall_d60 = 0x7f0803ed;

    public static int image_product_overall_d61 = 0x7f0803ee;

    public static int image_product_overall_d67 = 0x7f0803ef;

    public static int image_product_overall_d68 = 0x7f0803f0;

    public static int image_product_overall_d68_pro = 0x7f0803f1;

    public static int image_product_overall_d70 = 0x7f0803f2;

    public static int image_product_overall_d71 = 0x7f0803f3;

    public static int image_product_overall_d71_new = 0x7f0803f4;

    public static int image_product_overall_d71_pro = 0x7f0803f5;

    public static int image_product_overall_d72 = 0x7f0803f6;

    public static int image_product_overall_d73 = 0x7f0803f7;

    public static int image_product_overall_d75 = 0x7f0803f8;

    public static int image_product_overall_d77 = 0x7f0803f9;

    public static int image_product_overall_d78 = 0x7f0803fa;

    public static int image_product_overall_d78_kaz = 0x7f0803fb;

    public static int image_product_overall_d79 = 0x7f0803fc;

    public static int image_product_overall_d81 = 0x7f0803fd;

    public static int image_product_overall_d82 = 0x7f0803fe;

    public static int image_product_overall_d83 = 0x7f0803ff;

    public static int image_product_overall_d85 = 0x7f080400;

    public static int image_product_overall_d86 = 0x7f080401;

    public static int image_product_overall_d86_pro = 0x7f080402;

    public static int image_product_overall_d87 = 0x7f080403;

    public static int image_product_overall_d88 = 0x7f080404;

    public static int image_product_overall_d89 = 0x7f080405;

    public static int image_product_overall_d91 = 0x7f080406;

    public static int image_product_overall_d92 = 0x7f080407;

    public static int image_product_overall_d93 = 0x7f080408;

    public static int image_product_overall_d95 = 0x7f080409;

    public static int image_product_overall_d95_kaz = 0x7f08040a;

    public static int image_product_overall_d95_wf = 0x7f08040b;

    public static int image_product_overall_d96 = 0x7f08040c;

    public static int image_product_overall_d97 = 0x7f08040d;

    public static int image_product_overall_d98 = 0x7f08040e;

    public static int image_product_overall_d99 = 0x7f08040f;

    public static int image_product_overall_eva_00 = 0x7f080410;

    public static int image_product_overall_eva_01 = 0x7f080411;

    public static int image_product_overall_eva_01_1 = 0x7f080412;

    public static int image_product_overall_eva_nerv_tel = 0x7f080413;

    public static int image_product_overall_s01 = 0x7f080414;

    public static int image_product_overall_t02 = 0x7f080415;

    public static int image_product_s01 = 0x7f080416;

    public static int image_scan = 0x7f080418;

    public static int image_spa_007aff = 0x7f080419;

    public static int image_spa_6063ee = 0x7f08041a;

    public static int image_spa_9056d6 = 0x7f08041b;

    public static int image_spa_a6ce39 = 0x7f08041c;

    public static int image_spa_ff3b30 = 0x7f08041d;

    public static int image_spa_ff9500 = 0x7f08041e;

    public static int image_splash = 0x7f08041f;

    public static int image_upgrade = 0x7f080420;

    public static int logo_bt_spa = 0x7f080431;

    public static int logo_spa = 0x7f080432;

    public static int progress_battery = 0x7f080488;

    public static int progress_eq = 0x7f080489;

    public static int progress_media = 0x7f08048a;

    public static int selector_anc = 0x7f0804cc;

    public static int selector_pass = 0x7f0804ce;

    public static int selector_play = 0x7f0804cf;

    public static int selector_preview = 0x7f0804d0;

    public static int selector_stop = 0x7f0804d1;

    public static int shape_circle = 0x7f0804d3;

    public static int shape_circle_selected = 0x7f0804d4;

    public static int switch_thumb = 0x7f0804d7;

    public static int switch_thumb_off = 0x7f0804d8;

    public static int switch_thumb_on = 0x7f0804d9;

    public static int switch_thumb_small = 0x7f0804da;

    public static int switch_thumb_small_off = 0x7f0804db;

    public static int switch_thumb_small_on = 0x7f0804dc;

    public static int switch_track = 0x7f0804dd;

    public static int switch_track_off = 0x7f0804de;

    public static int switch_track_on = 0x7f0804df;

    public static int thumb_eq = 0x7f0804e4;

    public static int thumb_media = 0x7f0804e5;

    public static int yw_1222 = 0x7f0804eb;
  }

  public static final class id {
    private id() {}

    public static int action_loginFragment_to_retrievePasswordFragment = 0x7f090041;

    public static int action_loginGuideFragment_to_loginFragment = 0x7f090042;

    public static int action_loginGuideFragment_to_registerFragment = 0x7f090043;

    public static int action_registerFragment_to_registerVerifyFragment = 0x7f090049;

    public static int action_registerVerifyFragment_to_loginFragment = 0x7f09004a;

    public static int bmap = 0x7f090078;

    public static int bt_add_device = 0x7f09008a;

    public static int bt_agree = 0x7f09008b;

    public static int bt_change = 0x7f09008c;

    public static int bt_change_password = 0x7f09008d;

    public static int bt_eq1 = 0x7f09008f;

    public static int bt_eq2 = 0x7f090090;

    public static int bt_eq3 = 0x7f090091;

    public static int bt_eq4 = 0x7f090092;

    public static int bt_eq5 = 0x7f090093;

    public static int bt_eq6 = 0x7f090094;

    public static int bt_eq7 = 0x7f090095;

    public static int bt_login = 0x7f090097;

    public static int bt_next = 0x7f090099;

    public static int bt_register = 0x7f09009a;

    public static int bt_retrieve_password = 0x7f09009b;

    public static int bt_upgrade = 0x7f09009d;

    public static int btn_start = 0x7f0900b9;

    public static int cb_agreement = 0x7f0900c7;

    public static int cb_anc = 0x7f0900c8;

    public static int cb_close = 0x7f0900c9;

    public static int cb_old_preview = 0x7f0900ca;

    public static int cb_pass = 0x7f0900d0;

    public static int cb_play = 0x7f0900d3;

    public static int cb_preview = 0x7f0900d4;

    public static int cb_preview_again = 0x7f0900d5;

    public static int cl_anc = 0x7f0900e7;

    public static int cl_contact = 0x7f0900e9;

    public static int cl_control = 0x7f0900eb;

    public static int cl_device = 0x7f0900ec;

    public static int cl_device_find = 0x7f0900ee;

    public static int cl_device_type = 0x7f0900ef;

    public static int cl_eq = 0x7f0900f0;

    public static int cl_location = 0x7f0900f1;

    public static int cl_near_find = 0x7f0900f2;

    public static int cl_nod_motion = 0x7f0900f3;

    public static int cl_player = 0x7f0900f6;

    public static int cl_remote_find = 0x7f0900f7;

    public static int cl_sale = 0x7f0900f8;

    public static int cl_turn_motion_desc1 = 0x7f0900fc;

    public static int cl_turn_motion_desc2 = 0x7f0900fd;

    public static int device_list_container = 0x7f090138;

    public static int et_nick_name = 0x7f090173;

    public static int et_user_id = 0x7f090177;

    public static int et_user_old_password = 0x7f090178;

    public static int et_user_password = 0x7f090179;

    public static int et_user_password_again = 0x7f09017a;

    public static int et_verify_code = 0x7f09017b;

    public static int fl_mode_bg = 0x7f090195;

    public static int imageView = 0x7f0901ca;

    public static int iv_arrow = 0x7f0901f2;

    public static int iv_back = 0x7f0901f6;

    public static int iv_bg_upgrade = 0x7f0901f7;

    public static int iv_cancel = 0x7f0901f9;

    public static int iv_cover = 0x7f090201;

    public static int iv_device = 0x7f090205;

    public static int iv_device_icon = 0x7f090206;

    public static int iv_device_image = 0x7f090207;

    public static int iv_edit = 0x7f090208;

    public static int iv_edit_name = 0x7f090209;

    public static int iv_line_left = 0x7f090210;

    public static int iv_line_right = 0x7f090211;

    public static int iv_loading = 0x7f090214;

    public static int iv_location = 0x7f090215;

    public static int iv_logo = 0x7f090216;

    public static int iv_map = 0x7f090217;

    public static int iv_map_device = 0x7f090218;

    public static int iv_map_marker = 0x7f090219;

    public static int iv_msg_icon = 0x7f09021c;

    public static int iv_near_find = 0x7f09021d;

    public static int iv_next = 0x7f09021e;

    public static int iv_no_device = 0x7f09021f;

    public static int iv_position = 0x7f090227;

    public static int iv_positioning = 0x7f090228;

    public static int iv_previous = 0x7f090229;

    public static int iv_remote_find = 0x7f09022c;

    public static int iv_result = 0x7f09022d;

    public static int iv_scan_device = 0x7f090230;

    public static int iv_settings = 0x7f090234;

    public static int iv_splash = 0x7f090237;

    public static int iv_type_list = 0x7f090241;

    public static int iv_upgrade = 0x7f090243;

    public static int iv_user = 0x7f090244;

    public static int iv_warn = 0x7f090249;

    public static int ll_about = 0x7f09026c;

    public static int ll_account_deletion = 0x7f09026d;

    public static int ll_ai = 0x7f09026e;

    public static int ll_anc = 0x7f090274;

    public static int ll_box_battery = 0x7f090279;

    public static int ll_change_password = 0x7f09027f;

    public static int ll_claw = 0x7f090281;

    public static int ll_claw_reminders = 0x7f090282;

    public static int ll_clean_mode = 0x7f090284;

    public static int ll_cleaning = 0x7f090285;

    public static int ll_couple_team_mode = 0x7f09028a;

    public static int ll_drain = 0x7f090291;

    public static int ll_email = 0x7f090292;

    public static int ll_eq_1 = 0x7f090294;

    public static int ll_eq_10 = 0x7f090295;

    public static int ll_eq_2 = 0x7f090296;

    public static int ll_eq_3 = 0x7f090297;

    public static int ll_eq_4 = 0x7f090298;

    public static int ll_eq_5 = 0x7f090299;

    public static int ll_eq_6 = 0x7f09029a;

    public static int ll_eq_7 = 0x7f09029b;

    public static int ll_eq_8 = 0x7f09029c;

    public static int ll_eq_9 = 0x7f09029d;

    public static int ll_fuction = 0x7f0902a1;

    public static int ll_half_in_ear_headphones = 0x7f0902a2;

    public static int ll_headsets = 0x7f0902a3;

    public static int ll_hearing_aid = 0x7f0902a4;

    public static int ll_in_ear_headphones = 0x7f0902a8;

    public static int ll_intelligent_product = 0x7f0902aa;

    public static int ll_key_setting = 0x7f0902ab;

    public static int ll_language_setting = 0x7f0902af;

    public static int ll_ldac = 0x7f0902b0;

    public static int ll_learn_more = 0x7f0902b1;

    public static int ll_left_battery = 0x7f0902b2;

    public static int ll_left_click = 0x7f0902b3;

    public static int ll_left_double_click = 0x7f0902b4;

    public static int ll_left_eq = 0x7f0902b5;

    public static int ll_left_key = 0x7f0902b6;

    public static int ll_left_long_press = 0x7f0902b7;

    public static int ll_left_triple_click = 0x7f0902b8;

    public static int ll_left_volume = 0x7f0902b9;

    public static int ll_light_mode = 0x7f0902ba;

    public static int ll_logout = 0x7f0902bd;

    public static int ll_manage = 0x7f0902be;

    public static int ll_mobile_number = 0x7f0902c0;

    public static int ll_motion = 0x7f0902c2;

    public static int ll_music_name = 0x7f0902c4;

    public static int ll_nickname = 0x7f0902c6;

    public static int ll_nod_motion = 0x7f0902c8;

    public static int ll_open_headphones = 0x7f0902c9;

    public static int ll_ota = 0x7f0902ca;

    public static int ll_overseas_zone = 0x7f0902cd;

    public static int ll_privacy = 0x7f0902d6;

    public static int ll_reset = 0x7f0902db;

    public static int ll_right_battery = 0x7f0902dc;

    public static int ll_right_click = 0x7f0902dd;

    public static int ll_right_double_click = 0x7f0902de;

    public static int ll_right_eq = 0x7f0902df;

    public static int ll_right_key = 0x7f0902e0;

    public static int ll_right_long_press = 0x7f0902e1;

    public static int ll_right_triple_click = 0x7f0902e2;

    public static int ll_right_volume = 0x7f0902e3;

    public static int ll_sensitive_mode = 0x7f0902ec;

    public static int ll_settings = 0x7f0902ee;

    public static int ll_shake_motion = 0x7f0902ef;

    public static int ll_somatosensory = 0x7f0902f0;

    public static int ll_spatial_audio = 0x7f0902f1;

    public static int ll_spatial_audio_center = 0x7f0902f2;

    public static int ll_turn_motion = 0x7f0902fa;

    public static int ll_user_id = 0x7f0902fc;

    public static int ll_user_old_password = 0x7f0902fd;

    public static int ll_user_password = 0x7f0902fe;

    public static int ll_user_password_again = 0x7f0902ff;

    public static int ll_verify_code = 0x7f090300;

    public static int ll_wired_earphones = 0x7f090308;

    public static int loginFragment = 0x7f09030e;

    public static int loginGuideFragment = 0x7f09030f;

    public static int msg_header_container = 0x7f090351;

    public static int nav_host_fragment = 0x7f09036f;

    public static int nav_register_login = 0x7f090371;

    public static int pb_box_battery = 0x7f09039e;

    public static int pb_left_battery = 0x7f09039f;

    public static int pb_right_battery = 0x7f0903a1;

    public static int progress = 0x7f0903bc;

    public static int registerFragment = 0x7f0903e1;

    public static int registerVerifyFragment = 0x7f0903e2;

    public static int retrievePasswordFragment = 0x7f0903f0;

    public static int rv_code = 0x7f090403;

    public static int rv_device_list = 0x7f090406;

    public static int rv_scan_device_list = 0x7f09040b;

    public static int sb_eq_1 = 0x7f090416;

    public static int sb_eq_10 = 0x7f090417;

    public static int sb_eq_2 = 0x7f090418;

    public static int sb_eq_3 = 0x7f090419;

    public static int sb_eq_4 = 0x7f09041a;

    public static int sb_eq_5 = 0x7f09041b;

    public static int sb_eq_6 = 0x7f09041c;

    public static int sb_eq_7 = 0x7f09041d;

    public static int sb_eq_8 = 0x7f09041e;

    public static int sb_eq_9 = 0x7f09041f;

    public static int sb_play = 0x7f090420;

    public static int sv_search = 0x7f0904b2;

    public static int sv_settings = 0x7f0904b3;

    public static int sw_claw_reminders = 0x7f0904b6;

    public static int sw_eq = 0x7f0904b7;

    public static int sw_ldac = 0x7f0904b8;

    public static int sw_near_find = 0x7f0904b9;

    public static int sw_nod_motion = 0x7f0904ba;

    public static int sw_shake_motion = 0x7f0904bb;

    public static int sw_spatial_audio = 0x7f0904bc;

    public static int sw_turn_motion = 0x7f0904bd;

    public static int title_bar = 0x7f090508;

    public static int tv_30_s = 0x7f090562;

    public static int tv_60_s = 0x7f090563;

    public static int tv_90_s = 0x7f090564;

    public static int tv_account_deletion = 0x7f090565;

    public static int tv_account_deletion_detail = 0x7f090566;

    public static int tv_after_sales = 0x7f090569;

    public static int tv_after_sales_content = 0x7f09056a;

    public static int tv_agreement = 0x7f09056b;

    public static int tv_ai = 0x7f09056c;

    public static int tv_amap = 0x7f090574;

    public static int tv_anc = 0x7f090575;

    public static int tv_anc_title = 0x7f090576;

    public static int tv_author = 0x7f09057a;

    public static int tv_baidu_map = 0x7f09057b;

    public static int tv_battery = 0x7f09057c;

    public static int tv_bobblehead = 0x7f09057d;

    public static int tv_bobblehead_state = 0x7f09057e;

    public static int tv_box_battery = 0x7f09057f;

    public static int tv_cancel = 0x7f090582;

    public static int tv_change_password = 0x7f090585;

    public static int tv_change_password_detail = 0x7f090586;

    public static int tv_choose_photo = 0x7f090587;

    public static int tv_claw = 0x7f090588;

    public static int tv_claw_reminder_sync_status = 0x7f090589;

    public static int tv_close = 0x7f09058b;

    public static int tv_common_settings = 0x7f09058c;

    public static int tv_contact = 0x7f09058e;

    public static int tv_country_name = 0x7f090593;

    public static int tv_couple_team_mode = 0x7f090594;

    public static int tv_db_high = 0x7f090599;

    public static int tv_db_low = 0x7f09059a;

    public static int tv_db_mid = 0x7f09059b;

    public static int tv_device_find = 0x7f0905a1;

    public static int tv_device_mac = 0x7f0905a3;

    public static int tv_device_name = 0x7f0905a4;

    public static int tv_disagree = 0x7f0905a5;

    public static int tv_distance = 0x7f0905a7;

    public static int tv_email = 0x7f0905aa;

    public static int tv_email_detail = 0x7f0905ab;

    public static int tv_eq_1 = 0x7f0905ac;

    public static int tv_eq_10 = 0x7f0905ad;

    public static int tv_eq_2 = 0x7f0905ae;

    public static int tv_eq_3 = 0x7f0905af;

    public static int tv_eq_4 = 0x7f0905b0;

    public static int tv_eq_5 = 0x7f0905b1;

    public static int tv_eq_6 = 0x7f0905b2;

    public static int tv_eq_7 = 0x7f0905b3;

    public static int tv_eq_8 = 0x7f0905b4;

    public static int tv_eq_9 = 0x7f0905b5;

    public static int tv_eq_adjust = 0x7f0905b6;

    public static int tv_eq_name = 0x7f0905b7;

    public static int tv_forgot_password = 0x7f0905bd;

    public static int tv_gameplay_discovery = 0x7f0905bf;

    public static int tv_get_code = 0x7f0905c0;

    public static int tv_half_in_ear_headphones = 0x7f0905c2;

    public static int tv_headsets = 0x7f0905c3;

    public static int tv_hint = 0x7f0905c4;

    public static int tv_in_ear_headphones = 0x7f0905c8;

    public static int tv_input_verify = 0x7f0905c9;

    public static int tv_input_verify_tip = 0x7f0905ca;

    public static int tv_intelligent_product = 0x7f0905cb;

    public static int tv_left_battery = 0x7f0905d4;

    public static int tv_left_click_state = 0x7f0905d5;

    public static int tv_left_double_click_state = 0x7f0905d6;

    public static int tv_left_ear = 0x7f0905d7;

    public static int tv_left_eq_state = 0x7f0905d8;

    public static int tv_left_long_press_state = 0x7f0905d9;

    public static int tv_left_reset = 0x7f0905da;

    public static int tv_left_triple_click_state = 0x7f0905db;

    public static int tv_left_volume_state = 0x7f0905dc;

    public static int tv_link = 0x7f0905dd;

    public static int tv_location = 0x7f0905df;

    public static int tv_mobile_number = 0x7f0905e6;

    public static int tv_mobile_number_detail = 0x7f0905e7;

    public static int tv_msg = 0x7f0905e9;

    public static int tv_msg_title = 0x7f0905ea;

    public static int tv_music_name = 0x7f0905eb;

    public static int tv_near_find = 0x7f0905ee;

    public static int tv_nick_name_rule = 0x7f0905f0;

    public static int tv_nick_name_tip = 0x7f0905f1;

    public static int tv_nickname = 0x7f0905f2;

    public static int tv_nickname_detail = 0x7f0905f3;

    public static int tv_nod = 0x7f0905f6;

    public static int tv_nod_motion = 0x7f0905f7;

    public static int tv_nod_state = 0x7f0905f8;

    public static int tv_ok = 0x7f0905fb;

    public static int tv_open_headphones = 0x7f0905fc;

    public static int tv_overseas_zone = 0x7f0905fe;

    public static int tv_pass = 0x7f0905ff;

    public static int tv_percent = 0x7f090605;

    public static int tv_phone_code = 0x7f090607;

    public static int tv_photo = 0x7f090608;

    public static int tv_played_time = 0x7f09060a;

    public static int tv_player = 0x7f09060b;

    public static int tv_policy_tip = 0x7f09060c;

    public static int tv_privacy_policy = 0x7f09061b;

    public static int tv_progress = 0x7f09061c;

    public static int tv_purchase_path = 0x7f09061d;

    public static int tv_purchase_path1 = 0x7f09061e;

    public static int tv_purchase_path2 = 0x7f09061f;

    public static int tv_purchase_path3 = 0x7f090620;

    public static int tv_remaining_time = 0x7f090629;

    public static int tv_remote_find = 0x7f09062a;

    public static int tv_reset = 0x7f09062c;

    public static int tv_retrieve_password = 0x7f09062d;

    public static int tv_right_battery = 0x7f09062f;

    public static int tv_right_click_state = 0x7f090630;

    public static int tv_right_double_click_state = 0x7f090631;

    public static int tv_right_ear = 0x7f090632;

    public static int tv_right_eq_state = 0x7f090633;

    public static int tv_right_long_press_state = 0x7f090634;

    public static int tv_right_reset = 0x7f090635;

    public static int tv_right_triple_click_state = 0x7f090636;

    public static int tv_right_volume_state = 0x7f090637;

    public static int tv_rule1 = 0x7f09063f;

    public static int tv_rule2 = 0x7f090640;

    public static int tv_sacn_device = 0x7f090641;

    public static int tv_save = 0x7f090642;

    public static int tv_scan_tip = 0x7f090643;

    public static int tv_shake_motion = 0x7f090646;

    public static int tv_sleep_music = 0x7f090647;

    public static int tv_state = 0x7f09064a;

    public static int tv_tencent_map = 0x7f090650;

    public static int tv_time = 0x7f090656;

    public static int tv_tips = 0x7f090658;

    public static int tv_title = 0x7f090659;

    public static int tv_title_location = 0x7f09065a;

    public static int tv_turn_left = 0x7f090661;

    public static int tv_turn_left_state = 0x7f090662;

    public static int tv_turn_motion = 0x7f090663;

    public static int tv_turn_right = 0x7f090664;

    public static int tv_turn_right_state = 0x7f090665;

    public static int tv_upgradable = 0x7f090666;

    public static int tv_upgrade_tip1 = 0x7f090667;

    public static int tv_upgrade_tip2 = 0x7f090668;

    public static int tv_user_name = 0x7f09066a;

    public static int tv_version = 0x7f09066d;

    public static int tv_welcome = 0x7f090674;

    public static int tv_wired_earphones = 0x7f090675;

    public static int view_30_s = 0x7f09068a;

    public static int view_60_s = 0x7f09068b;

    public static int view_90_s = 0x7f09068c;

    public static int view_height_line = 0x7f09068f;

    public static int view_line = 0x7f090690;

    public static int view_line1 = 0x7f090691;

    public static int view_line2 = 0x7f090692;

    public static int view_state = 0x7f09069a;

    public static int view_width_line = 0x7f0906a1;

    public static int web_view = 0x7f0906ad;

    public static int wheel_option = 0x7f0906af;
  }

  public static final class layout {
    private layout() {}

    public static int activity_about = 0x7f0c001c;

    public static int activity_device = 0x7f0c0034;

    public static int activity_device_find = 0x7f0c0035;

    public static int activity_device_list = 0x7f0c0036;

    public static int activity_device_toothbrush = 0x7f0c0037;

    public static int activity_device_type = 0x7f0c0038;

    public static int activity_edit_email = 0x7f0c0039;

    public static int activity_edit_nick_name = 0x7f0c003a;

    public static int activity_edit_password = 0x7f0c003b;

    public static int activity_edit_phone = 0x7f0c003c;

    public static int activity_gameplay_discovery = 0x7f0c003f;

    public static int activity_hearing_aiding = 0x7f0c0040;

    public static int activity_key_settings = 0x7f0c0044;

    public static int activity_motion = 0x7f0c0047;

    public static int activity_ota = 0x7f0c0048;

    public static int activity_qh_ps = 0x7f0c0049;

    public static int activity_register_login = 0x7f0c004a;

    public static int activity_scan_device = 0x7f0c004b;

    public static int activity_settings = 0x7f0c004c;

    public static int activity_splash = 0x7f0c0050;

    public static int activity_user = 0x7f0c0051;

    public static int activity_web = 0x7f0c0054;

    public static int dialog_aiding_eq = 0x7f0c00a9;

    public static int dialog_anc = 0x7f0c00aa;

    public static int dialog_choose_map = 0x7f0c00ab;

    public static int dialog_choose_photo = 0x7f0c00ac;

    public static int dialog_common = 0x7f0c00b8;

    public static int dialog_country_code = 0x7f0c00b9;

    public static int dialog_custom_eq = 0x7f0c00ba;

    public static int dialog_edit_device_name = 0x7f0c00bb;

    public static int dialog_loading = 0x7f0c00c3;

    public static int dialog_picker = 0x7f0c00c4;

    public static int dialog_policy = 0x7f0c00c5;

    public static int dialog_upgrade = 0x7f0c00c6;

    public static int fragment_login = 0x7f0c00ca;

    public static int fragment_login_guide = 0x7f0c00cb;

    public static int fragment_register = 0x7f0c00cc;

    public static int fragment_register_verify = 0x7f0c00cd;

    public static int fragment_retrieve_password = 0x7f0c00ce;

    public static int item_country_code = 0x7f0c00f7;

    public static int item_device = 0x7f0c00f8;

    public static int item_device_scanned = 0x7f0c00f9;

    public static int item_device_type = 0x7f0c00fa;

    public static int view_map_marker = 0x7f0c0172;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0001;

    public static int ic_launcher_foreground = 0x7f0e0002;

    public static int ic_launcher_round = 0x7f0e0003;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_register_login = 0x7f0f0000;
  }

  public static final class raw {
    private raw() {}

    public static int opening = 0x7f110004;

    public static int ps = 0x7f110006;

    public static int qh = 0x7f110008;
  }

  public static final class string {
    private string() {}

    public static int a_map = 0x7f120000;

    public static int about_us = 0x7f12001c;

    public static int account_deletion = 0x7f12001d;

    public static int account_deletion_tip = 0x7f12001e;

    public static int account_format = 0x7f12001f;

    public static int account_number = 0x7f120020;

    public static int action_setting = 0x7f120021;

    public static int add_device = 0x7f120022;

    public static int adjust_max_volume_tip = 0x7f120023;

    public static int after_sales_policy = 0x7f120024;

    public static int after_sales_policy_content = 0x7f120025;

    public static int agree = 0x7f12009a;

    public static int agreement_tip = 0x7f12009b;

    public static int ai = 0x7f12009c;

    public static int ai_entry_account_missing = 0x7f12009d;

    public static int ai_entry_device_id_missing = 0x7f12009e;

    public static int ai_entry_device_missing = 0x7f12009f;

    public static int ai_entry_launch_failed = 0x7f1200a0;

    public static int ai_entry_login_missing = 0x7f1200a1;

    public static int ai_entry_not_ready = 0x7f1200a2;

    public static int ai_entry_product_missing = 0x7f1200a3;

    public static int ai_entry_sdk_not_initialized = 0x7f1200a4;

    public static int ai_entry_upgrade_required = 0x7f1200a5;

    public static int ai_experience = 0x7f1200a6;

    public static int anc = 0x7f1200a7;

    public static int anc_control = 0x7f1200a8;

    public static int anc_only = 0x7f1200a9;

    public static int anc_or_pass = 0x7f1200aa;

    public static int answer = 0x7f1200ac;

    public static int answer_or_hang_up = 0x7f1200ad;

    public static int answer_phone = 0x7f1200ae;

    public static int app_default = 0x7f1200af;

    public static int app_name = 0x7f1200b0;

    public static int available_device = 0x7f1200b2;

    public static int back = 0x7f1200b3;

    public static int baidu_map = 0x7f1200b4;

    public static int battery_level = 0x7f1200b5;

    public static int battery_low_tip = 0x7f1200b6;

    public static int bobblehead_tip = 0x7f1200b7;

    public static int bobblehead_x2 = 0x7f1200b8;

    public static int breathing_light = 0x7f1200bf;

    public static int camera_permission_prompt = 0x7f1200c8;

    public static int cancel = 0x7f1200c9;

    public static int change_email = 0x7f1200ca;

    public static int change_mobile_number = 0x7f1200cb;

    public static int change_password = 0x7f1200cc;

    public static int choose_from_album = 0x7f1200d0;

    public static int classic = 0x7f1200d1;

    public static int classical_music = 0x7f1200d2;

    public static int claw_assistant_name = 0x7f120105;

    public static int claw_login_failed = 0x7f12015a;

    public static int claw_name = 0x7f120168;

    public static int claw_unavailable = 0x7f1202c5;

    public static int clean_mode = 0x7f120322;

    public static int cleaning = 0x7f120323;

    public static int cleaning_mode = 0x7f120324;

    public static int cleaning_time = 0x7f120325;

    public static int cleaning_tip = 0x7f120326;

    public static int click = 0x7f120328;

    public static int click_reset = 0x7f120329;

    public static int close = 0x7f12032a;

    public static int common_settings = 0x7f12033b;

    public static int connect_bluetooth_tip = 0x7f12033f;

    public static int connect_network_tip = 0x7f120340;

    public static int connect_permission_prompt = 0x7f120341;

    public static int connected = 0x7f120342;

    public static int contact_number_content = 0x7f120343;

    public static int country_code = 0x7f120344;

    public static int country_music = 0x7f120345;

    public static int couple_mode = 0x7f120346;

    public static int couple_team_mode = 0x7f120347;

    public static int custom = 0x7f120348;

    public static int custom1 = 0x7f120349;

    public static int custom_eq = 0x7f12034a;

    public static int decrease_volume = 0x7f12034b;

    public static int delete_device = 0x7f12034c;

    public static int delete_device_msg = 0x7f12034d;

    public static int delete_failed = 0x7f12034e;

    public static int delete_successfully = 0x7f120351;

    public static int device_bl_upgradable = 0x7f120353;

    public static int device_bl_version = 0x7f120354;

    public static int device_connect_fail = 0x7f120355;

    public static int device_find = 0x7f120356;

    public static int device_list = 0x7f120357;

    public static int disagree_and_exit = 0x7f120358;

    public static int disconnected = 0x7f120359;

    public static int distance_km = 0x7f12035a;

    public static int distance_m = 0x7f12035b;

    public static int double_click = 0x7f12035c;

    public static int drain = 0x7f12035d;

    public static int drain_tip = 0x7f12035e;

    public static int edit_nick_name = 0x7f12035f;

    public static int electric_toothbrush = 0x7f120360;

    public static int email = 0x7f120361;

    public static int email_format_error = 0x7f120362;

    public static int english = 0x7f120363;

    public static int eq = 0x7f120364;

    public static int eq_adjust = 0x7f120365;

    public static int error = 0x7f120366;

    public static int error_10001 = 0x7f120367;

    public static int error_10002 = 0x7f120368;

    public static int error_10003 = 0x7f120369;

    public static int error_10004 = 0x7f12036a;

    public static int error_10005 = 0x7f12036b;

    public static int error_10006 = 0x7f12036c;

    public static int error_10007 = 0x7f12036d;

    public static int error_10008 = 0x7f12036e;

    public static int error_10009 = 0x7f12036f;

    public static int error_10010 = 0x7f120370;

    public static int error_10011 = 0x7f120371;

    public static int error_10012 = 0x7f120372;

    public static int error_10013 = 0x7f120373;

    public static int error_10014 = 0x7f120374;

    public static int error_10015 = 0x7f120375;

    public static int error_10016 = 0x7f120376;

    public static int error_2014 = 0x7f120377;

    public static int error_2038 = 0x7f120378;

    public static int error_default = 0x7f12037a;

    public static int exit_confirm = 0x7f12037c;

    public static int follow_system = 0x7f120386;

    public static int forgot_password = 0x7f120387;

    public static int format_error = 0x7f120388;

    public static int funk = 0x7f12038a;

    public static int game_mode = 0x7f12038b;

    public static int gameplay_discovery = 0x7f12038c;

    public static int get_verification_code = 0x7f12038d;

    public static int half_in_ear_headphone = 0x7f12038e;

    public static int hang_up_or_reject_call = 0x7f12038f;

    public static int hangup = 0x7f120390;

    public static int headset = 0x7f120391;

    public static int hearing_aid_settings = 0x7f120392;

    public static int image_save_success_tip = 0x7f12039c;

    public static int in_ear_headphone = 0x7f12039d;

    public static int increase_volume = 0x7f12039e;

    public static int input_old_password = 0x7f12039f;

    public static int input_password = 0x7f1203a0;

    public static int input_password_again = 0x7f1203a1;

    public static int input_verify = 0x7f1203a2;

    public static int input_verify_tip = 0x7f1203a3;

    public static int jazz = 0x7f1203a6;

    public static int key_settings = 0x7f1203ab;

    public static int language_chinese = 0x7f1203b0;

    public static int language_settings = 0x7f1203b1;

    public static int latest_version_tip = 0x7f1203b2;

    public static int ldac = 0x7f1203b3;

    public static int ldac_reboot_tip = 0x7f1203b4;

    public static int learn_more = 0x7f1203b5;

    public static int left_ear = 0x7f1203b6;

    public static int light_effect_setting = 0x7f1203bd;

    public static int location = 0x7f1203be;

    public static int location_disable = 0x7f1203bf;

    public static int location_open_tip = 0x7f1203c0;

    public static int location_permission_prompt = 0x7f1203c1;

    public static int login_account = 0x7f1203c2;

    public static int logout = 0x7f1203c3;

    public static int logout_tips = 0x7f1203c4;

    public static int long_press = 0x7f1203c5;

    public static int mobile_number = 0x7f1203eb;

    public static int mobile_number_or_email = 0x7f1203ec;

    public static int mobile_number_or_email_login = 0x7f1203ed;

    public static int modification_failed = 0x7f1203ee;

    public static int modification_successful = 0x7f1203ef;

    public static int motion_tips = 0x7f1203f1;

    public static int motion_use_tips = 0x7f1203f2;

    public static int msg_notify = 0x7f1203f3;

    public static int nature = 0x7f120432;

    public static int navigation = 0x7f120435;

    public static int new_version_tip = 0x7f120436;

    public static int next = 0x7f120437;

    public static int next_song = 0x7f120438;

    public static int nick_name_rule = 0x7f120439;

    public static int nick_name_rule1 = 0x7f12043a;

    public static int nick_name_rule2 = 0x7f12043b;

    public static int nick_name_tip = 0x7f12043c;

    public static int nickname = 0x7f12043d;

    public static int no_device = 0x7f12043e;

    public static int no_map_app = 0x7f12043f;

    public static int nod_motion_switch = 0x7f120440;

    public static int nod_x2 = 0x7f120441;

    public static int none = 0x7f120442;

    public static int off = 0x7f120445;

    public static int official_website_link_content = 0x7f120446;

    public static int ok = 0x7f120447;

    public static int on = 0x7f120448;

    public static int open_bluetooth_tip = 0x7f120449;

    public static int open_earphones = 0x7f12044a;

    public static int ota_upgrade = 0x7f12044b;

    public static int overseas_section = 0x7f12044c;

    public static int pass = 0x7f12044d;

    public static int password = 0x7f12044e;

    public static int password_format_error = 0x7f12044f;

    public static int password_inconsistent_tip = 0x7f120450;

    public static int pause = 0x7f120456;

    public static int play = 0x7f12045e;

    public static int play_music_tips = 0x7f12045f;

    public static int play_or_pause = 0x7f120460;

    public static int play_sound = 0x7f120461;

    public static int play_sound_hint = 0x7f120462;

    public static int play_sound_hint_title = 0x7f120463;

    public static int player = 0x7f120464;

    public static int please_confirm_password = 0x7f120465;

    public static int please_connect_bluetooth = 0x7f120466;

    public static int please_input_device_name = 0x7f120467;

    public static int please_input_email = 0x7f120468;

    public static int please_input_phone = 0x7f120469;

    public static int please_input_phone_or_email = 0x7f12046a;

    public static int please_open_bluetooth = 0x7f12046b;

    public static int please_open_spatial_audio = 0x7f12046c;

    public static int policy_agree_tip = 0x7f12046d;

    public static int pop_music = 0x7f12046e;

    public static int previous_song = 0x7f12046f;

    public static int privacy_policy = 0x7f120470;

    public static int purchase_path = 0x7f1204bd;

    public static int purchase_path1 = 0x7f1204be;

    public static int purchase_path2 = 0x7f1204bf;

    public static int purchase_path3 = 0x7f1204c0;

    public static int reboot_rename_tips = 0x7f1204c3;

    public static int register_account = 0x7f1204e0;

    public static int rename_device = 0x7f1204e1;

    public static int rename_reboot_tip = 0x7f1204e2;

    public static int reset = 0x7f1204e3;

    public static int reset_device = 0x7f1204e4;

    public static int reset_tips = 0x7f1204e5;

    public static int retrieve_password = 0x7f1204e6;

    public static int retrieve_password_success = 0x7f1204e7;

    public static int right_ear = 0x7f1204e8;

    public static int rock_roll = 0x7f1204e9;

    public static int save = 0x7f1204eb;

    public static int scan_device = 0x7f1204ec;

    public static int scan_device_tips1 = 0x7f1204ed;

    public static int scanning_device = 0x7f1204ee;

    public static int scanning_permission_prompt = 0x7f1204ef;

    public static int second = 0x7f1204f4;

    public static int sensitive_mode = 0x7f1204f5;

    public static int settings = 0x7f1204f6;

    public static int shake_motion_switch = 0x7f1204f7;

    public static int sign_in = 0x7f1204fa;

    public static int sign_up = 0x7f1204fb;

    public static int sign_up_fail = 0x7f1204fc;

    public static int sign_up_success = 0x7f1204fd;

    public static int sleep_music = 0x7f1204fe;

    public static int smart_features = 0x7f1204ff;

    public static int somatosensory = 0x7f120500;

    public static int somatosensory_switch = 0x7f120501;

    public static int spatial_audio = 0x7f120502;

    public static int spatial_audio_centered = 0x7f120503;

    public static int spatial_audio_centered_tips = 0x7f120504;

    public static int spatial_audio_switch = 0x7f120505;

    public static int speech = 0x7f120506;

    public static int storage_permission_prompt = 0x7f120508;

    public static int storage_permission_write_prompt = 0x7f120509;

    public static int take_photo = 0x7f12050c;

    public static int team_mode = 0x7f12050d;

    public static int techno = 0x7f12050e;

    public static int tencent_map = 0x7f12050f;

    public static int tips = 0x7f120511;

    public static int toolbox = 0x7f120512;

    public static int triple_click = 0x7f120513;

    public static int turn_left_and_turn_back = 0x7f120515;

    public static int turn_motion_switch = 0x7f120516;

    public static int turn_off_light = 0x7f120517;

    public static int turn_on_light = 0x7f120518;

    public static int turn_right_and_turn_back = 0x7f120519;

    public static int tws_connect_tip = 0x7f12051a;

    public static int upgrade_exit_tip = 0x7f12051b;

    public static int upgrade_now = 0x7f12051c;

    public static int upgrade_tip1 = 0x7f12051d;

    public static int upgrade_tip2 = 0x7f12051e;

    public static int upgrading_fail = 0x7f12051f;

    public static int upgrading_success = 0x7f120520;

    public static int upgrading_wait = 0x7f120521;

    public static int user_agreement = 0x7f120523;

    public static int user_agreement_and_privacy_policy = 0x7f120524;

    public static int verification_code = 0x7f120525;

    public static int verify_and_set_password = 0x7f120526;

    public static int voice_assistant = 0x7f120527;

    public static int volume = 0x7f120528;

    public static int welcome = 0x7f12052a;

    public static int welcome_register = 0x7f12052b;

    public static int welcome_use = 0x7f12052c;

    public static int white_noise_tip = 0x7f12052d;

    public static int wired_earphones = 0x7f12052e;

    public static int xbz_claw_reminders_hint = 0x7f12052f;

    public static int xbz_claw_reminders_sync_pending = 0x7f120530;

    public static int xbz_claw_reminders_toggle = 0x7f120531;

    public static int xbz_spa_default_name = 0x7f120532;
  }

  public static final class style {
    private style() {}

    public static int CircleStyle = 0x7f130124;

    public static int RoundStyle = 0x7f130169;

    public static int Theme_ElephantNose = 0x7f130257;

    public static int Theme_ElephantNose_ClawEntry = 0x7f130258;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f150002;

    public static int data_extraction_rules = 0x7f150004;
  }
}
