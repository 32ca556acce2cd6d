/*
 * Gives each string resource a fixed int identifier, declared as public static final int constants
 * of a final class that keeps no other state. Code that needs the text passes one of these ints to
 * a resource lookup, so only names and numbers are stored here. Every value shares the upper half
 * 0x7f08, and the lower halves fall between 0x0000 and 0x014f. Each field is a compile-time
 * constant, so javac copies the number into every class that reads it. A changed value therefore
 * reaches a caller only once that caller is recompiled.
 */
package com.eldario;

/** string resources. */
public final class R$string {
  /**
   * Declaration order is neither value order nor strictly alphabetical: action sorts before
   * activity_instrumentation_test_runner but is declared after it. A new entry can go anywhere,
   * but its value must differ from every other value here. Two equal constants used as case labels
   * in one switch fail to compile, and any lookup keyed by the int could not tell them apart.
   */
  public static final int accessibility_button_uaswitch=0x7f08009c;
  public static final int activity_instrumentation_test_runner=0x7f080136;
  public static final int action=0x7f0800c0;
  public static final int active_tabs=0x7f0800b7;
  public static final int add_bookmark_short=0x7f08009e;
  public static final int add_new_bookmark=0x7f08011a;
  public static final int added_to_bookmarks=0x7f0800bb;
  public static final int allow=0x7f080057;
  /**
   * Worked example: 0x7f080001 is 2131230721 in decimal, the form a debugger or a printed int
   * shows. Every value here stays below Integer.MAX_VALUE (0x7fffffff), so none turns negative.
   */
  public static final int app_name=0x7f080001;
  public static final int application_name=0x7f0800b5;
  public static final int attention=0x7f080055;
  public static final int back=0x7f0800da;
  public static final int band_mode_failed=0x7f08006e;
  public static final int band_mode_succeeded=0x7f08006f;
  /**
   * The three basic_auth constants take 0x8b (name), 0x8c (password) and 0x8d (login), so
   * declaration order differs from value order even inside one family. Refer to each by name and
   * never compute one from a neighbour's value.
   */
  public static final int basic_auth_login=0x7f08008d;
  public static final int basic_auth_name=0x7f08008b;
  public static final int basic_auth_password=0x7f08008c;
  public static final int block=0x7f080058;
  public static final int bluetooth_connecting=0x7f080070;
  public static final int bookmark_edit_dialog_add_to_speed_dial_text=0x7f08008f;
  public static final int bookmark_needs_title=0x7f0800e3;
  public static final int bookmark_needs_url=0x7f0800e4;
  public static final int bookmark_not_saved=0x7f0800e1;
  public static final int bookmark_page=0x7f0800e7;
  public static final int bookmark_saved=0x7f080026;
  public static final int bookmark_url_not_valid=0x7f080028;
  public static final int bookmarks=0x7f08000c;
  public static final int bookmarks_search=0x7f0800c1;
  /**
   * The browserFrame and loadSuspended names use camel case, while most other names use
   * underscores. Java field names are case sensitive, so a reference must match this spelling
   * exactly.
   */
  public static final int browserFrame307Post=0x7f080111;
  public static final int browserFrameFileErrorLabel=0x7f080112;
  public static final int browserFrameFormResubmitLabel=0x7f080113;
  public static final int browserFrameFormResubmitMessage=0x7f080114;
  public static final int browserFrameNetworkErrorLabel=0x7f080063;
  public static final int browserFrameRedirect=0x7f080110;
  public static final int browser_bookmarks_page_bookmarks_text=0x7f0800fd;
  /**
   * browser_history (0x118) sits in a run of consecutive values with clear_history (0x117),
   * empty_history (0x119) and add_new_bookmark (0x11a), even though these names are declared far
   * apart.
   */
  public static final int browser_history=0x7f080118;
  public static final int can_not_create_folder=0x7f0800a6;
  public static final int cancel=0x7f08000b;
  public static final int change_now=0x7f0800b4;
  public static final int choose_download_folder=0x7f0800a4;
  public static final int choosertitle_sharevia=0x7f0800fb;
  public static final int clear=0x7f08006b;
  public static final int clear_history=0x7f080117;
  public static final int clearing_cache=0x7f08009a;
  public static final int common_name=0x7f0800d0;
  public static final int confirm_clear_history_on_close_title=0x7f080071;
  public static final int confirm_donwload_or_play=0x7f0800af;
  public static final int contextmenu_add_contact=0x7f0800f8;
  public static final int contextmenu_bookmark_thislink=0x7f080004;
  public static final int contextmenu_copy=0x7f080009;
  public static final int contextmenu_copylink=0x7f080007;
  public static final int contextmenu_dial_dot=0x7f0800f7;
  public static final int contextmenu_download_image=0x7f080005;
  public static final int contextmenu_map=0x7f0800fa;
  public static final int contextmenu_openlink=0x7f080002;
  public static final int contextmenu_openlink_newwindow=0x7f080003;
  public static final int contextmenu_savelink=0x7f08005c;
  public static final int contextmenu_send_mail=0x7f0800f9;
  public static final int contextmenu_sharelink=0x7f080006;
  public static final int contextmenu_view_image=0x7f080008;
  public static final int copy_page_url=0x7f0800f6;
  public static final int create_shortcut_bookmark=0x7f080010;
  public static final int current_page=0x7f0800ea;
  public static final int delete_bookmark=0x7f0800e6;
  public static final int delete_bookmark_warning=0x7f080027;
  public static final int do_download=0x7f0800b0;
  public static final int do_not_save=0x7f0800dd;
  /**
   * The download_ family ranges from download_title at 0x12 to download_precondition_failed at
   * 0x135 in the low half. Most _dlg_title and _dlg_msg pairs are adjacent, such as
   * download_clear_dlg_title 0x124 and download_clear_dlg_msg 0x125. download_cancel_dlg_title
   * (0xac) and this message (0x126) are not adjacent.
   */
  public static final int download_cancel_dlg_msg=0x7f080126;
  public static final int download_cancel_dlg_title=0x7f0800ac;
  public static final int download_canceled=0x7f0800ab;
  public static final int download_clear_dlg_msg=0x7f080125;
  public static final int download_clear_dlg_title=0x7f080124;
  public static final int download_delete_file=0x7f08005e;
  public static final int download_error=0x7f08012f;
  public static final int download_failed_generic_dlg_title=0x7f080023;
  public static final int download_file_error=0x7f080133;
  public static final int download_file_error_dlg_msg=0x7f080128;
  public static final int download_file_error_dlg_title=0x7f080127;
  public static final int download_length_required=0x7f080134;
  public static final int download_menu_cancel=0x7f080121;
  public static final int download_menu_cancel_all=0x7f080122;
  public static final int download_menu_clear=0x7f080061;
  public static final int download_menu_clear_all=0x7f080123;
  public static final int download_menu_delete=0x7f080062;
  public static final int download_menu_open=0x7f08005f;
  public static final int download_no_application=0x7f08012d;
  public static final int download_no_application_title=0x7f080064;
  public static final int download_no_sdcard_dlg_msg=0x7f08012a;
  public static final int download_no_sdcard_dlg_title=0x7f080129;
  public static final int download_not_acceptable=0x7f080132;
  public static final int download_pending=0x7f0800a9;
  public static final int download_pending_network=0x7f080130;
  public static final int download_precondition_failed=0x7f080135;
  public static final int download_running=0x7f080021;
  public static final int download_running_paused=0x7f080131;
  public static final int download_sdcard_busy_dlg_msg=0x7f08012c;
  public static final int download_sdcard_busy_dlg_title=0x7f08012b;
  public static final int download_success=0x7f080022;
  public static final int download_title=0x7f080012;
  public static final int download_unknown_filename=0x7f080120;
  public static final int edit_bookmark=0x7f08000e;
  public static final int empty_bookmark=0x7f0800e5;
  public static final int empty_history=0x7f080119;
  public static final int expires_on=0x7f0800d6;
  public static final int file_name=0x7f0800aa;
  public static final int find_dot=0x7f080017;
  public static final int finish_to_add_to_speed_dial=0x7f080090;
  public static final int folder_not_valid=0x7f0800a5;
  public static final int forward=0x7f0800db;
  /**
   * The geolocation prompt constants fill 0x140 to 0x143 in the value order message, share,
   * dont_share, remember. The settings page constants follow at 0x144 to 0x14a in the order title,
   * summary_allowed, summary_not_allowed, dialog title, dialog message, ok, cancel. Both orders
   * differ from the alphabetical order in which these names are declared.
   */
  public static final int geolocation_permissions_prompt_dont_share=0x7f080142;
  public static final int geolocation_permissions_prompt_message=0x7f080140;
  public static final int geolocation_permissions_prompt_remember=0x7f080143;
  public static final int geolocation_permissions_prompt_share=0x7f080141;
  public static final int geolocation_settings_page_dialog_cancel_button=0x7f08014a;
  public static final int geolocation_settings_page_dialog_message=0x7f080148;
  public static final int geolocation_settings_page_dialog_ok_button=0x7f080149;
  public static final int geolocation_settings_page_dialog_title=0x7f080147;
  public static final int geolocation_settings_page_summary_allowed=0x7f080145;
  public static final int geolocation_settings_page_summary_not_allowed=0x7f080146;
  public static final int geolocation_settings_page_title=0x7f080144;
  public static final int goto_dot=0x7f0800ed;
  public static final int history=0x7f08001c;
  public static final int homepage_set=0x7f0800e2;
  public static final int http=0x7f08006a;
  public static final int issued_by=0x7f0800d3;
  public static final int issued_on=0x7f0800d5;
  public static final int issued_to=0x7f0800cf;
  public static final int keep_screen_on=0x7f08009f;
  public static final int keyboard_layout_default_label=0x7f0800a3;
  public static final int launching_dev_option_warning=0x7f0800b3;
  /**
   * loadSuspendedTitle (0x115) holds the lower value even though it is declared after
   * loadSuspended (0x116). Apart from browserFrameNetworkErrorLabel at 0x63, the camel-case names
   * fill 0x110 to 0x116.
   */
  public static final int loadSuspended=0x7f080116;
  public static final int loadSuspendedTitle=0x7f080115;
  public static final int loading_video=0x7f08009b;
  public static final int location=0x7f080025;
  public static final int market_not_available_alert_message=0x7f0800ae;
  public static final int market_not_available_alert_title=0x7f0800ad;
  public static final int menu_exit=0x7f08005b;
  public static final int menu_preferences=0x7f08001e;
  public static final int menu_view_download=0x7f08001d;
  public static final int name=0x7f080024;
  public static final int new_tab=0x7f0800b6;
  public static final int new_window=0x7f0800ec;
  public static final int no_downloads=0x7f08012e;
  public static final int ok=0x7f08000a;
  public static final int open_bookmark=0x7f0800de;
  public static final int open_in_new_window=0x7f0800eb;
  public static final int open_in_other_browser_error_message=0x7f080016;
  public static final int opt_menu_bookmark_import=0x7f080020;
  public static final int opt_menu_exit_full_screen=0x7f080059;
  public static final int opt_menu_full_screen=0x7f08005a;
  public static final int opt_menu_home=0x7f080014;
  public static final int opt_menu_open_in_other_browser=0x7f080015;
  public static final int opt_menu_savepage=0x7f080019;
  public static final int opt_menu_translate=0x7f080074;
  public static final int opt_menu_web_to_pdf=0x7f08001a;
  public static final int org_name=0x7f0800d1;
  public static final int org_unit=0x7f0800d2;
  public static final int page_info=0x7f0800c2;
  public static final int page_info_address=0x7f0800c4;
  public static final int page_info_view=0x7f0800c3;
  public static final int page_up_down=0x7f0800a1;
  public static final int password=0x7f0800bf;
  public static final int play_video=0x7f0800b1;
  public static final int popup_window_attempt=0x7f080056;
  /**
   * Most pref_content constants lie in 0x2d to 0x3b, each _summary directly after its setting; for
   * example, load_images is 0x33 and its summary 0x34. autofit (0xfe, 0xff) and search_engine
   * (0x77) sit outside that span.
   */
  public static final int pref_content_autofit=0x7f0800fe;
  public static final int pref_content_autofit_summary=0x7f0800ff;
  public static final int pref_content_block_popups=0x7f080032;
  public static final int pref_content_homepage=0x7f08002e;
  public static final int pref_content_javascript=0x7f080037;
  public static final int pref_content_landscape_only=0x7f080035;
  public static final int pref_content_landscape_only_summary=0x7f080036;
  public static final int pref_content_load_images=0x7f080033;
  public static final int pref_content_load_images_summary=0x7f080034;
  public static final int pref_content_load_page=0x7f080030;
  public static final int pref_content_load_page_summary=0x7f080031;
  public static final int pref_content_open_in_background=0x7f08003a;
  public static final int pref_content_open_in_background_summary=0x7f08003b;
  public static final int pref_content_plugins=0x7f080038;
  public static final int pref_content_search_engine=0x7f080077;
  public static final int pref_content_title=0x7f08002d;
  public static final int pref_default_text_encoding=0x7f0800a7;
  /**
   * Holds the lowest value in the class, 0x7f080000 (2131230720), whose lower half is zero.
   * pref_default_text_encoding and its dialog title sit far away at 0x7f0800a7 and 0x7f0800a8, so
   * nearness of names says nothing about nearness of values.
   */
  public static final int pref_default_text_encoding_default=0x7f080000;
  public static final int pref_default_text_encoding_dialogtitle=0x7f0800a8;
  public static final int pref_default_zoom=0x7f080106;
  public static final int pref_default_zoom_dialogtitle=0x7f080107;
  public static final int pref_development_title=0x7f08010f;
  public static final int pref_extras_reset_default=0x7f08010b;
  public static final int pref_extras_reset_default_dlg=0x7f08010d;
  public static final int pref_extras_reset_default_dlg_title=0x7f08010e;
  public static final int pref_extras_reset_default_summary=0x7f08010c;
  public static final int pref_extras_title=0x7f080108;
  public static final int pref_extras_website_settings=0x7f080109;
  public static final int pref_extras_website_settings_summary=0x7f08010a;
  public static final int pref_general_title=0x7f080039;
  /**
   * Each pref_privacy_clear_ setting comes as a name, a _summary and a _dlg entry with consecutive
   * values in that order; for example, cache is 0x3d, its summary 0x3e and its dlg 0x3f.
   * geolocation_access keeps the same pattern at 0x100 to 0x102, while the other privacy settings
   * sit between 0x3d and 0x51.
   */
  public static final int pref_privacy_clear_cache=0x7f08003d;
  public static final int pref_privacy_clear_cache_dlg=0x7f08003f;
  public static final int pref_privacy_clear_cache_summary=0x7f08003e;
  public static final int pref_privacy_clear_cookies=0x7f080042;
  public static final int pref_privacy_clear_cookies_dlg=0x7f080044;
  public static final int pref_privacy_clear_cookies_summary=0x7f080043;
  public static final int pref_privacy_clear_form_data=0x7f08004a;
  public static final int pref_privacy_clear_form_data_dlg=0x7f08004c;
  public static final int pref_privacy_clear_form_data_summary=0x7f08004b;
  public static final int pref_privacy_clear_geolocation_access=0x7f080100;
  public static final int pref_privacy_clear_geolocation_access_dlg=0x7f080102;
  public static final int pref_privacy_clear_geolocation_access_summary=0x7f080101;
  public static final int pref_privacy_clear_history=0x7f080045;
  public static final int pref_privacy_clear_history_dlg=0x7f080047;
  public static final int pref_privacy_clear_history_summary=0x7f080046;
  public static final int pref_privacy_clear_passwords=0x7f08004f;
  public static final int pref_privacy_clear_passwords_dlg=0x7f080051;
  public static final int pref_privacy_clear_passwords_summary=0x7f080050;
  public static final int pref_privacy_enable_geolocation=0x7f080052;
  public static final int pref_privacy_enable_geolocation_summary=0x7f080053;
  public static final int pref_privacy_title=0x7f08003c;
  public static final int pref_search_engine_title=0x7f080076;
  public static final int pref_search_open_in_new_window_summary=0x7f080078;
  public static final int pref_search_suggest_enable=0x7f080079;
  /**
   * pref_security_accept_cookies and its summary (0x40, 0x41) sit between
   * pref_privacy_clear_cache_dlg (0x3f) and pref_privacy_clear_cookies (0x42). Values therefore
   * interleave across the privacy and security name prefixes.
   */
  public static final int pref_security_accept_cookies=0x7f080040;
  public static final int pref_security_accept_cookies_summary=0x7f080041;
  public static final int pref_security_remember_passwords=0x7f08004d;
  public static final int pref_security_remember_passwords_summary=0x7f08004e;
  public static final int pref_security_save_form_data=0x7f080048;
  public static final int pref_security_save_form_data_summary=0x7f080049;
  public static final int pref_security_show_security_warning=0x7f080104;
  public static final int pref_security_show_security_warning_summary=0x7f080105;
  public static final int pref_security_title=0x7f080103;
  public static final int pref_starting_recovery_tabs=0x7f08002b;
  public static final int pref_starting_recovery_tabs_summary=0x7f08002c;
  public static final int pref_starting_title=0x7f08002a;
  public static final int pref_text_size=0x7f080072;
  public static final int pref_text_size_dialogtitle=0x7f080073;
  public static final int pref_use_current=0x7f08002f;
  public static final int pref_use_speed_dial=0x7f080099;
  public static final int reload=0x7f08006d;
  public static final int remove_bookmark=0x7f08000f;
  public static final int remove_from_bookmarks=0x7f0800df;
  public static final int remove_history_item=0x7f080011;
  public static final int removed_from_bookmarks=0x7f0800bc;
  public static final int replace=0x7f0800fc;
  public static final int retrieving_creds_dlg_msg=0x7f0800d7;
  public static final int retry=0x7f080060;
  public static final int save=0x7f0800dc;
  public static final int save_to_bookmarks=0x7f08000d;
  public static final int search_button_text=0x7f08011b;
  /**
   * The seven search_engine constants run 0x7a to 0x80, and the seven search_query constants run
   * 0x81 to 0x87 in the same engine order. An engine's query constant is therefore always 7 above
   * its engine constant; for example, 0x7a gives 0x81. The _m variants exist for only three
   * engines and take 0x88 to 0x8a.
   */
  public static final int search_engine_bing=0x7f08007c;
  public static final int search_engine_dkdkgo=0x7f08007d;
  public static final int search_engine_facebook=0x7f08007f;
  public static final int search_engine_google=0x7f08007a;
  public static final int search_engine_twitter=0x7f08007e;
  public static final int search_engine_yahoo=0x7f08007b;
  public static final int search_engine_youtube=0x7f080080;
  public static final int search_hint=0x7f08006c;
  public static final int search_query_bing=0x7f080083;
  public static final int search_query_bing_m=0x7f080088;
  public static final int search_query_dkdkgo=0x7f080084;
  public static final int search_query_facebook=0x7f080086;
  public static final int search_query_facebook_m=0x7f08008a;
  public static final int search_query_google=0x7f080081;
  public static final int search_query_twitter=0x7f080085;
  public static final int search_query_twitter_m=0x7f080089;
  public static final int search_query_yahoo=0x7f080082;
  public static final int search_query_youtube=0x7f080087;
  public static final int search_settings_description=0x7f08011c;
  public static final int search_the_web=0x7f080137;
  public static final int security_warning=0x7f0800c7;
  public static final int select_dot=0x7f080018;
  public static final int set_as_homepage=0x7f0800e0;
  public static final int share_page=0x7f08001b;
  public static final int shortcut_bookmark=0x7f0800f5;
  public static final int sign_in_to=0x7f0800bd;
  /**
   * The speed_dial constants form one block from 0x91 to 0x98.
   * bookmark_edit_dialog_add_to_speed_dial_text (0x8f) and finish_to_add_to_speed_dial (0x90) come
   * directly before it, and pref_use_speed_dial (0x99) comes directly after.
   */
  public static final int speed_dial_alert_title=0x7f080095;
  public static final int speed_dial_delete_dialog_message=0x7f080094;
  public static final int speed_dial_delete_dialog_title=0x7f080093;
  public static final int speed_dial_edit_dialog_title_add=0x7f080091;
  public static final int speed_dial_edit_dialog_title_edit=0x7f080092;
  public static final int speed_dial_location_empty=0x7f080097;
  public static final int speed_dial_name_empty=0x7f080096;
  public static final int speed_dial_over_max_count=0x7f080098;
  /**
   * Values 0xc5 through 0xd6 run in this order: ssl_warnings_header, ssl_continue,
   * security_warning, view_certificate, then the four ssl_ failure kinds. After them come
   * ssl_certificate and ssl_certificate_is_valid, then the certificate fields from issued_to
   * (0xcf) to expires_on (0xd6).
   */
  public static final int ssl_certificate=0x7f0800cd;
  public static final int ssl_certificate_is_valid=0x7f0800ce;
  public static final int ssl_continue=0x7f0800c6;
  public static final int ssl_expired=0x7f0800cb;
  public static final int ssl_mismatch=0x7f0800ca;
  public static final int ssl_not_yet_valid=0x7f0800cc;
  public static final int ssl_untrusted=0x7f0800c9;
  public static final int ssl_warnings_header=0x7f0800c5;
  public static final int stop=0x7f0800d9;
  public static final int stopping=0x7f0800d8;
  public static final int switch_tabs=0x7f0800a2;
  public static final int switch_to_list=0x7f0800e9;
  public static final int switch_to_thumbnails=0x7f0800e8;
  public static final int tab_bookmarks=0x7f0800b8;
  public static final int tab_history=0x7f0800ba;
  public static final int tab_most_visited=0x7f0800b9;
  /**
   * tab_picker_remove_tab is 0x13, while the other tab_picker constants run 0xf0 to 0xf4, so a
   * shared prefix does not imply a shared range.
   */
  public static final int tab_picker_bookmark=0x7f0800f3;
  public static final int tab_picker_new_tab=0x7f0800f2;
  public static final int tab_picker_remove_tab=0x7f080013;
  public static final int tab_picker_send_url=0x7f0800f4;
  public static final int tab_picker_title=0x7f0800f0;
  public static final int tab_picker_view_tab=0x7f0800f1;
  public static final int tethering_help_button_text=0x7f08001f;
  public static final int title_bar_loading=0x7f080029;
  public static final int too_many_subwindows_dialog_message=0x7f08011f;
  public static final int too_many_subwindows_dialog_title=0x7f08011e;
  public static final int too_many_windows_dialog_message=0x7f080054;
  public static final int too_many_windows_dialog_title=0x7f08011d;
  public static final int translate_dialog_title=0x7f080075;
  public static final int ua_switcher_desktop=0x7f08009d;
  /**
   * The user_agent entries take 0x65 to 0x69 in the order user_agent, android, desktop, iphone,
   * ipad. ua_switcher_desktop (0x9d) and accessibility_button_uaswitch (0x9c) have values outside
   * that block.
   */
  public static final int user_agent=0x7f080065;
  public static final int user_agent_android=0x7f080066;
  public static final int user_agent_desktop=0x7f080067;
  public static final int user_agent_ipad=0x7f080069;
  public static final int user_agent_iphone=0x7f080068;
  public static final int username=0x7f0800be;
  public static final int validity_period=0x7f0800d4;
  public static final int view_certificate=0x7f0800c8;
  public static final int view_tabs=0x7f0800ee;
  public static final int view_tabs_condensed=0x7f0800ef;
  public static final int volume_button_action=0x7f0800a0;
  public static final int warning=0x7f0800b2;
  /**
   * website_settings_clear_all is 0x5d, but its four dialog entries take 0x14b to 0x14e. Those
   * follow directly after the geolocation settings block, which ends at 0x14a.
   */
  public static final int website_settings_clear_all=0x7f08005d;
  public static final int website_settings_clear_all_dialog_cancel_button=0x7f08014e;
  public static final int website_settings_clear_all_dialog_message=0x7f08014c;
  public static final int website_settings_clear_all_dialog_ok_button=0x7f08014d;
  public static final int website_settings_clear_all_dialog_title=0x7f08014b;
  public static final int webstorage_clear_data_dialog_cancel_button=0x7f08013e;
  public static final int webstorage_clear_data_dialog_message=0x7f08013c;
  public static final int webstorage_clear_data_dialog_ok_button=0x7f08013d;
  public static final int webstorage_clear_data_dialog_title=0x7f08013b;
  public static final int webstorage_clear_data_summary=0x7f08013a;
  public static final int webstorage_clear_data_title=0x7f080139;
  public static final int webstorage_origin_summary_mb_stored=0x7f08013f;
  /**
   * The webstorage constants run 0x138 to 0x13f, except webstorage_outofspace_notification_title.
   * That title is 0x8e, far from this _text sibling at 0x138.
   */
  public static final int webstorage_outofspace_notification_text=0x7f080138;
  public static final int webstorage_outofspace_notification_title=0x7f08008e;
  /**
   * Holds the highest value in the class, 0x7f08014f (2131231055 in decimal); one above it would
   * be 0x7f080150.
   */
  public static final int zoom_overview_button_text=0x7f08014f;
}
