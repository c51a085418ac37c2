/*
 * Maps 203 names to int numbers that all share the upper half 0x7f07, held as the only members of
 * a class with no methods. The lowest value, 0x7f070000, belongs to store_picture_title, and the
 * highest, 0x7f0700ca, to discover_not_found_title, neither of which is first or last in the
 * listing. Finding which name owns a given number therefore means searching every line. Related
 * names are not bound to related values. Within each pair or group below, the relative order of
 * the numbers changes from one group to the next, so no value can be inferred from a neighbour's.
 */
package unnamed;

/**
 * Int resource numbers with upper half 0x7f07. Unlike the other two classes, the field order does
 * not follow the value order. The names are sorted, but the lower halves jump about:
 * APPIRATER_CANCEL_BUTTON is 0x006f, while APPIRATER_MESSAGE, listed next, is 0x006d. The sort is
 * case-sensitive, so the upper-case APPIRATER_ and APPIREFERRAL_ names come before
 * about_zalsavan_text_short. A value cannot be worked out from a field's position; read it from its
 * own line. The fields are static and not final, so they are read from this class at run time, any
 * code can reassign them, and none can be a switch case label.
 */
public final class StringResources {

    public static int APPIRATER_CANCEL_BUTTON = 0x7f07006f;
    public static int APPIRATER_MESSAGE = 0x7f07006d;
    public static int APPIRATER_MESSAGE_TITLE = 0x7f07006e;
    /**
     * The last two APPIRATER_ fields run on in listing order at 0x70 and 0x71, one past
     * APPIRATER_CANCEL_BUTTON at 0x6f.
     */
    public static int APPIRATER_RATE_BUTTON = 0x7f070070;
    public static int APPIRATER_RATE_LATER = 0x7f070071;
    /**
     * Here the pattern differs from the APPIRATER_ pair: MESSAGE takes 0x73, one above its
     * MESSAGE_TITLE at 0x72. For APPIRATER_, the message is the lower of the two.
     */
    public static int APPIREFERRAL_MESSAGE = 0x7f070073;
    public static int APPIREFERRAL_MESSAGE_TITLE = 0x7f070072;
    public static int about_zalsavan_text_short = 0x7f070055;
    public static int abs__action_bar_home_description = 0x7f070025;
    public static int abs__action_bar_up_description = 0x7f070026;
    public static int abs__action_menu_overflow_description = 0x7f070027;
    public static int abs__action_mode_done = 0x7f070028;
    /**
     * Listed before abs__activity_chooser_view_see_all, yet holds the higher number: 0x2a here
     * against 0x29 below.
     */
    public static int abs__activity_chooser_view_dialog_title_default = 0x7f07002a;
    public static int abs__activity_chooser_view_see_all = 0x7f070029;
    public static int abs__activitychooserview_choose_application = 0x7f07002c;
    public static int abs__searchview_description_clear = 0x7f070031;
    public static int abs__searchview_description_query = 0x7f070030;
    public static int abs__searchview_description_search = 0x7f07002f;
    public static int abs__searchview_description_submit = 0x7f070032;
    public static int abs__searchview_description_voice = 0x7f070033;
    /**
     * Nearly the same name as abs__shareactionprovider_share_with two lines down, but a distinct
     * value: 0x2b here, 0x2d there. Picking the wrong one still compiles and yields a different
     * number.
     */
    public static int abs__share_action_provider_share_with = 0x7f07002b;
    public static int abs__shareactionprovider_share_with = 0x7f07002d;
    public static int abs__shareactionprovider_share_with_application = 0x7f07002e;
    /**
     * accept at 0x02 and decline at 0x03 are adjacent in value though far apart in the listing.
     */
    public static int accept = 0x7f070002;
    public static int account_benefit1 = 0x7f0700c6;
    public static int account_benefit2 = 0x7f0700c7;
    public static int add_friends_selection_desc = 0x7f070089;
    public static int add_sports = 0x7f070094;
    public static int add_teams = 0x7f070061;
    public static int alert_settings = 0x7f070096;
    public static int all_major_conferences = 0x7f0700a1;
    public static int be_first = 0x7f070081;
    public static int chars_remaining = 0x7f070084;
    public static int check_back_closer = 0x7f070053;
    public static int checking_facebook = 0x7f0700ba;
    public static int checking_for_updates = 0x7f0700b6;
    public static int choose_broadcast = 0x7f0700b1;
    public static int choose_channel = 0x7f0700ae;
    public static int choose_your_tv_provider_title = 0x7f07005a;
    public static int click_handler_key = 0x7f07006b;
    public static int com_facebook_choose_friends = 0x7f070045;
    public static int com_facebook_dialogloginactivity_ok_button = 0x7f070034;
    public static int com_facebook_image_download_unknown_error = 0x7f070050;
    public static int com_facebook_internet_permission_error_message = 0x7f070049;
    public static int com_facebook_internet_permission_error_title = 0x7f070048;
    public static int com_facebook_like_button_liked = 0x7f070036;
    public static int com_facebook_like_button_not_liked = 0x7f070035;
    public static int com_facebook_loading = 0x7f070047;
    public static int com_facebook_loginview_cancel_action = 0x7f07003c;
    public static int com_facebook_loginview_log_in_button = 0x7f070038;
    public static int com_facebook_loginview_log_out_action = 0x7f07003b;
    public static int com_facebook_loginview_log_out_button = 0x7f070037;
    public static int com_facebook_loginview_logged_in_as = 0x7f070039;
    public static int com_facebook_loginview_logged_in_using_facebook = 0x7f07003a;
    public static int com_facebook_logo_content_description = 0x7f07003d;
    public static int com_facebook_nearby = 0x7f070046;
    public static int com_facebook_picker_done_button_text = 0x7f070044;
    public static int com_facebook_placepicker_subtitle_catetory_only_format = 0x7f070042;
    public static int com_facebook_placepicker_subtitle_format = 0x7f070041;
    public static int com_facebook_placepicker_subtitle_were_here_only_format = 0x7f070043;
    public static int com_facebook_requesterror_password_changed = 0x7f07004c;
    public static int com_facebook_requesterror_permissions = 0x7f07004e;
    public static int com_facebook_requesterror_reconnect = 0x7f07004d;
    public static int com_facebook_requesterror_relogin = 0x7f07004b;
    public static int com_facebook_requesterror_web_login = 0x7f07004a;
    public static int com_facebook_tooltip_default = 0x7f07004f;
    public static int com_facebook_usersettingsfragment_log_in_button = 0x7f07003e;
    public static int com_facebook_usersettingsfragment_logged_in = 0x7f07003f;
    public static int com_facebook_usersettingsfragment_not_logged_in = 0x7f070040;
    public static int coming_soon = 0x7f0700b5;
    /**
     * The 28 fields starting with common_ take every lower half from 0x06 through 0x21 exactly
     * once, in an order unrelated to their listing. This first one is 0x09, and the next listed is
     * 0x16.
     */
    public static int common_android_wear_notification_needs_update_text = 0x7f070009;
    public static int common_android_wear_update_text = 0x7f070016;
    public static int common_android_wear_update_title = 0x7f070014;
    public static int common_google_play_services_enable_button = 0x7f070012;
    public static int common_google_play_services_enable_text = 0x7f070011;
    public static int common_google_play_services_enable_title = 0x7f070010;
    public static int common_google_play_services_error_notification_requested_by_msg = 0x7f07000b;
    public static int common_google_play_services_install_button = 0x7f07000f;
    public static int common_google_play_services_install_text_phone = 0x7f07000d;
    public static int common_google_play_services_install_text_tablet = 0x7f07000e;
    public static int common_google_play_services_install_title = 0x7f07000c;
    public static int common_google_play_services_invalid_account_text = 0x7f07001a;
    public static int common_google_play_services_invalid_account_title = 0x7f070019;
    public static int common_google_play_services_needs_enabling_title = 0x7f07000a;
    public static int common_google_play_services_network_error_text = 0x7f070018;
    public static int common_google_play_services_network_error_title = 0x7f070017;
    public static int common_google_play_services_notification_needs_installation_title = 0x7f070007;
    public static int common_google_play_services_notification_needs_update_title = 0x7f070008;
    public static int common_google_play_services_notification_ticker = 0x7f070006;
    public static int common_google_play_services_unknown_issue = 0x7f07001b;
    public static int common_google_play_services_unsupported_text = 0x7f07001d;
    public static int common_google_play_services_unsupported_title = 0x7f07001c;
    public static int common_google_play_services_update_button = 0x7f07001e;
    public static int common_google_play_services_update_text = 0x7f070015;
    public static int common_google_play_services_update_title = 0x7f070013;
    public static int common_open_on_phone = 0x7f070021;
    public static int common_signin_button_text = 0x7f07001f;
    public static int common_signin_button_text_long = 0x7f070020;
    public static int configure_for_email = 0x7f07008d;
    public static int configure_for_sms = 0x7f07008f;
    public static int conn_tv_help = 0x7f0700ad;
    public static int connect_to_dish = 0x7f0700b2;
    public static int connecting_to_dvr = 0x7f0700b4;
    public static int create_calendar_message = 0x7f070005;
    public static int create_calendar_title = 0x7f070004;
    public static int ctv_change_channel = 0x7f0700b0;
    public static int ctv_mobile_record_channel = 0x7f0700af;
    public static int dashboard_title = 0x7f070066;
    public static int decline = 0x7f070003;
    public static int device_spinner_prompt = 0x7f0700a2;
    public static int discover_not_found_title = 0x7f0700ca;
    public static int discover_trouble = 0x7f0700c9;
    /**
     * Same name as the field in LayoutResources, whose value is 0x7f03002e, while this one is
     * 0x7f07006c. The two are distinct numbers, so qualify the name with its class when both
     * classes are in use.
     */
    public static int dish_pairing = 0x7f07006c;
    public static int drawer_close = 0x7f0700bf;
    public static int drawer_open = 0x7f0700be;
    public static int email_invite = 0x7f070090;
    public static int enable_wireless_loc = 0x7f0700c2;
    public static int error = 0x7f07005f;
    public static int fantasy_import_success_title = 0x7f070097;
    public static int fb_app_id = 0x7f0700c0;
    public static int fb_login_success_checking = 0x7f0700bb;
    public static int few_follow_msg = 0x7f070075;
    public static int filter_sports_view = 0x7f0700bd;
    public static int firstZalsavan = 0x7f07007e;
    public static int followers_alert = 0x7f0700c1;
    /**
     * For the followers_tab and incoming_fol_tab pairs, the _single field is one below its
     * partner: 0x7a against 0x7b, and 0x78 against 0x79. For friends_rec_header it is the reverse,
     * with 0x7d against 0x7c.
     */
    public static int followers_tab = 0x7f07007b;
    public static int followers_tab_single = 0x7f07007a;
    public static int friends_rec_header = 0x7f07007c;
    public static int friends_rec_header_single = 0x7f07007d;
    public static int ga_trackingId = 0x7f070051;
    /**
     * game_entity_0 through game_entity_3 take 0xa3 to 0xa6 in order. team_entity_0 through
     * team_entity_2, listed much further down, continue directly at 0xa7 to 0xa9.
     */
    public static int game_entity_0 = 0x7f0700a3;
    public static int game_entity_1 = 0x7f0700a4;
    public static int game_entity_2 = 0x7f0700a5;
    public static int game_entity_3 = 0x7f0700a6;
    public static int game_excitement = 0x7f0700ab;
    public static int get_alerts = 0x7f0700aa;
    public static int get_most_from_zalsavan = 0x7f0700c5;
    public static int hopper_trouble = 0x7f0700c8;
    public static int in_progress = 0x7f070068;
    public static int incoming_fol_tab = 0x7f070079;
    public static int incoming_fol_tab_single = 0x7f070078;
    public static int licensing = 0x7f070056;
    public static int live_broadcasts_key = 0x7f07006a;
    public static int loading_providers = 0x7f0700b3;
    public static int more = 0x7f0700b9;
    public static int never_miss_linebreak = 0x7f070083;
    public static int no_email_app = 0x7f07008c;
    public static int no_friends_following_msg = 0x7f070077;
    public static int no_friends_msg = 0x7f070074;
    public static int no_local_teams = 0x7f0700c3;
    public static int no_sms_app = 0x7f07008e;
    public static int no_sports_picked_yet = 0x7f070093;
    public static int no_tv_providers_found = 0x7f07005d;
    /**
     * Part of a run of nine values, 0x98 to 0xa0, whose value order differs from name order. It
     * goes select_vib 0x98, system_vib 0x99, no_vib 0x9a, one_short 0x9b, one_long 0x9c,
     * one_short_one_long 0x9d, one_long_one_short 0x9e, two_short 0x9f and two_long 0xa0.
     */
    public static int no_vib = 0x7f07009a;
    public static int no_viewing_info = 0x7f070054;
    public static int one_follow_msg = 0x7f070076;
    public static int one_long = 0x7f07009c;
    public static int one_long_one_short = 0x7f07009e;
    public static int one_short = 0x7f07009b;
    public static int one_short_one_long = 0x7f07009d;
    public static int out_of_season = 0x7f070069;
    public static int personalize_now = 0x7f070067;
    public static int pls_try_again_later = 0x7f070065;
    public static int pls_try_refresh_later = 0x7f070064;
    /**
     * The three ptr_ fields are listed pull, refreshing, release, but numbered pull 0x86, release
     * 0x87, refreshing 0x88.
     */
    public static int ptr_pull_to_refresh = 0x7f070086;
    public static int ptr_refreshing = 0x7f070088;
    public static int ptr_release_to_refresh = 0x7f070087;
    public static int q_button = 0x7f0700ac;
    public static int receive_alerts_for = 0x7f070095;
    public static int search = 0x7f07008b;
    public static int search_friends_title = 0x7f07008a;
    public static int see_all_broadcasts = 0x7f0700b7;
    public static int select = 0x7f07005e;
    public static int select_alert_level = 0x7f070062;
    public static int select_channel = 0x7f070057;
    public static int select_tv_provider = 0x7f07005b;
    public static int select_vib = 0x7f070098;
    public static int select_your_tv_provider = 0x7f07005c;
    public static int send_feedback = 0x7f0700b8;
    public static int share_hint = 0x7f07007f;
    public static int sign_in_nec = 0x7f070080;
    /**
     * ViewIdResources also has a field named sports, valued 0x7f0d000f, while this one is
     * 0x7f070091. The same simple name refers to unrelated numbers in the two classes.
     */
    public static int sports = 0x7f070091;
    public static int stats_copyright = 0x7f070082;
    /**
     * store_picture_message at 0x01 sits one above store_picture_title below it, which holds 0x00,
     * the lowest value in the class.
     */
    public static int store_picture_message = 0x7f070001;
    public static int store_picture_title = 0x7f070000;
    /**
     * switch_off is listed first but has the higher number, 0x24, with switch_on at 0x23.
     */
    public static int switch_off = 0x7f070024;
    public static int switch_on = 0x7f070023;
    public static int system_vib = 0x7f070099;
    public static int team_entity_0 = 0x7f0700a7;
    public static int team_entity_1 = 0x7f0700a8;
    public static int team_entity_2 = 0x7f0700a9;
    public static int teams = 0x7f070092;
    /**
     * These two sit between teams and to_pair_with_hopper, not in the listing position their
     * spelling would suggest. Search by name, not by expected place.
     */
    public static int zalsavan_it_button = 0x7f070085;
    public static int zalsavan_tagline = 0x7f070052;
    public static int to_pair_with_hopper = 0x7f0700bc;
    public static int tv_provider_fetch_error = 0x7f070060;
    public static int tv_schedule = 0x7f070058;
    public static int two_long = 0x7f0700a0;
    public static int two_short = 0x7f07009f;
    public static int unable_to_change_to_broadcast = 0x7f070059;
    public static int unable_to_update = 0x7f070063;
    public static int wallet_buy_button_place_holder = 0x7f070022;
    /**
     * Last field listed, at 0xc4, yet six values below the class maximum of 0xca held by
     * discover_not_found_title.
     */
    public static int welcome_back = 0x7f0700c4;
}
