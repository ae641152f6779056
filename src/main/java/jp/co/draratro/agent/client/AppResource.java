package jp.co.draratro.agent.client;

/**
 * Resource id holder of the agent client, read like {@code R}: each member is bound to the id
 * that aapt generates in {@link R} for the resource of the same name.
 */
public final class AppResource {

    private AppResource() {
    }

    /** String resources. */
    public static final class StringRes {
        private StringRes() {
        }

        public static final int duo_sagent_dlg_dltts_conf_desc = R.string.duo_sagent_dlg_dltts_conf_desc;
        public static final int duo_sagent_err_error_bluetooth_disconnected = R.string.duo_sagent_err_error_bluetooth_disconnected;
        public static final int duo_sagent_notification_app_update_desc = R.string.duo_sagent_notification_app_update_desc;
        public static final int duo_sagent_notification_app_update_desc_notif = R.string.duo_sagent_notification_app_update_desc_notif;
        public static final int duo_sagent_notification_new_version = R.string.duo_sagent_notification_new_version;
        public static final int duo_sagent_timeline_whatcanidoforyou = R.string.duo_sagent_timeline_whatcanidoforyou;
        public static final int sagent_about_title = R.string.sagent_about_title;
        public static final int sagent_appnotification_sub_app = R.string.sagent_appnotification_sub_app;
        public static final int sagent_appnotification_sub_otherapp = R.string.sagent_appnotification_sub_otherapp;
        public static final int sagent_appnotification_title = R.string.sagent_appnotification_title;
        public static final int sagent_btn_cancel = R.string.sagent_btn_cancel;
        public static final int sagent_btn_delete = R.string.sagent_btn_delete;
        public static final int sagent_btn_done = R.string.sagent_btn_done;
        public static final int sagent_btn_download = R.string.sagent_btn_download;
        public static final int sagent_btn_next = R.string.sagent_btn_next;
        public static final int sagent_btn_ok = R.string.sagent_btn_ok;
        public static final int sagent_btn_skip = R.string.sagent_btn_skip;
        public static final int sagent_btn_stopringing = R.string.sagent_btn_stopringing;
        public static final int sagent_btn_update = R.string.sagent_btn_update;
        public static final int sagent_day_ago = R.string.sagent_day_ago;
        public static final int sagent_days_ago = R.string.sagent_days_ago;
        public static final int sagent_dialog_context_done = R.string.sagent_dialog_context_done;
        public static final int sagent_dialog_context_processing = R.string.sagent_dialog_context_processing;
        public static final int sagent_dialog_context_recognizing = R.string.sagent_dialog_context_recognizing;
        public static final int sagent_dialog_context_speaking = R.string.sagent_dialog_context_speaking;
        public static final int sagent_dlg_cancel = R.string.sagent_dlg_cancel;
        public static final int sagent_dlg_discard_contents = R.string.sagent_dlg_discard_contents;
        public static final int sagent_dlg_dltts_conf_title = R.string.sagent_dlg_dltts_conf_title;
        public static final int sagent_dlg_downloading_desc = R.string.sagent_dlg_downloading_desc;
        public static final int sagent_dlg_magicword_edit_title = R.string.sagent_dlg_magicword_edit_title;
        public static final int sagent_dlg_magicword_new_title = R.string.sagent_dlg_magicword_new_title;
        public static final int sagent_dlg_naviapp_notinst = R.string.sagent_dlg_naviapp_notinst;
        public static final int sagent_dlg_naviapp_title = R.string.sagent_dlg_naviapp_title;
        public static final int sagent_dlg_nickname_title = R.string.sagent_dlg_nickname_title;
        public static final int sagent_dlg_repconf_item_conf = R.string.sagent_dlg_repconf_item_conf;
        public static final int sagent_dlg_repconf_item_dontconf = R.string.sagent_dlg_repconf_item_dontconf;
        public static final int sagent_dlg_repconf_title = R.string.sagent_dlg_repconf_title;
        public static final int sagent_dlg_updatetts_conf_desc = R.string.sagent_dlg_updatetts_conf_desc;
        public static final int sagent_dlg_updatetts_conf_title = R.string.sagent_dlg_updatetts_conf_title;
        public static final int sagent_dlg_wait_a_minutes_desc = R.string.sagent_dlg_wait_a_minutes_desc;
        public static final int sagent_dlg_yes = R.string.sagent_dlg_yes;
        public static final int sagent_err_cant_download_out_of_memory = R.string.sagent_err_cant_download_out_of_memory;
        public static final int sagent_err_communication_server_error = R.string.sagent_err_communication_server_error;
        public static final int sagent_err_dltts_error_network_not_connect = R.string.sagent_err_dltts_error_network_not_connect;
        public static final int sagent_err_dltts_error_network_timeout = R.string.sagent_err_dltts_error_network_timeout;
        public static final int sagent_err_error_history_common = R.string.sagent_err_error_history_common;
        public static final int sagent_err_error_history_data_missing_tts = R.string.sagent_err_error_history_data_missing_tts;
        public static final int sagent_err_error_history_not_support_tts = R.string.sagent_err_error_history_not_support_tts;
        public static final int sagent_err_notification_server_err = R.string.sagent_err_notification_server_err;
        public static final int sagent_err_recognizer_error_again = R.string.sagent_err_recognizer_error_again;
        public static final int sagent_err_recognizer_error_audio = R.string.sagent_err_recognizer_error_audio;
        public static final int sagent_err_recognizer_error_try_again = R.string.sagent_err_recognizer_error_try_again;
        public static final int sagent_err_recognizer_error_try_again_later = R.string.sagent_err_recognizer_error_try_again_later;
        public static final int sagent_error_magicword_duplicate = R.string.sagent_error_magicword_duplicate;
        public static final int sagent_error_magicword_max10 = R.string.sagent_error_magicword_max10;
        public static final int sagent_error_magicword_ngword = R.string.sagent_error_magicword_ngword;
        public static final int sagent_error_magicword_set_anotherword = R.string.sagent_error_magicword_set_anotherword;
        public static final int sagent_error_mailfilter_max100 = R.string.sagent_error_mailfilter_max100;
        public static final int sagent_error_mailfilter_overlap = R.string.sagent_error_mailfilter_overlap;
        public static final int sagent_error_no_loc_candidate = R.string.sagent_error_no_loc_candidate;
        public static final int sagent_findphone_finding = R.string.sagent_findphone_finding;
        public static final int sagent_hour_ago = R.string.sagent_hour_ago;
        public static final int sagent_hours_ago = R.string.sagent_hours_ago;
        public static final int sagent_howto_title = R.string.sagent_howto_title;
        public static final int sagent_item_lang_it = R.string.sagent_item_lang_it;
        public static final int sagent_item_off = R.string.sagent_item_off;
        public static final int sagent_item_on = R.string.sagent_item_on;
        public static final int sagent_list_filter_sender = R.string.sagent_list_filter_sender;
        public static final int sagent_list_filter_subject = R.string.sagent_list_filter_subject;
        public static final int sagent_loc_searching = R.string.sagent_loc_searching;
        public static final int sagent_mailfilter_input_desc_sender = R.string.sagent_mailfilter_input_desc_sender;
        public static final int sagent_mailfilter_input_desc_subject = R.string.sagent_mailfilter_input_desc_subject;
        public static final int sagent_mailfilter_recentsender_zero = R.string.sagent_mailfilter_recentsender_zero;
        public static final int sagent_mailfilter_recentsubject_zero = R.string.sagent_mailfilter_recentsubject_zero;
        public static final int sagent_mailfilter_section_recentsender = R.string.sagent_mailfilter_section_recentsender;
        public static final int sagent_mailfilter_section_recentsubject = R.string.sagent_mailfilter_section_recentsubject;
        public static final int sagent_mailfilter_section_sender = R.string.sagent_mailfilter_section_sender;
        public static final int sagent_mailfilter_section_subject = R.string.sagent_mailfilter_section_subject;
        public static final int sagent_mailfilter_select_num = R.string.sagent_mailfilter_select_num;
        public static final int sagent_mailfilter_title = R.string.sagent_mailfilter_title;
        public static final int sagent_menu_license = R.string.sagent_menu_license;
        public static final int sagent_min_ago = R.string.sagent_min_ago;
        public static final int sagent_mins_ago = R.string.sagent_mins_ago;
        public static final int sagent_news_poweredby = R.string.sagent_news_poweredby;
        public static final int sagent_newscategory_title = R.string.sagent_newscategory_title;
        public static final int sagent_notification_app_update_detail = R.string.sagent_notification_app_update_detail;
        public static final int sagent_notification_app_update_title = R.string.sagent_notification_app_update_title;
        public static final int sagent_notification_tts_update_desc = R.string.sagent_notification_tts_update_desc;
        public static final int sagent_notification_tts_update_desc_notif = R.string.sagent_notification_tts_update_desc_notif;
        public static final int sagent_notification_tts_update_detail = R.string.sagent_notification_tts_update_detail;
        public static final int sagent_notification_tts_update_title = R.string.sagent_notification_tts_update_title;
        public static final int sagent_oobe_annotation_hello = R.string.sagent_oobe_annotation_hello;
        public static final int sagent_oobe_recog_done = R.string.sagent_oobe_recog_done;
        public static final int sagent_oobe_recog_hello = R.string.sagent_oobe_recog_hello;
        public static final int sagent_samplephrase_alarm = R.string.sagent_samplephrase_alarm;
        public static final int sagent_samplephrase_battery = R.string.sagent_samplephrase_battery;
        public static final int sagent_samplephrase_call = R.string.sagent_samplephrase_call;
        public static final int sagent_samplephrase_callback = R.string.sagent_samplephrase_callback;
        public static final int sagent_samplephrase_category_help = R.string.sagent_samplephrase_category_help;
        public static final int sagent_samplephrase_category_info = R.string.sagent_samplephrase_category_info;
        public static final int sagent_samplephrase_category_message = R.string.sagent_samplephrase_category_message;
        public static final int sagent_samplephrase_category_music = R.string.sagent_samplephrase_category_music;
        public static final int sagent_samplephrase_category_navi = R.string.sagent_samplephrase_category_navi;
        public static final int sagent_samplephrase_category_radio = R.string.sagent_samplephrase_category_radio;
        public static final int sagent_samplephrase_category_schedule = R.string.sagent_samplephrase_category_schedule;
        public static final int sagent_samplephrase_category_search = R.string.sagent_samplephrase_category_search;
        public static final int sagent_samplephrase_category_talk = R.string.sagent_samplephrase_category_talk;
        public static final int sagent_samplephrase_category_utility = R.string.sagent_samplephrase_category_utility;
        public static final int sagent_samplephrase_date = R.string.sagent_samplephrase_date;
        public static final int sagent_samplephrase_findaphone = R.string.sagent_samplephrase_findaphone;
        public static final int sagent_samplephrase_help = R.string.sagent_samplephrase_help;
        public static final int sagent_samplephrase_makeschedule = R.string.sagent_samplephrase_makeschedule;
        public static final int sagent_samplephrase_mapexe = R.string.sagent_samplephrase_mapexe;
        public static final int sagent_samplephrase_missedcall = R.string.sagent_samplephrase_missedcall;
        public static final int sagent_samplephrase_music = R.string.sagent_samplephrase_music;
        public static final int sagent_samplephrase_naviexe = R.string.sagent_samplephrase_naviexe;
        public static final int sagent_samplephrase_news = R.string.sagent_samplephrase_news;
        public static final int sagent_samplephrase_quote = R.string.sagent_samplephrase_quote;
        public static final int sagent_samplephrase_radio = R.string.sagent_samplephrase_radio;
        public static final int sagent_samplephrase_radio_need_app = R.string.sagent_samplephrase_radio_need_app;
        public static final int sagent_samplephrase_radio_next_channel = R.string.sagent_samplephrase_radio_next_channel;
        public static final int sagent_samplephrase_readschedule = R.string.sagent_samplephrase_readschedule;
        public static final int sagent_samplephrase_replysms = R.string.sagent_samplephrase_replysms;
        public static final int sagent_samplephrase_replysms_subtext = R.string.sagent_samplephrase_replysms_subtext;
        public static final int sagent_samplephrase_sendsms = R.string.sagent_samplephrase_sendsms;
        public static final int sagent_samplephrase_time = R.string.sagent_samplephrase_time;
        public static final int sagent_samplephrase_timer = R.string.sagent_samplephrase_timer;
        public static final int sagent_samplephrase_weather = R.string.sagent_samplephrase_weather;
        public static final int sagent_samplephrase_wikipedia = R.string.sagent_samplephrase_wikipedia;
        public static final int sagent_sec_ago = R.string.sagent_sec_ago;
        public static final int sagent_secs_ago = R.string.sagent_secs_ago;
        public static final int sagent_setlang_section_normal = R.string.sagent_setlang_section_normal;
        public static final int sagent_setlang_section_special = R.string.sagent_setlang_section_special;
        public static final int sagent_setting_convstyle_title = R.string.sagent_setting_convstyle_title;
        public static final int sagent_setting_input_nickname_placehld = R.string.sagent_setting_input_nickname_placehld;
        public static final int sagent_setting_item_convstyle_frank = R.string.sagent_setting_item_convstyle_frank;
        public static final int sagent_setting_item_convstyle_polite = R.string.sagent_setting_item_convstyle_polite;
        public static final int sagent_setting_language_title = R.string.sagent_setting_language_title;
        public static final int sagent_setting_loc_current_placehld = R.string.sagent_setting_loc_current_placehld;
        public static final int sagent_setting_loc_current_title = R.string.sagent_setting_loc_current_title;
        public static final int sagent_setting_loc_default = R.string.sagent_setting_loc_default;
        public static final int sagent_setting_loc_title = R.string.sagent_setting_loc_title;
        public static final int sagent_setting_magicword_title = R.string.sagent_setting_magicword_title;
        public static final int sagent_setting_menu_selectotherapp = R.string.sagent_setting_menu_selectotherapp;
        public static final int sagent_setting_no_info = R.string.sagent_setting_no_info;
        public static final int sagent_setting_title_selectotherapp = R.string.sagent_setting_title_selectotherapp;
        public static final int sagent_smart_ear_db_provider_authority = R.string.sagent_smart_ear_db_provider_authority;
        public static final int sagent_summary_title = R.string.sagent_summary_title;
        public static final int sagent_timeline_youcansay = R.string.sagent_timeline_youcansay;
        public static final int sagent_weather_poweredby = R.string.sagent_weather_poweredby;
    }

    /** String resources (lower-case form). */
    public static final class string {
        private string() {
        }

        public static final int sagent_dlg_repconf_item_conf = R.string.sagent_dlg_repconf_item_conf;
        public static final int sagent_dlg_repconf_item_dontconf = R.string.sagent_dlg_repconf_item_dontconf;
        public static final int sagent_dlg_temp_item_c = R.string.sagent_dlg_temp_item_c;
        public static final int sagent_dlg_temp_item_f = R.string.sagent_dlg_temp_item_f;
        public static final int sagent_item_off = R.string.sagent_item_off;
        public static final int sagent_item_on = R.string.sagent_item_on;
        public static final int sagent_setting_loc_autogps = R.string.sagent_setting_loc_autogps;
        public static final int sagent_setting_menu_value_notinstall = R.string.sagent_setting_menu_value_notinstall;
    }

    /** View and menu item ids. */
    public static final class Id {
        private Id() {
        }

        public static final int action_add = R.id.action_add;
        public static final int action_delete = R.id.action_delete;
        public static final int action_edit = R.id.action_edit;
        public static final int advice_layout = R.id.advice_layout;
        public static final int advice_phrase = R.id.advice_phrase;
        public static final int advice_phrase_title = R.id.advice_phrase_title;
        public static final int aggregate_name = R.id.aggregate_name;
        public static final int app_list = R.id.app_list;
        public static final int app_list_nothing = R.id.app_list_nothing;
        public static final int app_list_nothing_other = R.id.app_list_nothing_other;
        public static final int app_list_title = R.id.app_list_title;
        public static final int app_listview = R.id.app_listview;
        public static final int app_name = R.id.app_name;
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_cancel_lang_set = R.id.btn_cancel_lang_set;
        public static final int btn_check_test01 = R.id.btn_check_test01;
        public static final int btn_check_test02 = R.id.btn_check_test02;
        public static final int btn_check_test03 = R.id.btn_check_test03;
        public static final int btn_input_sentence = R.id.btn_input_sentence;
        public static final int btn_ok_lang_set = R.id.btn_ok_lang_set;
        public static final int btn_recognition = R.id.btn_recognition;
        public static final int button_acc = R.id.button_acc;
        public static final int button_read_name = R.id.button_read_name;
        public static final int c_name = R.id.c_name;
        public static final int c_no = R.id.c_no;
        public static final int canditate_list = R.id.canditate_list;
        public static final int caption_condition = R.id.caption_condition;
        public static final int caption_list = R.id.caption_list;
        public static final int category_list = R.id.category_list;
        public static final int container = R.id.container;
        public static final int content_holder = R.id.content_holder;
        public static final int copyUttenranceLogButton = R.id.copyUttenranceLogButton;
        public static final int cover_view = R.id.cover_view;
        public static final int debug_client_update = R.id.debug_client_update;
        public static final int debug_layout = R.id.debug_layout;
        public static final int debug_must_tts_update = R.id.debug_must_tts_update;
        public static final int debug_recognition_layout = R.id.debug_recognition_layout;
        public static final int debug_service_large_notice = R.id.debug_service_large_notice;
        public static final int debug_service_notice = R.id.debug_service_notice;
        public static final int debug_service_status = R.id.debug_service_status;
        public static final int debug_tts_update = R.id.debug_tts_update;
        public static final int deleteUttenranceLogButton = R.id.deleteUttenranceLogButton;
        public static final int disable_view = R.id.disable_view;
        public static final int drag_icon = R.id.drag_icon;
        public static final int edit_magicword1 = R.id.edit_magicword1;
        public static final int edit_magicword2 = R.id.edit_magicword2;
        public static final int edit_magicword3 = R.id.edit_magicword3;
        public static final int edit_name = R.id.edit_name;
        public static final int edit_text = R.id.edit_text;
        public static final int emailfilter_description = R.id.emailfilter_description;
        public static final int empty_header = R.id.empty_header;
        public static final int fab = R.id.fab;
        public static final int filter_list = R.id.filter_list;
        public static final int fragment_layout = R.id.fragment_layout;
        public static final int function_switch = R.id.function_switch;
        public static final int header_textview = R.id.header_textview;
        public static final int history_empty = R.id.history_empty;
        public static final int icon = R.id.icon;
        public static final int label = R.id.label;
        public static final int layout_root = R.id.layout_root;
        public static final int license_info_text = R.id.license_info_text;
        public static final int line = R.id.line;
        public static final int list = R.id.list;
        public static final int listView = R.id.listView;
        public static final int listview_holder = R.id.listview_holder;
        public static final int loading_view = R.id.loading_view;
        public static final int mail_filter = R.id.mail_filter;
        public static final int mail_filter_divider = R.id.mail_filter_divider;
        public static final int mainText = R.id.mainText;
        public static final int menu_item_about = R.id.menu_item_about;
        public static final int menu_item_accuweather = R.id.menu_item_accuweather;
        public static final int menu_item_debug_setting = R.id.menu_item_debug_setting;
        public static final int menu_item_howto = R.id.menu_item_howto;
        public static final int menu_item_setting = R.id.menu_item_setting;
        public static final int menu_search = R.id.menu_search;
        public static final int message_reply = R.id.message_reply;
        public static final int message_reply_summary = R.id.message_reply_summary;
        public static final int news_link = R.id.news_link;
        public static final int nothing_msg = R.id.nothing_msg;
        public static final int notify_listview = R.id.notify_listview;
        public static final int option_menu_title = R.id.option_menu_title;
        public static final int pager = R.id.pager;
        public static final int placeholder_view = R.id.placeholder_view;
        public static final int preview_indicator = R.id.preview_indicator;
        public static final int recipe_icon = R.id.recipe_icon;
        public static final int row_checkbox = R.id.row_checkbox;
        public static final int row_textview = R.id.row_textview;
        public static final int sagent_back_btn = R.id.sagent_back_btn;
        public static final int sagent_container = R.id.sagent_container;
        public static final int sagent_fragment_container = R.id.sagent_fragment_container;
        public static final int sagent_naviapp_radiogroup = R.id.sagent_naviapp_radiogroup;
        public static final int sagent_next_btn = R.id.sagent_next_btn;
        public static final int sagent_repconf_radiogroup = R.id.sagent_repconf_radiogroup;
        public static final int sagent_set_notification_completed_image = R.id.sagent_set_notification_completed_image;
        public static final int sagent_set_notification_goto_setting_button = R.id.sagent_set_notification_goto_setting_button;
        public static final int sagent_voicenotification_appImageView = R.id.sagent_voicenotification_appImageView;
        public static final int sagent_voicenotification_appNameText = R.id.sagent_voicenotification_appNameText;
        public static final int sagent_voicenotification_checkBox = R.id.sagent_voicenotification_checkBox;
        public static final int sagent_voicenotification_list_topLayout = R.id.sagent_voicenotification_list_topLayout;
        public static final int schedule_list = R.id.schedule_list;
        public static final int scroll_view = R.id.scroll_view;
        public static final int search_close_btn = R.id.search_close_btn;
        public static final int search_mag_icon = R.id.search_mag_icon;
        public static final int search_src_text = R.id.search_src_text;
        public static final int shareClipboardContentsButton = R.id.shareClipboardContentsButton;
        public static final int site_name = R.id.site_name;
        public static final int spinner = R.id.spinner;
        public static final int ss_box = R.id.ss_box;
        public static final int ss_root = R.id.ss_root;
        public static final int ss_row_sender = R.id.ss_row_sender;
        public static final int ss_row_subject = R.id.ss_row_subject;
        public static final int sticky_listview = R.id.sticky_listview;
        public static final int strip = R.id.strip;
        public static final int subText = R.id.subText;
        public static final int sub_repconf = R.id.sub_repconf;
        public static final int text_input_sentence = R.id.text_input_sentence;
        public static final int textview_notify_forward_text = R.id.textview_notify_forward_text;
        public static final int textview_sagent_oobe_recog_done = R.id.textview_sagent_oobe_recog_done;
        public static final int textview_sagent_oobe_recog_hello = R.id.textview_sagent_oobe_recog_hello;
        public static final int textview_sagent_oobe_recog_result = R.id.textview_sagent_oobe_recog_result;
        public static final int textview_schedule_date = R.id.textview_schedule_date;
        public static final int textview_schedule_time = R.id.textview_schedule_time;
        public static final int textview_schedule_title = R.id.textview_schedule_title;
        public static final int textview_utterance_system = R.id.textview_utterance_system;
        public static final int textview_utterance_user = R.id.textview_utterance_user;
        public static final int timeline_communication = R.id.timeline_communication;
        public static final int timeline_news_list_view = R.id.timeline_news_list_view;
        public static final int timeline_notify_caption_text = R.id.timeline_notify_caption_text;
        public static final int timeline_notify_item_arrow = R.id.timeline_notify_item_arrow;
        public static final int timeline_schedule = R.id.timeline_schedule;
        public static final int timeline_system = R.id.timeline_system;
        public static final int timeline_title = R.id.timeline_title;
        public static final int title = R.id.title;
        public static final int toolbar = R.id.toolbar;
        public static final int touch_area = R.id.touch_area;
        public static final int utteranceLogSpinner = R.id.utteranceLogSpinner;
        public static final int utteranceLogView = R.id.utteranceLogView;
        public static final int weather_city_location = R.id.weather_city_location;
        public static final int weather_date = R.id.weather_date;
        public static final int weather_icon = R.id.weather_icon;
        public static final int weather_item_list = R.id.weather_item_list;
        public static final int weather_list = R.id.weather_list;
        public static final int weather_max_temperature = R.id.weather_max_temperature;
        public static final int weather_min_temperature = R.id.weather_min_temperature;
        public static final int weather_place_location = R.id.weather_place_location;
        public static final int weather_view = R.id.weather_view;
        public static final int webview = R.id.webview;
        public static final int words = R.id.words;
    }

    /** Layouts. */
    public static final class Layout {
        private Layout() {
        }

        public static final int sagent_about_info_activity = R.layout.sagent_about_info_activity;
        public static final int sagent_about_license_activity = R.layout.sagent_about_license_activity;
        public static final int sagent_about_license_fragment = R.layout.sagent_about_license_fragment;
        public static final int sagent_activity = R.layout.sagent_activity;
        public static final int sagent_app_compat_switch_dark_preference = R.layout.sagent_app_compat_switch_dark_preference;
        public static final int sagent_chatstyle_setting_activity = R.layout.sagent_chatstyle_setting_activity;
        public static final int sagent_custom_multi_line_preference = R.layout.sagent_custom_multi_line_preference;
        public static final int sagent_debug_activity = R.layout.sagent_debug_activity;
        public static final int sagent_debug_info_main = R.layout.sagent_debug_info_main;
        public static final int sagent_debug_simple_item = R.layout.sagent_debug_simple_item;
        public static final int sagent_debug_simple_list = R.layout.sagent_debug_simple_list;
        public static final int sagent_debug_utterance_log = R.layout.sagent_debug_utterance_log;
        public static final int sagent_dialog_debug_notice = R.layout.sagent_dialog_debug_notice;
        public static final int sagent_dialog_set_naviapp = R.layout.sagent_dialog_set_naviapp;
        public static final int sagent_dialog_set_nickname_jp = R.layout.sagent_dialog_set_nickname_jp;
        public static final int sagent_dialog_set_repconf = R.layout.sagent_dialog_set_repconf;
        public static final int sagent_divider_timestamp = R.layout.sagent_divider_timestamp;
        public static final int sagent_emailfilter_activity_with_fab = R.layout.sagent_emailfilter_activity_with_fab;
        public static final int sagent_emailfilter_add_activity = R.layout.sagent_emailfilter_add_activity;
        public static final int sagent_emailfilter_add_fragment = R.layout.sagent_emailfilter_add_fragment;
        public static final int sagent_emailfilter_add_list_row = R.layout.sagent_emailfilter_add_list_row;
        public static final int sagent_emailfilter_add_listview = R.layout.sagent_emailfilter_add_listview;
        public static final int sagent_emailfilter_add_nothing = R.layout.sagent_emailfilter_add_nothing;
        public static final int sagent_emailfilter_edit_activity = R.layout.sagent_emailfilter_edit_activity;
        public static final int sagent_emailfilter_edit_list_row = R.layout.sagent_emailfilter_edit_list_row;
        public static final int sagent_emailfilter_list_fragment = R.layout.sagent_emailfilter_list_fragment;
        public static final int sagent_emailfilter_list_listview = R.layout.sagent_emailfilter_list_listview;
        public static final int sagent_emailfilter_list_nothing = R.layout.sagent_emailfilter_list_nothing;
        public static final int sagent_greeting_message_activity = R.layout.sagent_greeting_message_activity;
        public static final int sagent_history = R.layout.sagent_history;
        public static final int sagent_language_setting_activity = R.layout.sagent_language_setting_activity;
        public static final int sagent_language_setting_fragment = R.layout.sagent_language_setting_fragment;
        public static final int sagent_list_row = R.layout.sagent_list_row;
        public static final int sagent_location_setting_activity = R.layout.sagent_location_setting_activity;
        public static final int sagent_magicword_edit_activity = R.layout.sagent_magicword_edit_activity;
        public static final int sagent_magicword_edit_fragment = R.layout.sagent_magicword_edit_fragment;
        public static final int sagent_magicword_list_setting_fragment = R.layout.sagent_magicword_list_setting_fragment;
        public static final int sagent_magicword_list_setting_item = R.layout.sagent_magicword_list_setting_item;
        public static final int sagent_magicword_list_setting_list = R.layout.sagent_magicword_list_setting_list;
        public static final int sagent_magicword_list_setting_nothing = R.layout.sagent_magicword_list_setting_nothing;
        public static final int sagent_magicword_package_item = R.layout.sagent_magicword_package_item;
        public static final int sagent_magicword_package_item_selected = R.layout.sagent_magicword_package_item_selected;
        public static final int sagent_magicword_setting_activity = R.layout.sagent_magicword_setting_activity;
        public static final int sagent_news_category_setting_activity = R.layout.sagent_news_category_setting_activity;
        public static final int sagent_news_category_setting_fragment = R.layout.sagent_news_category_setting_fragment;
        public static final int sagent_news_category_setting_list_item = R.layout.sagent_news_category_setting_list_item;
        public static final int sagent_oobe_activity = R.layout.sagent_oobe_activity;
        public static final int sagent_options_menu = R.layout.sagent_options_menu;
        public static final int sagent_placeholder = R.layout.sagent_placeholder;
        public static final int sagent_recognition_done_view = R.layout.sagent_recognition_done_view;
        public static final int sagent_recognition_fragment = R.layout.sagent_recognition_fragment;
        public static final int sagent_recognition_hello_view = R.layout.sagent_recognition_hello_view;
        public static final int sagent_set_notification_fragment = R.layout.sagent_set_notification_fragment;
        public static final int sagent_setting_activity = R.layout.sagent_setting_activity;
        public static final int sagent_sticky_header_null = R.layout.sagent_sticky_header_null;
        public static final int sagent_sticky_header_row = R.layout.sagent_sticky_header_row;
        public static final int sagent_timeline_news = R.layout.sagent_timeline_news;
        public static final int sagent_timeline_news_list = R.layout.sagent_timeline_news_list;
        public static final int sagent_timeline_notify = R.layout.sagent_timeline_notify;
        public static final int sagent_timeline_notify_item = R.layout.sagent_timeline_notify_item;
        public static final int sagent_timeline_schedule_item = R.layout.sagent_timeline_schedule_item;
        public static final int sagent_timeline_schedule_list = R.layout.sagent_timeline_schedule_list;
        public static final int sagent_timeline_weather_2days_item = R.layout.sagent_timeline_weather_2days_item;
        public static final int sagent_timeline_weather_2days_list = R.layout.sagent_timeline_weather_2days_list;
        public static final int sagent_timeline_weather_report = R.layout.sagent_timeline_weather_report;
        public static final int sagent_utterance_system = R.layout.sagent_utterance_system;
        public static final int sagent_utterance_user = R.layout.sagent_utterance_user;
        public static final int sagent_voice_commands_activity = R.layout.sagent_voice_commands_activity;
        public static final int sagent_voice_notification = R.layout.sagent_voice_notification;
        public static final int sagent_voice_notification_activity = R.layout.sagent_voice_notification_activity;
        public static final int sagent_voice_notification_other_app_selection = R.layout.sagent_voice_notification_other_app_selection;
        public static final int sagent_voicenotification_list_header = R.layout.sagent_voicenotification_list_header;
        public static final int sagent_voicenotification_list_row = R.layout.sagent_voicenotification_list_row;
        public static final int sagent_voicenotification_loading_view = R.layout.sagent_voicenotification_loading_view;
    }

    /** Drawables. */
    public static final class DrawableRes {
        private DrawableRes() {
        }

        public static final int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
        public static final int sagent_accuweather_logo = R.drawable.sagent_accuweather_logo;
        public static final int sagent_host_notification_connected_icon = R.drawable.sagent_host_notification_connected_icon;
        public static final int sagent_ic_add_black_48dp = R.drawable.sagent_ic_add_black_48dp;
        public static final int sagent_ic_current_speech = R.drawable.sagent_ic_current_speech;
        public static final int sagent_ic_default_avatar = R.drawable.sagent_ic_default_avatar;
        public static final int sagent_ic_domain_alarm = R.drawable.sagent_ic_domain_alarm;
        public static final int sagent_ic_domain_battery = R.drawable.sagent_ic_domain_battery;
        public static final int sagent_ic_domain_calendar = R.drawable.sagent_ic_domain_calendar;
        public static final int sagent_ic_domain_chat = R.drawable.sagent_ic_domain_chat;
        public static final int sagent_ic_domain_datetime = R.drawable.sagent_ic_domain_datetime;
        public static final int sagent_ic_domain_findphone = R.drawable.sagent_ic_domain_findphone;
        public static final int sagent_ic_domain_greeting = R.drawable.sagent_ic_domain_greeting;
        public static final int sagent_ic_domain_help = R.drawable.sagent_ic_domain_help;
        public static final int sagent_ic_domain_map = R.drawable.sagent_ic_domain_map;
        public static final int sagent_ic_domain_missedcall = R.drawable.sagent_ic_domain_missedcall;
        public static final int sagent_ic_domain_music = R.drawable.sagent_ic_domain_music;
        public static final int sagent_ic_domain_navigation = R.drawable.sagent_ic_domain_navigation;
        public static final int sagent_ic_domain_news = R.drawable.sagent_ic_domain_news;
        public static final int sagent_ic_domain_notification = R.drawable.sagent_ic_domain_notification;
        public static final int sagent_ic_domain_phonecall = R.drawable.sagent_ic_domain_phonecall;
        public static final int sagent_ic_domain_sms = R.drawable.sagent_ic_domain_sms;
        public static final int sagent_ic_domain_timer = R.drawable.sagent_ic_domain_timer;
        public static final int sagent_ic_domain_twitter = R.drawable.sagent_ic_domain_twitter;
        public static final int sagent_ic_domain_weather = R.drawable.sagent_ic_domain_weather;
        public static final int sagent_ic_domain_wikipedia = R.drawable.sagent_ic_domain_wikipedia;
        public static final int sagent_ic_old_speech = R.drawable.sagent_ic_old_speech;
        public static final int sagent_ic_startup_pause = R.drawable.sagent_ic_startup_pause;
        public static final int sagent_ic_startup_play = R.drawable.sagent_ic_startup_play;
        public static final int sagent_ic_weather_cloudy = R.drawable.sagent_ic_weather_cloudy;
        public static final int sagent_ic_weather_cloudy_night = R.drawable.sagent_ic_weather_cloudy_night;
        public static final int sagent_ic_weather_cloudy_night_with_flurries = R.drawable.sagent_ic_weather_cloudy_night_with_flurries;
        public static final int sagent_ic_weather_fog = R.drawable.sagent_ic_weather_fog;
        public static final int sagent_ic_weather_hazy_night = R.drawable.sagent_ic_weather_hazy_night;
        public static final int sagent_ic_weather_hazy_sunshine = R.drawable.sagent_ic_weather_hazy_sunshine;
        public static final int sagent_ic_weather_hot = R.drawable.sagent_ic_weather_hot;
        public static final int sagent_ic_weather_ice = R.drawable.sagent_ic_weather_ice;
        public static final int sagent_ic_weather_mostly_cloudy_night_with_showers = R.drawable.sagent_ic_weather_mostly_cloudy_night_with_showers;
        public static final int sagent_ic_weather_night = R.drawable.sagent_ic_weather_night;
        public static final int sagent_ic_weather_night_mostly_coludy = R.drawable.sagent_ic_weather_night_mostly_coludy;
        public static final int sagent_ic_weather_partly_sunny_with_light_rain = R.drawable.sagent_ic_weather_partly_sunny_with_light_rain;
        public static final int sagent_ic_weather_partly_sunny_with_showers = R.drawable.sagent_ic_weather_partly_sunny_with_showers;
        public static final int sagent_ic_weather_rain = R.drawable.sagent_ic_weather_rain;
        public static final int sagent_ic_weather_showers = R.drawable.sagent_ic_weather_showers;
        public static final int sagent_ic_weather_sleet = R.drawable.sagent_ic_weather_sleet;
        public static final int sagent_ic_weather_snow = R.drawable.sagent_ic_weather_snow;
        public static final int sagent_ic_weather_sun_mostly_cloudy = R.drawable.sagent_ic_weather_sun_mostly_cloudy;
        public static final int sagent_ic_weather_sun_partly_cloudy = R.drawable.sagent_ic_weather_sun_partly_cloudy;
        public static final int sagent_ic_weather_sunny = R.drawable.sagent_ic_weather_sunny;
        public static final int sagent_ic_weather_thunderstorm = R.drawable.sagent_ic_weather_thunderstorm;
        public static final int sagent_ic_weather_windy = R.drawable.sagent_ic_weather_windy;
        public static final int sagent_rename_active = R.drawable.sagent_rename_active;
        public static final int sagent_rename_disable = R.drawable.sagent_rename_disable;
        public static final int sagent_rename_enable = R.drawable.sagent_rename_enable;
    }

    /** Colours. */
    public static final class ColorRes {
        private ColorRes() {
        }

        public static final int radio_button_disabled_color = R.color.radio_button_disabled_color;
        public static final int radio_button_secondary_color = R.color.radio_button_secondary_color;
        public static final int sagent_color_primary = R.color.sagent_color_primary;
        public static final int sagent_font_primary_white = R.color.sagent_font_primary_white;
        public static final int sagent_font_secondary_white = R.color.sagent_font_secondary_white;
        public static final int sagent_font_tertiary_white = R.color.sagent_font_tertiary_white;
        public static final int sagent_local_accent_color_light = R.color.sagent_local_accent_color_light;
    }

    /** Arrays. */
    public static final class ArrayRes {
        private ArrayRes() {
        }

        public static final int sagent_howtospeak_samples = R.array.sagent_howtospeak_samples;
        public static final int sagent_languageType = R.array.sagent_languageType;
        public static final int sagent_languageValues = R.array.sagent_languageValues;
        public static final int sagent_navi_app_entries = R.array.sagent_navi_app_entries;
        public static final int sagent_navi_app_id = R.array.sagent_navi_app_id;
        public static final int sagent_navi_app_package = R.array.sagent_navi_app_package;
        public static final int sagent_navi_app_status_id = R.array.sagent_navi_app_status_id;
        public static final int sagent_news_category_list_name = R.array.sagent_news_category_list_name;
        public static final int sagent_news_category_name_id = R.array.sagent_news_category_name_id;
        public static final int sagent_notification_notsms_recommend_app = R.array.sagent_notification_notsms_recommend_app;
        public static final int sagent_notification_notsms_recommend_app_and_target_version = R.array.sagent_notification_notsms_recommend_app_and_target_version;
        public static final int sagent_notification_recommend_app_category = R.array.sagent_notification_recommend_app_category;
        public static final int sagent_notification_sms_app = R.array.sagent_notification_sms_app;
    }

    /** Arrays (lower-case form). */
    public static final class array {
        private array() {
        }

        public static final int sagent_languageType = R.array.sagent_languageType;
        public static final int sagent_languageValues = R.array.sagent_languageValues;
        public static final int sagent_navi_app_entries = R.array.sagent_navi_app_entries;
        public static final int sagent_news_category_id = R.array.sagent_news_category_id;
        public static final int sagent_news_category_list = R.array.sagent_news_category_list;
        public static final int sagent_news_category_number = R.array.sagent_news_category_number;
    }

    /** Preference XML files. */
    public static final class XmlRes {
        private XmlRes() {
        }

        public static final int sagent_about_info = R.xml.sagent_about_info;
        public static final int sagent_chatstyle_setting = R.xml.sagent_chatstyle_setting;
        public static final int sagent_email_filter_setting = R.xml.sagent_email_filter_setting;
        public static final int sagent_location_setting = R.xml.sagent_location_setting;
        public static final int sagent_location_setting_history = R.xml.sagent_location_setting_history;
        public static final int sagent_voice_commands = R.xml.sagent_voice_commands;
        public static final int sagent_voice_commands_with_radio = R.xml.sagent_voice_commands_with_radio;
    }

    /** Preference XML files (lower-case form). */
    public static final class xml {
        private xml() {
        }

        public static final int sagent_general_setting = R.xml.sagent_general_setting;
    }

    /** Integer resources. */
    public static final class integer {
        private integer() {
        }

        public static final int sagent_response_novoice_pattern = R.integer.sagent_response_novoice_pattern;
        public static final int sagent_response_unsupported_pattern = R.integer.sagent_response_unsupported_pattern;
        public static final int sagent_user_policy = R.integer.sagent_user_policy;
    }

    /** View animations. */
    public static final class AnimRes {
        private AnimRes() {
        }

        public static final int sagent_history_advice_fadein_animation = R.anim.sagent_history_advice_fadein_animation;
        public static final int sagent_history_advice_fadeout_animation = R.anim.sagent_history_advice_fadeout_animation;
        public static final int sagent_timeline_first_recognizing_end_animation = R.anim.sagent_timeline_first_recognizing_end_animation;
        public static final int sagent_timeline_first_recognizing_start_animation = R.anim.sagent_timeline_first_recognizing_start_animation;
        public static final int sagent_timeline_recognizing_forced_termination_animation = R.anim.sagent_timeline_recognizing_forced_termination_animation;
        public static final int sagent_timeline_recognizing_start_animation = R.anim.sagent_timeline_recognizing_start_animation;
    }

    /** Menus. */
    public static final class MenuRes {
        private MenuRes() {
        }

        public static final int sagent_emailfilter_add_menu = R.menu.sagent_emailfilter_add_menu;
        public static final int sagent_emailfilter_edit_menu = R.menu.sagent_emailfilter_edit_menu;
        public static final int sagent_emailfilter_menu = R.menu.sagent_emailfilter_menu;
        public static final int sagent_magicword_edit_menu = R.menu.sagent_magicword_edit_menu;
        public static final int sagent_magicword_menu = R.menu.sagent_magicword_menu;
        public static final int sagent_menu = R.menu.sagent_menu;
        public static final int sagent_search_menu = R.menu.sagent_search_menu;
    }

    /** Dimensions. */
    public static final class DimenRes {
        private DimenRes() {
        }

        public static final int sagent_centauri_webview_size = R.dimen.sagent_centauri_webview_size;
    }

    /** Raw sounds. */
    public static final class SoundResource {
        private SoundResource() {
        }

        public static final int sagent_deep_sleep_volume_keys_activate = R.raw.sagent_deep_sleep_volume_keys_activate;
        public static final int sagent_summaryinfo = R.raw.sagent_summaryinfo;
    }
}
