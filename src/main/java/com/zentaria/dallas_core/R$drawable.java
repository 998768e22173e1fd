/*
 * Maps drawable names to fixed int identifiers, and the rest of the program refers to the names
 * instead of the raw numbers. The class has no methods and no mutable state. Each entry is a
 * static final int set from a literal, so it is a compile-time constant that javac copies into any
 * class that reads it. Nothing has to run first and calls need no order. Every value shares the
 * upper half 0x7f08, and the values rise as the list goes down, the same way the names run
 * alphabetically.
 */
package com.zentaria.dallas_core;

/**
 * Declared final and given only a private constructor, so it can't be subclassed or instantiated
 * from outside; every member is reached statically, as in R$drawable.bg. Because the fields are
 * compile-time constants, a class that reads one keeps its own copy of the number. If a value here
 * changes, every class that uses it must be recompiled, or it goes on using the old number.
 */
public final class R$drawable {

    /**
     * Private with an empty body, so only code inside this class could create an instance, and
     * nothing here does. The class is purely a holder of constants.
     */
    private R$drawable() {
    }

    /**
     * First and smallest value in the table. As a worked number, 0x7f080009 is 127 × 16777216 + 8
     * × 65536 + 9 = 2130706432 + 524288 + 9 = 2131230729 in decimal, and that decimal form is the
     * one that shows up in logs or debuggers. Every value lies well below Integer.MAX_VALUE
     * (0x7fffffff) and is positive, so none can collide with 0 or -1 when a caller uses those to
     * mean no drawable.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080009;

    public static final int abc_action_bar_item_background_material = 0x7f08000a;

    public static final int abc_btn_borderless_material = 0x7f08000b;

    public static final int abc_btn_check_material = 0x7f08000c;

    /**
     * The three entries from here on hold the consecutive values 0x7f08000d, 0x7f08000e and
     * 0x7f08000f. Neighbouring values still don't let callers step from one name to the next by
     * adding 1, because the sequence has gaps further down.
     */
    public static final int abc_btn_check_material_anim = 0x7f08000d;

    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000e;

    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000f;

    public static final int abc_btn_colored_material = 0x7f080010;

    public static final int abc_btn_default_mtrl_shape = 0x7f080011;

    public static final int abc_btn_radio_material = 0x7f080012;

    public static final int abc_btn_radio_material_anim = 0x7f080013;

    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080014;

    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080015;

    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080016;

    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080017;

    public static final int abc_cab_background_internal_bg = 0x7f080018;

    public static final int abc_cab_background_top_material = 0x7f080019;

    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08001a;

    public static final int abc_control_background_material = 0x7f08001b;

    public static final int abc_dialog_material_background = 0x7f08001c;

    public static final int abc_edit_text_material = 0x7f08001d;

    public static final int abc_ic_ab_back_material = 0x7f08001e;

    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001f;

    public static final int abc_ic_clear_material = 0x7f080020;

    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080021;

    public static final int abc_ic_go_search_api_material = 0x7f080022;

    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080023;

    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080024;

    public static final int abc_ic_menu_overflow_material = 0x7f080025;

    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080026;

    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080027;

    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080028;

    public static final int abc_ic_search_api_material = 0x7f080029;

    public static final int abc_ic_star_black_16dp = 0x7f08002a;

    public static final int abc_ic_star_black_36dp = 0x7f08002b;

    public static final int abc_ic_star_black_48dp = 0x7f08002c;

    public static final int abc_ic_star_half_black_16dp = 0x7f08002d;

    public static final int abc_ic_star_half_black_36dp = 0x7f08002e;

    public static final int abc_ic_star_half_black_48dp = 0x7f08002f;

    public static final int abc_ic_voice_search_api_material = 0x7f080030;

    public static final int abc_item_background_holo_dark = 0x7f080031;

    public static final int abc_item_background_holo_light = 0x7f080032;

    public static final int abc_list_divider_material = 0x7f080033;

    public static final int abc_list_divider_mtrl_alpha = 0x7f080034;

    public static final int abc_list_focused_holo = 0x7f080035;

    public static final int abc_list_longpressed_holo = 0x7f080036;

    public static final int abc_list_pressed_holo_dark = 0x7f080037;

    public static final int abc_list_pressed_holo_light = 0x7f080038;

    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080039;

    public static final int abc_list_selector_background_transition_holo_light = 0x7f08003a;

    public static final int abc_list_selector_disabled_holo_dark = 0x7f08003b;

    public static final int abc_list_selector_disabled_holo_light = 0x7f08003c;

    public static final int abc_list_selector_holo_dark = 0x7f08003d;

    public static final int abc_list_selector_holo_light = 0x7f08003e;

    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003f;

    public static final int abc_popup_background_mtrl_mult = 0x7f080040;

    public static final int abc_ratingbar_indicator_material = 0x7f080041;

    public static final int abc_ratingbar_material = 0x7f080042;

    public static final int abc_ratingbar_small_material = 0x7f080043;

    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080044;

    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080045;

    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080046;

    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080047;

    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080048;

    public static final int abc_seekbar_thumb_material = 0x7f080049;

    public static final int abc_seekbar_tick_mark_material = 0x7f08004a;

    public static final int abc_seekbar_track_material = 0x7f08004b;

    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004c;

    public static final int abc_spinner_textfield_background_material = 0x7f08004d;

    public static final int abc_switch_thumb_material = 0x7f08004e;

    public static final int abc_switch_track_mtrl_alpha = 0x7f08004f;

    public static final int abc_tab_indicator_material = 0x7f080050;

    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080051;

    public static final int abc_text_cursor_material = 0x7f080052;

    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080053;

    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080054;

    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080055;

    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080056;

    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080057;

    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080058;

    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080059;

    public static final int abc_textfield_default_mtrl_alpha = 0x7f08005a;

    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08005b;

    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005c;

    public static final int abc_textfield_search_material = 0x7f08005d;

    /**
     * Holds 0x7f08005e, and the next entry jumps to 0x7f080060, so 0x7f08005f appears nowhere in
     * this class. This is the first gap in the table. Code must name each constant rather than
     * derive one from another by an offset, since the spacing between neighbours isn't fixed.
     */
    public static final int abc_vector_test = 0x7f08005e;

    public static final int add_album_scan = 0x7f080060;

    public static final int add_friend_bg_message = 0x7f080061;

    public static final int add_photo_btn = 0x7f080063;

    public static final int ai_beautify = 0x7f080064;

    public static final int ai_beautify_back = 0x7f080065;

    public static final int arrow_down = 0x7f080066;

    public static final int arrow_down_right = 0x7f080067;

    /**
     * Holds 0x7f080068, and the following pair starts at 0x7f08006a, so another single value is
     * skipped here. The two password entries after it are consecutive (0x7f08006a and 0x7f08006b).
     */
    public static final int arrow_right = 0x7f080068;

    public static final int avd_hide_password = 0x7f08006a;

    public static final int avd_show_password = 0x7f08006b;

    public static final int back_white_back = 0x7f08006c;

    public static final int beautify_blue = 0x7f08006e;

    /**
     * Short as the name is, it is an ordinary constant (0x7f08006f) with the same rules as the
     * rest. Use it as it stands, since a rename would have to reach every class that copied the
     * number.
     */
    public static final int bg = 0x7f08006f;

    public static final int bg_4c4c4c_solid_5_rect = 0x7f080070;

    public static final int bg_above = 0x7f080071;

    public static final int bg_blue_1_solid_5_rect = 0x7f080072;

    public static final int bg_blue_solid_15_rect = 0x7f080073;

    public static final int bg_blue_solid_5_rect = 0x7f080074;

    public static final int bg_blue_solid_5_rect_01 = 0x7f080075;

    public static final int bg_blue_stroke_15_rect = 0x7f080076;

    public static final int bg_btn_dis = 0x7f080077;

    public static final int bg_btn_nor = 0x7f080078;

    public static final int bg_btn_pre = 0x7f080079;

    public static final int bg_button = 0x7f08007a;

    public static final int bg_chat_below = 0x7f08007b;

    /**
     * The step from bg_chat_below (0x7f08007b) to this entry (0x7f08007f) leaves out 0x7c, 0x7d
     * and 0x7e. A switch over these constants therefore can't assume dense case labels.
     */
    public static final int bg_dialog_me = 0x7f08007f;

    public static final int bg_dialog_other = 0x7f080080;

    public static final int bg_emotion_blue = 0x7f080084;

    public static final int bg_emotion_white = 0x7f080085;

    public static final int bg_encrypt_msg = 0x7f080086;

    public static final int bg_folder_item = 0x7f080087;

    public static final int bg_forwarding_details_gray = 0x7f080088;

    public static final int bg_gray_solid_15_rect = 0x7f08008a;

    public static final int bg_gray_solid_5_rect = 0x7f08008b;

    public static final int bg_gray_solid_chat = 0x7f08008c;

    public static final int bg_gray_solid_other_msg = 0x7f08008d;

    public static final int bg_gray_stroke_15_rect = 0x7f08008e;

    public static final int bg_gray_stroke_5_rect = 0x7f08008f;

    public static final int bg_gray_user_info = 0x7f080090;

    public static final int bg_image_folder = 0x7f080092;

    public static final int bg_img_load_fail = 0x7f080096;

    public static final int bg_light_blue_solid_5_rect = 0x7f08009d;

    public static final int bg_operate_window = 0x7f0800a3;

    public static final int bg_rect_text_gray = 0x7f0800a5;

    public static final int bg_white_corners = 0x7f0800a7;

    public static final int bg_white_line_15_rect = 0x7f0800a8;

    public static final int bg_white_line_corners = 0x7f0800a9;

    public static final int bg_white_radius_6 = 0x7f0800aa;

    public static final int bg_white_solid_10_rect = 0x7f0800ab;

    public static final int bg_white_solid_15_rect = 0x7f0800ac;

    public static final int bg_white_solid_5_rect = 0x7f0800ad;

    public static final int bg_white_stroke_corners = 0x7f0800ae;

    /**
     * The step from 0x7f0800ae to 0x7f0800b0 skips one value. A range check such as value >=
     * bg_white_corners && value <= bg_white_stroke_corners would match the seven values 0xa7 to
     * 0xad only because that run has no gap.
     */
    public static final int blue_check = 0x7f0800b0;

    public static final int box_frame = 0x7f0800b1;

    public static final int brvah_sample_footer_loading = 0x7f0800b2;

    public static final int brvah_sample_footer_loading_progress = 0x7f0800b3;

    public static final int btn_add = 0x7f0800b4;

    public static final int btn_add01 = 0x7f0800b5;

    public static final int btn_border = 0x7f0800b6;

    public static final int btn_border_nativephoto = 0x7f0800b7;

    public static final int btn_border_takephoto = 0x7f0800b8;

    public static final int btn_cancel = 0x7f0800b9;

    public static final int btn_cancel01 = 0x7f0800ba;

    public static final int btn_cancel02 = 0x7f0800bb;

    public static final int btn_checkbox_checked_mtrl = 0x7f0800bc;

    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800bd;

    public static final int btn_checkbox_unchecked_mtrl = 0x7f0800be;

    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800bf;

    /**
     * This entry jumps from 0x7f0800bf to 0x7f0800c6, leaving six values (0xc0 to 0xc5) unused in
     * this class. It is the widest gap so far.
     */
    public static final int btn_keep_group_bg = 0x7f0800c6;

    public static final int btn_login_out_bg = 0x7f0800c7;

    public static final int btn_pick_picture = 0x7f0800cb;

    public static final int btn_pick_picture01 = 0x7f0800cc;

    public static final int btn_pick_picture02 = 0x7f0800cd;

    public static final int btn_radio_off_mtrl = 0x7f0800ce;

    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800cf;

    public static final int btn_radio_on_mtrl = 0x7f0800d0;

    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800d1;

    public static final int btn_take_picture = 0x7f0800d2;

    public static final int btn_take_picture01 = 0x7f0800d3;

    public static final int btn_take_picture02 = 0x7f0800d4;

    /**
     * Holds 0x7f0800d6, and the previous entry held 0x7f0800d4, so 0xd5 is skipped. The next
     * entry, 0x7f0800d8, skips 0xd7 as well.
     */
    public static final int button = 0x7f0800d6;

    public static final int button_selector_back = 0x7f0800d8;

    /**
     * Three consecutive values, 0x7f0800d9 to 0x7f0800db, with the same suffixes _ch, _chtw and
     * _en as the speeching_ trio further down (0x7f080357 to 0x7f080359). The two trios are
     * separate constants, and neither can be reached from the other by arithmetic.
     */
    public static final int c_speeching_ch = 0x7f0800d9;

    public static final int c_speeching_chtw = 0x7f0800da;

    public static final int c_speeching_en = 0x7f0800db;

    public static final int card_blue_corner = 0x7f0800de;

    public static final int card_gray_corner = 0x7f0800df;

    public static final int card_white_corner = 0x7f0800e0;

    /**
     * The long chat_ run starts near here, at chat_admire_pic = 0x7f0800e2, and ends at
     * chat_zuohengheng = 0x7f0801ba. It spans 0x1ba - 0xe2 = 0xd8 = 216 steps, and the values
     * 0x102 and 0x15f inside it are left out. Entries are in alphabetical order, so a new name
     * would sit by spelling, not at the end.
     */
    public static final int channelicon = 0x7f0800e1;

    public static final int chat_admire_pic = 0x7f0800e2;

    public static final int chat_admire_text = 0x7f0800e3;

    public static final int chat_ai = 0x7f0800e4;

    public static final int chat_aikoudai = 0x7f0800e5;

    public static final int chat_aixin = 0x7f0800e6;

    public static final int chat_baoquan = 0x7f0800e7;

    public static final int chat_baozhi = 0x7f0800e8;

    public static final int chat_bianpao = 0x7f0800e9;

    public static final int chat_bixin = 0x7f0800ea;

    public static final int chat_bixin_maomi = 0x7f0800eb;

    public static final int chat_broken = 0x7f0800ec;

    public static final int chat_bumingbai_maomi = 0x7f0800ed;

    public static final int chat_bye_pic = 0x7f0800ee;

    public static final int chat_bye_text = 0x7f0800ef;

    public static final int chat_caihong = 0x7f0800f0;

    public static final int chat_call_me_pic = 0x7f0800f1;

    public static final int chat_call_me_text = 0x7f0800f2;

    public static final int chat_cangshang = 0x7f0800f3;

    public static final int chat_cheshen = 0x7f0800f4;

    public static final int chat_chetou = 0x7f0800f5;

    public static final int chat_chewei = 0x7f0800f6;

    public static final int chat_chigua = 0x7f0800f7;

    public static final int chat_chijing_cat = 0x7f0800f8;

    public static final int chat_chiya = 0x7f0800f9;

    public static final int chat_chuitousangqi_pic = 0x7f0800fa;

    public static final int chat_chuitousangqi_text = 0x7f0800fb;

    public static final int chat_coffee = 0x7f0800fc;

    public static final int chat_dachiyijing_pic = 0x7f0800fd;

    public static final int chat_dachiyijing_text = 0x7f0800fe;

    public static final int chat_dagou = 0x7f0800ff;

    public static final int chat_damai_cat = 0x7f080100;

    public static final int chat_dangao = 0x7f080101;

    /**
     * The entry before this one holds 0x7f080101 and this one holds 0x7f080103, so 0x7f080102 is
     * skipped inside the chat_ run.
     */
    public static final int chat_daxiao = 0x7f080103;

    public static final int chat_dengpao = 0x7f080104;

    public static final int chat_dianzan_maomi = 0x7f080105;

    public static final int chat_diaoluo = 0x7f080106;

    public static final int chat_dierming = 0x7f080107;

    public static final int chat_diqiu = 0x7f080108;

    public static final int chat_disanming = 0x7f080109;

    public static final int chat_diyiming = 0x7f08010a;

    public static final int chat_dunpai = 0x7f08010b;

    public static final int chat_duoxiepengchang = 0x7f08010c;

    public static final int chat_edittext_input_bg = 0x7f08010d;

    public static final int chat_fanu = 0x7f08010e;

    public static final int chat_from_bg_normal = 0x7f08010f;

    public static final int chat_from_bg_pressed = 0x7f080110;

    public static final int chat_ganbei = 0x7f080111;

    public static final int chat_gaoci = 0x7f080112;

    public static final int chat_go_mad_pic = 0x7f080113;

    public static final int chat_go_mad_text = 0x7f080114;

    public static final int chat_goutou = 0x7f080115;

    /**
     * Four consecutive values, 0x7f080116 to 0x7f080119, sorted by name rather than grouped by
     * meaning. The _v_me and _v_you entries fall between the plain _me and _you ones.
     */
    public static final int chat_guaduan_me = 0x7f080116;

    public static final int chat_guaduan_v_me = 0x7f080117;

    public static final int chat_guaduan_v_you = 0x7f080118;

    public static final int chat_guaduan_you = 0x7f080119;

    public static final int chat_gun_cat = 0x7f08011a;

    public static final int chat_guzhang = 0x7f08011b;

    public static final int chat_haixiu = 0x7f08011c;

    public static final int chat_hanxiao = 0x7f08011d;

    public static final int chat_haode_maomi = 0x7f08011e;

    public static final int chat_haode_pic = 0x7f08011f;

    public static final int chat_haode_text = 0x7f080120;

    public static final int chat_haoxiaoxi_maomi = 0x7f080121;

    public static final int chat_hesefangkuai = 0x7f080122;

    public static final int chat_hi_maomi = 0x7f080123;

    public static final int chat_hongsefangkuai = 0x7f080124;

    public static final int chat_huaixiao = 0x7f080125;

    public static final int chat_huaji = 0x7f080126;

    public static final int chat_huangguan = 0x7f080127;

    public static final int chat_huatong = 0x7f080128;

    public static final int chat_huojian = 0x7f080129;

    public static final int chat_huoyan = 0x7f08012a;

    public static final int chat_jiangbei = 0x7f08012b;

    public static final int chat_jiaogeiwoba_cat = 0x7f08012c;

    public static final int chat_jiaoyin = 0x7f08012d;

    public static final int chat_jiayou = 0x7f08012e;

    public static final int chat_jiayou_cat = 0x7f08012f;

    public static final int chat_jiayou_maomi = 0x7f080130;

    public static final int chat_jifen = 0x7f080131;

    public static final int chat_jinggao = 0x7f080132;

    public static final int chat_jingxia = 0x7f080133;

    public static final int chat_jingya = 0x7f080134;

    public static final int chat_jinzhi = 0x7f080135;

    public static final int chat_jiong = 0x7f080136;

    public static final int chat_kaihuila_cat = 0x7f080137;

    public static final int chat_kaixin_maomi = 0x7f080138;

    public static final int chat_kan = 0x7f080139;

    public static final int chat_kelian = 0x7f08013a;

    public static final int chat_keqila_maomi = 0x7f08013b;

    public static final int chat_koubi = 0x7f08013c;

    public static final int chat_ku = 0x7f08013d;

    public static final int chat_laba = 0x7f08013e;

    public static final int chat_lianhong = 0x7f08013f;

    public static final int chat_lingdang = 0x7f080140;

    public static final int chat_liuhan = 0x7f080141;

    public static final int chat_liulei = 0x7f080142;

    public static final int chat_liuliuliu = 0x7f080143;

    public static final int chat_liuliuliu_new = 0x7f080144;

    public static final int chat_liwu = 0x7f080145;

    public static final int chat_mangdaofeiqi_cat = 0x7f080146;

    public static final int chat_mangluzhong_maomi = 0x7f080147;

    public static final int chat_meigui = 0x7f080148;

    public static final int chat_msg_bg = 0x7f080149;

    public static final int chat_msg_content_bg = 0x7f08014a;

    public static final int chat_msg_other_bg = 0x7f08014b;

    public static final int chat_naozhong = 0x7f08014c;

    public static final int chat_new = 0x7f08014d;

    public static final int chat_no_love = 0x7f08014e;

    public static final int chat_no_love_pic = 0x7f08014f;

    public static final int chat_no_love_text = 0x7f080150;

    public static final int chat_ok = 0x7f080151;

    public static final int chat_page_bg = 0x7f080152;

    public static final int chat_pingguo = 0x7f080153;

    public static final int chat_please_pic = 0x7f080154;

    public static final int chat_please_text = 0x7f080155;

    public static final int chat_qiangzhuang = 0x7f080156;

    public static final int chat_qiaoda = 0x7f080157;

    public static final int chat_qingdan = 0x7f080158;

    public static final int chat_qingduozhijiao_cat = 0x7f080159;

    public static final int chat_qingzhu = 0x7f08015a;

    public static final int chat_qipao = 0x7f08015b;

    public static final int chat_question = 0x7f08015c;

    public static final int chat_rangwoxiangxiang_cat = 0x7f08015d;

    public static final int chat_rili = 0x7f08015e;

    /**
     * Holds 0x7f080160, one step past the expected 0x7f08015f, because the entry before it holds
     * 0x7f08015e. This is the second gap inside the chat_ run.
     */
    public static final int chat_se = 0x7f080160;

    public static final int chat_shake = 0x7f080161;

    public static final int chat_shang = 0x7f080162;

    public static final int chat_share_web_bg = 0x7f080163;

    public static final int chat_shengli = 0x7f080164;

    public static final int chat_shishiruyi = 0x7f080165;

    public static final int chat_shiwang = 0x7f080166;

    public static final int chat_shizhong = 0x7f080167;

    public static final int chat_shoudao_maomi = 0x7f080168;

    public static final int chat_shoudao_pic = 0x7f080169;

    public static final int chat_shoudao_text = 0x7f08016a;

    public static final int chat_shuijiao = 0x7f08016b;

    public static final int chat_sikao = 0x7f08016c;

    public static final int chat_status_cat = 0x7f08016d;

    public static final int chat_status_classic = 0x7f08016e;

    public static final int chat_status_del = 0x7f08016f;

    public static final int chat_status_gif = 0x7f080170;

    public static final int chat_status_gif_add = 0x7f080171;

    public static final int chat_status_gif_white = 0x7f080172;

    public static final int chat_status_maomi = 0x7f080173;

    public static final int chat_status_pic = 0x7f080174;

    public static final int chat_status_text = 0x7f080175;

    public static final int chat_suprise_pic = 0x7f080176;

    public static final int chat_suprise_text = 0x7f080177;

    public static final int chat_taibangle_maomi = 0x7f080178;

    public static final int chat_taiyang = 0x7f080179;

    public static final int chat_tangguo = 0x7f08017a;

    public static final int chat_tanhao = 0x7f08017b;

    /**
     * Two adjacent values (0x7f08017c and 0x7f08017d), with down before up because the names sort
     * that way.
     */
    public static final int chat_team_down = 0x7f08017c;

    public static final int chat_team_up = 0x7f08017d;

    public static final int chat_tiana = 0x7f08017e;

    public static final int chat_tiaopi = 0x7f08017f;

    public static final int chat_touxiao = 0x7f080180;

    public static final int chat_tuding = 0x7f080181;

    public static final int chat_tuosai = 0x7f080182;

    public static final int chat_tushe = 0x7f080183;

    public static final int chat_tuxue = 0x7f080184;

    public static final int chat_up = 0x7f080185;

    public static final int chat_vs = 0x7f080186;

    public static final int chat_waou_maomi = 0x7f080187;

    public static final int chat_webview_close = 0x7f080188;

    public static final int chat_weiqu_cat = 0x7f080189;

    public static final int chat_weixiao = 0x7f08018a;

    public static final int chat_wenhao = 0x7f08018b;

    public static final int chat_what_pic = 0x7f08018c;

    public static final int chat_what_text = 0x7f08018d;

    public static final int chat_word_no = 0x7f08018e;

    public static final int chat_wulian = 0x7f08018f;

    public static final int chat_xia = 0x7f080190;

    public static final int chat_xiaoai = 0x7f080191;

    public static final int chat_xiaochou = 0x7f080192;

    public static final int chat_xiaoku = 0x7f080193;

    public static final int chat_xiaolian = 0x7f080194;

    public static final int chat_xiaoxiao = 0x7f080195;

    public static final int chat_xiexie_maomi = 0x7f080196;

    public static final int chat_xiexie_pic = 0x7f080197;

    public static final int chat_xiexie_text = 0x7f080198;

    public static final int chat_xiexiepengchang_pic = 0x7f080199;

    public static final int chat_xiexiepengchang_text = 0x7f08019a;

    public static final int chat_xinfeng = 0x7f08019b;

    public static final int chat_xingguang = 0x7f08019c;

    public static final int chat_xingxing = 0x7f08019d;

    public static final int chat_xingyunshiyecao = 0x7f08019e;

    public static final int chat_xinsui = 0x7f08019f;

    public static final int chat_xiujiazhong_maomi = 0x7f0801a0;

    public static final int chat_xu = 0x7f0801a1;

    public static final int chat_xueshimao = 0x7f0801a2;

    public static final int chat_xunhuan = 0x7f0801a3;

    public static final int chat_yanhuaer = 0x7f0801a4;

    public static final int chat_yanhuasan = 0x7f0801a5;

    public static final int chat_yibaifen = 0x7f0801a6;

    public static final int chat_yifasong_cat = 0x7f0801a7;

    public static final int chat_yilianmeng_maomi = 0x7f0801a8;

    public static final int chat_yiwen = 0x7f0801a9;

    public static final int chat_you = 0x7f0801aa;

    public static final int chat_youhengheng = 0x7f0801ab;

    public static final int chat_youxiu_cat = 0x7f0801ac;

    public static final int chat_youxiu_maomi = 0x7f0801ad;

    public static final int chat_yueliang = 0x7f0801ae;

    public static final int chat_yukuai = 0x7f0801af;

    public static final int chat_yukuai_maomi = 0x7f0801b0;

    public static final int chat_zaibu_maomi = 0x7f0801b1;

    public static final int chat_zaijian = 0x7f0801b2;

    public static final int chat_zan = 0x7f0801b3;

    public static final int chat_zanshilikai_cat = 0x7f0801b4;

    public static final int chat_zhenjing_maomi = 0x7f0801b5;

    public static final int chat_zhoumei = 0x7f0801b6;

    public static final int chat_zhufu = 0x7f0801b7;

    public static final int chat_zhutou = 0x7f0801b8;

    public static final int chat_zuo = 0x7f0801b9;

    public static final int chat_zuohengheng = 0x7f0801ba;

    /**
     * The chat_ run ended at 0x7f0801ba, and this entry starts at 0x7f0801bc, so 0x1bb is skipped
     * between the two runs.
     */
    public static final int circle_check_no = 0x7f0801bc;

    public static final int circle_check_yes = 0x7f0801bd;

    public static final int circle_disabled = 0x7f0801be;

    public static final int collect_voice_default = 0x7f0801c0;

    public static final int collect_voice_gif = 0x7f0801c1;

    /**
     * The _default entry holds 0x7f0801c3 and the _selected entry holds 0x7f0801c4. The same
     * one-apart pattern repeats for me_icon (0x2d4/0x2d5), message_icon (0x2d7/0x2d8) and
     * p_talk_icon (0x312/0x313). That comes from the alphabetical order, so code should still name
     * each state explicitly.
     */
    public static final int contacts_icon_default = 0x7f0801c3;

    public static final int contacts_icon_selected = 0x7f0801c4;

    public static final int cunstom_servie_face = 0x7f0801cb;

    public static final int cunstom_servie_idea = 0x7f0801cc;

    public static final int cunstom_servie_line = 0x7f0801cd;

    public static final int cunstom_servie_question = 0x7f0801ce;

    /**
     * The d_ run starts here at 0x7f0801d3 and ends at d_zuohengheng = 0x7f080211. That is 0x211 -
     * 0x1d3 = 62 steps, so 63 values, and there are exactly 63 d_ entries, which means the run is
     * contiguous with no gap.
     */
    public static final int d_aini = 0x7f0801d3;

    public static final int d_baibai = 0x7f0801d4;

    public static final int d_beishang = 0x7f0801d5;

    public static final int d_bishi = 0x7f0801d6;

    public static final int d_bizui = 0x7f0801d7;

    public static final int d_chanzui = 0x7f0801d8;

    public static final int d_chijing = 0x7f0801d9;

    public static final int d_dahaqi = 0x7f0801da;

    public static final int d_dalian = 0x7f0801db;

    public static final int d_ding = 0x7f0801dc;

    public static final int d_doge = 0x7f0801dd;

    public static final int d_fangdumianju = 0x7f0801de;

    public static final int d_feizao = 0x7f0801df;

    public static final int d_ganmao = 0x7f0801e0;

    public static final int d_guzhang = 0x7f0801e1;

    public static final int d_haha = 0x7f0801e2;

    public static final int d_haixiu = 0x7f0801e3;

    public static final int d_han = 0x7f0801e4;

    public static final int d_hehe = 0x7f0801e5;

    public static final int d_heixian = 0x7f0801e6;

    public static final int d_heng = 0x7f0801e7;

    public static final int d_huaxin = 0x7f0801e8;

    public static final int d_jiyan = 0x7f0801e9;

    public static final int d_keai = 0x7f0801ea;

    public static final int d_kelian = 0x7f0801eb;

    public static final int d_ku = 0x7f0801ec;

    public static final int d_kun = 0x7f0801ed;

    public static final int d_landelini = 0x7f0801ee;

    public static final int d_lang = 0x7f0801ef;

    public static final int d_lei = 0x7f0801f0;

    public static final int d_miao = 0x7f0801f1;

    public static final int d_nanhaier = 0x7f0801f2;

    public static final int d_nu = 0x7f0801f3;

    public static final int d_numa = 0x7f0801f4;

    public static final int d_nvhaier = 0x7f0801f5;

    public static final int d_qian = 0x7f0801f6;

    public static final int d_qinqin = 0x7f0801f7;

    public static final int d_shayan = 0x7f0801f8;

    public static final int d_shengbing = 0x7f0801f9;

    public static final int d_shenshou = 0x7f0801fa;

    public static final int d_shiwang = 0x7f0801fb;

    public static final int d_shuai = 0x7f0801fc;

    public static final int d_shuijiao = 0x7f0801fd;

    public static final int d_sikao = 0x7f0801fe;

    public static final int d_taikaixin = 0x7f0801ff;

    public static final int d_touxiao = 0x7f080200;

    public static final int d_travel = 0x7f080201;

    public static final int d_tu = 0x7f080202;

    public static final int d_tuzi = 0x7f080203;

    public static final int d_wabishi = 0x7f080204;

    public static final int d_weiqu = 0x7f080205;

    public static final int d_xiaoku = 0x7f080206;

    public static final int d_xiongmao = 0x7f080207;

    public static final int d_xixi = 0x7f080208;

    public static final int d_xu = 0x7f080209;

    public static final int d_yinxian = 0x7f08020a;

    public static final int d_yiwen = 0x7f08020b;

    public static final int d_youhengheng = 0x7f08020c;

    public static final int d_yun = 0x7f08020d;

    public static final int d_zhuakuang = 0x7f08020e;

    public static final int d_zhutou = 0x7f08020f;

    public static final int d_zuiyou = 0x7f080210;

    public static final int d_zuohengheng = 0x7f080211;

    /**
     * Holds 0x7f080212, right after the d_ run's last value 0x7f080211, with nothing skipped
     * between them.
     */
    public static final int darkdenim3 = 0x7f080212;

    public static final int design_bottom_navigation_item_background = 0x7f080214;

    public static final int design_fab_background = 0x7f080215;

    public static final int design_ic_visibility = 0x7f080216;

    public static final int design_ic_visibility_off = 0x7f080217;

    public static final int design_password_eye = 0x7f080218;

    public static final int design_snackbar_background = 0x7f080219;

    public static final int dialog_open_account = 0x7f08021a;

    public static final int es_conversation_icon_failtosend = 0x7f080220;

    public static final int es_conversation_icon_sending = 0x7f080221;

    public static final int face_check_bg = 0x7f080224;

    public static final int filled_box = 0x7f080229;

    public static final int flaticon_pdf_dummy = 0x7f08022a;

    public static final int form_checkbox_bg = 0x7f08022b;

    public static final int fragmentation_help = 0x7f08022c;

    public static final int fragmentation_ic_expandable = 0x7f08022d;

    public static final int fragmentation_ic_right = 0x7f08022e;

    public static final int fragmentation_ic_stack = 0x7f08022f;

    public static final int friends_group_list = 0x7f080231;

    public static final int fswj_pic = 0x7f080232;

    public static final int gray_close = 0x7f080237;

    public static final int gray_mic = 0x7f080239;

    public static final int group_arrow_down = 0x7f08023a;

    public static final int group_arrow_right = 0x7f08023b;

    /**
     * Six consecutive values, 0x7f08023f to 0x7f080244, with names as they stand. The entry before
     * (0x7f08023b) and the one after (0x7f08024b) leave gaps on both sides.
     */
    public static final int gxu = 0x7f08023f;

    public static final int gxv = 0x7f080240;

    public static final int gxw = 0x7f080241;

    public static final int gxx = 0x7f080242;

    public static final int gxy = 0x7f080243;

    public static final int gxz = 0x7f080244;

    public static final int ic_arrow_back = 0x7f08024b;

    public static final int ic_chevron_left_white_24dp = 0x7f08024e;

    public static final int ic_chevron_right_white_24dp = 0x7f08024f;

    public static final int ic_close_white_24dp = 0x7f080251;

    public static final int ic_cover_shade = 0x7f080255;

    public static final int ic_default_image = 0x7f080256;

    public static final int ic_dialog_close = 0x7f080257;

    public static final int ic_dialog_default = 0x7f080258;

    /**
     * Five consecutive values, 0x7f080259 to 0x7f08025d. A lookup from a file kind to one of these
     * has to list each constant, because the five are ordered by name and not by any property.
     */
    public static final int ic_file_excel = 0x7f080259;

    public static final int ic_file_other = 0x7f08025a;

    public static final int ic_file_pdf = 0x7f08025b;

    public static final int ic_file_ppt = 0x7f08025c;

    public static final int ic_file_word = 0x7f08025d;

    public static final int ic_format_size_white_24dp = 0x7f08025e;

    public static final int ic_keyboard_emotion = 0x7f080260;

    public static final int ic_keyboard_more = 0x7f080261;

    public static final int ic_keyboard_team = 0x7f080262;

    public static final int ic_keyboard_voice = 0x7f080263;

    public static final int ic_loading_rotate = 0x7f080266;

    public static final int ic_mtrl_chip_checked_black = 0x7f080268;

    public static final int ic_mtrl_chip_checked_circle = 0x7f080269;

    public static final int ic_mtrl_chip_close_circle = 0x7f08026a;

    public static final int ic_pdfviewpager = 0x7f08026b;

    public static final int ic_pulltorefresh_arrow = 0x7f08026c;

    public static final int ic_search_white_24dp = 0x7f08026e;

    public static final int ic_toc_white_24dp = 0x7f080270;

    public static final int ic_vector_check = 0x7f080271;

    public static final int ic_vector_delete = 0x7f080272;

    public static final int ic_zoom_out_map_white_24dp = 0x7f080274;

    public static final int icon_add_fastreplay = 0x7f08027c;

    public static final int icon_chat_add = 0x7f08027d;

    public static final int icon_edit_fastrepaly = 0x7f08027f;

    public static final int icon_editfastrepary_top_no_selected = 0x7f080280;

    public static final int icon_editfastreplay_top_selected = 0x7f080281;

    public static final int icon_fast_replay = 0x7f080284;

    public static final int icon_fast_replay_cancel = 0x7f080285;

    public static final int icon_rank = 0x7f080286;

    public static final int icon_translate = 0x7f080288;

    public static final int icon_voice_record = 0x7f08028a;

    public static final int image_bg_bottom = 0x7f08028b;

    public static final int image_bg_top = 0x7f08028c;

    public static final int image_btn_cancel = 0x7f08028d;

    public static final int image_btn_clip = 0x7f08028e;

    public static final int image_btn_doodle = 0x7f08028f;

    public static final int image_btn_mosaic = 0x7f080290;

    public static final int image_btn_ok = 0x7f080291;

    public static final int image_btn_rotate = 0x7f080292;

    public static final int image_btn_text = 0x7f080293;

    public static final int image_btn_undo = 0x7f080294;

    public static final int indexstickyview_center_overlay_bg = 0x7f080295;

    public static final int industry_icon = 0x7f080297;

    public static final int industry_icon_tips = 0x7f080298;

    public static final int industry_line = 0x7f080299;

    public static final int keyboard_emotion_indicator_nomal_bg = 0x7f08029b;

    public static final int keyboard_emotion_indicator_select_bg = 0x7f08029c;

    public static final int keyboard_input_btn = 0x7f08029d;

    public static final int keyboard_input_edittext_bg = 0x7f08029e;

    public static final int keyboard_input_encrypt_bg_bule = 0x7f08029f;

    public static final int keyboard_input_encrypt_bg_red = 0x7f0802a0;

    public static final int keyboard_input_encrypt_blue = 0x7f0802a1;

    public static final int keyboard_input_encrypt_default = 0x7f0802a2;

    public static final int keyboard_input_encrypt_red = 0x7f0802a3;

    public static final int keyboard_input_encrypt_textcolor_bule = 0x7f0802a4;

    public static final int keyboard_input_encrypt_textcolor_red = 0x7f0802a5;

    public static final int keyboard_record_voice_buttion_select_no = 0x7f0802a6;

    public static final int keyboard_record_voice_buttion_select_yes = 0x7f0802a7;

    public static final int keyboard_record_voice_button_bg = 0x7f0802a8;

    /**
     * loading1 (0x7f0802aa) is a separate constant from loading_01 (0x7f0802ab), and the two
     * differ only by the underscore and leading zero. Choosing the wrong one compiles without
     * error.
     */
    public static final int loading1 = 0x7f0802aa;

    /**
     * Twelve frame entries, 0x7f0802ab to 0x7f0802b6, where 0x2b6 - 0x2ab = 11, so they are
     * contiguous. In decimal they run from 2131231403 to 2131231414. Their order is correct only
     * because the zero-padded names sort numerically, so a loading_1 without padding would sort
     * out of place.
     */
    public static final int loading_01 = 0x7f0802ab;

    public static final int loading_02 = 0x7f0802ac;

    public static final int loading_03 = 0x7f0802ad;

    public static final int loading_04 = 0x7f0802ae;

    public static final int loading_05 = 0x7f0802af;

    public static final int loading_06 = 0x7f0802b0;

    public static final int loading_07 = 0x7f0802b1;

    public static final int loading_08 = 0x7f0802b2;

    public static final int loading_09 = 0x7f0802b3;

    public static final int loading_10 = 0x7f0802b4;

    public static final int loading_11 = 0x7f0802b5;

    public static final int loading_12 = 0x7f0802b6;

    /**
     * The last frame held 0x7f0802b6, and this holds 0x7f0802bc, so five values (0xb7 to 0xbb) are
     * skipped.
     */
    public static final int login_down = 0x7f0802bc;

    /**
     * Twelve lt_icon_ entries, 0x7f0802c6 to 0x7f0802d1, where 0x2d1 - 0x2c6 = 11, so the run has
     * no gap. The names are used as they stand.
     */
    public static final int lt_icon_camera = 0x7f0802c6;

    public static final int lt_icon_cooperation = 0x7f0802c7;

    public static final int lt_icon_dh = 0x7f0802c8;

    public static final int lt_icon_dzj = 0x7f0802c9;

    public static final int lt_icon_file = 0x7f0802ca;

    public static final int lt_icon_ltjl = 0x7f0802cb;

    public static final int lt_icon_more = 0x7f0802cc;

    public static final int lt_icon_pic = 0x7f0802cd;

    public static final int lt_icon_translate = 0x7f0802ce;

    public static final int lt_icon_ts = 0x7f0802cf;

    public static final int lt_icon_word = 0x7f0802d0;

    public static final int lt_icon_yyth = 0x7f0802d1;

    public static final int main_button_bg = 0x7f0802d2;

    public static final int me_icon_default = 0x7f0802d4;

    public static final int me_icon_selected = 0x7f0802d5;

    public static final int media_player_progress_button = 0x7f0802d6;

    public static final int message_icon_default = 0x7f0802d7;

    public static final int message_icon_selected = 0x7f0802d8;

    public static final int message_tips_bg = 0x7f0802d9;

    public static final int micro_class_pdf_function_bar_challenge = 0x7f0802dc;

    public static final int micro_class_pdf_function_bar_comment = 0x7f0802dd;

    public static final int micro_class_pdf_function_bar_exam = 0x7f0802de;

    public static final int micro_class_pdf_function_bar_voice = 0x7f0802df;

    public static final int msc_voice_bg = 0x7f0802e0;

    public static final int msc_voice_empty = 0x7f0802e1;

    public static final int msc_voice_full = 0x7f0802e2;

    public static final int msc_waiting = 0x7f0802e3;

    public static final int msc_warning = 0x7f0802e4;

    public static final int msg_exit_color = 0x7f0802e8;

    public static final int msg_scan_add_friend = 0x7f0802ed;

    public static final int msg_search_icon = 0x7f0802ef;

    /**
     * The step from 0x7f0802ef to 0x7f0802fc skips twelve values (0x2f0 to 0x2fb), the widest gap
     * in the table.
     */
    public static final int msg_unread_photo = 0x7f0802fc;

    public static final int mtrl_snackbar_background = 0x7f0802fd;

    public static final int mtrl_tabs_default_indicator = 0x7f0802fe;

    public static final int muc_notify_all_bg = 0x7f0802ff;

    public static final int multi_update_name_btn_bg = 0x7f080300;

    public static final int myqe_code_addfriend = 0x7f080301;

    public static final int navigation_empty_icon = 0x7f080302;

    public static final int normal_list_selector = 0x7f080304;

    /**
     * The notification_ entries run from 0x7f080305 to notification_tile_bg at 0x7f08030f, and
     * notify_panel_notification_icon_bg follows at 0x7f080310. They sit together only because of
     * alphabetical order.
     */
    public static final int notification_action_background = 0x7f080305;

    public static final int notification_bg = 0x7f080306;

    public static final int notification_bg_low = 0x7f080307;

    public static final int notification_bg_low_normal = 0x7f080308;

    public static final int notification_bg_low_pressed = 0x7f080309;

    public static final int notification_bg_normal = 0x7f08030a;

    public static final int notification_bg_normal_pressed = 0x7f08030b;

    public static final int notification_icon_background = 0x7f08030c;

    public static final int notification_template_icon_bg = 0x7f08030d;

    public static final int notification_template_icon_low_bg = 0x7f08030e;

    public static final int notification_tile_bg = 0x7f08030f;

    public static final int notify_panel_notification_icon_bg = 0x7f080310;

    public static final int p_talk_icon_default = 0x7f080312;

    public static final int p_talk_icon_selected = 0x7f080313;

    public static final int popup_window_bg = 0x7f08031f;

    public static final int progressbar = 0x7f080325;

    public static final int progressloading = 0x7f080326;

    public static final int pwd_visible_bg = 0x7f080329;

    public static final int record_gray_dialog_bg = 0x7f08032f;

    public static final int red_circle = 0x7f080330;

    public static final int repair_check_no = 0x7f080331;

    public static final int repair_check_yes = 0x7f080332;

    public static final int repair_radiobutton_bg = 0x7f080333;

    public static final int roundcorner_whitebg_grayborder = 0x7f080336;

    public static final int seek_line = 0x7f08033c;

    public static final int seek_thumb = 0x7f08033d;

    public static final int seekbar_img = 0x7f08033e;

    public static final int selector_back_press = 0x7f08033f;

    public static final int selector_grid_camera_bg = 0x7f080340;

    public static final int selector_item_checked = 0x7f080341;

    public static final int selector_top_ok = 0x7f080342;

    public static final int setting_arrow = 0x7f080346;

    public static final int shadow_bottom = 0x7f080347;

    public static final int shadow_left = 0x7f080348;

    public static final int shadow_right = 0x7f080349;

    public static final int share_bg = 0x7f080350;

    public static final int share_bg_default = 0x7f080351;

    public static final int share_bg_pressed = 0x7f080352;

    public static final int share_one = 0x7f080353;

    public static final int speech_input_btn = 0x7f080354;

    public static final int speeching = 0x7f080355;

    public static final int speeching_bg = 0x7f080356;

    public static final int speeching_ch = 0x7f080357;

    public static final int speeching_chtw = 0x7f080358;

    public static final int speeching_en = 0x7f080359;

    public static final int tat_checkbox_bg = 0x7f080364;

    public static final int text_item_background = 0x7f080367;

    public static final int tooltip_frame_dark = 0x7f08036b;

    public static final int tooltip_frame_light = 0x7f08036c;

    public static final int trans_target_select = 0x7f08036d;

    public static final int translat_write = 0x7f08036e;

    public static final int translate_down_arrow = 0x7f08036f;

    /**
     * Twelve ucrop_ entries, 0x7f080371 to 0x7f08037c, contiguous since 0x37c - 0x371 = 11. The
     * constant for 0x7f080370 doesn't appear here, so translate_down_arrow (0x7f08036f) and this
     * entry are two apart.
     */
    public static final int ucrop_ic_angle = 0x7f080371;

    public static final int ucrop_ic_crop = 0x7f080372;

    public static final int ucrop_ic_cross = 0x7f080373;

    public static final int ucrop_ic_done = 0x7f080374;

    public static final int ucrop_ic_next = 0x7f080375;

    public static final int ucrop_ic_reset = 0x7f080376;

    public static final int ucrop_ic_rotate = 0x7f080377;

    public static final int ucrop_ic_scale = 0x7f080378;

    public static final int ucrop_shadow_upside = 0x7f080379;

    public static final int ucrop_vector_ic_crop = 0x7f08037a;

    public static final int ucrop_vector_loader = 0x7f08037b;

    public static final int ucrop_vector_loader_animated = 0x7f08037c;

    /**
     * Ten vector_ entries, 0x7f08037e to 0x7f080387, contiguous since 0x387 - 0x37e = 9.
     */
    public static final int vector_default_image = 0x7f08037e;

    public static final int vector_emotion_more = 0x7f08037f;

    public static final int vector_keyboard_emotion = 0x7f080380;

    public static final int vector_keyboard_emotion_delete = 0x7f080381;

    public static final int vector_keyboard_emotion_focus = 0x7f080382;

    public static final int vector_keyboard_emotion_null = 0x7f080383;

    public static final int vector_keyboard_more = 0x7f080384;

    public static final int vector_keyboard_more_focus = 0x7f080385;

    public static final int vector_keyboard_normal = 0x7f080386;

    public static final int vector_keyboard_pressed = 0x7f080387;

    public static final int voice_me_gif = 0x7f08038c;

    public static final int voice_other_gif = 0x7f08038d;

    public static final int wheel_bg = 0x7f08038e;

    public static final int wheel_val = 0x7f08038f;

    public static final int word_chain_edittext_cursor_color = 0x7f080391;

    public static final int word_chain_send_button_bg = 0x7f080392;

    public static final int word_chain_send_button_default_bg = 0x7f080393;

    public static final int word_copy_icon = 0x7f080394;

    public static final int word_forward_icon = 0x7f080395;

    /**
     * Holds 0x7f08039b, and the entry before held 0x7f080395, so five values (0x396 to 0x39a) are
     * skipped between the word_ entries.
     */
    public static final int word_select_all_icon = 0x7f08039b;

    /**
     * The step from 0x7f08039b to 0x7f0803af skips nineteen values. This trio (0x3af to 0x3b1)
     * ends the table.
     */
    public static final int zxl_torch_off = 0x7f0803af;

    public static final int zxl_torch_on = 0x7f0803b0;

    /**
     * Last and largest value, 0x7f0803b1 = 2131230720 + 945 = 2131231665 in decimal. The table's
     * whole range is 0x3b1 - 0x009 = 936 steps wide, but it holds fewer constants than that
     * because of the gaps.
     */
    public static final int zxl_torch_selector = 0x7f0803b1;
}
