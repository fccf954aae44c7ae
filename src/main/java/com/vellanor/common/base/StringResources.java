/*
 * Holds a flat table of named int values, one public static final field per name, with no methods
 * and no work of its own. Most fields are set in their declaration, so each is a compile-time
 * constant that Java copies into any class that reads it. Four are blank finals that the static
 * block fills when the class is initialized. Read in declaration order, with each block value
 * placed at its field, the values climb strictly from 2131623936 to 2131624151 with gaps, so no
 * two names share a value.
 */
package com.vellanor.common.base;

/**
 * Final, so nothing can extend it. It declares no constructor, so Java supplies a public
 * no-argument one, but every member is static and an instance would carry no state.
 */
public final class StringResources {

    /**
     * From here through abc_toolbar_collapse_description the values run without a break: 39 names
     * take 2131623936 to 2131623974, one apart. A value set in its declaration like this is copied
     * into each use in other classes, so a number edited here reaches callers only after they are
     * recompiled. Such fields also work as switch case labels and annotation values.
     */
    public static final int abc_action_bar_home_description = 2131623936;
    public static final int abc_action_bar_up_description = 2131623937;
    public static final int abc_action_menu_overflow_description = 2131623938;
    public static final int abc_action_mode_done = 2131623939;
    public static final int abc_activity_chooser_view_see_all = 2131623940;
    public static final int abc_activitychooserview_choose_application = 2131623941;
    public static final int abc_capital_off = 2131623942;
    public static final int abc_capital_on = 2131623943;
    public static final int abc_font_family_body_1_material = 2131623944;
    public static final int abc_font_family_body_2_material = 2131623945;
    public static final int abc_font_family_button_material = 2131623946;
    public static final int abc_font_family_caption_material = 2131623947;
    public static final int abc_font_family_display_1_material = 2131623948;
    public static final int abc_font_family_display_2_material = 2131623949;
    public static final int abc_font_family_display_3_material = 2131623950;
    public static final int abc_font_family_display_4_material = 2131623951;
    public static final int abc_font_family_headline_material = 2131623952;
    public static final int abc_font_family_menu_material = 2131623953;
    public static final int abc_font_family_subhead_material = 2131623954;
    public static final int abc_font_family_title_material = 2131623955;
    public static final int abc_menu_alt_shortcut_label = 2131623956;
    public static final int abc_menu_ctrl_shortcut_label = 2131623957;
    public static final int abc_menu_delete_shortcut_label = 2131623958;
    public static final int abc_menu_enter_shortcut_label = 2131623959;
    public static final int abc_menu_function_shortcut_label = 2131623960;
    public static final int abc_menu_meta_shortcut_label = 2131623961;
    public static final int abc_menu_shift_shortcut_label = 2131623962;
    public static final int abc_menu_space_shortcut_label = 2131623963;
    public static final int abc_menu_sym_shortcut_label = 2131623964;
    public static final int abc_prepend_shortcut_label = 2131623965;
    public static final int abc_search_hint = 2131623966;
    public static final int abc_searchview_description_clear = 2131623967;
    public static final int abc_searchview_description_query = 2131623968;
    public static final int abc_searchview_description_search = 2131623969;
    public static final int abc_searchview_description_submit = 2131623970;
    public static final int abc_searchview_description_voice = 2131623971;
    public static final int abc_shareactionprovider_share_with = 2131623972;
    public static final int abc_shareactionprovider_share_with_application = 2131623973;
    public static final int abc_toolbar_collapse_description = 2131623974;
    /**
     * The numbering jumps here: abc_toolbar_collapse_description holds 2131623974 and app_name
     * holds 2131623992, so no name in this class holds any of the seventeen values between them.
     */
    public static final int app_name = 2131623992;
    public static final int appbar_scrolling_view_behavior = 2131623993;
    /**
     * A blank final with no value in its declaration: the static block sets it, so it is not a
     * constant expression. Callers read it at run time, which starts class initialization if it
     * has not yet run. Unlike cancel or confirm, it cannot serve as a switch case label.
     */
    public static final int bad_network;
    public static final int bottom_sheet_behavior = 2131623996;
    public static final int brvah_app_name = 2131623997;
    public static final int brvah_load_end = 2131623998;
    public static final int brvah_load_failed = 2131623999;
    public static final int brvah_loading = 2131624000;
    public static final int cancel = 2131624002;
    public static final int character_counter_content_description = 2131624003;
    public static final int character_counter_pattern = 2131624004;
    public static final int confirm = 2131624014;
    /**
     * connect_error and connect_timeout are blank finals too. Their block values, 2131624015 and
     * 2131624016, sit between confirm at 2131624014 and error_data at 2131624019, so the climb
     * with declaration order still holds.
     */
    public static final int connect_error;
    public static final int connect_timeout;
    public static final int error_data = 2131624019;
    public static final int fab_transformation_scrim_behavior = 2131624020;
    public static final int fab_transformation_sheet_behavior = 2131624021;
    public static final int fgh_mask_bottom = 2131624022;
    public static final int fgh_mask_top_pull = 2131624023;
    public static final int fgh_mask_top_release = 2131624024;
    public static final int fgh_text_game_over = 2131624025;
    public static final int fgh_text_loading = 2131624026;
    public static final int fgh_text_loading_failed = 2131624027;
    public static final int fgh_text_loading_finish = 2131624028;
    public static final int hide_bottom_view_on_scroll_behavior = 2131624040;
    public static final int loading = 2131624043;
    public static final int mtrl_chip_close_icon_content_description = 2131624048;
    public static final int no_data = 2131624052;
    /**
     * parse_error is also set in the static block. It takes 2131624083, one below
     * password_toggle_content_description, while no_data above holds 2131624052.
     */
    public static final int parse_error;
    public static final int password_toggle_content_description = 2131624084;
    public static final int path_password_eye = 2131624085;
    public static final int path_password_eye_mask_strike_through = 2131624086;
    public static final int path_password_eye_mask_visible = 2131624087;
    public static final int path_password_strike_through = 2131624088;
    public static final int pickerview_cancel = 2131624089;
    public static final int pickerview_day = 2131624090;
    public static final int pickerview_hours = 2131624091;
    public static final int pickerview_minutes = 2131624092;
    public static final int pickerview_month = 2131624093;
    public static final int pickerview_seconds = 2131624094;
    public static final int pickerview_submit = 2131624095;
    public static final int pickerview_year = 2131624096;
    public static final int prompt = 2131624100;
    public static final int pull_down_refresh = 2131624101;
    public static final int pull_loose_load_more = 2131624102;
    public static final int pull_loose_refreshing = 2131624103;
    public static final int pull_up_loading = 2131624104;
    public static final int response_return_error = 2131624108;
    public static final int search_menu_title = 2131624110;
    public static final int srl_component_falsify = 2131624128;
    public static final int srl_content_empty = 2131624129;
    public static final int srl_footer_failed = 2131624130;
    public static final int srl_footer_finish = 2131624131;
    public static final int srl_footer_loading = 2131624132;
    public static final int srl_footer_nothing = 2131624133;
    public static final int srl_footer_pulling = 2131624134;
    public static final int srl_footer_refreshing = 2131624135;
    public static final int srl_footer_release = 2131624136;
    public static final int srl_header_failed = 2131624137;
    public static final int srl_header_finish = 2131624138;
    public static final int srl_header_loading = 2131624139;
    public static final int srl_header_pulling = 2131624140;
    public static final int srl_header_refreshing = 2131624141;
    public static final int srl_header_release = 2131624142;
    public static final int srl_header_secondary = 2131624143;
    public static final int srl_header_update = 2131624144;
    public static final int status_bar_notification_info_overflow = 2131624145;
    public static final int tips_disable_plus = 2131624147;
    public static final int tips_disable_reduce = 2131624148;
    /**
     * The largest value here, 2131624151, is below Integer.MAX_VALUE of 2147483647, so every field
     * fits in a positive int.
     */
    public static final int unknown_error = 2131624151;

    static {
        // Java requires each blank final above to be assigned exactly once here, or the class does
        // not compile, and these four assignments match the four declarations without values.
        // Adding such a field therefore means adding its line here. For example, bad_network's
        // 2131623994 lands between appbar_scrolling_view_behavior at 2131623993 and
        // bottom_sheet_behavior at 2131623996.
        bad_network = 2131623994;
        connect_error = 2131624015;
        connect_timeout = 2131624016;
        parse_error = 2131624083;
    }
}
