/*
 * Holds a flat table of 316 named int constants and nothing else, with no methods, no instance
 * state and no lookup logic, so other code reads a field by name and passes the number on. Every
 * field is public static final with a literal initializer, which makes it a compile-time constant
 * that Java copies into each class that refers to it rather than reading it from here at run time.
 * The values run from 2131558400 to 2131558724 and strictly rise down the listing, so no two names
 * share a number. Changing, adding or removing an entry therefore means rebuilding every class
 * that uses it, or those classes keep the old number.
 */
package app.resources;

/**
 * The class is final, so it cannot be subclassed. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance would carry nothing because every member is static, and
 * callers reach the fields as ResourceIds.name.
 */
public final class ResourceIds {

    /**
     * The listing is ordered by character code, where 'A' to 'Z' (65 to 90) come before '_' (95)
     * and 'a' to 'z' (97 to 122), so names that start with an uppercase letter come first. Values
     * climb by one per name: CouponActivity at 2131558400 is followed by IntroActivity at
     * 2131558401.
     */
    public static final int CouponActivity = 2131558400;
    public static final int IntroActivity = 2131558401;
    public static final int LicenseActivity = 2131558402;
    public static final int LoginActivity = 2131558403;
    /**
     * Each value is a constant expression and all of them differ, so any of these fields can serve
     * as a case label in a switch; two fields with the same number used in one switch would stop
     * it compiling.
     */
    public static final int MainActivity = 2131558404;
    public static final int MultiShopActivitys = 2131558405;
    public static final int NewPageActivity = 2131558406;
    public static final int PushNotiBoxActivity = 2131558407;
    public static final int SettingActivity = 2131558408;
    /**
     * This is the last name that starts with an uppercase letter and it closes that run at
     * 2131558409; the first lowercase name follows at 2131558410 with no gap.
     */
    public static final int YYYY_MM_DD_HHMM = 2131558409;
    /**
     * The abc_ names fill 2131558410 through 2131558448, 39 consecutive values kept together by
     * their shared prefix. Reaching one of them by adding an offset to another ties the caller to
     * this exact listing; reading the named field does not.
     */
    public static final int abc_action_bar_home_description = 2131558410;
    public static final int abc_action_bar_up_description = 2131558411;
    public static final int abc_action_menu_overflow_description = 2131558412;
    public static final int abc_action_mode_done = 2131558413;
    public static final int abc_activity_chooser_view_see_all = 2131558414;
    public static final int abc_activitychooserview_choose_application = 2131558415;
    public static final int abc_capital_off = 2131558416;
    public static final int abc_capital_on = 2131558417;
    public static final int abc_font_family_body_1_material = 2131558418;
    public static final int abc_font_family_body_2_material = 2131558419;
    public static final int abc_font_family_button_material = 2131558420;
    public static final int abc_font_family_caption_material = 2131558421;
    public static final int abc_font_family_display_1_material = 2131558422;
    public static final int abc_font_family_display_2_material = 2131558423;
    public static final int abc_font_family_display_3_material = 2131558424;
    public static final int abc_font_family_display_4_material = 2131558425;
    public static final int abc_font_family_headline_material = 2131558426;
    public static final int abc_font_family_menu_material = 2131558427;
    public static final int abc_font_family_subhead_material = 2131558428;
    public static final int abc_font_family_title_material = 2131558429;
    public static final int abc_menu_alt_shortcut_label = 2131558430;
    public static final int abc_menu_ctrl_shortcut_label = 2131558431;
    public static final int abc_menu_delete_shortcut_label = 2131558432;
    public static final int abc_menu_enter_shortcut_label = 2131558433;
    public static final int abc_menu_function_shortcut_label = 2131558434;
    public static final int abc_menu_meta_shortcut_label = 2131558435;
    public static final int abc_menu_shift_shortcut_label = 2131558436;
    public static final int abc_menu_space_shortcut_label = 2131558437;
    public static final int abc_menu_sym_shortcut_label = 2131558438;
    public static final int abc_prepend_shortcut_label = 2131558439;
    public static final int abc_search_hint = 2131558440;
    public static final int abc_searchview_description_clear = 2131558441;
    public static final int abc_searchview_description_query = 2131558442;
    public static final int abc_searchview_description_search = 2131558443;
    public static final int abc_searchview_description_submit = 2131558444;
    public static final int abc_searchview_description_voice = 2131558445;
    public static final int abc_shareactionprovider_share_with = 2131558446;
    public static final int abc_shareactionprovider_share_with_application = 2131558447;
    public static final int abc_toolbar_collapse_description = 2131558448;
    public static final int adjust_app_token = 2131558449;
    public static final int adjust_dev_app_token = 2131558450;
    /**
     * From here to 2131558468, each of the 18 names with the dev segment has a partner without it
     * exactly 18 higher, for example 2131558452 and 2131558470 for basket. The token pair just
     * above, 2131558449 and 2131558450, differs by only 1, so no single offset maps one set onto
     * the other, and callers should choose fields by name.
     */
    public static final int adjust_dev_event_app_install = 2131558451;
    public static final int adjust_dev_event_basket = 2131558452;
    public static final int adjust_dev_event_coupon = 2131558453;
    public static final int adjust_dev_event_join = 2131558454;
    public static final int adjust_dev_event_kakaoplus_tok = 2131558455;
    public static final int adjust_dev_event_login = 2131558456;
    public static final int adjust_dev_event_n_purchase = 2131558457;
    public static final int adjust_dev_event_naver_tok = 2131558458;
    public static final int adjust_dev_event_purchase = 2131558459;
    public static final int adjust_dev_event_review = 2131558460;
    public static final int adjust_dev_event_search = 2131558461;
    public static final int adjust_dev_event_share = 2131558462;
    public static final int adjust_dev_event_wish = 2131558463;
    public static final int adjust_dev_info1 = 2131558464;
    public static final int adjust_dev_info2 = 2131558465;
    public static final int adjust_dev_info3 = 2131558466;
    public static final int adjust_dev_info4 = 2131558467;
    /**
     * This closes the dev-marked run at 2131558468. Its unmarked partner at 2131558486 closes the
     * other run, and allow picks up at 2131558487.
     */
    public static final int adjust_dev_secretId = 2131558468;
    public static final int adjust_event_app_install = 2131558469;
    public static final int adjust_event_basket = 2131558470;
    public static final int adjust_event_coupon = 2131558471;
    public static final int adjust_event_join = 2131558472;
    public static final int adjust_event_kakaoplus_tok = 2131558473;
    public static final int adjust_event_login = 2131558474;
    public static final int adjust_event_n_purchase = 2131558475;
    public static final int adjust_event_naver_tok = 2131558476;
    public static final int adjust_event_purchase = 2131558477;
    public static final int adjust_event_review = 2131558478;
    public static final int adjust_event_search = 2131558479;
    public static final int adjust_event_share = 2131558480;
    public static final int adjust_event_wish = 2131558481;
    public static final int adjust_info1 = 2131558482;
    public static final int adjust_info2 = 2131558483;
    public static final int adjust_info3 = 2131558484;
    public static final int adjust_info4 = 2131558485;
    public static final int adjust_secretId = 2131558486;
    public static final int allow = 2131558487;
    public static final int app_function = 2131558488;
    public static final int app_id = 2131558489;
    public static final int app_info = 2131558490;
    public static final int app_name = 2131558491;
    public static final int app_store_domain = 2131558492;
    /**
     * This sorts after app_store_domain and before auto_login: at the fourth character '_' (95) is
     * below 'b' (98), so every app_ name comes ahead of this one.
     */
    public static final int appbar_scrolling_view_behavior = 2131558493;
    public static final int auto_login = 2131558494;
    public static final int autologin_cancel_question = 2131558495;
    public static final int autologin_fail_retry_question = 2131558496;
    public static final int back_key_preesed_app_close = 2131558497;
    public static final int benefit_expired = 2131558498;
    public static final int benefit_request = 2131558499;
    public static final int benefit_request_complete = 2131558500;
    public static final int bottom_menu_condition_setting = 2131558501;
    public static final int bottom_sheet_behavior = 2131558502;
    public static final int cache_deleted = 2131558503;
    public static final int call = 2131558504;
    public static final int can_not_running_app_because_checked_unknown_source_apps = 2131558505;
    public static final int can_not_running_app_because_rooted_phone = 2131558506;
    public static final int cancel = 2131558507;
    public static final int character_counter_content_description = 2131558508;
    public static final int character_counter_pattern = 2131558509;
    public static final int close = 2131558510;
    /**
     * No field holds 2131558511, because the values jump from close at 2131558510 to this one at
     * 2131558512. A number inside this class's range is therefore not sure to have a name, and
     * code that maps numbers back to names has to handle a miss.
     */
    public static final int common_404_error = 2131558512;
    public static final int common_base_loading_default = 2131558513;
    /**
     * These fifteen names run without a break from 2131558514 to 2131558528 because they share a
     * long prefix, so a name added with that prefix would land inside this run rather than at its
     * end.
     */
    public static final int common_google_play_services_enable_button = 2131558514;
    public static final int common_google_play_services_enable_text = 2131558515;
    public static final int common_google_play_services_enable_title = 2131558516;
    public static final int common_google_play_services_install_button = 2131558517;
    public static final int common_google_play_services_install_text = 2131558518;
    public static final int common_google_play_services_install_title = 2131558519;
    public static final int common_google_play_services_notification_channel_name = 2131558520;
    public static final int common_google_play_services_notification_ticker = 2131558521;
    public static final int common_google_play_services_unknown_issue = 2131558522;
    public static final int common_google_play_services_unsupported_text = 2131558523;
    public static final int common_google_play_services_update_button = 2131558524;
    public static final int common_google_play_services_update_text = 2131558525;
    public static final int common_google_play_services_update_title = 2131558526;
    public static final int common_google_play_services_updating_text = 2131558527;
    public static final int common_google_play_services_wear_update_text = 2131558528;
    public static final int common_loading_waiting = 2131558529;
    public static final int common_network_error = 2131558530;
    public static final int common_network_login_error = 2131558531;
    public static final int common_open_on_phone = 2131558532;
    public static final int common_signin_button_text = 2131558533;
    public static final int common_signin_button_text_long = 2131558534;
    public static final int confirm = 2131558535;
    public static final int confirm_do = 2131558536;
    public static final int consumer_center = 2131558537;
    public static final int consumer_question_item = 2131558538;
    public static final int copy = 2131558539;
    public static final int copy_complete = 2131558540;
    public static final int coupon = 2131558541;
    public static final int coupon_description = 2131558542;
    public static final int coupon_no_info = 2131558543;
    public static final int critical_update_version = 2131558544;
    public static final int current_version = 2131558545;
    public static final int custom_tab_possible_version_info = 2131558546;
    /**
     * The value 2131558547 has no field: the entry before ends at 2131558546 and this one resumes
     * at 2131558548.
     */
    public static final int delete_do = 2131558548;
    public static final int deny = 2131558549;
    public static final int dialog_waring = 2131558550;
    public static final int do_share = 2131558551;
    public static final int domain = 2131558552;
    public static final int download_complete = 2131558553;
    public static final int error_app_start_net_connection_info = 2131558554;
    public static final int error_net_connection = 2131558555;
    public static final int error_net_connection_info = 2131558556;
    public static final int error_net_timeout_info = 2131558557;
    public static final int error_response_from_server = 2131558558;
    /**
     * These five entries run from 2131558559 to 2131558563 and are ordered by comparing the digits
     * in their names as text. 401_403 precedes 404 because '1' sorts before '4' at the third
     * digit, and errorcode comes next at 2131558564 because '_' (95) is below 'c' (99).
     */
    public static final int error_response_message_401_403 = 2131558559;
    public static final int error_response_message_404 = 2131558560;
    public static final int error_response_message_500 = 2131558561;
    public static final int error_response_message_900 = 2131558562;
    public static final int error_response_message_999 = 2131558563;
    public static final int errorcode = 2131558564;
    public static final int etiquette_description1 = 2131558565;
    public static final int etiquette_description2 = 2131558566;
    public static final int etiquette_time_saved = 2131558567;
    public static final int etiquette_time_setting = 2131558568;
    /**
     * The fa_ group holds seven values, 2131558569 to 2131558575. fa_product_detail is followed by
     * the fab_ names at 2131558576 because '_' (95) sorts below 'b' (98) at the third character.
     */
    public static final int fa_dashboard = 2131558569;
    public static final int fa_event = 2131558570;
    public static final int fa_main_page = 2131558571;
    public static final int fa_myfavorite = 2131558572;
    public static final int fa_myshopping = 2131558573;
    public static final int fa_order_search = 2131558574;
    public static final int fa_product_detail = 2131558575;
    public static final int fab_transformation_scrim_behavior = 2131558576;
    public static final int fab_transformation_sheet_behavior = 2131558577;
    public static final int favorite = 2131558578;
    public static final int fcm_fallback_notification_channel_label = 2131558579;
    public static final int finish = 2131558580;
    /**
     * Between finish at 2131558580 and this entry, 2131558581 and 2131558582 have no field. Then
     * 2131558585 to 2131558587 are skipped before the next name, and 2131558589 after it: six
     * holes in this short stretch.
     */
    public static final int gcm_noti_guide_for_read = 2131558583;
    public static final int gcm_senderid = 2131558584;
    public static final int google_play_service_update_word = 2131558588;
    public static final int hide_bottom_view_on_scroll_behavior = 2131558590;
    public static final int install = 2131558591;
    public static final int join = 2131558592;
    /**
     * The nine language entries take 2131558593 to 2131558601 in name order, so their values say
     * nothing about which language comes first elsewhere in the program.
     */
    public static final int language_china = 2131558593;
    public static final int language_english = 2131558594;
    public static final int language_japan = 2131558595;
    public static final int language_korea = 2131558596;
    public static final int language_philippines = 2131558597;
    public static final int language_portugal = 2131558598;
    public static final int language_spain = 2131558599;
    public static final int language_taiwan = 2131558600;
    public static final int language_vietnam = 2131558601;
    public static final int left_button = 2131558602;
    /**
     * In this nine-entry block, 2131558603 to 2131558611, a name that is a prefix of another sorts
     * first, which puts the author entry ahead of authorWebsite. Uppercase letters inside a name
     * do not change that rule.
     */
    public static final int library_android_database_sqlcipher_author = 2131558603;
    public static final int library_android_database_sqlcipher_authorWebsite = 2131558604;
    public static final int library_android_database_sqlcipher_isOpenSource = 2131558605;
    public static final int library_android_database_sqlcipher_libraryDescription = 2131558606;
    public static final int library_android_database_sqlcipher_libraryName = 2131558607;
    public static final int library_android_database_sqlcipher_libraryVersion = 2131558608;
    public static final int library_android_database_sqlcipher_libraryWebsite = 2131558609;
    public static final int library_android_database_sqlcipher_licenseLink = 2131558610;
    public static final int library_android_database_sqlcipher_repositoryLink = 2131558611;
    public static final int login = 2131558612;
    public static final int login_fail_because_id_wrong = 2131558613;
    public static final int login_fail_because_no_id = 2131558614;
    public static final int login_fail_because_no_pw = 2131558615;
    public static final int login_fail_because_pw_wrong = 2131558616;
    public static final int login_fail_because_value_is_short = 2131558617;
    public static final int login_fail_to_web_login = 2131558618;
    public static final int login_hangle_keyboard = 2131558619;
    public static final int login_special_keyboard = 2131558620;
    public static final int logout = 2131558621;
    public static final int logout_question = 2131558622;
    public static final int logout_success = 2131558623;
    public static final int main_domain = 2131558624;
    public static final int main_url = 2131558625;
    public static final int mall_id = 2131558626;
    public static final int marshmallow_permission_please_accept = 2131558627;
    public static final int marshmallow_permission_read_phone_status = 2131558628;
    public static final int menu_setting = 2131558629;
    public static final int middle_button = 2131558630;
    /**
     * This sorts before the mtrl_ entry at 2131558632 because at the second character 'o' (111) is
     * below 't' (116); the uppercase Q at the end plays no part, since the names differ earlier.
     */
    public static final int move_selected_mall_Q = 2131558631;
    public static final int mtrl_chip_close_icon_content_description = 2131558632;
    public static final int never_show_again = 2131558633;
    public static final int no_more_domain = 2131558634;
    public static final int no_more_shop = 2131558635;
    public static final int normal_update_version = 2131558636;
    public static final int not_possable_call = 2131558637;
    public static final int notification_message = 2131558638;
    public static final int now_is_lastest_version = 2131558639;
    public static final int now_is_not_lastest_version = 2131558640;
    public static final int now_update = 2131558641;
    public static final int open_api_AES256_secret_key = 2131558642;
    public static final int opensource_liencse = 2131558643;
    public static final int password_toggle_content_description = 2131558644;
    public static final int path_password_eye = 2131558645;
    public static final int path_password_eye_mask_strike_through = 2131558646;
    public static final int path_password_eye_mask_visible = 2131558647;
    public static final int path_password_strike_through = 2131558648;
    public static final int pay_cancel = 2131558649;
    public static final int paypin_install_word = 2131558650;
    public static final int permission_question_custom = 2131558651;
    public static final int please_app_install = 2131558652;
    public static final int please_reconnent = 2131558653;
    public static final int please_retry_after_app_install = 2131558654;
    public static final int please_try_again = 2131558655;
    /**
     * The value after this one, 2131558657, is unnamed, the last of nine gaps in the table. From
     * 2131558658 to the final 2131558724 all 67 values are used.
     */
    public static final int popupLeftbtntype_day = 2131558656;
    public static final int push_alarm_token_missing = 2131558658;
    public static final int push_noti_shopingmall_news = 2131558659;
    public static final int push_notification = 2131558660;
    public static final int push_notification_on_question = 2131558661;
    public static final int push_notification_setting = 2131558662;
    public static final int push_off_description = 2131558663;
    public static final int push_on_description = 2131558664;
    public static final int push_popup_description = 2131558665;
    public static final int push_popup_title = 2131558666;
    public static final int push_recommend_button = 2131558667;
    public static final int push_recommend_word = 2131558668;
    /**
     * The pushbox_ names follow push_recommend_word because at the fifth character '_' (95) is
     * below 'b' (98); by the same rule pushnoti_ and then pushnotibox come after them.
     */
    public static final int pushbox_benefit_request_fail = 2131558669;
    public static final int pushbox_benefit_request_push_on_des_mallnews = 2131558670;
    public static final int pushbox_benefit_request_push_on_des_mallnews_normal = 2131558671;
    public static final int pushbox_benefit_request_success = 2131558672;
    /**
     * The four numbered entries take 2131558673 to 2131558676. pushnoti_no_info follows at
     * 2131558677 because 'd' sorts before 'n', and pushnotibox at 2131558678 because '_' sorts
     * before 'b'.
     */
    public static final int pushnoti_dummy1 = 2131558673;
    public static final int pushnoti_dummy2 = 2131558674;
    public static final int pushnoti_dummy3 = 2131558675;
    public static final int pushnoti_dummy4 = 2131558676;
    public static final int pushnoti_no_info = 2131558677;
    public static final int pushnotibox = 2131558678;
    public static final int pushsetting_auto_push_des = 2131558679;
    public static final int pushsetting_auto_push_title = 2131558680;
    public static final int pushsetting_auto_sub_promotion_des = 2131558681;
    public static final int pushsetting_auto_sub_promotion_title = 2131558682;
    public static final int pushsetting_auto_sub_purchase_des = 2131558683;
    public static final int pushsetting_auto_sub_purchase_title = 2131558684;
    public static final int pushsetting_manual_push_des = 2131558685;
    public static final int pushsetting_manual_push_title = 2131558686;
    public static final int pushsetting_push_popup_description = 2131558687;
    public static final int pushsetting_push_popup_title = 2131558688;
    public static final int pushsetting_system_push_on_des = 2131558689;
    public static final int pushsetting_system_push_on_popup_des = 2131558690;
    public static final int pushsetting_system_push_on_popup_title = 2131558691;
    public static final int receive = 2131558692;
    public static final int recent_version = 2131558693;
    public static final int retry = 2131558694;
    public static final int right_button = 2131558695;
    public static final int search_menu_title = 2131558696;
    public static final int secret_number = 2131558697;
    public static final int service_no_more_use = 2131558698;
    public static final int setting = 2131558699;
    public static final int shop_identity = 2131558700;
    public static final int shop_move = 2131558701;
    public static final int shopping_noti = 2131558702;
    public static final int show_detail = 2131558703;
    public static final int sns_login_description = 2131558704;
    public static final int status_bar_notification_info_overflow = 2131558705;
    public static final int stay_signed_in = 2131558706;
    public static final int used_cache_size = 2131558707;
    public static final int version_info = 2131558708;
    /**
     * The fifteen web_error_ entries run without a break from 2131558709 to 2131558723, and their
     * order comes from their names, not from any ranking of the errors.
     */
    public static final int web_error_authentication = 2131558709;
    public static final int web_error_bad_url = 2131558710;
    public static final int web_error_connect = 2131558711;
    public static final int web_error_failed_ssl_handshake = 2131558712;
    public static final int web_error_file = 2131558713;
    public static final int web_error_file_not_found = 2131558714;
    public static final int web_error_host_lockup = 2131558715;
    public static final int web_error_io = 2131558716;
    public static final int web_error_proxy_authentication = 2131558717;
    public static final int web_error_redirect_loop = 2131558718;
    public static final int web_error_timeout = 2131558719;
    public static final int web_error_too_many_requests = 2131558720;
    public static final int web_error_unknown = 2131558721;
    public static final int web_error_unsupport_auth_shceme = 2131558722;
    public static final int web_error_unsupport_scheme = 2131558723;
    /**
     * This is the highest value in the table. Integer.MAX_VALUE is 2147483647, so int arithmetic
     * that adds more than 15924923 to 2131558724 wraps to a negative number.
     */
    public static final int webview_cache_init_q = 2131558724;

}
