/*
 * Maps names to int values through one public static final field per name, with no methods and no
 * run-time work beyond the static block. Most fields are set in their declaration and so are
 * compile-time constants that Java copies into any class using them. The 37 blank finals instead
 * get their values from the static block when the class is initialized. Read in declaration order,
 * with each block value placed at its field, the values climb strictly from 2131230721 to
 * 2131231551 with gaps, so no two names share a value.
 */
package com.vellanor.common.base;

/**
 * Final and with no declared constructor, so Java supplies a public no-argument one. Every member
 * is static, so an instance holds nothing.
 */
public final class ViewIds {

    /**
     * The capitalised names come first, in character-code order, since 'B' and 'O' precede 'a'.
     * BLOCK, BOTH and BOTTOM hold 2131230721 to 2131230723, and the four BaseQuickAdapter_ names
     * continue one apart with 2131230724 to 2131230727.
     */
    public static final int BLOCK = 2131230721;
    public static final int BOTH = 2131230722;
    public static final int BOTTOM = 2131230723;
    public static final int BaseQuickAdapter_databinding_support = 2131230724;
    public static final int BaseQuickAdapter_dragging_support = 2131230725;
    public static final int BaseQuickAdapter_swiping_support = 2131230726;
    public static final int BaseQuickAdapter_viewholder_support = 2131230727;
    /**
     * FixedBehind resumes at 2131230730 after two skipped values. Scale at 2131230741 follows
     * SELECT at 2131230738 because 'E' has a lower character code than 'c'.
     */
    public static final int FixedBehind = 2131230730;
    public static final int FixedFront = 2131230731;
    public static final int LEFT = 2131230732;
    public static final int MatchLayout = 2131230734;
    public static final int NONE = 2131230735;
    public static final int NORMAL = 2131230736;
    public static final int RIGHT = 2131230737;
    public static final int SELECT = 2131230738;
    public static final int Scale = 2131230741;
    public static final int TOP = 2131230742;
    public static final int TRIANGLE = 2131230743;
    public static final int Translate = 2131230744;
    /**
     * action0 opens a run of 14 consecutive values, from 2131230752 to 2131230765 at
     * action_menu_presenter. 2131230766 is skipped before action_mode_bar, and add then closes a
     * second run at 2131230773.
     */
    public static final int action0 = 2131230752;
    public static final int action_bar = 2131230753;
    public static final int action_bar_activity_content = 2131230754;
    public static final int action_bar_container = 2131230755;
    public static final int action_bar_root = 2131230756;
    public static final int action_bar_spinner = 2131230757;
    public static final int action_bar_subtitle = 2131230758;
    public static final int action_bar_title = 2131230759;
    public static final int action_container = 2131230760;
    public static final int action_context_bar = 2131230761;
    public static final int action_divider = 2131230762;
    public static final int action_image = 2131230763;
    public static final int action_menu_divider = 2131230764;
    public static final int action_menu_presenter = 2131230765;
    public static final int action_mode_bar = 2131230767;
    public static final int action_mode_bar_stub = 2131230768;
    public static final int action_mode_close_button = 2131230769;
    public static final int action_text = 2131230770;
    public static final int actions = 2131230771;
    public static final int activity_chooser_view_content = 2131230772;
    public static final int add = 2131230773;
    /**
     * alertTitle at 2131230794 leaves the twenty values from 2131230774 to 2131230793 without a
     * name.
     */
    public static final int alertTitle = 2131230794;
    public static final int align = 2131230795;
    public static final int always = 2131230797;
    public static final int async = 2131230801;
    public static final int auto = 2131230803;
    public static final int bannerContainer = 2131230809;
    public static final int bannerDefaultImage = 2131230810;
    public static final int bannerTitle = 2131230811;
    public static final int bannerViewPager = 2131230812;
    public static final int beginning = 2131230814;
    public static final int behind = 2131230815;
    public static final int blocking = 2131230817;
    public static final int bottom = 2131230819;
    /**
     * First of the 37 blank finals in this class; it gets 2131230821 from the static block,
     * between bottom and btnCancel. Unlike the inline constants around it, it is read from this
     * class at run time, which starts class initialization if that has not yet run. A switch case
     * label may name bottom but not bt_update.
     */
    public static final int bt_update;
    public static final int btnCancel = 2131230822;
    public static final int btnSubmit = 2131230823;
    /**
     * btn_left, btn_line and btn_right (2131230827, 2131230828, 2131230830) sort after btnCancel
     * and btnSubmit because 'C' and 'S' have lower character codes than '_'.
     */
    public static final int btn_left;
    public static final int btn_line;
    public static final int btn_right;
    public static final int buttonPanel = 2131230832;
    public static final int cancel_action = 2131230833;
    public static final int cbLoopViewPager = 2131230834;
    public static final int cb_item_tag = 2131230835;
    public static final int center = 2131230837;
    public static final int center_crop = 2131230838;
    public static final int center_horizontal = 2131230839;
    public static final int center_inside = 2131230840;
    public static final int center_vertical = 2131230841;
    public static final int checkbox = 2131230843;
    public static final int chronometer = 2131230844;
    public static final int circleIndicator = 2131230845;
    public static final int clip_horizontal = 2131230846;
    public static final int clip_vertical = 2131230847;
    public static final int collapseActionView = 2131230859;
    public static final int container = 2131230861;
    public static final int content = 2131230862;
    public static final int contentPanel = 2131230863;
    public static final int content_container = 2131230864;
    public static final int coordinator = 2131230865;
    public static final int custom = 2131230872;
    public static final int customPanel = 2131230873;
    public static final int day = 2131230874;
    public static final int decor_content_parent = 2131230875;
    public static final int default_activity_button = 2131230876;
    public static final int design_bottom_sheet = 2131230877;
    public static final int design_menu_item_action_area = 2131230878;
    public static final int design_menu_item_action_area_stub = 2131230879;
    public static final int design_menu_item_text = 2131230880;
    public static final int design_navigation_view = 2131230881;
    /**
     * dialog_layout and dialog_view take 2131230882 and 2131230883 from the static block, directly
     * after design_navigation_view at 2131230881.
     */
    public static final int dialog_layout;
    public static final int dialog_view;
    public static final int disableHome = 2131230886;
    public static final int edit_query = 2131230887;
    /**
     * edt_count and edt_input get 2131230890 and 2131230891, and the inline edt_text after them
     * holds 2131230894, so block-set and inline values interleave in one ascending sequence.
     */
    public static final int edt_count;
    public static final int edt_input;
    public static final int edt_text = 2131230894;
    public static final int end = 2131230895;
    public static final int end_padder = 2131230896;
    public static final int enterAlways = 2131230897;
    public static final int enterAlwaysCollapsed = 2131230898;
    public static final int error_refresh = 2131230899;
    public static final int exitUntilCollapsed = 2131230900;
    public static final int expand_activities_button = 2131230901;
    public static final int expanded_menu = 2131230902;
    public static final int fill = 2131230903;
    public static final int fill_horizontal = 2131230904;
    public static final int fill_vertical = 2131230905;
    public static final int filled = 2131230906;
    public static final int fit_center = 2131230907;
    public static final int fit_end = 2131230908;
    public static final int fit_start = 2131230909;
    public static final int fit_xy = 2131230910;
    public static final int fixed = 2131230911;
    /**
     * fl_content is set to 2131230913 in the static block, between fixed at 2131230911 and forever
     * at 2131230919.
     */
    public static final int fl_content;
    public static final int forever = 2131230919;
    public static final int front = 2131230931;
    public static final int ghost_view = 2131230932;
    public static final int glide_custom_view_target_tag = 2131230933;
    public static final int group_divider = 2131230939;
    public static final int header_arrow = 2131230941;
    public static final int header_progress = 2131230942;
    public static final int header_tv = 2131230943;
    public static final int hierarchy = 2131230944;
    public static final int home = 2131230945;
    public static final int homeAsUp = 2131230946;
    public static final int hour = 2131230949;
    public static final int icon = 2131230953;
    public static final int icon_group = 2131230954;
    public static final int ifRoom = 2131230955;
    public static final int image = 2131230956;
    public static final int immersion_navigation_bar_view = 2131230960;
    public static final int immersion_status_bar_view = 2131230961;
    public static final int indicatorInside = 2131230962;
    public static final int info = 2131230963;
    public static final int isexpand = 2131231005;
    public static final int italic = 2131231007;
    public static final int item_touch_helper_previous_elevation = 2131231012;
    /**
     * iv_close at 2131231021 precedes iv_empty. iv_minus and iv_plus, at 2131231033 and
     * 2131231039, fall between iv_left and iv_right, and all three get their values from the
     * static block.
     */
    public static final int iv_close;
    public static final int iv_empty = 2131231024;
    public static final int iv_left = 2131231030;
    public static final int iv_minus;
    public static final int iv_plus;
    public static final int iv_right = 2131231041;
    public static final int iv_tab_icon = 2131231056;
    public static final int labeled = 2131231064;
    public static final int largeLabel = 2131231065;
    public static final int left = 2131231066;
    public static final int line1 = 2131231068;
    public static final int line3 = 2131231069;
    public static final int line_bottom = 2131231072;
    public static final int line_top = 2131231073;
    public static final int listMode = 2131231074;
    public static final int list_item = 2131231075;
    /**
     * Five blank finals in a row, from ll_bottom at 2131231080 to ll_count_view at 2131231088.
     * ll_empty then continues inline at 2131231089, one higher.
     */
    public static final int ll_bottom;
    public static final int ll_center;
    public static final int ll_content_layout;
    public static final int ll_context;
    public static final int ll_count_view;
    public static final int ll_empty = 2131231089;
    public static final int ll_img_parent = 2131231092;
    /**
     * ll_minus and ll_plus hold 2131231096 and 2131231098, between ll_img_parent and ll_right.
     */
    public static final int ll_minus;
    public static final int ll_plus;
    public static final int ll_right = 2131231100;
    public static final int ll_tap = 2131231103;
    public static final int loPageTurningPoint = 2131231110;
    public static final int load_more_load_end_view = 2131231111;
    public static final int load_more_load_fail_view = 2131231112;
    public static final int load_more_loading_view = 2131231113;
    public static final int loading_progress = 2131231114;
    /**
     * loading_text at 2131231115 is one above loading_progress, and lvcr_loading at 2131231119
     * comes before masked at 2131231122.
     */
    public static final int loading_text;
    public static final int lvcr_loading;
    public static final int masked = 2131231122;
    public static final int matrix = 2131231124;
    public static final int media_actions = 2131231125;
    public static final int message = 2131231139;
    public static final int middle = 2131231144;
    public static final int min = 2131231145;
    public static final int mini = 2131231146;
    /**
     * minus receives 2131231147, between mini at 2131231146 and month at 2131231148, which matches
     * where its name sorts.
     */
    public static final int minus;
    public static final int month = 2131231148;
    public static final int mtrl_child_content_container = 2131231149;
    public static final int mtrl_internal_children_alpha_tag = 2131231150;
    public static final int multiply = 2131231151;
    public static final int navigation_header_container = 2131231159;
    public static final int never = 2131231160;
    public static final int none = 2131231161;
    public static final int normal = 2131231162;
    public static final int notification_background = 2131231163;
    public static final int notification_main_column = 2131231164;
    public static final int notification_main_column_container = 2131231165;
    public static final int numIndicator = 2131231166;
    public static final int numIndicatorInside = 2131231167;
    public static final int number_progress = 2131231168;
    public static final int options1 = 2131231170;
    public static final int options2 = 2131231171;
    public static final int options3 = 2131231172;
    public static final int optionspicker = 2131231173;
    public static final int outline = 2131231192;
    public static final int outmost_container = 2131231193;
    public static final int parallax = 2131231195;
    public static final int parentPanel = 2131231197;
    public static final int parent_matrix = 2131231198;
    public static final int pin = 2131231203;
    /**
     * plus takes 2131231204 from the static block, between pin at 2131231203 and progress_circular
     * at 2131231206.
     */
    public static final int plus;
    public static final int progress_circular = 2131231206;
    public static final int progress_horizontal = 2131231207;
    public static final int pst_tab = 2131231208;
    public static final int pw_view = 2131231209;
    public static final int radio = 2131231210;
    public static final int recycle_view = 2131231224;
    public static final int right = 2131231226;
    public static final int right_icon = 2131231227;
    public static final int right_side = 2131231228;
    public static final int rl_content = 2131231238;
    public static final int rl_layout = 2131231250;
    public static final int rtv_msg_tip = 2131231255;
    public static final int rv_topbar = 2131231258;
    /**
     * sLayout_content at 2131231259 comes before save_image_matrix at 2131231260 because 'L' has a
     * lower character code than 'a'.
     */
    public static final int sLayout_content;
    public static final int save_image_matrix = 2131231260;
    public static final int save_non_transition_alpha = 2131231261;
    public static final int save_scale_type = 2131231262;
    /**
     * scale_image_close through scale_image_save hold 2131231263 to 2131231266 from the static
     * block. scale_image_view is inline at 2131231267, and scale_image_view_pager is set in the
     * block to 2131231268, giving six consecutive values split between the two styles.
     */
    public static final int scale_image_close;
    public static final int scale_image_count;
    public static final int scale_image_delete;
    public static final int scale_image_save;
    public static final int scale_image_view = 2131231267;
    public static final int scale_image_view_pager;
    public static final int screen = 2131231269;
    public static final int scroll = 2131231270;
    public static final int scrollIndicatorDown = 2131231271;
    public static final int scrollIndicatorUp = 2131231272;
    public static final int scrollView = 2131231273;
    public static final int scrollable = 2131231274;
    public static final int search_badge = 2131231276;
    public static final int search_bar = 2131231277;
    public static final int search_button = 2131231278;
    public static final int search_close_btn = 2131231279;
    public static final int search_edit_frame = 2131231280;
    public static final int search_go_btn = 2131231281;
    public static final int search_mag_icon = 2131231282;
    public static final int search_plate = 2131231283;
    public static final int search_src_text = 2131231284;
    public static final int search_voice_btn = 2131231285;
    public static final int second = 2131231286;
    public static final int select_dialog_listview = 2131231287;
    public static final int selected = 2131231288;
    public static final int shortcut = 2131231326;
    public static final int showCustom = 2131231327;
    public static final int showHome = 2131231328;
    public static final int showTitle = 2131231329;
    public static final int smallLabel = 2131231331;
    public static final int smart_refresh = 2131231332;
    public static final int snackbar_action = 2131231333;
    public static final int snackbar_text = 2131231334;
    public static final int spacer = 2131231337;
    public static final int split_action_bar = 2131231338;
    public static final int src_atop = 2131231341;
    public static final int src_in = 2131231342;
    public static final int src_over = 2131231343;
    public static final int start = 2131231345;
    public static final int status_bar_latest_event_content = 2131231346;
    public static final int stretch = 2131231347;
    public static final int submenuarrow = 2131231348;
    public static final int submit_area = 2131231350;
    public static final int tabMode = 2131231351;
    public static final int tag_attr_id = 2131231355;
    public static final int tag_attr_selected = 2131231356;
    public static final int tag_attr_series_index = 2131231357;
    public static final int tag_attr_type = 2131231358;
    public static final int tag_product_id = 2131231359;
    public static final int tag_transition_group = 2131231360;
    public static final int tag_unhandled_key_event_manager = 2131231361;
    public static final int tag_unhandled_key_listeners = 2131231362;
    public static final int text = 2131231363;
    public static final int text2 = 2131231364;
    public static final int textSpacerNoButtons = 2131231367;
    public static final int textSpacerNoTitle = 2131231368;
    public static final int text_input_password_toggle = 2131231372;
    public static final int textinput_counter = 2131231373;
    public static final int textinput_error = 2131231374;
    public static final int textinput_helper_text = 2131231375;
    public static final int time = 2131231376;
    public static final int timepicker = 2131231377;
    public static final int title = 2131231378;
    public static final int titleDividerNoCustom = 2131231379;
    public static final int titleView = 2131231380;
    public static final int title_template = 2131231381;
    /**
     * toolbar is assigned 2131231383 in the static block, two below the inline toolbar_title at
     * 2131231385.
     */
    public static final int toolbar;
    public static final int toolbar_title = 2131231385;
    public static final int top = 2131231386;
    public static final int topPanel = 2131231387;
    public static final int touch_outside = 2131231390;
    public static final int transition_current_scene = 2131231391;
    public static final int transition_layout_save = 2131231392;
    public static final int transition_position = 2131231393;
    public static final int transition_scene_layoutid_cache = 2131231394;
    public static final int transition_transform = 2131231395;
    /**
     * tvTitle at 2131231396 sorts ahead of every tv_ name here because 'T' has a lower character
     * code than '_'.
     */
    public static final int tvTitle = 2131231396;
    /**
     * Four more blank finals: tv_bottom_title 2131231407, tv_cancel 2131231408, tv_content
     * 2131231426 and tv_count 2131231428, all below tv_empty at 2131231436.
     */
    public static final int tv_bottom_title;
    public static final int tv_cancel;
    public static final int tv_content;
    public static final int tv_count;
    public static final int tv_empty = 2131231436;
    public static final int tv_left = 2131231452;
    public static final int tv_message = 2131231454;
    public static final int tv_prompt = 2131231479;
    public static final int tv_right = 2131231492;
    public static final int tv_tab_title = 2131231503;
    /**
     * tv_text and tv_title take 2131231505 and 2131231508 from the static block, between
     * tv_tab_title and tv_versoncode.
     */
    public static final int tv_text;
    public static final int tv_title;
    public static final int tv_versoncode = 2131231513;
    public static final int uniform = 2131231514;
    public static final int unlabeled = 2131231515;
    public static final int up = 2131231516;
    /**
     * update_progress, the last blank final, gets 2131231518, before update_tv at 2131231527.
     */
    public static final int update_progress;
    public static final int update_tv = 2131231527;
    public static final int useLogo = 2131231528;
    public static final int view_offset_helper = 2131231534;
    public static final int visible = 2131231535;
    public static final int vp_list = 2131231540;
    public static final int vs_empty = 2131231543;
    public static final int withText = 2131231546;
    public static final int wrap_content = 2131231548;
    /**
     * year holds the largest value, 2131231551, below Integer.MAX_VALUE of 2147483647, so every
     * field fits in a positive int.
     */
    public static final int year = 2131231551;

    static {
        // Java requires each of the 37 blank finals to be assigned exactly once in this block.
        // Leaving one out or assigning one twice fails compilation, and these 37 lines match the
        // 37 declarations without values. The block runs once, at class initialization, and
        // callers read these fields rather than holding copies. A number changed here therefore
        // reaches them without recompiling them, unlike the inline constants.
        bt_update = 2131230821;
        btn_left = 2131230827;
        btn_line = 2131230828;
        btn_right = 2131230830;
        dialog_layout = 2131230882;
        dialog_view = 2131230883;
        edt_count = 2131230890;
        edt_input = 2131230891;
        fl_content = 2131230913;
        iv_close = 2131231021;
        iv_minus = 2131231033;
        iv_plus = 2131231039;
        ll_bottom = 2131231080;
        ll_center = 2131231081;
        ll_content_layout = 2131231086;
        ll_context = 2131231087;
        ll_count_view = 2131231088;
        ll_minus = 2131231096;
        ll_plus = 2131231098;
        loading_text = 2131231115;
        lvcr_loading = 2131231119;
        minus = 2131231147;
        plus = 2131231204;
        sLayout_content = 2131231259;
        scale_image_close = 2131231263;
        scale_image_count = 2131231264;
        scale_image_delete = 2131231265;
        scale_image_save = 2131231266;
        scale_image_view_pager = 2131231268;
        toolbar = 2131231383;
        tv_bottom_title = 2131231407;
        tv_cancel = 2131231408;
        tv_content = 2131231426;
        tv_count = 2131231428;
        tv_text = 2131231505;
        tv_title = 2131231508;
        update_progress = 2131231518;
    }
}
