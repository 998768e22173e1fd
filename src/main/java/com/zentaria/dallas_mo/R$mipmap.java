/*
 * Gives each mipmap image resource a fixed int identifier that callers pass wherever the Android
 * platform expects a resource id. Every field is a static final int set from a literal, so the
 * Java compiler copies the number into each class that reads it, and a changed value reaches a
 * caller only after that caller is recompiled. The fields are listed in name order and their
 * values climb with that order, mostly by one per entry, so how close two numbers are says nothing
 * about how the two images relate.
 */
package com.zentaria.dallas_mo;

/**
 * Final, with a private constructor and no instance members, so the class only groups constants
 * and can be neither instantiated nor extended.
 */
public final class R$mipmap {
    /**
     * The lowest value in the class. From here through circle_selected each entry adds exactly
     * one, so circle_selected, 48 entries on, is 2131623936 + 48 = 2131623984.
     */
    public static final int account = 2131623936;
    public static final int account_call = 2131623937;
    public static final int add_friends_icon = 2131623938;
    public static final int add_icon_white = 2131623939;
    public static final int add_photo = 2131623940;
    public static final int add_photo_icon = 2131623941;
    public static final int addfriends = 2131623942;
    public static final int address_bookicon_mes_white_b = 2131623943;
    public static final int answer_it = 2131623944;
    public static final int app_to_xxt_loading = 2131623945;
    public static final int apply_end = 2131623946;
    public static final int apply_ing = 2131623947;
    public static final int apply_success = 2131623948;
    public static final int arrow_blue_down = 2131623949;
    public static final int arrow_top = 2131623950;
    public static final int ate = 2131623951;
    public static final int back = 2131623952;
    public static final int bg_call = 2131623953;
    public static final int bic_scp = 2131623954;
    public static final int blue_back = 2131623955;
    public static final int browse_back = 2131623956;
    public static final int browse_back_on = 2131623957;
    public static final int btn_end_call = 2131623958;
    public static final int btn_mute = 2131623959;
    public static final int btn_pre_next_bg = 2131623960;
    public static final int btn_speaker = 2131623961;
    public static final int calendar_close = 2131623962;
    public static final int calendar_header_bg = 2131623963;
    /**
     * call_icon is 2131623964 and call_icon1 to call_icon3 are 2131623965 to 2131623967. The
     * suffix digit equals the offset here, but nothing in this class ties the two together, so
     * code that picks one of these by index should list the four constants explicitly rather than
     * add the index to call_icon.
     */
    public static final int call_icon = 2131623964;
    public static final int call_icon1 = 2131623965;
    public static final int call_icon2 = 2131623966;
    public static final int call_icon3 = 2131623967;
    public static final int call_shouqi = 2131623968;
    public static final int camera_close = 2131623969;
    public static final int camera_open = 2131623970;
    public static final int car_arrow_right = 2131623971;
    public static final int chat_arrow_down_btn = 2131623972;
    public static final int chat_arrow_up_btn = 2131623973;
    public static final int chat_loading = 2131623974;
    public static final int chat_quote = 2131623975;
    public static final int chat_quote_cancel = 2131623976;
    public static final int chat_share_web_bg = 2131623977;
    public static final int chat_time_default_pic = 2131623978;
    public static final int chat_time_selected_pic = 2131623979;
    /**
     * checkbox_checked at 2131623980 and checkbox_normal at 2131623981 form a two-state pair that
     * is one apart only because the names sort together. Code that toggles between them should
     * name both constants rather than add or subtract one.
     */
    public static final int checkbox_checked = 2131623980;
    public static final int checkbox_normal = 2131623981;
    public static final int ci_button_delete = 2131623982;
    public static final int circle_default = 2131623983;
    public static final int circle_selected = 2131623984;
    /**
     * collect_audio_icon is 2131623988, four above circle_selected at 2131623984, so 2131623985 to
     * 2131623987 are not assigned to any field in this class. Code that walks a numeric range of
     * these ids cannot expect every value to match a named constant here.
     */
    public static final int collect_audio_icon = 2131623988;
    public static final int cps_icon_addcar_information_disabled = 2131623989;
    public static final int cps_icon_addcar_information_normal = 2131623990;
    public static final int cps_icon_arrow_right = 2131623991;
    public static final int create_icon = 2131623992;
    public static final int data_search_clear = 2131623993;
    public static final int del_photo = 2131623994;
    public static final int delete = 2131623995;
    public static final int dialog_close = 2131623996;
    public static final int disturb_g = 2131623997;
    public static final int disturb_w = 2131623998;
    public static final int down_triangle = 2131623999;
    public static final int ear_icon = 2131624000;
    public static final int eiso_login = 2131624001;
    public static final int empty_pic = 2131624002;
    public static final int es_conversation_icon_failtosend = 2131624003;
    public static final int es_conversation_icon_sending = 2131624004;
    public static final int eye_close = 2131624005;
    public static final int eye_open = 2131624006;
    public static final int find = 2131624007;
    public static final int forward_icon = 2131624008;
    public static final int grid_camera = 2131624009;
    public static final int group_add = 2131624010;
    public static final int group_add_default = 2131624011;
    public static final int group_add_manage = 2131624012;
    public static final int group_audio_status = 2131624013;
    public static final int group_back = 2131624014;
    public static final int group_call_loading = 2131624015;
    public static final int group_camera_close = 2131624016;
    public static final int group_camera_open = 2131624017;
    public static final int group_close = 2131624018;
    public static final int group_copy = 2131624019;
    public static final int group_delete = 2131624020;
    public static final int group_delete_default = 2131624021;
    public static final int group_delete_no = 2131624022;
    public static final int group_down_arrow = 2131624023;
    public static final int group_icon = 2131624024;
    public static final int group_remove = 2131624025;
    public static final int group_right = 2131624026;
    public static final int group_speak = 2131624027;
    public static final int group_up_arrow = 2131624028;
    public static final int group_video_status = 2131624029;
    public static final int home_btn1 = 2131624030;
    public static final int home_btn2 = 2131624031;
    public static final int home_btn_arrow_down = 2131624032;
    public static final int home_btn_arrow_right = 2131624033;
    public static final int home_btn_left_arrow = 2131624034;
    public static final int home_btn_right_arrow = 2131624035;
    public static final int home_search_arrow = 2131624036;
    public static final int home_search_close = 2131624037;
    public static final int home_search_empty_pic = 2131624038;
    public static final int home_search_icon = 2131624039;
    public static final int ic_combine_and_orward = 2131624040;
    public static final int ic_launcher = 2131624041;
    /**
     * ic_one_by_one_forward is 2131624043 while ic_launcher is 2131624041, so 2131624042 has no
     * field in this class. From here to warn_icon the values again rise by one per entry.
     */
    public static final int ic_one_by_one_forward = 2131624043;
    public static final int ic_share_wx = 2131624044;
    public static final int ic_wx = 2131624045;
    public static final int icon_calendar = 2131624046;
    public static final int icon_camera = 2131624047;
    public static final int icon_collect_msg = 2131624048;
    public static final int icon_copy_message = 2131624049;
    public static final int icon_delete = 2131624050;
    public static final int icon_delete_message = 2131624051;
    public static final int icon_ear_blue = 2131624052;
    public static final int icon_left_blue_arrow = 2131624053;
    public static final int icon_left_blue_arrow_new = 2131624054;
    public static final int icon_loud_blue = 2131624055;
    public static final int icon_multi_collect_icon = 2131624056;
    public static final int icon_multi_select_icon = 2131624057;
    public static final int icon_photos = 2131624058;
    public static final int icon_refresh_normal = 2131624059;
    public static final int icon_right_blue_arrow = 2131624060;
    public static final int icon_right_blue_arrow_new = 2131624061;
    public static final int icon_translate_mesage = 2131624062;
    public static final int icon_voice_record = 2131624063;
    public static final int icon_voice_totext = 2131624064;
    public static final int image_ic_adjust = 2131624065;
    public static final int image_ic_cancel = 2131624066;
    public static final int image_ic_cancel_pressed = 2131624067;
    public static final int image_ic_clip = 2131624068;
    /**
     * image_ic_clip and image_ic_clip_checked are 2131624068 and 2131624069, and the doodle,
     * mosaic and text pairs are likewise one apart with a checked suffix. The ok, cancel and
     * rotate icons use a pressed suffix instead, so code that swaps an icon by state has to pick
     * the right suffix for each tool.
     */
    public static final int image_ic_clip_checked = 2131624069;
    public static final int image_ic_delete = 2131624070;
    public static final int image_ic_doodle = 2131624071;
    public static final int image_ic_doodle_checked = 2131624072;
    public static final int image_ic_mosaic = 2131624073;
    public static final int image_ic_mosaic_checked = 2131624074;
    public static final int image_ic_ok = 2131624075;
    public static final int image_ic_ok_pressed = 2131624076;
    public static final int image_ic_rotate = 2131624077;
    public static final int image_ic_rotate_pressed = 2131624078;
    public static final int image_ic_text = 2131624079;
    public static final int image_ic_text_checked = 2131624080;
    public static final int image_ic_undo = 2131624081;
    /**
     * image_ic_undo_disable at 2131624082 is the only disable variant among the image_ic fields,
     * and it sits right after image_ic_undo at 2131624081.
     */
    public static final int image_ic_undo_disable = 2131624082;
    public static final int image_user_head = 2131624083;
    public static final int iportal = 2131624084;
    public static final int iportal_login = 2131624085;
    public static final int iportal_pocket = 2131624086;
    public static final int ipotal_to_xxt_connecting_pic = 2131624087;
    public static final int login_bg = 2131624088;
    public static final int login_bg1 = 2131624089;
    public static final int login_bg2 = 2131624090;
    public static final int login_btn_bg = 2131624091;
    public static final int login_fail = 2131624092;
    /**
     * login_home_login, login_home_login_en and login_home_login_tw are three separate ints,
     * 2131624093 to 2131624095, and nothing here links the suffixed ones to the plain one. A
     * caller choosing among them keeps that mapping itself. login_title2 follows the same _en and
     * _tw pattern at 2131624098 to 2131624100.
     */
    public static final int login_home_login = 2131624093;
    public static final int login_home_login_en = 2131624094;
    public static final int login_home_login_tw = 2131624095;
    public static final int login_normal_new = 2131624096;
    public static final int login_title = 2131624097;
    public static final int login_title2 = 2131624098;
    public static final int login_title2_en = 2131624099;
    public static final int login_title2_tw = 2131624100;
    public static final int logo = 2131624101;
    public static final int loud_icon = 2131624102;
    public static final int member = 2131624103;
    public static final int minusfriends = 2131624104;
    public static final int more_ios = 2131624105;
    public static final int msg_back = 2131624106;
    public static final int muc_notify_all = 2131624107;
    public static final int mulit_qr_code = 2131624108;
    public static final int multi_name_clear = 2131624109;
    /**
     * mute_close is 2131624110 and mute_open is 2131624114, four apart because the mute_message,
     * mute_message_w and mute_notify_all_top names sort between them. Two-state pairs therefore
     * cannot be assumed to be adjacent.
     */
    public static final int mute_close = 2131624110;
    public static final int mute_message = 2131624111;
    public static final int mute_message_w = 2131624112;
    public static final int mute_notify_all_top = 2131624113;
    public static final int mute_open = 2131624114;
    public static final int my_qr_code_icon = 2131624115;
    public static final int online_glasses = 2131624116;
    public static final int online_pc = 2131624117;
    public static final int online_phone = 2131624118;
    public static final int parking_select_icon = 2131624119;
    public static final int point = 2131624120;
    public static final int pw = 2131624121;
    public static final int pwd_invisible = 2131624122;
    public static final int pwd_visible = 2131624123;
    public static final int qh_button_normal = 2131624124;
    public static final int qh_button_selected = 2131624125;
    public static final int qr_code_apply = 2131624126;
    public static final int qrcode = 2131624127;
    public static final int qrcode_zhengshi = 2131624128;
    public static final int right_arrows = 2131624129;
    public static final int scan_icon = 2131624130;
    public static final int sends_msg_add = 2131624131;
    public static final int sends_msg_icon = 2131624132;
    public static final int sends_record_icon = 2131624133;
    public static final int shadow = 2131624134;
    public static final int share_content = 2131624135;
    public static final int shareimg = 2131624136;
    public static final int sharemore_pic = 2131624137;
    public static final int sharemore_video = 2131624138;
    public static final int speaker_close = 2131624139;
    public static final int speaker_open = 2131624140;
    public static final int submit_success = 2131624141;
    public static final int switch_camera_forward = 2131624142;
    public static final int switch_camera_rear = 2131624143;
    public static final int switch_ios_blue = 2131624144;
    /**
     * tab_home, tab_mine, tab_notice and tab_workstation run 2131624145 to 2131624148 in name
     * order. Code that needs them in some other order should list them explicitly instead of
     * counting up from tab_home.
     */
    public static final int tab_home = 2131624145;
    public static final int tab_mine = 2131624146;
    public static final int tab_notice = 2131624147;
    public static final int tab_workstation = 2131624148;
    public static final int tat_check_checked = 2131624149;
    public static final int tat_check_default = 2131624150;
    public static final int text_indicator = 2131624151;
    public static final int warn_icon = 2131624152;
    /**
     * zxt_icon, the highest value at 2131624154, follows warn_icon at 2131624152, so 2131624153
     * has no field. In all, the 214 fields spread over the 219 consecutive values 2131623936
     * through 2131624154, which leaves five of them unassigned.
     */
    public static final int zxt_icon = 2131624154;

    /**
     * Private, so no instance can ever be created. Every member is static and is read through the
     * class name.
     */
    private R$mipmap() {
    }
}
