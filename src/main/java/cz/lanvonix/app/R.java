package cz.lanvonix.app;

public final class R {

    public static final class anim {
        public static final int grow_from_bottom = 0x7f040000;
        public static final int grow_from_bottomleft_to_topright = 0x7f040001;
        public static final int grow_from_bottomright_to_topleft = 0x7f040002;
        public static final int grow_from_top = 0x7f040003;
        public static final int grow_from_topleft_to_bottomright = 0x7f040004;
        public static final int grow_from_topright_to_bottomleft = 0x7f040005;
        public static final int left_in = 0x7f040006;
        public static final int left_out = 0x7f040007;
        public static final int rail = 0x7f040008;
        public static final int right_in = 0x7f040009;
        public static final int right_out = 0x7f04000a;
        public static final int shrink_from_bottom = 0x7f04000b;
        public static final int shrink_from_bottomleft_to_topright = 0x7f04000c;
        public static final int shrink_from_bottomright_to_topleft = 0x7f04000d;
        public static final int shrink_from_top = 0x7f04000e;
        public static final int shrink_from_topleft_to_bottomright = 0x7f04000f;
        public static final int shrink_from_topright_to_bottomleft = 0x7f040010;
        public static final int slide_in_from_bottom = 0x7f040011;
        public static final int slide_in_from_top = 0x7f040012;
        public static final int slide_out_to_bottom = 0x7f040013;
        public static final int slide_out_to_top = 0x7f040014;
    }

    public static final class array {
        public static final int export_formats_array = 0x7f0a0000;
    }

    public static final class attr {
        public static final int collapsed_height = 0x7f010008;
        public static final int drag_scroll_start = 0x7f010009;
        public static final int float_background_color = 0x7f01000b;
        public static final int max_drag_scroll_speed = 0x7f01000a;
        public static final int ptrAdapterViewBackground = 0x7f010000;
        public static final int ptrDrawable = 0x7f010006;
        public static final int ptrHeaderBackground = 0x7f010001;
        public static final int ptrHeaderSubTextColor = 0x7f010003;
        public static final int ptrHeaderTextColor = 0x7f010002;
        public static final int ptrMode = 0x7f010004;
        public static final int ptrOverScroll = 0x7f010007;
        public static final int ptrShowIndicator = 0x7f010005;
        public static final int remove_mode = 0x7f01000c;
        public static final int track_drag_scroll = 0x7f01000d;
    }

    public static final class color {
        public static final int blue = 0x7f0b0000;
        public static final int green = 0x7f0b0004;
        public static final int grey = 0x7f0b0002;
        public static final int orange = 0x7f0b0001;
        public static final int white = 0x7f0b0003;
    }

    public static final class dimen {
        public static final int header_footer_internal_padding = 0x7f080005;
        public static final int header_footer_left_right_padding = 0x7f080003;
        public static final int header_footer_top_bottom_padding = 0x7f080004;
        public static final int indicator_corner_radius = 0x7f080001;
        public static final int indicator_internal_padding = 0x7f080002;
        public static final int indicator_right_padding = 0x7f080000;
        public static final int padding_large = 0x7f080008;
        public static final int padding_medium = 0x7f080007;
        public static final int padding_small = 0x7f080006;
    }

    public static final class drawable {
        public static final int answered_icon = 0x7f020000;
        public static final int arrow_down = 0x7f020001;
        public static final int arrow_up = 0x7f020002;
        public static final int button = 0x7f020003;
        public static final int button_center = 0x7f020004;
        public static final int button_main = 0x7f020005;
        public static final int button_main_most_right = 0x7f020006;
        public static final int button_most_left = 0x7f020007;
        public static final int button_no_round_corners = 0x7f020008;
        public static final int default_ptr_drawable = 0x7f020009;
        public static final int grabber = 0x7f02000a;
        public static final int grey_text = 0x7f02000b;
        public static final int ic_accept = 0x7f02000c;
        public static final int ic_action_search = 0x7f02000d;
        public static final int ic_add = 0x7f02000e;
        public static final int ic_launcher = 0x7f02000f;
        public static final int ic_list_more = 0x7f020010;
        public static final int ic_list_more_selected = 0x7f020011;
        public static final int ic_up = 0x7f020012;
        public static final int icon = 0x7f020013;
        public static final int indicator_bg_bottom = 0x7f020014;
        public static final int indicator_bg_top = 0x7f020015;
        public static final int logo_bw = 0x7f020016;
        public static final int next_question_icon = 0x7f020017;
        public static final int orange_text = 0x7f020018;
        public static final int quickaction_arrow_down = 0x7f020019;
        public static final int quickaction_arrow_up = 0x7f02001a;
        public static final int quickaction_bottom_frame = 0x7f02001b;
        public static final int quickaction_slider_background = 0x7f02001c;
        public static final int quickaction_slider_btn = 0x7f02001d;
        public static final int quickaction_slider_btn_normal = 0x7f02001e;
        public static final int quickaction_slider_btn_on = 0x7f02001f;
        public static final int quickaction_slider_btn_pressed = 0x7f020020;
        public static final int quickaction_slider_btn_selected = 0x7f020021;
        public static final int quickaction_slider_grip_left = 0x7f020022;
        public static final int quickaction_slider_grip_right = 0x7f020023;
        public static final int quickaction_top_frame = 0x7f020024;
        public static final int quickcontact_drop_shadow = 0x7f020025;
        public static final int ratingstars = 0x7f020026;
        public static final int segment_grey = 0x7f020027;
        public static final int segment_grey_focus = 0x7f020028;
        public static final int segment_grey_press = 0x7f020029;
        public static final int segment_radio_grey_left = 0x7f02002a;
        public static final int segment_radio_grey_left_focus = 0x7f02002b;
        public static final int segment_radio_grey_left_press = 0x7f02002c;
        public static final int segment_radio_grey_middle = 0x7f02002d;
        public static final int segment_radio_grey_middle_focus = 0x7f02002e;
        public static final int segment_radio_grey_middle_press = 0x7f02002f;
        public static final int segment_radio_grey_right = 0x7f020030;
        public static final int segment_radio_grey_right_focus = 0x7f020031;
        public static final int segment_radio_grey_right_press = 0x7f020032;
        public static final int segment_radio_left = 0x7f020033;
        public static final int segment_radio_middle = 0x7f020034;
        public static final int segment_radio_right = 0x7f020035;
        public static final int segment_radio_white_left = 0x7f020036;
        public static final int segment_radio_white_left_focus = 0x7f020037;
        public static final int segment_radio_white_left_press = 0x7f020038;
        public static final int segment_radio_white_middle = 0x7f020039;
        public static final int segment_radio_white_middle_focus = 0x7f02003a;
        public static final int segment_radio_white_middle_press = 0x7f02003b;
        public static final int segment_radio_white_right = 0x7f02003c;
        public static final int segment_radio_white_right_focus = 0x7f02003d;
        public static final int segment_radio_white_right_press = 0x7f02003e;
        public static final int segment_white = 0x7f02003f;
        public static final int segment_white_focus = 0x7f020040;
        public static final int star = 0x7f020041;
        public static final int star_empty = 0x7f020042;
        public static final int tab_bg_selected = 0x7f020043;
        public static final int tab_bg_selector = 0x7f020044;
        public static final int tab_bg_unselected = 0x7f020045;
        public static final int textfield_default = 0x7f020046;
    }

    public static final class id {
        public static final int LinearLayout1 = 0x7f070016;
        public static final int RelativeLayout1 = 0x7f070017;
        public static final int answered_icon = 0x7f070063;
        public static final int author = 0x7f07004e;
        public static final int back = 0x7f070035;
        public static final int back_to_begin = 0x7f07004b;
        public static final int back_to_first = 0x7f07004a;
        public static final int back_to_list = 0x7f07002f;
        public static final int both = 0x7f070003;
        public static final int chose_photo = 0x7f07005c;
        public static final int comment = 0x7f07003e;
        public static final int commentLabel = 0x7f07003d;
        public static final int countOfRespondends = 0x7f07001b;
        public static final int countOfRespondendsToSent = 0x7f07001e;
        public static final int countOfRespondendsToSentValue = 0x7f07001f;
        public static final int countOfRespondendsValue = 0x7f07001c;
        public static final int delete_photo = 0x7f07005a;
        public static final int delim = 0x7f07004f;
        public static final int detail_otazky_container = 0x7f070015;
        public static final int disabled = 0x7f070000;
        public static final int drag = 0x7f070062;
        public static final int export_results = 0x7f070027;
        public static final int fill_again = 0x7f070030;
        public static final int fill_again_other = 0x7f070031;
        public static final int fling = 0x7f070008;
        public static final int fragment_content = 0x7f07000f;
        public static final int gridview = 0x7f070004;
        public static final int helpView = 0x7f070034;
        public static final int image = 0x7f070059;
        public static final int iv_icon = 0x7f07000c;
        public static final int listOfQuestionaries = 0x7f070014;
        public static final int logedAs = 0x7f070012;
        public static final int logged_as_container = 0x7f070011;
        public static final int login_container = 0x7f07000e;
        public static final int login_input = 0x7f070041;
        public static final int login_label = 0x7f070040;
        public static final int logout = 0x7f070013;
        public static final int main_menu_contaner = 0x7f070020;
        public static final int main_show_results = 0x7f070023;
        public static final int menu = 0x7f070048;
        public static final int more_button = 0x7f070021;
        public static final int name = 0x7f07003c;
        public static final int name_pannel = 0x7f070019;
        public static final int next_question = 0x7f070049;
        public static final int next_question_icon = 0x7f07004d;
        public static final int noActiveQuestionary = 0x7f070037;
        public static final int none = 0x7f070007;
        public static final int notificationEmail = 0x7f07002d;
        public static final int notificationLabel = 0x7f07002c;
        public static final int notificationThanks = 0x7f07002b;
        public static final int option_text = 0x7f070061;
        public static final int options = 0x7f07005e;
        public static final int password_input = 0x7f070043;
        public static final int password_label = 0x7f070042;
        public static final int postHTML = 0x7f070057;
        public static final int preHTML = 0x7f070055;
        public static final int pullDownFromTop = 0x7f070001;
        public static final int pullUpFromBottom = 0x7f070002;
        public static final int pull_to_refresh_image = 0x7f070051;
        public static final int pull_to_refresh_sub_text = 0x7f070053;
        public static final int pull_to_refresh_text = 0x7f070052;
        public static final int question_fragment_container = 0x7f070047;
        public static final int question_input_container = 0x7f070054;
        public static final int question_text = 0x7f070056;
        public static final int questionaryDetail = 0x7f070029;
        public static final int questionary_author = 0x7f070065;
        public static final int questionary_estimated_end = 0x7f070066;
        public static final int questionary_list_container = 0x7f070010;
        public static final int questionary_title = 0x7f070064;
        public static final int radiobuttons = 0x7f070058;
        public static final int rate = 0x7f070033;
        public static final int ratingBar = 0x7f07003a;
        public static final int ratingBarLabel = 0x7f070039;
        public static final int rating_name_label = 0x7f07003b;
        public static final int register_button = 0x7f070046;
        public static final int register_yourself_label = 0x7f070045;
        public static final int row_section_layout = 0x7f070060;
        public static final int save_notification = 0x7f07002e;
        public static final int scrollView1 = 0x7f070028;
        public static final int scrollview = 0x7f070006;
        public static final int section = 0x7f070050;
        public static final int segmented_radio_group = 0x7f07005f;
        public static final int send_results = 0x7f070026;
        public static final int share = 0x7f070032;
        public static final int showOnWeb = 0x7f070038;
        public static final int show_help = 0x7f07004c;
        public static final int show_results = 0x7f070025;
        public static final int slide = 0x7f070009;
        public static final int slideLeft = 0x7f07000b;
        public static final int slideRight = 0x7f07000a;
        public static final int startQuestionary = 0x7f070022;
        public static final int sub_menu_contaner = 0x7f070024;
        public static final int submit_button = 0x7f070044;
        public static final int tableRow1 = 0x7f07001a;
        public static final int tableRow2 = 0x7f07001d;
        public static final int tabsLayout = 0x7f070067;
        public static final int tabsText = 0x7f070068;
        public static final int take_photo = 0x7f07005b;
        public static final int text = 0x7f07005d;
        public static final int thankMessage = 0x7f07002a;
        public static final int title = 0x7f070018;
        public static final int tv_title = 0x7f07000d;
        public static final int web = 0x7f07003f;
        public static final int webview = 0x7f070005;
        public static final int welcomeMessage = 0x7f070036;
    }

    public static final class layout {
        public static final int action_item = 0x7f030000;
        public static final int activity_login = 0x7f030001;
        public static final int activity_main = 0x7f030002;
        public static final int activity_myquestionaries = 0x7f030003;
        public static final int activity_question_detail = 0x7f030004;
        public static final int activity_questionaries = 0x7f030005;
        public static final int activity_questionary_detail = 0x7f030006;
        public static final int activity_questionary_finish = 0x7f030007;
        public static final int activity_questionary_help = 0x7f030008;
        public static final int activity_questionary_over_view = 0x7f030009;
        public static final int activity_rating = 0x7f03000a;
        public static final int activity_show_results = 0x7f03000b;
        public static final int fragment_login = 0x7f03000c;
        public static final int fragment_question_detail = 0x7f03000d;
        public static final int fragment_question_detail_big = 0x7f03000e;
        public static final int name_panel = 0x7f03000f;
        public static final int pull_to_refresh_header = 0x7f030010;
        public static final int question_1n = 0x7f030011;
        public static final int question_diff = 0x7f030012;
        public static final int question_file = 0x7f030013;
        public static final int question_long_text = 0x7f030014;
        public static final int question_matrix_num = 0x7f030015;
        public static final int question_matrix_seekbar = 0x7f030016;
        public static final int question_mn = 0x7f030017;
        public static final int question_num = 0x7f030018;
        public static final int question_ord = 0x7f030019;
        public static final int question_seekbar = 0x7f03001a;
        public static final int question_short_text = 0x7f03001b;
        public static final int row_option = 0x7f03001c;
        public static final int row_questionary_list = 0x7f03001d;
        public static final int tabs_bg = 0x7f03001e;
    }

    public static final class plurals {
        public static final int you_must_select_at_least = 0x7f0c0001;
        public static final int you_must_select_at_max = 0x7f0c0000;
    }

    public static final class raw {
        public static final int lanvonix = 0x7f060000;
    }

    public static final class string {
        public static final int accountType = 0x7f090007;
        public static final int allready_filled = 0x7f09001f;
        public static final int api_imageroot = 0x7f09000f;
        public static final int api_login = 0x7f090009;
        public static final int api_my_surveys = 0x7f09000b;
        public static final int api_results = 0x7f09000e;
        public static final int api_send_results = 0x7f09000d;
        public static final int api_show_questionary_on_web = 0x7f090010;
        public static final int api_survey = 0x7f09000c;
        public static final int api_surveys = 0x7f09000a;
        public static final int app_name = 0x7f090006;
        public static final int back = 0x7f090029;
        public static final int back_to_begin = 0x7f090034;
        public static final int back_to_first = 0x7f09004a;
        public static final int back_to_list = 0x7f090033;
        public static final int bad_login_or_password = 0x7f090025;
        public static final int bad_number_format = 0x7f090035;
        public static final int button_login = 0x7f090015;
        public static final int button_logout = 0x7f090016;
        public static final int chose_photo = 0x7f09005f;
        public static final int comment_label = 0x7f090048;
        public static final int count_of_responses = 0x7f09001e;
        public static final int count_of_responses_to_sent = 0x7f09003e;
        public static final int crash_dialog_comment_prompt = 0x7f09005c;
        public static final int crash_dialog_ok_toast = 0x7f09005d;
        public static final int crash_dialog_text = 0x7f09005b;
        public static final int crash_dialog_title = 0x7f09005a;
        public static final int crash_notif_text = 0x7f090059;
        public static final int crash_notif_ticker_text = 0x7f090057;
        public static final int crash_notif_title = 0x7f090058;
        public static final int crash_toast_text = 0x7f090056;
        public static final int date_start = 0x7f090052;
        public static final int delete_photo = 0x7f090060;
        public static final int empty_login_or_password = 0x7f090012;
        public static final int error_when_downloading_data = 0x7f09003b;
        public static final int error_when_downloading_list_of_questionaries = 0x7f09003c;
        public static final int export_results = 0x7f09004c;
        public static final int export_was_saved_to_download_directory = 0x7f09004d;
        public static final int exporter_to_much_columns = 0x7f09004e;
        public static final int fill_again_questionary = 0x7f09002d;
        public static final int fill_questionary = 0x7f090026;
        public static final int fill_random_questionary = 0x7f09002c;
        public static final int go_to_questionary = 0x7f090028;
        public static final int insert_memory_card = 0x7f09004f;
        public static final int invalid_email = 0x7f090024;
        public static final int login_error = 0x7f090021;
        public static final int login_label = 0x7f090014;
        public static final int menu = 0x7f09002a;
        public static final int more = 0x7f090017;
        public static final int my_questionary = 0x7f090038;
        public static final int next_question = 0x7f090027;
        public static final int no_other_test_to_fill = 0x7f09002e;
        public static final int notificationLabel = 0x7f090022;
        public static final int notificationThanks = 0x7f090023;
        public static final int notification_survey_upload_processing = 0x7f09003f;
        public static final int number_must_be_from_0_to_100 = 0x7f090062;
        public static final int number_must_be_non_negative = 0x7f090036;
        public static final int number_must_be_positive = 0x7f090037;
        public static final int other_option = 0x7f090030;
        public static final int other_option_cannot_be_empty = 0x7f090031;
        public static final int password_label = 0x7f090013;
        public static final int pick_export_format = 0x7f09004b;
        public static final int please_wait = 0x7f090020;
        public static final int public_questionary = 0x7f090039;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f090003;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f090005;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f090004;
        public static final int pull_to_refresh_last_updated = 0x7f090011;
        public static final int pull_to_refresh_pull_label = 0x7f090000;
        public static final int pull_to_refresh_refreshing_label = 0x7f090002;
        public static final int pull_to_refresh_release_label = 0x7f090001;
        public static final int qs_params = 0x7f090054;
        public static final int qs_params_value = 0x7f090055;
        public static final int question_is_required = 0x7f09002f;
        public static final int rate = 0x7f090044;
        public static final int rating_bar_label = 0x7f090045;
        public static final int rating_name = 0x7f090046;
        public static final int rating_thanks = 0x7f090047;
        public static final int register = 0x7f090018;
        public static final int register_yourself = 0x7f090019;
        public static final int registration_link = 0x7f090008;
        public static final int respondent_id = 0x7f090050;
        public static final int respondent_uid = 0x7f090051;
        public static final int save_notifiacation = 0x7f09002b;
        public static final int send = 0x7f090049;
        public static final int send_results = 0x7f09001b;
        public static final int share = 0x7f090042;
        public static final int share_text = 0x7f090043;
        public static final int show_file = 0x7f09003a;
        public static final int show_help = 0x7f090032;
        public static final int show_on_web = 0x7f09001c;
        public static final int show_results = 0x7f09001a;
        public static final int sum_must_bee_100_percent = 0x7f090061;
        public static final int survey_upload_broken = 0x7f090040;
        public static final int survey_upload_ok = 0x7f090041;
        public static final int take_photo = 0x7f09005e;
        public static final int these_questionary_is_inactive = 0x7f09001d;
        public static final int this_questionary_is_not_aviable_in_offline_mode = 0x7f09003d;
        public static final int time_for_fill_questionary = 0x7f090053;
        public static final int wrong_number_format = 0x7f090063;
    }

    public static final class style {
        public static final int AppTheme = 0x7f0d0000;
        public static final int QuestionMarginBottom = 0x7f0d0001;
        public static final int questionRatingBar = 0x7f0d0002;
    }

    public static final class styleable {
        public static final int[] DragSortListView = {R.attr.collapsed_height, R.attr.drag_scroll_start, R.attr.max_drag_scroll_speed, R.attr.float_background_color, R.attr.remove_mode, R.attr.track_drag_scroll};
        public static final int DragSortListView_collapsed_height = 0;
        public static final int DragSortListView_drag_scroll_start = 1;
        public static final int DragSortListView_float_background_color = 3;
        public static final int DragSortListView_max_drag_scroll_speed = 2;
        public static final int DragSortListView_remove_mode = 4;
        public static final int DragSortListView_track_drag_scroll = 5;
        public static final int[] PullToRefresh = {R.attr.ptrAdapterViewBackground, R.attr.ptrHeaderBackground, R.attr.ptrHeaderTextColor, R.attr.ptrHeaderSubTextColor, R.attr.ptrMode, R.attr.ptrShowIndicator, R.attr.ptrDrawable, R.attr.ptrOverScroll};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 7;
        public static final int PullToRefresh_ptrShowIndicator = 5;
    }

    public static final class xml {
        public static final int authenticator = 0x7f050000;
        public static final int sync_results = 0x7f050001;
    }
}
