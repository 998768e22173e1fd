/*
 * A fixed table of 932 public static final int fields named after drawables, with no behaviour
 * beyond their values. Most fields are compile-time constants written inline. The other 76 are
 * blank finals that the static initializer at the end assigns once, when the class is first
 * initialized. No field reads another; other code reads them by name. In declaration order the
 * values rise strictly from 2131230727 to 2131231665, the names sort by character code, and no two
 * fields share a value.
 */
package com.zentaria.dallas_mo;

/**
 * The dollar sign is an ordinary identifier character here, so Java source has to name this
 * top-level class as R$drawable. Because the class is final, it cannot be subclassed, and every
 * reference to one of these fields resolves to this class's own table.
 */
public final class R$drawable {
    /**
     * The constructor is private and empty, so no code outside can create an instance. Every
     * member is static and is read through the class name.
     */
    private R$drawable() {}

    /**
     * This is the lowest value in the table. a000063 and a000066 are used as they stand; a000066
     * follows at 2131230728, one higher, and the abc_ entries continue upward from 2131230729.
     */
    public static final int a000063=2131230727;
    public static final int a000066=2131230728;
    /**
     * From here through abc_vector_test the values form an unbroken run. The span from 2131230729
     * up to 2131230814 covers 86 fields, one value each, with none skipped.
     */
    public static final int abc_ab_share_pack_mtrl_alpha=2131230729;
    public static final int abc_action_bar_item_background_material=2131230730;
    public static final int abc_btn_borderless_material=2131230731;
    public static final int abc_btn_check_material=2131230732;
    public static final int abc_btn_check_material_anim=2131230733;
    /**
     * The suffixes 000 and 015 belong to the names only. The two values are 2131230734 and
     * 2131230735, one apart, so a suffix cannot be turned into an offset from the first entry.
     */
    public static final int abc_btn_check_to_on_mtrl_000=2131230734;
    public static final int abc_btn_check_to_on_mtrl_015=2131230735;
    public static final int abc_btn_colored_material=2131230736;
    public static final int abc_btn_default_mtrl_shape=2131230737;
    public static final int abc_btn_radio_material=2131230738;
    public static final int abc_btn_radio_material_anim=2131230739;
    public static final int abc_btn_radio_to_on_mtrl_000=2131230740;
    public static final int abc_btn_radio_to_on_mtrl_015=2131230741;
    /**
     * This pair follows the same pattern as the check and radio pairs above. The suffixes 00001
     * and 00012 differ by 11, but the values 2131230742 and 2131230743 differ by one.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001=2131230742;
    public static final int abc_btn_switch_to_on_mtrl_00012=2131230743;
    public static final int abc_cab_background_internal_bg=2131230744;
    public static final int abc_cab_background_top_material=2131230745;
    public static final int abc_cab_background_top_mtrl_alpha=2131230746;
    public static final int abc_control_background_material=2131230747;
    public static final int abc_dialog_material_background=2131230748;
    public static final int abc_edit_text_material=2131230749;
    public static final int abc_ic_ab_back_material=2131230750;
    public static final int abc_ic_arrow_drop_right_black_24dp=2131230751;
    public static final int abc_ic_clear_material=2131230752;
    public static final int abc_ic_commit_search_api_mtrl_alpha=2131230753;
    public static final int abc_ic_go_search_api_material=2131230754;
    public static final int abc_ic_menu_copy_mtrl_am_alpha=2131230755;
    public static final int abc_ic_menu_cut_mtrl_alpha=2131230756;
    public static final int abc_ic_menu_overflow_material=2131230757;
    public static final int abc_ic_menu_paste_mtrl_am_alpha=2131230758;
    public static final int abc_ic_menu_selectall_mtrl_alpha=2131230759;
    public static final int abc_ic_menu_share_mtrl_alpha=2131230760;
    public static final int abc_ic_search_api_material=2131230761;
    public static final int abc_ic_star_black_16dp=2131230762;
    public static final int abc_ic_star_black_36dp=2131230763;
    public static final int abc_ic_star_black_48dp=2131230764;
    public static final int abc_ic_star_half_black_16dp=2131230765;
    public static final int abc_ic_star_half_black_36dp=2131230766;
    public static final int abc_ic_star_half_black_48dp=2131230767;
    public static final int abc_ic_voice_search_api_material=2131230768;
    public static final int abc_item_background_holo_dark=2131230769;
    public static final int abc_item_background_holo_light=2131230770;
    public static final int abc_list_divider_material=2131230771;
    public static final int abc_list_divider_mtrl_alpha=2131230772;
    public static final int abc_list_focused_holo=2131230773;
    public static final int abc_list_longpressed_holo=2131230774;
    public static final int abc_list_pressed_holo_dark=2131230775;
    public static final int abc_list_pressed_holo_light=2131230776;
    public static final int abc_list_selector_background_transition_holo_dark=2131230777;
    public static final int abc_list_selector_background_transition_holo_light=2131230778;
    public static final int abc_list_selector_disabled_holo_dark=2131230779;
    public static final int abc_list_selector_disabled_holo_light=2131230780;
    public static final int abc_list_selector_holo_dark=2131230781;
    public static final int abc_list_selector_holo_light=2131230782;
    public static final int abc_menu_hardkey_panel_mtrl_mult=2131230783;
    public static final int abc_popup_background_mtrl_mult=2131230784;
    public static final int abc_ratingbar_indicator_material=2131230785;
    public static final int abc_ratingbar_material=2131230786;
    public static final int abc_ratingbar_small_material=2131230787;
    public static final int abc_scrubber_control_off_mtrl_alpha=2131230788;
    public static final int abc_scrubber_control_to_pressed_mtrl_000=2131230789;
    public static final int abc_scrubber_control_to_pressed_mtrl_005=2131230790;
    public static final int abc_scrubber_primary_mtrl_alpha=2131230791;
    public static final int abc_scrubber_track_mtrl_alpha=2131230792;
    public static final int abc_seekbar_thumb_material=2131230793;
    public static final int abc_seekbar_tick_mark_material=2131230794;
    public static final int abc_seekbar_track_material=2131230795;
    public static final int abc_spinner_mtrl_am_alpha=2131230796;
    public static final int abc_spinner_textfield_background_material=2131230797;
    public static final int abc_switch_thumb_material=2131230798;
    public static final int abc_switch_track_mtrl_alpha=2131230799;
    public static final int abc_tab_indicator_material=2131230800;
    public static final int abc_tab_indicator_mtrl_alpha=2131230801;
    public static final int abc_text_cursor_material=2131230802;
    public static final int abc_text_select_handle_left_mtrl_dark=2131230803;
    public static final int abc_text_select_handle_left_mtrl_light=2131230804;
    public static final int abc_text_select_handle_middle_mtrl_dark=2131230805;
    public static final int abc_text_select_handle_middle_mtrl_light=2131230806;
    public static final int abc_text_select_handle_right_mtrl_dark=2131230807;
    public static final int abc_text_select_handle_right_mtrl_light=2131230808;
    public static final int abc_textfield_activated_mtrl_alpha=2131230809;
    public static final int abc_textfield_default_mtrl_alpha=2131230810;
    public static final int abc_textfield_search_activated_mtrl_alpha=2131230811;
    public static final int abc_textfield_search_default_mtrl_alpha=2131230812;
    public static final int abc_textfield_search_material=2131230813;
    public static final int abc_vector_test=2131230814;
    public static final int activity_dialog=2131230815;
    public static final int add_album_scan=2131230816;
    public static final int add_friend_bg_message=2131230817;
    public static final int add_friend_contacts=2131230818;
    public static final int add_photo_btn=2131230819;
    /**
     * This is a blank final: it has no initializer, so it is not a constant variable in the Java
     * sense. Its value, 2131230820, comes from the static initializer and fits between
     * add_photo_btn at 2131230819 and arrow_down at 2131230822. Because it is not a constant, it
     * cannot be a switch case label or an annotation element value. Each read is a real field
     * access rather than a literal copied into the caller.
     */
    public static final int ai_beautify;
    /**
     * The static initializer sets this field to 2131230821, one above ai_beautify. Adding an
     * initializer here while the static assignment stays would fail to compile, because a final
     * field may be assigned only once. Deleting the static assignment would also fail to compile,
     * because a blank static final must be definitely assigned by the end of class initialization.
     */
    public static final int ai_beautify_back;
    /**
     * This is a constant variable, so javac copies 2131230822 into every class that reads
     * arrow_down. A change to this value therefore reaches a caller only after that caller is
     * recompiled. The blank finals do not work this way: their callers read whatever the static
     * initializer stores at run time.
     */
    public static final int arrow_down=2131230822;
    public static final int arrow_down_right=2131230823;
    public static final int arrow_right=2131230824;
    public static final int arrow_up_01=2131230825;
    public static final int avd_hide_password=2131230826;
    public static final int avd_show_password=2131230827;
    public static final int back_white_back=2131230828;
    /**
     * The static initializer sets this field to 2131230829, between back_white_back at 2131230828
     * and beautify_blue at 2131230830. The first read of this field, or of any other blank final
     * here, triggers class initialization before the value is returned. That guarantees the read
     * never sees the default zero.
     */
    public static final int banner_loading;
    public static final int beautify_blue=2131230830;
    public static final int bg=2131230831;
    public static final int bg_4c4c4c_solid_5_rect=2131230832;
    public static final int bg_above=2131230833;
    public static final int bg_blue_1_solid_5_rect=2131230834;
    public static final int bg_blue_solid_15_rect=2131230835;
    /**
     * This field is blank and is set to 2131230836 later, while its neighbour
     * bg_blue_solid_5_rect_01 is the inline constant 2131230837. The two look alike but behave
     * differently: a switch over these values can use the _01 field as a case label but cannot use
     * this one.
     */
    public static final int bg_blue_solid_5_rect;
    public static final int bg_blue_solid_5_rect_01=2131230837;
    public static final int bg_blue_stroke_15_rect=2131230838;
    public static final int bg_btn_dis=2131230839;
    public static final int bg_btn_nor=2131230840;
    public static final int bg_btn_pre=2131230841;
    public static final int bg_button=2131230842;
    public static final int bg_chat_below=2131230843;
    public static final int bg_circle_gray=2131230844;
    public static final int bg_circle_red=2131230845;
    public static final int bg_contacts_group_guide_dialog=2131230846;
    public static final int bg_dialog_me=2131230847;
    public static final int bg_dialog_other=2131230848;
    public static final int bg_edittext=2131230849;
    public static final int bg_edittext_focused=2131230850;
    public static final int bg_edittext_normal=2131230851;
    public static final int bg_emotion_blue=2131230852;
    public static final int bg_emotion_white=2131230853;
    public static final int bg_encrypt_msg=2131230854;
    public static final int bg_folder_item=2131230855;
    public static final int bg_forwarding_details_gray=2131230856;
    public static final int bg_gray_1=2131230857;
    public static final int bg_gray_solid_15_rect;
    public static final int bg_gray_solid_5_rect=2131230859;
    public static final int bg_gray_solid_chat=2131230860;
    public static final int bg_gray_solid_other_msg=2131230861;
    public static final int bg_gray_stroke_15_rect=2131230862;
    public static final int bg_gray_stroke_5_rect=2131230863;
    public static final int bg_gray_user_info=2131230864;
    public static final int bg_ichat_server_0015=2131230865;
    public static final int bg_image_folder=2131230866;
    /**
     * This is the first of eleven consecutive blank finals, bg_image_placeholder through
     * bg_light_blue_solid_5_rect. The static initializer sets them to 2131230867 through
     * 2131230877 in declaration order. Inline constants resume with bg_light_gray_solid_5_rect at
     * 2131230878.
     */
    public static final int bg_image_placeholder;
    public static final int bg_image_placeholder_big;
    public static final int bg_image_placeholder_hor;
    /**
     * The load-fail variants sort by name. bg_img_load_fail at 2131230870 comes first because it
     * is a prefix of the others. _big at 2131230871, _en at 2131230872 and _hor at 2131230873
     * follow, then _hor_en, _hor_tw and _tw at 2131230874 through 2131230876.
     */
    public static final int bg_img_load_fail;
    public static final int bg_img_load_fail_big;
    public static final int bg_img_load_fail_en;
    public static final int bg_img_load_fail_hor;
    public static final int bg_img_load_fail_hor_en;
    public static final int bg_img_load_fail_hor_tw;
    public static final int bg_img_load_fail_tw;
    public static final int bg_light_blue_solid_5_rect;
    public static final int bg_light_gray_solid_5_rect=2131230878;
    public static final int bg_log_out_pc_background=2131230879;
    public static final int bg_log_out_pc_dialog_view=2131230880;
    public static final int bg_more_unmessage_new=2131230881;
    public static final int bg_my_code=2131230882;
    public static final int bg_operate_window=2131230883;
    public static final int bg_quit_pc=2131230884;
    public static final int bg_rect_text_gray=2131230885;
    /**
     * bg_rect_text_gray is 2131230885 and this field is 2131230887; no field in the class holds
     * 2131230886. The values are unique and ascending but not dense, so no code may derive one
     * value by adding an offset to another.
     */
    public static final int bg_white_corners=2131230887;
    public static final int bg_white_line_15_rect=2131230888;
    public static final int bg_white_line_corners=2131230889;
    public static final int bg_white_radius_6=2131230890;
    public static final int bg_white_solid_10_rect=2131230891;
    public static final int bg_white_solid_15_rect=2131230892;
    public static final int bg_white_solid_5_rect=2131230893;
    public static final int bg_white_stroke_corners=2131230894;
    public static final int bg_white_stroke_gray_solid=2131230895;
    public static final int blue_check=2131230896;
    public static final int box_frame=2131230897;
    public static final int brvah_sample_footer_loading=2131230898;
    public static final int brvah_sample_footer_loading_progress=2131230899;
    public static final int btn_add=2131230900;
    public static final int btn_add01=2131230901;
    public static final int btn_border=2131230902;
    public static final int btn_border_nativephoto=2131230903;
    public static final int btn_border_takephoto=2131230904;
    public static final int btn_cancel=2131230905;
    public static final int btn_cancel01=2131230906;
    public static final int btn_cancel02=2131230907;
    public static final int btn_checkbox_checked_mtrl=2131230908;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=2131230909;
    public static final int btn_checkbox_unchecked_mtrl=2131230910;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=2131230911;
    /**
     * This blank final is set to 2131230912, just after
     * btn_checkbox_unchecked_to_checked_mtrl_animation at 2131230911. btn_corner_theme on the next
     * line takes 2131230913, also from the static initializer.
     */
    public static final int btn_click_white_gray;
    public static final int btn_corner_theme;
    public static final int btn_gray_corner=2131230914;
    public static final int btn_iportal_default=2131230915;
    public static final int btn_iportal_pressed=2131230916;
    public static final int btn_iportal_white_gray=2131230917;
    public static final int btn_keep_group_bg=2131230918;
    public static final int btn_login_out_bg=2131230919;
    public static final int btn_message_default=2131230920;
    public static final int btn_message_pressed=2131230921;
    public static final int btn_message_white_gray=2131230922;
    public static final int btn_pick_picture=2131230923;
    public static final int btn_pick_picture01=2131230924;
    public static final int btn_pick_picture02=2131230925;
    public static final int btn_radio_off_mtrl=2131230926;
    public static final int btn_radio_off_to_on_mtrl_animation=2131230927;
    public static final int btn_radio_on_mtrl=2131230928;
    public static final int btn_radio_on_to_off_mtrl_animation=2131230929;
    public static final int btn_take_picture=2131230930;
    public static final int btn_take_picture01=2131230931;
    public static final int btn_take_picture02=2131230932;
    public static final int btn_theme_corner=2131230933;
    public static final int button=2131230934;
    public static final int button_corner_bg=2131230935;
    public static final int button_selector_back=2131230936;
    public static final int c_speeching_ch=2131230937;
    public static final int c_speeching_chtw=2131230938;
    public static final int c_speeching_en=2131230939;
    public static final int calendar_rectangle_white_background=2131230940;
    public static final int calender_left_round_corner_bg=2131230941;
    public static final int card_blue_corner=2131230942;
    public static final int card_gray_corner=2131230943;
    public static final int card_white_corner=2131230944;
    public static final int channelicon=2131230945;
    /**
     * The chat_ entries run from chat_admire_pic at 2131230946 to chat_zuohengheng at 2131231162
     * with no gap: 217 fields taking 217 consecutive values. Two of them, chat_data_icon and
     * chat_status_gif_white, are blank finals; the rest are inline constants.
     */
    public static final int chat_admire_pic=2131230946;
    public static final int chat_admire_text=2131230947;
    public static final int chat_ai=2131230948;
    public static final int chat_aikoudai=2131230949;
    public static final int chat_aixin=2131230950;
    public static final int chat_baoquan=2131230951;
    public static final int chat_baozhi=2131230952;
    public static final int chat_bianpao=2131230953;
    public static final int chat_bixin=2131230954;
    public static final int chat_bixin_maomi=2131230955;
    public static final int chat_broken=2131230956;
    public static final int chat_bumingbai_maomi=2131230957;
    public static final int chat_bye_pic=2131230958;
    public static final int chat_bye_text=2131230959;
    public static final int chat_caihong=2131230960;
    public static final int chat_call_me_pic=2131230961;
    public static final int chat_call_me_text=2131230962;
    public static final int chat_cangshang=2131230963;
    public static final int chat_cheshen=2131230964;
    public static final int chat_chetou=2131230965;
    public static final int chat_chewei=2131230966;
    public static final int chat_chigua=2131230967;
    public static final int chat_chijing_cat=2131230968;
    public static final int chat_chiya=2131230969;
    public static final int chat_chuitousangqi_pic=2131230970;
    public static final int chat_chuitousangqi_text=2131230971;
    public static final int chat_coffee=2131230972;
    public static final int chat_dachiyijing_pic=2131230973;
    public static final int chat_dachiyijing_text=2131230974;
    public static final int chat_dagou=2131230975;
    public static final int chat_damai_cat=2131230976;
    public static final int chat_dangao=2131230977;
    /**
     * The static initializer sets this field to 2131230978, which fits between chat_dangao at
     * 2131230977 and chat_daxiao at 2131230979.
     */
    public static final int chat_data_icon;
    public static final int chat_daxiao=2131230979;
    public static final int chat_dengpao=2131230980;
    public static final int chat_dianzan_maomi=2131230981;
    public static final int chat_diaoluo=2131230982;
    public static final int chat_dierming=2131230983;
    public static final int chat_diqiu=2131230984;
    public static final int chat_disanming=2131230985;
    public static final int chat_diyiming=2131230986;
    public static final int chat_dunpai=2131230987;
    public static final int chat_duoxiepengchang=2131230988;
    public static final int chat_edittext_input_bg=2131230989;
    public static final int chat_fanu=2131230990;
    public static final int chat_from_bg_normal=2131230991;
    public static final int chat_from_bg_pressed=2131230992;
    public static final int chat_ganbei=2131230993;
    public static final int chat_gaoci=2131230994;
    public static final int chat_go_mad_pic=2131230995;
    public static final int chat_go_mad_text=2131230996;
    public static final int chat_goutou=2131230997;
    public static final int chat_guaduan_me=2131230998;
    public static final int chat_guaduan_v_me=2131230999;
    public static final int chat_guaduan_v_you=2131231000;
    public static final int chat_guaduan_you=2131231001;
    public static final int chat_gun_cat=2131231002;
    public static final int chat_guzhang=2131231003;
    public static final int chat_haixiu=2131231004;
    public static final int chat_hanxiao=2131231005;
    public static final int chat_haode_maomi=2131231006;
    public static final int chat_haode_pic=2131231007;
    public static final int chat_haode_text=2131231008;
    public static final int chat_haoxiaoxi_maomi=2131231009;
    public static final int chat_hesefangkuai=2131231010;
    public static final int chat_hi_maomi=2131231011;
    public static final int chat_hongsefangkuai=2131231012;
    public static final int chat_huaixiao=2131231013;
    public static final int chat_huaji=2131231014;
    public static final int chat_huangguan=2131231015;
    public static final int chat_huatong=2131231016;
    public static final int chat_huojian=2131231017;
    public static final int chat_huoyan=2131231018;
    public static final int chat_jiangbei=2131231019;
    public static final int chat_jiaogeiwoba_cat=2131231020;
    public static final int chat_jiaoyin=2131231021;
    public static final int chat_jiayou=2131231022;
    public static final int chat_jiayou_cat=2131231023;
    public static final int chat_jiayou_maomi=2131231024;
    public static final int chat_jifen=2131231025;
    public static final int chat_jinggao=2131231026;
    public static final int chat_jingxia=2131231027;
    public static final int chat_jingya=2131231028;
    public static final int chat_jinzhi=2131231029;
    public static final int chat_jiong=2131231030;
    public static final int chat_kaihuila_cat=2131231031;
    public static final int chat_kaixin_maomi=2131231032;
    public static final int chat_kan=2131231033;
    public static final int chat_kelian=2131231034;
    public static final int chat_keqila_maomi=2131231035;
    public static final int chat_koubi=2131231036;
    public static final int chat_ku=2131231037;
    public static final int chat_laba=2131231038;
    public static final int chat_lianhong=2131231039;
    public static final int chat_lingdang=2131231040;
    public static final int chat_liuhan=2131231041;
    public static final int chat_liulei=2131231042;
    public static final int chat_liuliuliu=2131231043;
    public static final int chat_liuliuliu_new=2131231044;
    public static final int chat_liwu=2131231045;
    public static final int chat_mangdaofeiqi_cat=2131231046;
    public static final int chat_mangluzhong_maomi=2131231047;
    public static final int chat_meigui=2131231048;
    public static final int chat_msg_bg=2131231049;
    public static final int chat_msg_content_bg=2131231050;
    public static final int chat_msg_other_bg=2131231051;
    public static final int chat_naozhong=2131231052;
    public static final int chat_new=2131231053;
    public static final int chat_no_love=2131231054;
    public static final int chat_no_love_pic=2131231055;
    public static final int chat_no_love_text=2131231056;
    public static final int chat_ok=2131231057;
    public static final int chat_page_bg=2131231058;
    public static final int chat_pingguo=2131231059;
    public static final int chat_please_pic=2131231060;
    public static final int chat_please_text=2131231061;
    public static final int chat_qiangzhuang=2131231062;
    public static final int chat_qiaoda=2131231063;
    public static final int chat_qingdan=2131231064;
    public static final int chat_qingduozhijiao_cat=2131231065;
    public static final int chat_qingzhu=2131231066;
    public static final int chat_qipao=2131231067;
    public static final int chat_question=2131231068;
    public static final int chat_rangwoxiangxiang_cat=2131231069;
    public static final int chat_rili=2131231070;
    public static final int chat_round_corner_image=2131231071;
    public static final int chat_se=2131231072;
    public static final int chat_shake=2131231073;
    public static final int chat_shang=2131231074;
    public static final int chat_share_web_bg=2131231075;
    public static final int chat_shengli=2131231076;
    public static final int chat_shishiruyi=2131231077;
    public static final int chat_shiwang=2131231078;
    public static final int chat_shizhong=2131231079;
    public static final int chat_shoudao_maomi=2131231080;
    public static final int chat_shoudao_pic=2131231081;
    public static final int chat_shoudao_text=2131231082;
    public static final int chat_shuijiao=2131231083;
    public static final int chat_sikao=2131231084;
    public static final int chat_status_cat=2131231085;
    public static final int chat_status_classic=2131231086;
    public static final int chat_status_del=2131231087;
    public static final int chat_status_gif=2131231088;
    public static final int chat_status_gif_add=2131231089;
    /**
     * The static initializer sets this field to 2131231090. It sits between chat_status_gif_add at
     * 2131231089 and chat_status_maomi at 2131231091, and both of those are inline constants.
     */
    public static final int chat_status_gif_white;
    public static final int chat_status_maomi=2131231091;
    public static final int chat_status_pic=2131231092;
    public static final int chat_status_text=2131231093;
    public static final int chat_suprise_pic=2131231094;
    public static final int chat_suprise_text=2131231095;
    public static final int chat_taibangle_maomi=2131231096;
    public static final int chat_taiyang=2131231097;
    public static final int chat_tangguo=2131231098;
    public static final int chat_tanhao=2131231099;
    public static final int chat_team_down=2131231100;
    public static final int chat_team_up=2131231101;
    public static final int chat_tiana=2131231102;
    public static final int chat_tiaopi=2131231103;
    public static final int chat_touxiao=2131231104;
    public static final int chat_tuding=2131231105;
    public static final int chat_tuosai=2131231106;
    public static final int chat_tushe=2131231107;
    public static final int chat_tuxue=2131231108;
    public static final int chat_up=2131231109;
    public static final int chat_vs=2131231110;
    public static final int chat_waou_maomi=2131231111;
    public static final int chat_webview_close=2131231112;
    public static final int chat_weiqu_cat=2131231113;
    public static final int chat_weixiao=2131231114;
    public static final int chat_wenhao=2131231115;
    public static final int chat_what_pic=2131231116;
    public static final int chat_what_text=2131231117;
    public static final int chat_word_no=2131231118;
    public static final int chat_wulian=2131231119;
    public static final int chat_xia=2131231120;
    public static final int chat_xiaoai=2131231121;
    public static final int chat_xiaochou=2131231122;
    public static final int chat_xiaoku=2131231123;
    public static final int chat_xiaolian=2131231124;
    public static final int chat_xiaoxiao=2131231125;
    public static final int chat_xiexie_maomi=2131231126;
    public static final int chat_xiexie_pic=2131231127;
    public static final int chat_xiexie_text=2131231128;
    public static final int chat_xiexiepengchang_pic=2131231129;
    public static final int chat_xiexiepengchang_text=2131231130;
    public static final int chat_xinfeng=2131231131;
    public static final int chat_xingguang=2131231132;
    public static final int chat_xingxing=2131231133;
    public static final int chat_xingyunshiyecao=2131231134;
    public static final int chat_xinsui=2131231135;
    public static final int chat_xiujiazhong_maomi=2131231136;
    public static final int chat_xu=2131231137;
    public static final int chat_xueshimao=2131231138;
    public static final int chat_xunhuan=2131231139;
    public static final int chat_yanhuaer=2131231140;
    public static final int chat_yanhuasan=2131231141;
    public static final int chat_yibaifen=2131231142;
    public static final int chat_yifasong_cat=2131231143;
    public static final int chat_yilianmeng_maomi=2131231144;
    public static final int chat_yiwen=2131231145;
    public static final int chat_you=2131231146;
    public static final int chat_youhengheng=2131231147;
    public static final int chat_youxiu_cat=2131231148;
    public static final int chat_youxiu_maomi=2131231149;
    public static final int chat_yueliang=2131231150;
    public static final int chat_yukuai=2131231151;
    public static final int chat_yukuai_maomi=2131231152;
    public static final int chat_zaibu_maomi=2131231153;
    public static final int chat_zaijian=2131231154;
    public static final int chat_zan=2131231155;
    public static final int chat_zanshilikai_cat=2131231156;
    public static final int chat_zhenjing_maomi=2131231157;
    public static final int chat_zhoumei=2131231158;
    public static final int chat_zhufu=2131231159;
    public static final int chat_zhutou=2131231160;
    public static final int chat_zuo=2131231161;
    public static final int chat_zuohengheng=2131231162;
    public static final int checkbox_select=2131231163;
    /**
     * circle_check_no, circle_check_yes and circle_disabled are three adjacent blank finals. The
     * static initializer gives them 2131231164, 2131231165 and 2131231166. checkbox_select just
     * above holds the inline constant 2131231163.
     */
    public static final int circle_check_no;
    public static final int circle_check_yes;
    public static final int circle_disabled;
    public static final int collect_audio_item_bg=2131231167;
    /**
     * collect_voice_default and collect_voice_gif take 2131231168 and 2131231169 from the static
     * initializer. They sit between the constants collect_audio_item_bg at 2131231167 and
     * compel_bg at 2131231170.
     */
    public static final int collect_voice_default;
    public static final int collect_voice_gif;
    public static final int compel_bg=2131231170;
    /**
     * This starts four blank finals in a row: contacts_icon_default, contacts_icon_selected,
     * contacts_online and contacts_unline, set to 2131231171 through 2131231174. contract_bg
     * follows at 2131231175, because contacts sorts before contract at the fifth character.
     */
    public static final int contacts_icon_default;
    public static final int contacts_icon_selected;
    public static final int contacts_online;
    public static final int contacts_unline;
    public static final int contract_bg=2131231175;
    public static final int corner=2131231176;
    public static final int countdown_bg=2131231177;
    public static final int creat_chat_close=2131231178;
    public static final int cunstom_servie_face=2131231179;
    public static final int cunstom_servie_idea=2131231180;
    public static final int cunstom_servie_line=2131231181;
    public static final int cunstom_servie_question=2131231182;
    public static final int custom_gray_hollow=2131231183;
    public static final int custom_service_price=2131231184;
    public static final int custom_service_price_bg=2131231185;
    public static final int custom_service_price_press=2131231186;
    /**
     * The d_ entries run from d_aini at 2131231187 to d_zuohengheng at 2131231249 without a gap:
     * 63 fields, all inline constants. darkdenim3 follows at 2131231250, since the underscore
     * sorts before the letter a.
     */
    public static final int d_aini=2131231187;
    public static final int d_baibai=2131231188;
    public static final int d_beishang=2131231189;
    public static final int d_bishi=2131231190;
    public static final int d_bizui=2131231191;
    public static final int d_chanzui=2131231192;
    public static final int d_chijing=2131231193;
    public static final int d_dahaqi=2131231194;
    public static final int d_dalian=2131231195;
    public static final int d_ding=2131231196;
    public static final int d_doge=2131231197;
    public static final int d_fangdumianju=2131231198;
    public static final int d_feizao=2131231199;
    public static final int d_ganmao=2131231200;
    public static final int d_guzhang=2131231201;
    public static final int d_haha=2131231202;
    public static final int d_haixiu=2131231203;
    public static final int d_han=2131231204;
    public static final int d_hehe=2131231205;
    public static final int d_heixian=2131231206;
    public static final int d_heng=2131231207;
    public static final int d_huaxin=2131231208;
    public static final int d_jiyan=2131231209;
    public static final int d_keai=2131231210;
    public static final int d_kelian=2131231211;
    public static final int d_ku=2131231212;
    public static final int d_kun=2131231213;
    public static final int d_landelini=2131231214;
    public static final int d_lang=2131231215;
    public static final int d_lei=2131231216;
    public static final int d_miao=2131231217;
    public static final int d_nanhaier=2131231218;
    public static final int d_nu=2131231219;
    public static final int d_numa=2131231220;
    public static final int d_nvhaier=2131231221;
    public static final int d_qian=2131231222;
    public static final int d_qinqin=2131231223;
    public static final int d_shayan=2131231224;
    public static final int d_shengbing=2131231225;
    public static final int d_shenshou=2131231226;
    public static final int d_shiwang=2131231227;
    public static final int d_shuai=2131231228;
    public static final int d_shuijiao=2131231229;
    public static final int d_sikao=2131231230;
    public static final int d_taikaixin=2131231231;
    public static final int d_touxiao=2131231232;
    public static final int d_travel=2131231233;
    public static final int d_tu=2131231234;
    public static final int d_tuzi=2131231235;
    public static final int d_wabishi=2131231236;
    public static final int d_weiqu=2131231237;
    public static final int d_xiaoku=2131231238;
    public static final int d_xiongmao=2131231239;
    public static final int d_xixi=2131231240;
    public static final int d_xu=2131231241;
    public static final int d_yinxian=2131231242;
    public static final int d_yiwen=2131231243;
    public static final int d_youhengheng=2131231244;
    public static final int d_yun=2131231245;
    public static final int d_zhuakuang=2131231246;
    public static final int d_zhutou=2131231247;
    public static final int d_zuiyou=2131231248;
    public static final int d_zuohengheng=2131231249;
    public static final int darkdenim3=2131231250;
    public static final int department_contacts=2131231251;
    public static final int design_bottom_navigation_item_background=2131231252;
    public static final int design_fab_background=2131231253;
    public static final int design_ic_visibility=2131231254;
    public static final int design_ic_visibility_off=2131231255;
    public static final int design_password_eye=2131231256;
    public static final int design_snackbar_background=2131231257;
    public static final int dialog_open_account=2131231258;
    public static final int dialog_parking_choose_fail_bg=2131231259;
    /**
     * The static initializer sets this blank final to 2131231260. It sits between
     * dialog_parking_choose_fail_bg at 2131231259 and drawable00061_loginout_bg at 2131231261.
     */
    public static final int down;
    public static final int drawable00061_loginout_bg=2131231261;
    public static final int edit_gray_bg=2131231262;
    public static final int edit_transparent_white_bg=2131231263;
    /**
     * es_conversation_icon_failtosend and es_conversation_icon_sending get 2131231264 and
     * 2131231265 from the static initializer. They are in name order, because failtosend sorts
     * before sending.
     */
    public static final int es_conversation_icon_failtosend;
    public static final int es_conversation_icon_sending;
    public static final int face_btn_bg=2131231266;
    public static final int face_btn_bg_default=2131231267;
    public static final int face_check_bg=2131231268;
    /**
     * face_check_fail and face_check_success are blank finals set to 2131231269 and 2131231270.
     * face_check_bg just above is the inline constant 2131231268, so of the three only
     * face_check_bg can stand where Java requires a constant expression.
     */
    public static final int face_check_fail;
    public static final int face_check_success;
    public static final int face_pwd_close_=2131231271;
    public static final int felame_icon=2131231272;
    public static final int filled_box=2131231273;
    public static final int flaticon_pdf_dummy=2131231274;
    public static final int form_checkbox_bg=2131231275;
    public static final int fragmentation_help=2131231276;
    public static final int fragmentation_ic_expandable=2131231277;
    public static final int fragmentation_ic_right=2131231278;
    public static final int fragmentation_ic_stack=2131231279;
    public static final int friends_group=2131231280;
    /**
     * The static initializer sets this field to 2131231281. friends_group above it is the constant
     * 2131231280: the shorter name is a prefix of this one, so it sorts first and gets the lower
     * value.
     */
    public static final int friends_group_list;
    public static final int fswj_pic=2131231282;
    public static final int goods_checkbox_bg=2131231283;
    public static final int goods_checkbox_normal=2131231284;
    public static final int goods_checked=2131231285;
    public static final int gray_circle=2131231286;
    public static final int gray_close=2131231287;
    public static final int gray_decoration=2131231288;
    public static final int gray_mic=2131231289;
    public static final int group_arrow_down=2131231290;
    public static final int group_arrow_right=2131231291;
    public static final int group_manage_tx_bg=2131231292;
    /**
     * group_rule_right and group_rule_up are blank finals set to 2131231293 and 2131231294. Right
     * comes first because r sorts before u.
     */
    public static final int group_rule_right;
    public static final int group_rule_up;
    /**
     * Six three-letter names, gxu through gxz, hold the consecutive constants 2131231295 through
     * 2131231300. As the values are written, gxz equals gxu plus 5.
     */
    public static final int gxu=2131231295;
    public static final int gxv=2131231296;
    public static final int gxw=2131231297;
    public static final int gxx=2131231298;
    public static final int gxy=2131231299;
    public static final int gxz=2131231300;
    public static final int heart_white_popup=2131231301;
    public static final int help_contacts=2131231302;
    public static final int home_circle_black_bg=2131231303;
    public static final int home_corners_bg=2131231304;
    /**
     * The static initializer sets this field to 2131231305, between home_corners_bg at 2131231304
     * and home_xmpp_login_tx_bg at 2131231306.
     */
    public static final int home_search_decoration;
    public static final int home_xmpp_login_tx_bg=2131231306;
    public static final int ic_arrow_back=2131231307;
    public static final int ic_arrow_right_gray=2131231308;
    public static final int ic_arrow_right_msg=2131231309;
    public static final int ic_chevron_left_white_24dp=2131231310;
    public static final int ic_chevron_right_white_24dp=2131231311;
    public static final int ic_clear_un_read_message=2131231312;
    public static final int ic_close_white_24dp=2131231313;
    public static final int ic_computer_pic=2131231314;
    public static final int ic_computer_pic_msg=2131231315;
    public static final int ic_connect=2131231316;
    public static final int ic_cover_shade=2131231317;
    public static final int ic_default_image=2131231318;
    public static final int ic_dialog_close=2131231319;
    public static final int ic_dialog_default=2131231320;
    /**
     * Five blank finals, ic_file_excel, ic_file_other, ic_file_pdf, ic_file_ppt and ic_file_word,
     * take 2131231321 through 2131231325 from the static initializer. None of them is a constant
     * expression, so a switch cannot name them in case labels.
     */
    public static final int ic_file_excel;
    public static final int ic_file_other;
    public static final int ic_file_pdf;
    public static final int ic_file_ppt;
    public static final int ic_file_word;
    public static final int ic_format_size_white_24dp=2131231326;
    /**
     * The static initializer sets this field to 2131231327. It sits between
     * ic_format_size_white_24dp at 2131231326 and ic_keyboard_emotion at 2131231328.
     */
    public static final int ic_gir_spinner7;
    public static final int ic_keyboard_emotion=2131231328;
    public static final int ic_keyboard_more=2131231329;
    public static final int ic_keyboard_team=2131231330;
    public static final int ic_keyboard_voice=2131231331;
    /**
     * ic_keyboard_voice is 2131231331 and this field is 2131231334; neither 2131231332 nor
     * 2131231333 belongs to any field here. Stepping upward one at a time from a known value would
     * pass through numbers that no field names.
     */
    public static final int ic_loading_rotate=2131231334;
    public static final int ic_more_unmessage_new=2131231335;
    public static final int ic_mtrl_chip_checked_black=2131231336;
    public static final int ic_mtrl_chip_checked_circle=2131231337;
    public static final int ic_mtrl_chip_close_circle=2131231338;
    public static final int ic_pdfviewpager=2131231339;
    public static final int ic_pulltorefresh_arrow=2131231340;
    public static final int ic_quit_pc=2131231341;
    public static final int ic_search_white_24dp=2131231342;
    public static final int ic_tip_disband=2131231343;
    public static final int ic_toc_white_24dp=2131231344;
    public static final int ic_vector_check=2131231345;
    public static final int ic_vector_delete=2131231346;
    public static final int ic_x_quit_pc=2131231347;
    public static final int ic_zoom_out_map_white_24dp=2131231348;
    public static final int ichat_app_bg=2131231349;
    public static final int ichat_app_bg_en=2131231350;
    public static final int ichat_app_bg_tw=2131231351;
    public static final int ichat_app_bg_window=2131231352;
    public static final int ichat_start_bg=2131231353;
    public static final int ichat_start_bg_en=2131231354;
    public static final int ichat_start_bg_tw=2131231355;
    public static final int icon_add_fastreplay=2131231356;
    public static final int icon_chat_add=2131231357;
    public static final int icon_chat_send=2131231358;
    public static final int icon_edit_fastrepaly=2131231359;
    public static final int icon_editfastrepary_top_no_selected=2131231360;
    public static final int icon_editfastreplay_top_selected=2131231361;
    public static final int icon_enter_default=2131231362;
    public static final int icon_enter_pressed=2131231363;
    public static final int icon_fast_replay=2131231364;
    public static final int icon_fast_replay_cancel=2131231365;
    public static final int icon_rank=2131231366;
    /**
     * The static initializer sets this field to 2131231367. icon_rank at 2131231366 and
     * icon_translate at 2131231368 on either side are inline constants.
     */
    public static final int icon_title_bg;
    public static final int icon_translate=2131231368;
    public static final int icon_translate_selected=2131231369;
    public static final int icon_voice_record=2131231370;
    public static final int image_bg_bottom=2131231371;
    public static final int image_bg_top=2131231372;
    public static final int image_btn_cancel=2131231373;
    public static final int image_btn_clip=2131231374;
    public static final int image_btn_doodle=2131231375;
    public static final int image_btn_mosaic=2131231376;
    public static final int image_btn_ok=2131231377;
    public static final int image_btn_rotate=2131231378;
    public static final int image_btn_text=2131231379;
    public static final int image_btn_undo=2131231380;
    public static final int indexstickyview_center_overlay_bg=2131231381;
    public static final int industry_check_msg_tips_bg=2131231382;
    public static final int industry_icon=2131231383;
    public static final int industry_icon_tips=2131231384;
    public static final int industry_line=2131231385;
    public static final int irecruit_come_status=2131231386;
    public static final int keyboard_emotion_indicator_nomal_bg=2131231387;
    public static final int keyboard_emotion_indicator_select_bg=2131231388;
    public static final int keyboard_input_btn=2131231389;
    public static final int keyboard_input_edittext_bg=2131231390;
    public static final int keyboard_input_encrypt_bg_bule=2131231391;
    public static final int keyboard_input_encrypt_bg_red=2131231392;
    public static final int keyboard_input_encrypt_blue=2131231393;
    public static final int keyboard_input_encrypt_default=2131231394;
    public static final int keyboard_input_encrypt_red=2131231395;
    public static final int keyboard_input_encrypt_textcolor_bule=2131231396;
    public static final int keyboard_input_encrypt_textcolor_red=2131231397;
    public static final int keyboard_record_voice_buttion_select_no=2131231398;
    public static final int keyboard_record_voice_buttion_select_yes=2131231399;
    public static final int keyboard_record_voice_button_bg=2131231400;
    /**
     * loading1 sorts before loading_01 because the digit 1 has a lower character code than the
     * underscore. Its value is 2131231402, two above keyboard_record_voice_button_bg at
     * 2131231400. The twelve loading_NN fields that follow are dense: each equals 2131231402 plus
     * NN. For example, loading_07 is 2131231402 + 7 = 2131231409, as its line shows.
     */
    public static final int loading1=2131231402;
    public static final int loading_01=2131231403;
    public static final int loading_02=2131231404;
    public static final int loading_03=2131231405;
    public static final int loading_04=2131231406;
    public static final int loading_05=2131231407;
    public static final int loading_06=2131231408;
    public static final int loading_07=2131231409;
    public static final int loading_08=2131231410;
    public static final int loading_09=2131231411;
    public static final int loading_10=2131231412;
    public static final int loading_11=2131231413;
    public static final int loading_12=2131231414;
    public static final int log_out_btn=2131231415;
    public static final int login_apply_account_number_back=2131231416;
    public static final int login_apply_account_number_dialog_state=2131231417;
    public static final int login_bg=2131231418;
    public static final int login_bg1=2131231419;
    public static final int login_down=2131231420;
    public static final int login_edit_bg=2131231421;
    public static final int login_edit_bg1=2131231422;
    public static final int login_edit_bg2=2131231423;
    public static final int login_home_login=2131231424;
    public static final int login_home_open_account=2131231425;
    public static final int login_new_bg=2131231426;
    public static final int login_new_bg1=2131231427;
    public static final int login_new_select_bg=2131231428;
    public static final int login_new_select_bg1=2131231429;
    public static final int lt_icon_camera=2131231430;
    public static final int lt_icon_cooperation=2131231431;
    public static final int lt_icon_dh=2131231432;
    public static final int lt_icon_dzj=2131231433;
    public static final int lt_icon_file=2131231434;
    public static final int lt_icon_ltjl=2131231435;
    public static final int lt_icon_more=2131231436;
    public static final int lt_icon_pic=2131231437;
    public static final int lt_icon_translate=2131231438;
    public static final int lt_icon_ts=2131231439;
    public static final int lt_icon_word=2131231440;
    public static final int lt_icon_yyth=2131231441;
    public static final int main_button_bg=2131231442;
    public static final int male_icon=2131231443;
    /**
     * me_icon_default and me_icon_selected are blank finals set to 2131231444 and 2131231445. The
     * message_icon_default and message_icon_selected pair below works the same way at 2131231447
     * and 2131231448. The constant media_player_progress_button sits between the pairs at
     * 2131231446.
     */
    public static final int me_icon_default;
    public static final int me_icon_selected;
    public static final int media_player_progress_button=2131231446;
    public static final int message_icon_default;
    public static final int message_icon_selected;
    public static final int message_tips_bg=2131231449;
    public static final int message_tips_kuang_bg=2131231450;
    public static final int message_tips_title_bg=2131231451;
    public static final int micro_class_pdf_function_bar_challenge=2131231452;
    public static final int micro_class_pdf_function_bar_comment=2131231453;
    public static final int micro_class_pdf_function_bar_exam=2131231454;
    public static final int micro_class_pdf_function_bar_voice=2131231455;
    public static final int msc_voice_bg=2131231456;
    public static final int msc_voice_empty=2131231457;
    public static final int msc_voice_full=2131231458;
    public static final int msc_waiting=2131231459;
    public static final int msc_warning=2131231460;
    public static final int msg_about_icon=2131231461;
    /**
     * This blank final is set to 2131231462, while msg_about_icon just above is the constant
     * 2131231461. The _s suffix makes this name sort after the plain one, hence the higher value.
     */
    public static final int msg_about_icon_s;
    public static final int msg_collect_icon_s;
    public static final int msg_exit_color=2131231464;
    /**
     * msg_feedback_icon and msg_myqrode_icon take 2131231465 and 2131231466 from the static
     * initializer. msg_exit_color before them and msg_photo_bg after them are inline constants.
     */
    public static final int msg_feedback_icon;
    public static final int msg_myqrode_icon;
    public static final int msg_photo_bg=2131231467;
    public static final int msg_receive_bg=2131231468;
    public static final int msg_scan_add_friend=2131231469;
    /**
     * The static initializer sets msg_scan_icon to 2131231470 and msg_setting_icon, two lines
     * below, to 2131231472. The constant msg_search_icon sits between them at 2131231471.
     */
    public static final int msg_scan_icon;
    public static final int msg_search_icon=2131231471;
    public static final int msg_setting_icon;
    public static final int msg_summary_aite=2131231473;
    public static final int msg_summary_blue_bg=2131231474;
    public static final int msg_summary_close=2131231475;
    public static final int msg_summary_popup_window_bg=2131231476;
    public static final int msg_summary_search_bg=2131231477;
    public static final int msg_summary_shaixuan=2131231478;
    public static final int msg_summary_status_default=2131231479;
    public static final int msg_summary_status_selected=2131231480;
    /**
     * msg_summary_tx_bg and msg_unread_photo are blank finals set to 2131231481 and 2131231484.
     * The msg_summary entries around them stay inline constants.
     */
    public static final int msg_summary_tx_bg;
    public static final int msg_summary_up_jiantou=2131231482;
    public static final int msg_summary_zongjie=2131231483;
    public static final int msg_unread_photo;
    public static final int mtrl_snackbar_background=2131231485;
    public static final int mtrl_tabs_default_indicator=2131231486;
    public static final int muc_notify_all_bg=2131231487;
    public static final int multi_update_name_btn_bg=2131231488;
    public static final int myqe_code_addfriend=2131231489;
    public static final int navigation_empty_icon=2131231490;
    /**
     * The static initializer sets this field to 2131231491, between navigation_empty_icon at
     * 2131231490 and normal_list_selector at 2131231492.
     */
    public static final int newfriend_contacts;
    public static final int normal_list_selector=2131231492;
    public static final int notification_action_background=2131231493;
    public static final int notification_bg=2131231494;
    public static final int notification_bg_low=2131231495;
    public static final int notification_bg_low_normal=2131231496;
    public static final int notification_bg_low_pressed=2131231497;
    public static final int notification_bg_normal=2131231498;
    public static final int notification_bg_normal_pressed=2131231499;
    public static final int notification_icon_background=2131231500;
    public static final int notification_template_icon_bg=2131231501;
    public static final int notification_template_icon_low_bg=2131231502;
    public static final int notification_tile_bg=2131231503;
    public static final int notify_panel_notification_icon_bg=2131231504;
    public static final int open_account_fail_bg=2131231505;
    /**
     * p_talk_icon_default and p_talk_icon_selected get 2131231506 and 2131231507 from the static
     * initializer. p_ sorts before packing_ because the underscore has a lower code than the
     * letter a.
     */
    public static final int p_talk_icon_default;
    public static final int p_talk_icon_selected;
    public static final int packing_apply_change_bg=2131231508;
    public static final int packing_apply_change_normal_bg=2131231509;
    public static final int packing_apply_ok_bg=2131231510;
    public static final int packing_rectangle_bg=2131231511;
    public static final int permission_camera=2131231512;
    public static final int permission_location=2131231513;
    public static final int permission_microphone=2131231514;
    public static final int permission_photos=2131231515;
    public static final int pic=2131231516;
    public static final int pop_bg_cronser=2131231517;
    public static final int popup_bg=2131231518;
    public static final int popup_window_bg=2131231519;
    /**
     * This blank final is set to 2131231520 and comes before privacy_agreement_bg_left_right at
     * 2131231521, because the digit 3 sorts before the underscore.
     * privacy_agreement_bg_right_bottom, two lines down, is also blank and is set to 2131231522.
     */
    public static final int privacy30_agreement_bg_left_right;
    public static final int privacy_agreement_bg_left_right=2131231521;
    public static final int privacy_agreement_bg_right_bottom;
    public static final int privacy_agreement_ly_bg01=2131231523;
    public static final int privacy_agreement_ly_bg_02=2131231524;
    public static final int progressbar=2131231525;
    public static final int progressloading=2131231526;
    public static final int prompt_dialog_box=2131231527;
    public static final int ptalk_send_voice=2131231528;
    public static final int pwd_visible_bg=2131231529;
    public static final int qr_icon=2131231530;
    public static final int quit_pc_icon=2131231531;
    public static final int radio_btn_default=2131231532;
    public static final int radio_btn_pressed=2131231533;
    public static final int rb_bee_switch_bg=2131231534;
    public static final int record_gray_dialog_bg=2131231535;
    public static final int red_circle=2131231536;
    public static final int repair_check_no=2131231537;
    public static final int repair_check_yes=2131231538;
    public static final int repair_radiobutton_bg=2131231539;
    public static final int round_select_call_status=2131231540;
    public static final int round_white=2131231541;
    public static final int roundcorner_whitebg_grayborder=2131231542;
    public static final int scan_area_pic=2131231543;
    public static final int scan_dallas=2131231544;
    public static final int scan_icon=2131231545;
    public static final int scan_pic=2131231546;
    public static final int search_contacts=2131231547;
    public static final int seek_line=2131231548;
    public static final int seek_thumb=2131231549;
    public static final int seekbar_img=2131231550;
    public static final int selector_back_press=2131231551;
    public static final int selector_grid_camera_bg=2131231552;
    public static final int selector_item_checked=2131231553;
    public static final int selector_top_ok=2131231554;
    /**
     * The static initializer sets this field to 2131231555, between selector_top_ok at 2131231554
     * and sends_msg_list_item_bg at 2131231556.
     */
    public static final int sends_height_5dp;
    public static final int sends_msg_list_item_bg=2131231556;
    public static final int service_radio_style=2131231557;
    public static final int setting_arrow=2131231558;
    public static final int shadow_bottom=2131231559;
    public static final int shadow_left=2131231560;
    public static final int shadow_right=2131231561;
    public static final int shape_camera_gray_pellucidity=2131231562;
    /**
     * shape_round_corner, shape_round_corner_line and shape_round_corner_white are three blank
     * finals set to 2131231563, 2131231564 and 2131231565. The shortest name comes first because
     * it is a prefix of the other two.
     */
    public static final int shape_round_corner;
    public static final int shape_round_corner_line;
    public static final int shape_round_corner_white;
    public static final int shape_title=2131231566;
    public static final int shape_transparent_group_admin=2131231567;
    public static final int share_bg=2131231568;
    public static final int share_bg_default=2131231569;
    public static final int share_bg_pressed=2131231570;
    public static final int share_one=2131231571;
    public static final int speech_input_btn=2131231572;
    public static final int speeching=2131231573;
    public static final int speeching_bg=2131231574;
    public static final int speeching_ch=2131231575;
    public static final int speeching_chtw=2131231576;
    public static final int speeching_en=2131231577;
    public static final int sr_classic_arrow_icon=2131231578;
    public static final int state_pressed_group=2131231579;
    /**
     * The static initializer sets this field to 2131231580, directly after the constant
     * state_pressed_group at 2131231579.
     */
    public static final int summary_bg_gradient;
    public static final int summary_next_msg_bg=2131231581;
    public static final int suspend_san_jiao=2131231582;
    public static final int switch_ios_gray=2131231583;
    public static final int switch_ios_thumb=2131231584;
    public static final int switch_ios_track_off=2131231585;
    public static final int switch_ios_track_on=2131231586;
    public static final int switch_ios_track_selector=2131231587;
    public static final int tat_checkbox_bg=2131231588;
    public static final int team_popup_bg=2131231589;
    /**
     * This blank final is set to 2131231590. The next constant, text_item_background, is
     * 2131231591, and theme_stroke_bg after it jumps to 2131231594. That leaves 2131231592 and
     * 2131231593 held by no field.
     */
    public static final int text_gray_decoration;
    public static final int text_item_background=2131231591;
    public static final int theme_stroke_bg=2131231594;
    public static final int tooltip_frame_dark=2131231595;
    public static final int tooltip_frame_light=2131231596;
    public static final int trans_target_select=2131231597;
    public static final int translat_write=2131231598;
    public static final int translate_down_arrow=2131231599;
    /**
     * This field gets 2131231600 from the static initializer. It comes right after
     * translate_down_arrow at 2131231599 and before the ucrop_ run.
     */
    public static final int transparent_width_5dp;
    /**
     * The twelve ucrop_ entries run without a break from 2131231601 to 2131231612, all inline
     * constants.
     */
    public static final int ucrop_ic_angle=2131231601;
    public static final int ucrop_ic_crop=2131231602;
    public static final int ucrop_ic_cross=2131231603;
    public static final int ucrop_ic_done=2131231604;
    public static final int ucrop_ic_next=2131231605;
    public static final int ucrop_ic_reset=2131231606;
    public static final int ucrop_ic_rotate=2131231607;
    public static final int ucrop_ic_scale=2131231608;
    public static final int ucrop_shadow_upside=2131231609;
    public static final int ucrop_vector_ic_crop=2131231610;
    public static final int ucrop_vector_loader=2131231611;
    public static final int ucrop_vector_loader_animated=2131231612;
    /**
     * This blank final is assigned 2131231613 in the static initializer, directly after
     * ucrop_vector_loader_animated at 2131231612.
     */
    public static final int up;
    public static final int vector_default_image=2131231614;
    public static final int vector_emotion_more=2131231615;
    public static final int vector_keyboard_emotion=2131231616;
    public static final int vector_keyboard_emotion_delete=2131231617;
    public static final int vector_keyboard_emotion_focus=2131231618;
    public static final int vector_keyboard_emotion_null=2131231619;
    public static final int vector_keyboard_more=2131231620;
    public static final int vector_keyboard_more_focus=2131231621;
    public static final int vector_keyboard_normal=2131231622;
    public static final int vector_keyboard_pressed=2131231623;
    public static final int vector_keyboard_text=2131231624;
    public static final int vector_keyboard_text_focus=2131231625;
    public static final int vector_keyboard_voice=2131231626;
    public static final int vector_keyboard_voice_focus=2131231627;
    /**
     * voice_me_gif and voice_other_gif take 2131231628 and 2131231629 from the static initializer,
     * following vector_keyboard_voice_focus at 2131231627.
     */
    public static final int voice_me_gif;
    public static final int voice_other_gif;
    public static final int wheel_bg=2131231630;
    public static final int wheel_val=2131231631;
    /**
     * wheel_val is 2131231631 and this field is 2131231633, so 2131231632 belongs to no field. It
     * is the last unassigned value inside the table's range.
     */
    public static final int word_chain_edittext_cursor_color=2131231633;
    /**
     * word_chain_send_button_bg and word_chain_send_button_default_bg are set to 2131231634 and
     * 2131231635 in the static initializer. bg comes first because b sorts before d.
     */
    public static final int word_chain_send_button_bg;
    public static final int word_chain_send_button_default_bg;
    public static final int word_copy_icon=2131231636;
    public static final int word_forward_icon=2131231637;
    /**
     * word_item_bg at 2131231638 and word_item_select_bg at 2131231641 are blank finals. The
     * constants word_item_edit_bg, word_item_num_bg_circle_gray and word_item_tv_bg are
     * interleaved with them at 2131231639, 2131231640 and 2131231642.
     */
    public static final int word_item_bg;
    public static final int word_item_edit_bg=2131231639;
    public static final int word_item_num_bg_circle_gray=2131231640;
    public static final int word_item_select_bg;
    public static final int word_item_tv_bg=2131231642;
    public static final int word_select_all_icon=2131231643;
    /**
     * The xx_form_loading suffixes step by 5 after the first, but the values step by one from
     * 2131231645. As written, a suffix S maps to 2131231645 plus (S minus 100000) divided by 5 in
     * integer arithmetic. For example, 100040 gives 2131231645 + 8 = 2131231653, and 100001 gives
     * 2131231645 + 0.
     */
    public static final int xx_form_common_loading=2131231644;
    public static final int xx_form_loading_100001=2131231645;
    public static final int xx_form_loading_100005=2131231646;
    public static final int xx_form_loading_100010=2131231647;
    public static final int xx_form_loading_100015=2131231648;
    public static final int xx_form_loading_100020=2131231649;
    public static final int xx_form_loading_100025=2131231650;
    public static final int xx_form_loading_100030=2131231651;
    public static final int xx_form_loading_100035=2131231652;
    public static final int xx_form_loading_100040=2131231653;
    public static final int xx_form_loading_100045=2131231654;
    public static final int xx_form_loading_100050=2131231655;
    public static final int xx_form_loading_100055=2131231656;
    public static final int xx_form_loading_100060=2131231657;
    public static final int xx_form_loading_100065=2131231658;
    public static final int xx_form_loading_100070=2131231659;
    public static final int xx_form_loading_100075=2131231660;
    public static final int xx_form_loading_100080=2131231661;
    public static final int zhong_tai_ly_bg01=2131231662;
    /**
     * The three zxl_torch entries close the table. zxl_torch_selector at 2131231665 is the largest
     * value in the class, 938 above a000063 at 2131230727.
     */
    public static final int zxl_torch_off=2131231663;
    public static final int zxl_torch_on=2131231664;
    public static final int zxl_torch_selector=2131231665;

    static {
        // This block runs once, when the class is initialized, and stores each of the 76 blank
        // finals declared above exactly once. Reading an inline constant from another class does
        // not trigger the block, because the literal was copied into that class. Reading any field
        // set here does trigger it, so these values are in place before any code sees them. No
        // assignment reads another field, so their order within the block changes no result.
        ai_beautify=2131230820;
        ai_beautify_back=2131230821;
        banner_loading=2131230829;
        bg_blue_solid_5_rect=2131230836;
        bg_gray_solid_15_rect=2131230858;
        bg_image_placeholder=2131230867;
        bg_image_placeholder_big=2131230868;
        bg_image_placeholder_hor=2131230869;
        bg_img_load_fail=2131230870;
        bg_img_load_fail_big=2131230871;
        bg_img_load_fail_en=2131230872;
        bg_img_load_fail_hor=2131230873;
        bg_img_load_fail_hor_en=2131230874;
        bg_img_load_fail_hor_tw=2131230875;
        bg_img_load_fail_tw=2131230876;
        bg_light_blue_solid_5_rect=2131230877;
        btn_click_white_gray=2131230912;
        btn_corner_theme=2131230913;
        chat_data_icon=2131230978;
        chat_status_gif_white=2131231090;
        circle_check_no=2131231164;
        circle_check_yes=2131231165;
        circle_disabled=2131231166;
        collect_voice_default=2131231168;
        collect_voice_gif=2131231169;
        contacts_icon_default=2131231171;
        contacts_icon_selected=2131231172;
        contacts_online=2131231173;
        contacts_unline=2131231174;
        // The assignments follow declaration order, so the value stored here, 2131231260, is far
        // from the one stored later in the block at 2131231613. Neighbouring lines in this block
        // are related only by where their fields were declared.
        down=2131231260;
        es_conversation_icon_failtosend=2131231264;
        es_conversation_icon_sending=2131231265;
        face_check_fail=2131231269;
        face_check_success=2131231270;
        friends_group_list=2131231281;
        group_rule_right=2131231293;
        group_rule_up=2131231294;
        home_search_decoration=2131231305;
        ic_file_excel=2131231321;
        ic_file_other=2131231322;
        ic_file_pdf=2131231323;
        ic_file_ppt=2131231324;
        ic_file_word=2131231325;
        ic_gir_spinner7=2131231327;
        icon_title_bg=2131231367;
        me_icon_default=2131231444;
        me_icon_selected=2131231445;
        message_icon_default=2131231447;
        message_icon_selected=2131231448;
        msg_about_icon_s=2131231462;
        msg_collect_icon_s=2131231463;
        msg_feedback_icon=2131231465;
        msg_myqrode_icon=2131231466;
        msg_scan_icon=2131231470;
        msg_setting_icon=2131231472;
        msg_summary_tx_bg=2131231481;
        msg_unread_photo=2131231484;
        newfriend_contacts=2131231491;
        p_talk_icon_default=2131231506;
        p_talk_icon_selected=2131231507;
        privacy30_agreement_bg_left_right=2131231520;
        privacy_agreement_bg_right_bottom=2131231522;
        sends_height_5dp=2131231555;
        shape_round_corner=2131231563;
        shape_round_corner_line=2131231564;
        shape_round_corner_white=2131231565;
        summary_bg_gradient=2131231580;
        text_gray_decoration=2131231590;
        transparent_width_5dp=2131231600;
        up=2131231613;
        voice_me_gif=2131231628;
        voice_other_gif=2131231629;
        word_chain_send_button_bg=2131231634;
        word_chain_send_button_default_bg=2131231635;
        word_item_bg=2131231638;
        // This is the last assignment; word_item_select_bg receives 2131231641. Each blank final
        // must appear here exactly once or the class fails to compile. Adding a blank field above
        // therefore also means adding its line to this block.
        word_item_select_bg=2131231641;
    }
}
