/*
 * Holds one public static int per named layout, 173 fields in all, each with upper half 0x7f03 and
 * a lower half that counts up from 0x0000. Field order and value order agree, so a field's value
 * is 0x7f030000 plus its position counted from zero. The first field is 0x7f030000 and the last,
 * wrapping_spinner, is 0x7f0300ac, which is 172. Nothing here computes or checks a value, and
 * callers only read the fields by name. The fields are static but not final, so they are read at
 * run time, any code can reassign them, and none can be a switch case label.
 */
package unnamed;

/**
 * No constructor is declared, so Java supplies a public default one and instances can be created.
 * Every member is static, though, so an instance holds nothing of its own and all reads go through
 * the class name.
 */
public final class LayoutResources {

    /**
     * Lowest value of the sequence, lower half zero. Each value is a separate literal, not derived
     * from the one before it. A field inserted in the middle without renumbering everything below
     * it would break the rule that position gives the value, and two fields could then end up with
     * the same number.
     */
    public static int abs__action_bar_home = 0x7f030000;
    public static int abs__action_bar_tab = 0x7f030001;
    public static int abs__action_bar_tab_bar_view = 0x7f030002;
    public static int abs__action_bar_title_item = 0x7f030003;
    public static int abs__action_menu_item_layout = 0x7f030004;
    public static int abs__action_menu_layout = 0x7f030005;
    public static int abs__action_mode_bar = 0x7f030006;
    public static int abs__action_mode_close_item = 0x7f030007;
    public static int abs__activity_chooser_view = 0x7f030008;
    public static int abs__activity_chooser_view_list_item = 0x7f030009;
    public static int abs__dialog_title_holo = 0x7f03000a;
    public static int abs__list_menu_item_checkbox = 0x7f03000b;
    public static int abs__list_menu_item_icon = 0x7f03000c;
    public static int abs__list_menu_item_layout = 0x7f03000d;
    public static int abs__list_menu_item_radio = 0x7f03000e;
    public static int abs__popup_menu_item_layout = 0x7f03000f;
    public static int abs__screen_action_bar = 0x7f030010;
    public static int abs__screen_action_bar_overlay = 0x7f030011;
    public static int abs__screen_simple = 0x7f030012;
    public static int abs__screen_simple_overlay_action_mode = 0x7f030013;
    public static int abs__search_dropdown_item_icons_2line = 0x7f030014;
    public static int abs__search_view = 0x7f030015;
    public static int abs__simple_dropdown_hint = 0x7f030016;
    /**
     * First field without the abs__ prefix. The count carries straight on from 0x7f030016 above to
     * 0x7f030017 here, so the prefixed group takes the lowest 23 values, lower halves 0x00 through
     * 0x16.
     */
    public static int action_bar_layout = 0x7f030017;
    public static int add_fb_friend_list_item = 0x7f030018;
    public static int add_fb_friends_activity = 0x7f030019;
    public static int add_friend_select_list_item = 0x7f03001a;
    public static int add_friends_frag = 0x7f03001b;
    public static int alert_dialog = 0x7f03001c;
    public static int alert_dialog_singlechoice = 0x7f03001d;
    public static int appirater = 0x7f03001e;
    public static int com_facebook_friendpickerfragment = 0x7f03001f;
    public static int com_facebook_login_activity_layout = 0x7f030020;
    public static int com_facebook_picker_activity_circle_row = 0x7f030021;
    public static int com_facebook_picker_checkbox = 0x7f030022;
    public static int com_facebook_picker_image = 0x7f030023;
    public static int com_facebook_picker_list_row = 0x7f030024;
    public static int com_facebook_picker_list_section_header = 0x7f030025;
    public static int com_facebook_picker_search_box = 0x7f030026;
    public static int com_facebook_picker_title_bar = 0x7f030027;
    public static int com_facebook_picker_title_bar_stub = 0x7f030028;
    public static int com_facebook_placepickerfragment = 0x7f030029;
    public static int com_facebook_placepickerfragment_list_row = 0x7f03002a;
    public static int com_facebook_search_bar_layout = 0x7f03002b;
    public static int com_facebook_tooltip_bubble = 0x7f03002c;
    public static int com_facebook_usersettingsfragment = 0x7f03002d;
    /**
     * StringResources has a field with the same name but the value 0x7f07006c, while this one is
     * 0x7f03002e. Static imports of both fields into one file would make the simple name
     * ambiguous, so qualify it with the class name wherever both are in reach.
     */
    public static int dish_pairing = 0x7f03002e;
    public static int dummy_no_games_layout = 0x7f03002f;
    public static int dummy_progress_layout = 0x7f030030;
    public static int experts_activity = 0x7f030031;
    public static int experts_list_item = 0x7f030032;
    public static int fant_site_select_list_item = 0x7f030033;
    public static int fantasy_activity = 0x7f030034;
    public static int fantasy_comp_list_frag = 0x7f030035;
    public static int fantasy_comp_teams_web_fragment = 0x7f030036;
    public static int fantasy_competitions_activity = 0x7f030037;
    public static int fantasy_import_site_activity = 0x7f030038;
    public static int fantasy_invite = 0x7f030039;
    public static int fantasy_list_item = 0x7f03003a;
    public static int fantasy_site_select_activity = 0x7f03003b;
    public static int fantasy_team_web_fragment = 0x7f03003c;
    public static int feed_activity = 0x7f03003d;
    public static int feed_frag = 0x7f03003e;
    public static int feedback_layout = 0x7f03003f;
    public static int fragment_section_dummy = 0x7f030040;
    public static int friend_followers_frag = 0x7f030041;
    public static int friend_incoming_frag = 0x7f030042;
    public static int friend_list_item = 0x7f030043;
    public static int game_layout = 0x7f030044;
    public static int game_layout_widget_item = 0x7f030045;
    public static int game_list_frag = 0x7f030046;
    public static int game_page_activity = 0x7f030047;
    public static int game_page_button = 0x7f030048;
    public static int game_page_feed_fragment = 0x7f030049;
    public static int game_page_fragment = 0x7f03004a;
    public static int game_page_highlights_frag = 0x7f03004b;
    public static int game_page_section_header = 0x7f03004c;
    public static int game_page_tv_frag = 0x7f03004d;
    public static int game_page_webview_fragment = 0x7f03004e;
    public static int guide_layout = 0x7f03004f;
    public static int highlight_button = 0x7f030050;
    public static int hscroll_col_layout = 0x7f030051;
    public static int learn_more = 0x7f030052;
    public static int left_right = 0x7f030053;
    public static int left_tabbed_right = 0x7f030054;
    public static int list_footer = 0x7f030055;
    public static int message_bubble = 0x7f030056;
    public static int message_dialog = 0x7f030057;
    public static int mp4_layout = 0x7f030058;
    public static int noabs_header = 0x7f030059;
    public static int notification = 0x7f03005a;
    public static int notification_game_eq = 0x7f03005b;
    public static int notification_typed = 0x7f03005c;
    public static int notification_typed_sdk8 = 0x7f03005d;
    /**
     * The numbers in the onboard_page_ names are not offsets. onboard_page_3a takes 0x7f030061,
     * which pushes onboard_page_4 to 0x7f030062 and onboard_page_7 to 0x7f030065. Adding another
     * lettered page would shift every later value unless the new field is placed at the end.
     */
    public static int onboard_page_1 = 0x7f03005e;
    public static int onboard_page_2 = 0x7f03005f;
    public static int onboard_page_3 = 0x7f030060;
    public static int onboard_page_3a = 0x7f030061;
    public static int onboard_page_4 = 0x7f030062;
    public static int onboard_page_5 = 0x7f030063;
    public static int onboard_page_6 = 0x7f030064;
    public static int onboard_page_7 = 0x7f030065;
    public static int onboarding_header = 0x7f030066;
    public static int onboarding_list_item = 0x7f030067;
    public static int online_link = 0x7f030068;
    public static int pair_dialog_lay = 0x7f030069;
    public static int pers_layout = 0x7f03006a;
    public static int player = 0x7f03006b;
    public static int popup = 0x7f03006c;
    public static int popup_frame = 0x7f03006d;
    public static int preference = 0x7f03006e;
    public static int preference_widget_switch = 0x7f03006f;
    public static int progress_wheel = 0x7f030070;
    public static int provider_item_layout = 0x7f030071;
    public static int right_side_frame = 0x7f030072;
    public static int sched_dialog = 0x7f030073;
    public static int search_friends_activity = 0x7f030074;
    public static int settings_account_layout = 0x7f030075;
    public static int settings_activity = 0x7f030076;
    public static int settings_activity_list_item = 0x7f030077;
    public static int settings_alert_list_item = 0x7f030078;
    public static int settings_alerts_layout = 0x7f030079;
    public static int settings_change_email_layout = 0x7f03007a;
    public static int settings_change_pass_layout = 0x7f03007b;
    public static int settings_edit_acct_layout = 0x7f03007c;
    public static int settings_edit_location = 0x7f03007d;
    public static int settings_fantasy_list_item = 0x7f03007e;
    public static int settings_fantasy_team_detail_activity = 0x7f03007f;
    public static int settings_fantasy_teams_activity = 0x7f030080;
    public static int settings_fav_list_item = 0x7f030081;
    public static int settings_fav_sports_layout = 0x7f030082;
    public static int settings_friend_alerts_activity = 0x7f030083;
    public static int settings_header = 0x7f030084;
    public static int settings_league_detail_layout = 0x7f030085;
    public static int settings_local_list_item = 0x7f030086;
    public static int settings_local_teams_activity = 0x7f030087;
    public static int settings_location_list_item = 0x7f030088;
    public static int settings_locations_layout = 0x7f030089;
    public static int settings_login_activity = 0x7f03008a;
    public static int settings_maint_layout = 0x7f03008b;
    public static int settings_register_layout = 0x7f03008c;
    public static int settings_social_register_layout = 0x7f03008d;
    public static int settings_sounds_layout = 0x7f03008e;
    public static int settings_sport_list_item = 0x7f03008f;
    public static int settings_sports_select_activity = 0x7f030090;
    public static int settings_team_details = 0x7f030091;
    public static int settings_team_list_item = 0x7f030092;
    public static int settings_teamlist_layout = 0x7f030093;
    public static int settings_twitter_oauth_layout = 0x7f030094;
    public static int share_game_activity = 0x7f030095;
    public static int sherlock_spinner_dropdown_item = 0x7f030096;
    public static int sherlock_spinner_item = 0x7f030097;
    public static int simple_list_item = 0x7f030098;
    public static int sliding_drawer_list_item = 0x7f030099;
    public static int sliding_menu = 0x7f03009a;
    public static int smack_game_activity = 0x7f03009b;
    public static int splash = 0x7f03009c;
    public static int sport_select_list_item = 0x7f03009d;
    public static int standings_activity = 0x7f03009e;
    public static int tennis_scores = 0x7f03009f;
    public static int test_frag = 0x7f0300a0;
    /**
     * This pair sits between test_frag and toast rather than at the end of the list, yet the value
     * order still follows field order: 0x7f0300a0 above, then 0x7f0300a1 and 0x7f0300a2 here, then
     * toast at 0x7f0300a3. Go by the listed position, not by where the name would sort.
     */
    public static int zalsavan_it_action = 0x7f0300a1;
    public static int zalsavan_tracker = 0x7f0300a2;
    public static int toast = 0x7f0300a3;
    public static int toast_game_eq = 0x7f0300a4;
    public static int toast_msg = 0x7f0300a5;
    public static int toast_result = 0x7f0300a6;
    public static int tune_button = 0x7f0300a7;
    public static int tv_provider_frag = 0x7f0300a8;
    public static int webview_activity = 0x7f0300a9;
    public static int webview_fragment = 0x7f0300aa;
    public static int widget_layout = 0x7f0300ab;
    /**
     * Highest value, lower half 0xac, which is 172, one less than the field count because counting
     * starts at zero. A new field added after this one keeps the rule only if it takes 0x7f0300ad.
     */
    public static int wrapping_spinner = 0x7f0300ac;

}
