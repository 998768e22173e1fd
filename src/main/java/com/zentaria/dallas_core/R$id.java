/*
 * Maps each view-id name used by the app's layouts and libraries to a fixed int, for use wherever
 * Android expects an id resource (R.id), such as in findViewById or view tags. Every field is a
 * public static final int with a literal value, and a private constructor keeps the class from
 * being instantiated, so it is only a constant holder with no state or call order. Values rise
 * with name order, uppercase names first, within each of the two declared runs of fields, and the
 * second run fills gaps between values in the first.
 */
package com.zentaria.dallas_core;

/**
 * Declared final with a private constructor, so it cannot be subclassed or instantiated; it is
 * read only through its static fields.
 */
public final class R$id {

    /**
     * Each field here is a Java constant variable, so javac copies its value into any class that
     * reads it when that class is compiled. Editing a value here does not reach classes already
     * compiled against the old value until they are rebuilt. Within this first run, values ascend
     * as names sort, with uppercase before lowercase: NO_DEBUG 2131296289, then SHOW_ALL
     * 2131296292, then accelerate 2131296299.
     */
    public static final int NO_DEBUG = 2131296289;

    public static final int SHOW_ALL = 2131296292;

    public static final int SHOW_PATH = 2131296293;

    public static final int SHOW_PROGRESS = 2131296294;

    public static final int accelerate = 2131296299;

    public static final int accessibility_action_clickable_span = 2131296300;

    /**
     * Suffixes sort as text, not as numbers, so the values do not follow numeric suffix order. For
     * example, accessibility_custom_action_1 is 2131296302, _10 is 2131296303 and _2 is
     * 2131296313. Code that derives an id from a suffix by arithmetic would get the wrong field.
     * Look each name up directly instead.
     */
    public static final int accessibility_custom_action_0 = 2131296301;

    public static final int accessibility_custom_action_1 = 2131296302;

    public static final int accessibility_custom_action_10 = 2131296303;

    public static final int accessibility_custom_action_11 = 2131296304;

    public static final int accessibility_custom_action_12 = 2131296305;

    public static final int accessibility_custom_action_13 = 2131296306;

    public static final int accessibility_custom_action_14 = 2131296307;

    public static final int accessibility_custom_action_15 = 2131296308;

    public static final int accessibility_custom_action_16 = 2131296309;

    public static final int accessibility_custom_action_17 = 2131296310;

    public static final int accessibility_custom_action_18 = 2131296311;

    public static final int accessibility_custom_action_19 = 2131296312;

    public static final int accessibility_custom_action_2 = 2131296313;

    public static final int accessibility_custom_action_20 = 2131296314;

    public static final int accessibility_custom_action_21 = 2131296315;

    public static final int accessibility_custom_action_22 = 2131296316;

    public static final int accessibility_custom_action_23 = 2131296317;

    public static final int accessibility_custom_action_24 = 2131296318;

    public static final int accessibility_custom_action_25 = 2131296319;

    public static final int accessibility_custom_action_26 = 2131296320;

    public static final int accessibility_custom_action_27 = 2131296321;

    public static final int accessibility_custom_action_28 = 2131296322;

    public static final int accessibility_custom_action_29 = 2131296323;

    public static final int accessibility_custom_action_3 = 2131296324;

    public static final int accessibility_custom_action_30 = 2131296325;

    public static final int accessibility_custom_action_31 = 2131296326;

    public static final int accessibility_custom_action_4 = 2131296327;

    public static final int accessibility_custom_action_5 = 2131296328;

    public static final int accessibility_custom_action_6 = 2131296329;

    public static final int accessibility_custom_action_7 = 2131296330;

    public static final int accessibility_custom_action_8 = 2131296331;

    public static final int accessibility_custom_action_9 = 2131296332;

    public static final int action0 = 2131296333;

    public static final int action_bar = 2131296334;

    public static final int action_bar_activity_content = 2131296335;

    public static final int action_bar_container = 2131296336;

    public static final int action_bar_root = 2131296337;

    public static final int action_bar_spinner = 2131296338;

    public static final int action_bar_subtitle = 2131296339;

    public static final int action_bar_title = 2131296340;

    public static final int action_container = 2131296341;

    public static final int action_context_bar = 2131296342;

    public static final int action_divider = 2131296343;

    public static final int action_image = 2131296344;

    /**
     * The same text ordering puts action_layout_10pt through _16pt (2131296345 to 2131296351)
     * ahead of action_layout_6pt (2131296352). A font-size index therefore cannot be added to a
     * base value to reach the matching id.
     */
    public static final int action_layout_10pt = 2131296345;

    public static final int action_layout_11pt = 2131296346;

    public static final int action_layout_12pt = 2131296347;

    public static final int action_layout_13pt = 2131296348;

    public static final int action_layout_14pt = 2131296349;

    public static final int action_layout_15pt = 2131296350;

    public static final int action_layout_16pt = 2131296351;

    public static final int action_layout_6pt = 2131296352;

    public static final int action_layout_7pt = 2131296353;

    public static final int action_layout_8pt = 2131296354;

    public static final int action_layout_9pt = 2131296355;

    public static final int action_menu_divider = 2131296356;

    public static final int action_menu_presenter = 2131296357;

    public static final int action_mode_bar = 2131296358;

    public static final int action_mode_bar_stub = 2131296359;

    public static final int action_mode_close_button = 2131296360;

    public static final int action_text = 2131296361;

    public static final int actions = 2131296362;

    public static final int activity_chooser_view_content = 2131296363;

    public static final int add = 2131296365;

    public static final int alertCancel = 2131296367;

    public static final int alertContentLine1 = 2131296368;

    public static final int alertContentLine2 = 2131296369;

    public static final int alertNegative = 2131296370;

    public static final int alertOk = 2131296371;

    public static final int alertPositive = 2131296372;

    public static final int alertTitle = 2131296373;

    public static final int alertTitleLayout = 2131296374;

    public static final int alertTitleLine = 2131296375;

    public static final int aligned = 2131296376;

    public static final int always = 2131296378;

    public static final int animateToEnd = 2131296379;

    public static final int animateToStart = 2131296380;

    public static final int asConfigured = 2131296382;

    public static final int async = 2131296383;

    public static final int auto = 2131296384;

    public static final int autoComplete = 2131296385;

    public static final int autoCompleteToEnd = 2131296386;

    public static final int autoCompleteToStart = 2131296387;

    public static final int back_title_bar = 2131296388;

    public static final int baseline = 2131296390;

    public static final int beginning = 2131296393;

    public static final int blocking = 2131296394;

    public static final int bottom = 2131296395;

    public static final int bottom_often_use = 2131296400;

    public static final int bottom_others = 2131296401;

    public static final int bounce = 2131296402;

    public static final int btn_again = 2131296403;

    public static final int btn_pick_picture = 2131296417;

    public static final int btn_scan_qr = 2131296420;

    public static final int btn_take_picture = 2131296422;

    public static final int btn_update = 2131296425;

    public static final int buttonPanel = 2131296428;

    public static final int camera = 2131296433;

    public static final int camera_preview = 2131296434;

    public static final int cancel_action = 2131296436;

    public static final int cb_original = 2131296447;

    public static final int cegv_photo = 2131296450;

    public static final int center = 2131296451;

    public static final int centerCrop = 2131296452;

    public static final int centerInside = 2131296453;

    public static final int center_horizontal = 2131296454;

    public static final int center_vertical = 2131296455;

    public static final int chain = 2131296457;

    public static final int chat_friend_avatar = 2131296460;

    public static final int chat_friend_nickname = 2131296461;

    public static final int chat_message = 2131296462;

    public static final int chat_message_count = 2131296463;

    public static final int checkbox = 2131296468;

    public static final int checkbox_more = 2131296469;

    public static final int checked = 2131296470;

    public static final int chronometer = 2131296472;

    public static final int circle = 2131296473;

    public static final int clip_horizontal = 2131296480;

    public static final int clip_vertical = 2131296481;

    public static final int collapseActionView = 2131296483;

    public static final int container = 2131296495;

    public static final int contentPanel = 2131296497;

    public static final int control = 2131296498;

    public static final int coordinator = 2131296499;

    public static final int cos = 2131296501;

    public static final int cr_red = 2131296502;

    public static final int cr_white = 2131296503;

    public static final int custom = 2131296507;

    public static final int customPanel = 2131296508;

    public static final int day = 2131296511;

    public static final int decelerate = 2131296512;

    public static final int decelerateAndComplete = 2131296513;

    public static final int decor_content_parent = 2131296517;

    public static final int default_activity_button = 2131296518;

    public static final int deltaRelative = 2131296520;

    public static final int design_bottom_sheet = 2131296522;

    public static final int design_menu_item_action_area = 2131296523;

    public static final int design_menu_item_action_area_stub = 2131296524;

    public static final int design_menu_item_text = 2131296525;

    public static final int design_navigation_view = 2131296526;

    public static final int dialog_button = 2131296527;

    public static final int dialog_timepicker = 2131296529;

    public static final int dialog_title = 2131296530;

    public static final int disableHome = 2131296533;

    public static final int dragDown = 2131296536;

    public static final int dragEnd = 2131296537;

    public static final int dragLeft = 2131296538;

    public static final int dragRight = 2131296539;

    public static final int dragStart = 2131296540;

    public static final int dragUp = 2131296541;

    public static final int easeIn = 2131296542;

    public static final int easeInOut = 2131296543;

    public static final int easeOut = 2131296544;

    public static final int edit_query = 2131296547;

    public static final int enable_service_text = 2131296562;

    public static final int end = 2131296563;

    public static final int end_padder = 2131296564;

    public static final int enterAlways = 2131296565;

    public static final int enterAlwaysCollapsed = 2131296566;

    public static final int error = 2131296567;

    public static final int errtxt = 2131296568;

    public static final int errview = 2131296569;

    public static final int exitUntilCollapsed = 2131296589;

    public static final int expand_activities_button = 2131296590;

    public static final int expanded_menu = 2131296592;

    public static final int fill = 2131296595;

    public static final int fill_horizontal = 2131296596;

    public static final int fill_vertical = 2131296597;

    public static final int filled = 2131296598;

    public static final int fitBottomStart = 2131296599;

    public static final int fitCenter = 2131296600;

    public static final int fitEnd = 2131296601;

    public static final int fitStart = 2131296602;

    public static final int fitXY = 2131296603;

    public static final int fixed = 2131296604;

    public static final int flip = 2131296616;

    public static final int focusCrop = 2131296617;

    public static final int forever = 2131296619;

    public static final int fragment_container_view_tag = 2131296620;

    public static final int ghost_view = 2131296621;

    public static final int glide_custom_view_target_tag = 2131296622;

    public static final int gone = 2131296623;

    public static final int grid = 2131296626;

    public static final int group_divider = 2131296631;

    public static final int head_arrowImageView = 2131296635;

    public static final int head_contentLayout = 2131296636;

    public static final int head_lastUpdatedTextView = 2131296637;

    public static final int head_progressBar = 2131296638;

    public static final int head_tipsTextView = 2131296639;

    public static final int header_refresh_time_container = 2131296640;

    public static final int hierarchy = 2131296641;

    public static final int home = 2131296642;

    public static final int homeAsUp = 2131296643;

    public static final int honorRequest = 2131296645;

    public static final int hours = 2131296648;

    public static final int ib_close = 2131296652;

    public static final int icon = 2131296653;

    public static final int icon_group = 2131296654;

    public static final int icon_question = 2131296655;

    public static final int ifRoom = 2131296660;

    public static final int ignore = 2131296661;

    public static final int ignoreRequest = 2131296662;

    public static final int image = 2131296663;

    public static final int imageViewZoom = 2131296666;

    public static final int image_view_crop = 2131296672;

    public static final int image_view_logo = 2131296673;

    public static final int image_view_state_aspect_ratio = 2131296674;

    public static final int image_view_state_rotate = 2131296675;

    public static final int image_view_state_scale = 2131296676;

    public static final int img_beautify_icon = 2131296693;

    public static final int img_beautify_right_icon = 2131296694;

    public static final int img_close = 2131296704;

    public static final int img_img_status = 2131296717;

    public static final int img_msg_status = 2131296724;

    public static final int img_muc_notify = 2131296725;

    public static final int img_share_icon = 2131296744;

    public static final int img_share_web_icon = 2131296745;

    public static final int img_suspend = 2131296746;

    public static final int img_translate_icon = 2131296750;

    public static final int img_translate_right_icon = 2131296751;

    public static final int info = 2131296759;

    public static final int invisible = 2131296760;

    public static final int isexpand = 2131296763;

    public static final int italic = 2131296769;

    public static final int item_touch_helper_previous_elevation = 2131296772;

    public static final int ivTorch = 2131296774;

    public static final int iv_bg = 2131296792;

    public static final int iv_cancel = 2131296814;

    public static final int iv_chat_avatar = 2131296815;

    public static final int iv_chat_msg_content_image = 2131296817;

    public static final int iv_chat_msg_content_image_cover = 2131296818;

    public static final int iv_chat_msg_content_image_tem = 2131296819;

    public static final int iv_chat_msg_content_loading = 2131296820;

    public static final int iv_chat_msg_content_voice = 2131296821;

    public static final int iv_chat_msg_content_voice_two = 2131296822;

    public static final int iv_chat_no = 2131296823;

    public static final int iv_chat_unread = 2131296824;

    public static final int iv_chat_unread_two = 2131296825;

    public static final int iv_close = 2131296830;

    public static final int iv_value = 2131296867;

    public static final int jumpToEnd = 2131296869;

    public static final int jumpToStart = 2131296870;

    public static final int key = 2131296871;

    public static final int keyboard_emotion_button = 2131296873;

    public static final int keyboard_emotion_view = 2131296874;

    public static final int keyboard_input_editText = 2131296875;

    public static final int keyboard_moreFun_button = 2131296876;

    public static final int keyboard_more_fun_view = 2131296877;

    public static final int keyboard_record_voice_button = 2131296878;

    public static final int keyboard_root_id = 2131296879;

    public static final int keyboard_sendText_button = 2131296880;

    public static final int keyboard_send_and_moreFun_layout = 2131296881;

    public static final int keyboard_team_button = 2131296882;

    public static final int keyboard_team_idea = 2131296883;

    public static final int keyboard_team_layout = 2131296884;

    public static final int keyboard_team_line = 2131296885;

    public static final int keyboard_team_question = 2131296886;

    public static final int keyboard_toolbox_view = 2131296887;

    public static final int keyboard_voice_button = 2131296888;

    public static final int keyboard_voice_button_layout = 2131296889;

    public static final int labeled = 2131296890;

    public static final int largeLabel = 2131296891;

    public static final int last_refresh_time = 2131296892;

    public static final int launch_product_query = 2131296893;

    public static final int layout = 2131296894;

    public static final int layout_aspect_ratio = 2131296895;

    public static final int layout_rotate_wheel = 2131296902;

    public static final int layout_scale_wheel = 2131296903;

    public static final int left = 2131296905;

    public static final int legacy_pdf_button = 2131296906;

    public static final int legacy_pdf_progressBar = 2131296907;

    public static final int legacy_pdf_textView = 2131296908;

    public static final int lin = 2131296909;

    public static final int lin_tranalate = 2131296914;

    public static final int line1 = 2131296917;

    public static final int line3 = 2131296919;

    public static final int linear = 2131296925;

    public static final int listMode = 2131296927;

    public static final int list_item = 2131296930;

    public static final int list_more_messages = 2131296931;

    public static final int list_tips = 2131296932;

    public static final int list_translate = 2131296933;

    public static final int listview_foot_more = 2131296934;

    public static final int listview_foot_progress = 2131296935;

    public static final int listview_header_arrow = 2131296936;

    public static final int listview_header_content = 2131296937;

    public static final int listview_header_progressbar = 2131296938;

    public static final int listview_header_text = 2131296939;

    public static final int ll = 2131296942;

    public static final int ll_chat_msg_content_layout = 2131296955;

    public static final int ll_chat_msg_content_layout_no = 2131296956;

    public static final int ll_chat_msg_content_layout_two = 2131296957;

    public static final int ll_chat_msg_share_iportal = 2131296958;

    public static final int ll_chat_notice_msg = 2131296959;

    public static final int ll_parent = 2131296994;

    public static final int ll_root = 2131297000;

    public static final int ll_web = 2131297022;

    public static final int load_more_load_complete_view = 2131297023;

    public static final int load_more_load_end_view = 2131297024;

    public static final int load_more_load_fail_view = 2131297025;

    public static final int load_more_loading_view = 2131297026;

    public static final int loading_progress = 2131297027;

    public static final int loading_text = 2131297028;

    public static final int lockHeadView = 2131297030;

    public static final int lockHeadView_ScrollView = 2131297031;

    public static final int lockHeadView_Text = 2131297032;

    public static final int lockScrollView_parent = 2131297033;

    public static final int lock_linearlayout = 2131297034;

    public static final int lock_recyclerview = 2131297035;

    public static final int lock_text = 2131297036;

    public static final int lv_dept = 2131297039;

    public static final int ly_btns = 2131297048;

    public static final int ly_copy = 2131297054;

    public static final int ly_forward = 2131297056;

    public static final int ly_more_messages = 2131297064;

    public static final int ly_select_all = 2131297074;

    public static final int ly_tips = 2131297079;

    public static final int ly_title = 2131297081;

    public static final int ly_user_name = 2131297082;

    public static final int ly_warp_linear_layout = 2131297083;

    public static final int main_recyclerview = 2131297085;

    public static final int masked = 2131297089;

    public static final int media_actions = 2131297091;

    public static final int menu_crop = 2131297092;

    public static final int menu_item_selectmore = 2131297098;

    public static final int menu_loader = 2131297100;

    public static final int message = 2131297101;

    public static final int mguiflag = 2131297102;

    public static final int mgv_photo = 2131297104;

    public static final int middle = 2131297105;

    public static final int mini = 2131297106;

    public static final int minute = 2131297107;

    public static final int month = 2131297116;

    public static final int motion_base = 2131297120;

    public static final int mtrl_child_content_container = 2131297130;

    public static final int mtrl_internal_children_alpha_tag = 2131297131;

    public static final int multiply = 2131297132;

    public static final int navigation_header_container = 2131297138;

    public static final int never = 2131297140;

    public static final int none = 2131297142;

    public static final int normal = 2131297143;

    public static final int notification_background = 2131297144;

    public static final int notification_main_column = 2131297145;

    public static final int notification_main_column_container = 2131297146;

    public static final int off = 2131297147;

    public static final int on = 2131297148;

    public static final int outline = 2131297151;

    public static final int packed = 2131297153;

    public static final int parallax = 2131297158;

    public static final int parent = 2131297159;

    public static final int parentPanel = 2131297160;

    public static final int parentRelative = 2131297161;

    public static final int parent_matrix = 2131297162;

    public static final int path = 2131297163;

    public static final int pathRelative = 2131297164;

    public static final int pdf_page_container = 2131297167;

    public static final int percent = 2131297169;

    public static final int pin = 2131297173;

    public static final int pop_layout = 2131297174;

    public static final int position = 2131297175;

    public static final int postLayout = 2131297176;

    public static final int progress_bar = 2131297180;

    public static final int progress_circular = 2131297181;

    public static final int progress_horizontal = 2131297182;

    public static final int radio = 2131297186;

    public static final int recording_drawer = 2131297191;

    public static final int rectangle = 2131297195;

    public static final int rectangles = 2131297196;

    public static final int refresh_status_textview = 2131297210;

    public static final int reverseSawtooth = 2131297219;

    public static final int right = 2131297221;

    public static final int right_icon = 2131297222;

    public static final int right_side = 2131297223;

    public static final int rl_bg_title = 2131297231;

    public static final int rl_chat_msg_content_layout = 2131297243;

    public static final int rl_chat_msg_content_tem_image = 2131297244;

    public static final int rl_chat_notice_msg = 2131297245;

    public static final int rl_parent = 2131297259;

    public static final int rl_system = 2131297264;

    public static final int rotate_scroll_wheel = 2131297269;

    public static final int rv_project = 2131297274;

    public static final int rv_zone = 2131297275;

    public static final int save_image_matrix = 2131297277;

    public static final int save_non_transition_alpha = 2131297278;

    public static final int save_scale_type = 2131297279;

    public static final int sawtooth = 2131297280;

    public static final int scale_scroll_wheel = 2131297281;

    public static final int screen = 2131297284;

    public static final int scroll = 2131297285;

    public static final int scrollIndicatorDown = 2131297286;

    public static final int scrollIndicatorUp = 2131297287;

    public static final int scrollView = 2131297288;

    public static final int scrollable = 2131297289;

    public static final int search_badge = 2131297292;

    public static final int search_close_btn = 2131297295;

    public static final int search_edit_frame = 2131297297;

    public static final int search_go_btn = 2131297299;

    public static final int search_mag_icon = 2131297300;

    public static final int search_plate = 2131297301;

    public static final int search_src_text = 2131297302;

    public static final int search_voice_btn = 2131297304;

    public static final int select_dialog_listview = 2131297305;

    public static final int selected = 2131297307;

    public static final int shortcut = 2131297309;

    public static final int showCustom = 2131297310;

    public static final int showHome = 2131297311;

    public static final int showTitle = 2131297312;

    public static final int sin = 2131297314;

    public static final int smallLabel = 2131297315;

    public static final int snackbar_action = 2131297317;

    public static final int snackbar_text = 2131297318;

    public static final int snap = 2131297319;

    public static final int spacer = 2131297321;

    public static final int special_effects_controller_view_tag = 2131297322;

    public static final int spline = 2131297323;

    public static final int split_action_bar = 2131297324;

    public static final int spread = 2131297325;

    public static final int spread_inside = 2131297326;

    public static final int square = 2131297327;

    public static final int src_atop = 2131297333;

    public static final int src_in = 2131297334;

    public static final int src_over = 2131297335;

    public static final int standard = 2131297336;

    public static final int start = 2131297337;

    public static final int startHorizontal = 2131297338;

    public static final int startVertical = 2131297339;

    public static final int state_aspect_ratio = 2131297340;

    public static final int state_rotate = 2131297341;

    public static final int state_scale = 2131297342;

    public static final int staticLayout = 2131297343;

    public static final int staticPostLayout = 2131297344;

    public static final int status_bar_latest_event_content = 2131297345;

    public static final int stop = 2131297346;

    public static final int stretch = 2131297349;

    public static final int submenuarrow = 2131297356;

    public static final int submit_area = 2131297357;

    public static final int surfaceView = 2131297359;

    public static final int swipe_content = 2131297360;

    public static final int swipe_left = 2131297361;

    public static final int swipe_right = 2131297362;

    public static final int tabMode = 2131297366;

    public static final int table_scrollView = 2131297367;

    public static final int tag_accessibility_actions = 2131297369;

    public static final int tag_accessibility_clickable_spans = 2131297370;

    public static final int tag_accessibility_heading = 2131297371;

    public static final int tag_accessibility_pane_title = 2131297372;

    public static final int tag_screen_reader_focusable = 2131297373;

    public static final int tag_transition_group = 2131297374;

    public static final int tag_unhandled_key_event_manager = 2131297375;

    public static final int tag_unhandled_key_listeners = 2131297376;

    public static final int text = 2131297377;

    public static final int text2 = 2131297378;

    public static final int textSpacerNoButtons = 2131297379;

    public static final int textSpacerNoTitle = 2131297380;

    public static final int textView = 2131297382;

    public static final int text_input_password_toggle = 2131297386;

    public static final int text_view_rotate = 2131297387;

    public static final int text_view_scale = 2131297388;

    public static final int textinput_counter = 2131297389;

    public static final int textinput_error = 2131297390;

    public static final int textinput_helper_text = 2131297391;

    public static final int textlink = 2131297392;

    public static final int time = 2131297393;

    public static final int tips = 2131297396;

    public static final int titleDividerNoCustom = 2131297399;

    public static final int title_bar = 2131297400;

    public static final int title_template = 2131297402;

    public static final int toolbar_title = 2131297406;

    public static final int top = 2131297407;

    public static final int topPanel = 2131297408;

    public static final int touch_outside = 2131297410;

    public static final int transition_current_scene = 2131297413;

    public static final int transition_layout_save = 2131297414;

    public static final int transition_position = 2131297415;

    public static final int transition_scene_layoutid_cache = 2131297416;

    public static final int transition_transform = 2131297417;

    public static final int triangle = 2131297419;

    public static final int tv_1 = 2131297423;

    public static final int tv_2 = 2131297424;

    public static final int tv_3 = 2131297425;

    public static final int tv_4 = 2131297426;

    public static final int tv_agree = 2131297432;

    public static final int tv_audit = 2131297448;

    public static final int tv_back = 2131297449;

    public static final int tv_beautify_language = 2131297452;

    public static final int tv_bottom_item = 2131297456;

    public static final int tv_chat_msg_content_text = 2131297476;

    public static final int tv_chat_msg_content_text_no = 2131297477;

    public static final int tv_chat_msg_content_text_two = 2131297478;

    public static final int tv_chat_msg_time = 2131297480;

    public static final int tv_chat_msg_username = 2131297481;

    public static final int tv_chat_msg_usernick_name = 2131297482;

    public static final int tv_chat_msg_voice_translate = 2131297483;

    public static final int tv_chat_notice_msg = 2131297484;

    public static final int tv_chat_re_edit = 2131297485;

    public static final int tv_chat_second = 2131297486;

    public static final int tv_chat_second_two = 2131297487;

    public static final int tv_check_tip = 2131297490;

    public static final int tv_dept = 2131297511;

    public static final int tv_description = 2131297516;

    public static final int tv_dialog_title = 2131297518;

    public static final int tv_load_more_message = 2131297593;

    public static final int tv_more_messages_detail = 2131297614;

    public static final int tv_more_messages_title = 2131297615;

    public static final int tv_name = 2131297628;

    public static final int tv_preview = 2131297671;

    public static final int tv_prompt = 2131297681;

    public static final int tv_reset = 2131297698;

    public static final int tv_search = 2131297703;

    public static final int tv_select_all = 2131297705;

    public static final int tv_share_content = 2131297713;

    public static final int tv_share_title = 2131297715;

    public static final int tv_share_web_name = 2131297716;

    public static final int tv_size = 2131297721;

    public static final int tv_standby = 2131297722;

    public static final int tv_suspend = 2131297730;

    public static final int tv_tips_detail = 2131297753;

    public static final int tv_tips_sub_title = 2131297754;

    public static final int tv_tips_title = 2131297755;

    public static final int tv_title = 2131297756;

    public static final int tv_track = 2131297760;

    public static final int tv_translate_language = 2131297764;

    public static final int tv_translate_use = 2131297766;

    public static final int tv_tx1 = 2131297768;

    public static final int tv_tx2 = 2131297769;

    public static final int tv_txt = 2131297770;

    public static final int tx_content = 2131297797;

    public static final int tx_extraction = 2131297798;

    public static final int tx_quote = 2131297803;

    public static final int txt = 2131297810;

    public static final int ucrop = 2131297811;

    public static final int ucrop_frame = 2131297812;

    public static final int ucrop_photobox = 2131297813;

    public static final int unLockHeadView = 2131297814;

    public static final int unchecked = 2131297815;

    public static final int uniform = 2131297816;

    public static final int unlabeled = 2131297817;

    public static final int unlockHeadView_ScrollView = 2131297818;

    public static final int unlock_linearlayout = 2131297819;

    public static final int up = 2131297820;

    public static final int useLogo = 2131297824;

    public static final int user_permission = 2131297825;

    public static final int value = 2131297850;

    public static final int view_offset_helper = 2131297870;

    public static final int view_overlay = 2131297871;

    public static final int view_spacing_between_name_and_content = 2131297875;

    public static final int view_tree_lifecycle_owner = 2131297877;

    public static final int view_tree_saved_state_registry_owner = 2131297878;

    public static final int view_tree_view_model_store_owner = 2131297879;

    public static final int viewfinderView = 2131297880;

    public static final int visible = 2131297882;

    public static final int visible_removing_fragment_view_tag = 2131297883;

    public static final int waiting = 2131297887;

    public static final int webview = 2131297892;

    public static final int withText = 2131297893;

    public static final int wrap = 2131297894;

    public static final int wrap_content = 2131297895;

    public static final int wrapper_controls = 2131297896;

    public static final int wrapper_reset_rotate = 2131297897;

    public static final int wrapper_rotate_by_angle = 2131297898;

    public static final int wrapper_states = 2131297899;

    public static final int year = 2131297900;

    /**
     * A second name-ordered run starts here with values lower than the end of the first run. These
     * values fall into gaps left between first-run values. For example, BallBeat at 2131296257
     * sits below NO_DEBUG at 2131296289, and beautify_lout at 2131296391 sits between baseline
     * (2131296390) and beginning (2131296393). Declaration order across the whole class is
     * therefore not value order. Code that needs ids sorted must sort the values, not rely on
     * field order.
     */
    public static final int BallBeat = 2131296257;

    public static final int BallClipRotate = 2131296258;

    public static final int BallClipRotateMultiple = 2131296259;

    public static final int BallClipRotatePulse = 2131296260;

    public static final int BallGridBeat = 2131296261;

    public static final int BallGridPulse = 2131296262;

    public static final int BallPulse = 2131296263;

    public static final int BallPulseRise = 2131296264;

    public static final int BallPulseSync = 2131296265;

    public static final int BallRotate = 2131296266;

    public static final int BallScale = 2131296267;

    public static final int BallScaleMultiple = 2131296268;

    public static final int BallScaleRipple = 2131296269;

    public static final int BallScaleRippleMultiple = 2131296270;

    public static final int BallSpinFadeLoader = 2131296271;

    public static final int BallTrianglePath = 2131296272;

    public static final int BallZigZag = 2131296273;

    public static final int BallZigZagDeflect = 2131296274;

    public static final int BaseQuickAdapter_databinding_support = 2131296275;

    public static final int BaseQuickAdapter_dragging_support = 2131296276;

    public static final int BaseQuickAdapter_swiping_support = 2131296277;

    public static final int BaseQuickAdapter_viewholder_support = 2131296278;

    public static final int CubeTransition = 2131296280;

    public static final int LineScale = 2131296282;

    public static final int LineScaleParty = 2131296283;

    public static final int LineScalePulseOut = 2131296284;

    public static final int LineScalePulseOutRapid = 2131296285;

    public static final int LineSpinFadeLoader = 2131296286;

    public static final int LinearLayout01 = 2131296287;

    public static final int Pacman = 2131296290;

    public static final int SemiCircleSpin = 2131296296;

    public static final int SquareSpin = 2131296297;

    public static final int TriangleSkewSpin = 2131296298;

    public static final int beautify_lout = 2131296391;

    public static final int bottom_bar = 2131296396;

    public static final int bottom_bar_delegate_container = 2131296397;

    public static final int bottom_camera = 2131296398;

    public static final int bottom_images = 2131296399;

    public static final int btn_back = 2131296405;

    public static final int btn_cancel = 2131296406;

    public static final int btn_clip = 2131296408;

    public static final int btn_del = 2131296410;

    public static final int btn_ok = 2131296416;

    public static final int btn_preview = 2131296418;

    public static final int btn_text = 2131296423;

    public static final int btn_undo = 2131296424;

    public static final int cancel_recording_voice_container = 2131296437;

    public static final int cancel_voice_icon = 2131296438;

    public static final int cb_box = 2131296443;

    public static final int cb_check = 2131296444;

    public static final int cb_origin = 2131296446;

    public static final int cg_colors = 2131296456;

    public static final int chat_time = 2131296466;

    public static final int checkView = 2131296467;

    public static final int clayout_muc_notify = 2131296479;

    public static final int content = 2131296496;

    public static final int cv_crop_image = 2131296509;

    public static final int decode = 2131296514;

    public static final int decode_failed = 2131296515;

    public static final int decode_succeeded = 2131296516;

    public static final int delegate_container = 2131296519;

    public static final int emotionTabItemIcon = 2131296557;

    public static final int emotionTabItemRoot = 2131296558;

    public static final int emotionTabView = 2131296559;

    public static final int emotionViewPager = 2131296560;

    public static final int et_context = 2131296576;

    public static final int et_text = 2131296587;

    public static final int fl_nwv = 2131296615;

    public static final int footer_bar = 2131296618;

    public static final int horizontal_scrollview = 2131296646;

    public static final int horizontal_scrollview_beautify = 2131296647;

    public static final int ib_clip_cancel = 2131296649;

    public static final int ib_clip_done = 2131296650;

    public static final int ib_clip_rotate = 2131296651;

    public static final int imageView = 2131296664;

    public static final int image_canvas = 2131296668;

    public static final int image_menu_done = 2131296670;

    public static final int image_rv_menu = 2131296671;

    public static final int img_01 = 2131296682;

    public static final int img_back = 2131296691;

    public static final int img_beautify = 2131296692;

    public static final int img_bottom_item = 2131296695;

    public static final int img_one = 2131296728;

    public static final int img_other_cancel = 2131296732;

    public static final int img_paixu = 2131296733;

    public static final int img_share_content = 2131296743;

    public static final int img_translate = 2131296749;

    public static final int it_all = 2131296764;

    public static final int it_copy = 2131296765;

    public static final int it_cut = 2131296766;

    public static final int it_paste = 2131296767;

    public static final int it_select = 2131296768;

    public static final int iv = 2131296773;

    public static final int iv_cover = 2131296832;

    public static final int iv_delete = 2131296833;

    public static final int iv_folder_check = 2131296839;

    public static final int iv_icon = 2131296847;

    public static final int iv_thumb = 2131296865;

    public static final int keyboardContentContainer = 2131296872;

    public static final int layout_button = 2131296896;

    public static final int layout_footer = 2131296898;

    public static final int layout_op_sub = 2131296900;

    public static final int lin_add = 2131296910;

    public static final int lin_edit = 2131296912;

    public static final int line = 2131296916;

    public static final int listView = 2131296928;

    public static final int ll_01 = 2131296943;

    public static final int ll_challenge = 2131296953;

    public static final int ll_comment = 2131296962;

    public static final int ll_dir = 2131296968;

    public static final int ll_exam = 2131296972;

    public static final int ll_function_bar = 2131296975;

    public static final int ll_label_encryption = 2131296982;

    public static final int ll_share = 2131297007;

    public static final int ll_voice = 2131297020;

    public static final int ll_watermark = 2131297021;

    public static final int lv_menu = 2131297040;

    public static final int ly_parent = 2131297069;

    public static final int margin = 2131297086;

    public static final int margin_bottom = 2131297087;

    public static final int mask = 2131297088;

    public static final int masker = 2131297090;

    public static final int mgv_emotion = 2131297103;

    public static final int moreFunGridView = 2131297117;

    public static final int more_fun_icon = 2131297118;

    public static final int more_fun_name = 2131297119;

    public static final int navigation_bar = 2131297137;

    public static final int noHoriScrollViewPager = 2131297141;

    public static final int outline_button = 2131297152;

    public static final int page_label = 2131297154;

    public static final int page_seekbar = 2131297155;

    public static final int page_view = 2131297156;

    public static final int pb_temp_loading = 2131297165;

    public static final int pdfViewPager = 2131297166;

    public static final int photo_dialog_btn_cancel = 2131297170;

    public static final int photo_dialog_btn_native = 2131297171;

    public static final int photo_dialog_btn_take = 2131297172;

    public static final int quit = 2131297185;

    public static final int rb_doodle = 2131297188;

    public static final int rb_mosaic = 2131297189;

    public static final int rb_select = 2131297190;

    public static final int recording_voice_container = 2131297192;

    public static final int recording_voice_icon = 2131297193;

    public static final int recording_voice_icon_bg = 2131297194;

    public static final int recycler = 2131297197;

    public static final int recyclerView = 2131297198;

    public static final int rel_edit = 2131297211;

    public static final int rel_fastrepaly = 2131297212;

    public static final int rel_layout = 2131297213;

    public static final int rel_popu = 2131297214;

    public static final int remote_pdf_root = 2131297215;

    public static final int restart_preview = 2131297217;

    public static final int return_scan_result = 2131297218;

    public static final int rg_modes = 2131297220;

    public static final int rl_delete = 2131297249;

    public static final int rl_edit_layout = 2131297250;

    public static final int rl_other = 2131297258;

    public static final int rl_send = 2131297261;

    public static final int root_view = 2131297268;

    public static final int rv_images = 2131297271;

    public static final int sdv_image = 2131297290;

    public static final int search_backward_button = 2131297291;

    public static final int search_bar = 2131297293;

    public static final int search_button = 2131297294;

    public static final int search_close_button = 2131297296;

    public static final int search_forward_button = 2131297298;

    public static final int search_text = 2131297303;

    public static final int title = 2131297397;

    public static final int title_label = 2131297401;

    public static final int toolbar = 2131297405;

    public static final int top_bar = 2131297409;

    public static final int translate_lout = 2131297418;

    public static final int tv = 2131297420;

    public static final int tv_album_folder = 2131297433;

    public static final int tv_apply = 2131297438;

    public static final int tv_beautify_arrow_close = 2131297450;

    public static final int tv_beautify_arrow_right = 2131297451;

    public static final int tv_beautify_result = 2131297453;

    public static final int tv_beautify_use = 2131297454;

    public static final int tv_bianji = 2131297455;

    public static final int tv_cancel = 2131297471;

    public static final int tv_clip_reset = 2131297494;

    public static final int tv_content = 2131297500;

    public static final int tv_delete = 2131297508;

    public static final int tv_des = 2131297514;

    public static final int tv_dir = 2131297519;

    public static final int tv_done = 2131297522;

    public static final int tv_edit = 2131297526;

    public static final int tv_encrypt_level1 = 2131297535;

    public static final int tv_encrypt_level2 = 2131297536;

    public static final int tv_encrypt_level3 = 2131297537;

    public static final int tv_folder_name = 2131297553;

    public static final int tv_image_count = 2131297572;

    public static final int tv_mark1 = 2131297600;

    public static final int tv_mark2 = 2131297601;

    public static final int tv_mark3 = 2131297602;

    public static final int tv_mark4 = 2131297603;

    public static final int tv_mark5 = 2131297604;

    public static final int tv_mark6 = 2131297605;

    public static final int tv_mark7 = 2131297606;

    public static final int tv_mark8 = 2131297607;

    public static final int tv_menu = 2131297608;

    public static final int tv_muc_title = 2131297623;

    public static final int tv_muc_title_status = 2131297624;

    public static final int tv_one = 2131297656;

    public static final int tv_open = 2131297658;

    public static final int tv_right = 2131297699;

    public static final int tv_shuliang = 2131297720;

    public static final int tv_top = 2131297759;

    public static final int tv_translate_arrow_close = 2131297762;

    public static final int tv_translate_arrow_right = 2131297763;

    public static final int tv_translate_result = 2131297765;

    public static final int tv_two = 2131297767;

    public static final int tx_other_content = 2131297802;

    public static final int view_bg = 2131297863;

    public static final int view_muc_1 = 2131297868;

    public static final int viewpager = 2131297881;

    public static final int vs_op = 2131297885;

    public static final int vs_op_sub = 2131297886;

    public static final int water_view1 = 2131297888;

    public static final int water_view2 = 2131297889;

    public static final int water_view3 = 2131297890;

    public static final int water_view4 = 2131297891;

    public static final int zoom_button = 2131297901;

    /**
     * Private and empty, so no instance is ever created inside or outside this class.
     */
    private R$id() {
    }
}
