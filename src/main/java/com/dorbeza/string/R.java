package com.dorbeza.string;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int anim_activity_rotate_in = 2130837516;
        public static final int anim_activity_zoomin = 2130837517;
        public static final int anim_activity_zoomout = 2130837518;
        public static final int anim_popup_window_zoomin = 2130837519;
        public static final int anim_popup_window_zoomout = 2130837520;
        public static final int anim_start_anim = 2130837521;
        public static final int anim_translate_b2t = 2130837522;
        public static final int anim_translate_c2l = 2130837523;
        public static final int anim_translate_c2r = 2130837524;
        public static final int anim_translate_l2c = 2130837525;
        public static final int anim_translate_notify_topin = 2130837526;
        public static final int anim_translate_notify_topout = 2130837527;
        public static final int anim_translate_r2c = 2130837528;
        public static final int anim_translate_t2b = 2130837529;
        public static final int anim_translate_t2u = 2130837530;
        public static final int anim_translate_topin = 2130837531;
        public static final int anim_translate_topout = 2130837532;
        public static final int anim_translate_u2t = 2130837533;

        private anim() {
        }
    }

    public static final class array {
        public static final int addmember_section = 2130903040;
        public static final int groupmember_section = 2130903041;

        private array() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int Color_Black = 2131230720;
        public static final int Color_Blue = 2131230721;
        public static final int Color_Deepskyblue = 2131230722;
        public static final int Color_Gainsboro = 2131230723;
        public static final int Color_Gray = 2131230724;
        public static final int Color_Green = 2131230725;
        public static final int Color_LightYellow = 2131230726;
        public static final int Color_Red = 2131230727;
        public static final int Color_Red_Old = 2131230728;
        public static final int Color_SkyBlue = 2131230729;
        public static final int Color_Transparent = 2131230730;
        public static final int Color_White = 2131230731;
        public static final int Color_Yellow = 2131230732;
        public static final int Color_gray = 2131230733;
        public static final int Color_lightBlue = 2131230734;
        public static final int Color_lightgrey = 2131230735;
        public static final int Color_lightsteelblue = 2131230736;
        public static final int Color_systeminfo = 2131230737;
        public static final int Color_yellow = 2131230738;
        public static final int addbuddy_view_item = 2131230830;
        public static final int address = 2131230831;
        public static final int background = 2131230832;
        public static final int badge = 2131230835;
        public static final int bk_versionupdate = 2131230838;
        public static final int btn9_blue_do = 2131230840;
        public static final int btn9_blue_undo = 2131230841;
        public static final int btn_addbuddy_clicked = 2131230842;
        public static final int btn_addbuddy_unclicked = 2131230843;
        public static final int btn_arrow_down_billboard = 2131230844;
        public static final int btn_attach_do = 2131230845;
        public static final int btn_attach_undo = 2131230846;
        public static final int btn_back_clicked = 2131230847;
        public static final int btn_back_unclicked = 2131230848;
        public static final int btn_blue_do = 2131230850;
        public static final int btn_blue_s_do = 2131230851;
        public static final int btn_blue_s_undo = 2131230852;
        public static final int btn_blue_undo = 2131230853;
        public static final int btn_cancel_clicked = 2131230860;
        public static final int btn_cancel_unclicked = 2131230861;
        public static final int btn_confirm_clicked = 2131230862;
        public static final int btn_confirm_unclicked = 2131230863;
        public static final int btn_edit_message_clicked = 2131230864;
        public static final int btn_edit_message_unclicked = 2131230865;
        public static final int btn_message_clicked = 2131230866;
        public static final int btn_message_unclicked = 2131230867;
        public static final int btn_save_clicked = 2131230870;
        public static final int btn_save_unclicked = 2131230871;
        public static final int btn_send_clicked = 2131230874;
        public static final int btn_send_unclicked = 2131230875;
        public static final int btn_setting_clicked = 2131230876;
        public static final int btn_setting_unclicked = 2131230877;
        public static final int buddylist_header_background = 2131230880;
        public static final int button9_bg_blue_image_pressed = 2131230882;
        public static final int button_addbuddy_image_pressed = 2131230883;
        public static final int button_attach_image_pressed = 2131230884;
        public static final int button_bg_back_image_pressed = 2131230885;
        public static final int button_bg_blue_gradient_pressed = 2131230886;
        public static final int button_bg_blue_image_pressed = 2131230887;
        public static final int button_bg_cancel_image_pressed = 2131230889;
        public static final int button_bg_confirm_image_pressed = 2131230890;
        public static final int button_bg_edit_image_pressed = 2131230891;
        public static final int button_bg_msg_image_pressed = 2131230892;
        public static final int button_bg_red_gradient_ii_pressed = 2131230893;
        public static final int button_bg_red_gradient_pressed = 2131230894;
        public static final int button_bg_save_image_pressed = 2131230895;
        public static final int button_bg_send_image_pressed = 2131230897;
        public static final int button_emoji_image_pressed = 2131230899;
        public static final int button_exit_dialog = 2131230900;
        public static final int button_group_setting_image_pressed = 2131230901;
        public static final int button_pushmsg_icon_unread = 2131230902;
        public static final int edit_select_off = 2131230947;
        public static final int edit_select_on = 2131230948;
        public static final int emoji_do = 2131230949;
        public static final int emoji_onclick = 2131230950;
        public static final int emoji_undo = 2131230951;
        public static final int emoticon0 = 2131230952;
        public static final int emoticon1 = 2131230953;
        public static final int emoticon2 = 2131230954;
        public static final int emoticon3 = 2131230955;
        public static final int emoticon4 = 2131230956;
        public static final int emoticon5 = 2131230957;
        public static final int emoticon6 = 2131230958;
        public static final int emoticon7 = 2131230959;
        public static final int emoticon8 = 2131230960;
        public static final int emoticon9 = 2131230961;
        public static final int error_noconnection = 2131230962;
        public static final int exit_dialog_background = 2131230963;
        public static final int exit_dialog_button_do = 2131230964;
        public static final int exit_dialog_button_undo = 2131230965;
        public static final int ic_launcher = 2131230981;
        public static final int icon = 2131230988;
        public static final int icon_buddylist = 2131230991;
        public static final int icon_location = 2131231000;
        public static final int icon_location_flag = 2131231001;
        public static final int icon_msg = 2131231005;
        public static final int icon_msg_msg_pop = 2131231006;
        public static final int icon_password = 2131231007;
        public static final int icon_pushmsg = 2131231010;
        public static final int icon_search = 2131231016;
        public static final int icon_text_color = 2131231019;
        public static final int icon_user = 2131231020;
        public static final int image_button_warning = 2131231021;
        public static final int img_uploadicon_128 = 2131231022;
        public static final int listview_item_selector_bg = 2131231035;
        public static final int main_icon_bgcolor_selected = 2131231040;
        public static final int map_flag = 2131231041;
        public static final int membercnt_bkground = 2131231057;
        public static final int msg_chairman_recv_bg = 2131231062;
        public static final int msg_recv_bg = 2131231063;
        public static final int msg_send_bg = 2131231064;
        public static final int navigation_bar = 2131231065;
        public static final int nodifybg_msglist = 2131231069;
        public static final int nodifybg_pushlist = 2131231070;
        public static final int nodifybg_red = 2131231071;
        public static final int notification = 2131231072;
        public static final int notification__entmsg_ = 2131231073;
        public static final int notification_chatmsg = 2131231081;
        public static final int notification_groupmsg = 2131231083;
        public static final int push_msg_detail_content = 2131231102;
        public static final int push_msg_icon_readed = 2131231103;
        public static final int push_msg_icon_unread = 2131231104;
        public static final int push_msg_list = 2131231105;
        public static final int push_type_icon_abnormal = 2131231106;
        public static final int push_type_icon_administration = 2131231107;
        public static final int push_type_icon_competition = 2131231108;
        public static final int push_type_icon_eleplatform = 2131231109;
        public static final int push_type_icon_inews = 2131231110;
        public static final int push_type_icon_note = 2131231111;
        public static final int push_type_icon_others = 2131231112;
        public static final int push_type_icon_production = 2131231113;
        public static final int push_type_icon_sell = 2131231114;
        public static final int push_type_icon_undefined = 2131231115;
        public static final int push_type_photo_abnormal = 2131231116;
        public static final int push_type_photo_administration = 2131231117;
        public static final int push_type_photo_competition = 2131231118;
        public static final int push_type_photo_eleplatform = 2131231119;
        public static final int push_type_photo_inews = 2131231120;
        public static final int push_type_photo_note = 2131231121;
        public static final int push_type_photo_others = 2131231122;
        public static final int push_type_photo_production = 2131231123;
        public static final int push_type_photo_sell = 2131231124;
        public static final int push_type_photo_undefined = 2131231125;
        public static final int pushlist_item_pic = 2131231126;
        public static final int pushlist_item_title = 2131231127;
        public static final int pushmsg_item_selector_bg = 2131231128;
        public static final int pushmsg_item_selector_bg_pic = 2131231129;
        public static final int s0 = 2131231133;
        public static final int s0_0 = 2131231134;
        public static final int s0_1 = 2131231135;
        public static final int s0_2 = 2131231146;
        public static final int s0_3 = 2131231157;
        public static final int s0_4 = 2131231158;
        public static final int s0_5 = 2131231159;
        public static final int s0_6 = 2131231160;
        public static final int s0_7 = 2131231161;
        public static final int s0_8 = 2131231162;
        public static final int s0_9 = 2131231163;
        public static final int search_list = 2131231169;
        public static final int searchbar_background = 2131231170;
        public static final int searchbar_foreground = 2131231171;
        public static final int searchbar_gray_gradient = 2131231172;
        public static final int shape_gray_gradient = 2131231176;
        public static final int shape_red_gradient = 2131231177;
        public static final int shiftbutton = 2131231179;
        public static final int stickers_onclick = 2131231200;
        public static final int text_editbar_bg = 2131231265;
        public static final int toast_error = 2131231266;
        public static final int toast_ok = 2131231267;
        public static final int unreadcount = 2131231271;
        public static final int warning_do = 2131231273;
        public static final int warning_undo = 2131231274;

        private drawable() {
        }
    }

    public static final class id {
        public static final int Button_cancel = 2131296257;
        public static final int Button_goback = 2131296258;
        public static final int ImageMsg = 2131296261;
        public static final int ImageView_picture = 2131296262;
        public static final int LinearLayout_stickers = 2131296267;
        public static final int LoginBackground = 2131296268;
        public static final int RelativeLayout_emoji = 2131296274;
        public static final int RelativeLayout_stickers = 2131296275;
        public static final int TextView_send_err = 2131296280;
        public static final int TextView_send_msg = 2131296281;
        public static final int backgroud = 2131296334;
        public static final int backgroud_pic = 2131296335;
        public static final int backgroundlayout = 2131296336;
        public static final int btnCopy = 2131296341;
        public static final int btn_AddBuddy = 2131296342;
        public static final int btn_CreMeetingRoom = 2131296343;
        public static final int btn_add = 2131296344;
        public static final int btn_add_buddy = 2131296345;
        public static final int btn_back_to_push_msg = 2131296346;
        public static final int btn_cancel = 2131296347;
        public static final int btn_close = 2131296348;
        public static final int btn_delete = 2131296349;
        public static final int btn_done = 2131296350;
        public static final int btn_edit = 2131296351;
        public static final int btn_goback = 2131296353;
        public static final int btn_groupsetting = 2131296354;
        public static final int btn_login = 2131296355;
        public static final int btn_search_cancel = 2131296356;
        public static final int btn_sharepos = 2131296357;
        public static final int btn_windowsInfo = 2131296358;
        public static final int button_add_contactinfo = 2131296367;
        public static final int button_attach = 2131296368;
        public static final int button_back = 2131296369;
        public static final int button_delete = 2131296370;
        public static final int button_emoji = 2131296371;
        public static final int button_exitappdialog_no = 2131296372;
        public static final int button_exitappdialog_yes = 2131296373;
        public static final int button_head_loadmsg = 2131296374;
        public static final int button_save = 2131296375;
        public static final int button_send = 2131296376;
        public static final int center = 2131296385;
        public static final int editText1 = 2131296414;
        public static final int editText_edit = 2131296417;
        public static final int editText_newpostion = 2131296419;
        public static final int edit_login_account = 2131296421;
        public static final int edit_login_password = 2131296422;
        public static final int editlayout = 2131296424;
        public static final int edittext_search = 2131296425;
        public static final int expandableListView_buddylist = 2131296429;
        public static final int expandableListView_gmemberlist = 2131296430;
        public static final int expandableListView_memberlist = 2131296431;
        public static final int frameLayout_content = 2131296441;
        public static final int gridView_emoji = 2131296443;
        public static final int gridView_stickers = 2131296444;
        public static final int horizontalScrollView1 = 2131296447;
        public static final int imageButton_1 = 2131296458;
        public static final int imageButton_send_err = 2131296460;
        public static final int imageView03 = 2131296464;
        public static final int imageView04 = 2131296465;
        public static final int imageView1 = 2131296466;
        public static final int imageView_edit = 2131296471;
        public static final int imageView_icon = 2131296472;
        public static final int imageView_marker = 2131296474;
        public static final int imageView_msgimage = 2131296475;
        public static final int imageView_msgtype = 2131296476;
        public static final int imageView_pic = 2131296477;
        public static final int imageView_select = 2131296478;
        public static final int imageView_status = 2131296482;
        public static final int layout_bg = 2131296487;
        public static final int layout_bk = 2131296488;
        public static final int layout_buddylist = 2131296489;
        public static final int layout_center = 2131296491;
        public static final int layout_chatmsg = 2131296492;
        public static final int layout_flag = 2131296493;
        public static final int layout_left = 2131296494;
        public static final int layout_navigation_bar = 2131296497;
        public static final int layout_right = 2131296498;
        public static final int layout_search = 2131296499;
        public static final int layout_titlebar = 2131296500;
        public static final int linearLayout1 = 2131296505;
        public static final int linearlayout_edit = 2131296512;
        public static final int linearlayout_search = 2131296515;
        public static final int listView_conversationlist = 2131296518;
        public static final int list_header_title = 2131296522;
        public static final int listview_addbuddylist = 2131296524;
        public static final int listview_chatslist = 2131296525;
        public static final int listview_pushmsg = 2131296526;
        public static final int mainlayout = 2131296534;
        public static final int map = 2131296535;
        public static final int none = 2131296546;
        public static final int normal = 2131296547;
        public static final int notify_item_view_backgroundlayout = 2131296551;
        public static final int notify_item_view_content_textview = 2131296552;
        public static final int notify_item_view_imageView = 2131296553;
        public static final int notify_item_view_root_linearlayout = 2131296554;
        public static final int notify_item_view_subtitle_textview = 2131296555;
        public static final int progressBar_upload = 2131296565;
        public static final int pushview_header = 2131296569;
        public static final int radio = 2131296571;
        public static final int relativeLayout1 = 2131296574;
        public static final int relativelayout1 = 2131296579;
        public static final int searchbar_bg = 2131296605;
        public static final int startlayout = 2131296619;
        public static final int text = 2131296643;
        public static final int text2 = 2131296644;
        public static final int textView03 = 2131296647;
        public static final int textView04 = 2131296648;
        public static final int textView1 = 2131296649;
        public static final int textView2 = 2131296652;
        public static final int textView3 = 2131296653;
        public static final int textView4 = 2131296654;
        public static final int textView_account = 2131296660;
        public static final int textView_chat_unreadcnt = 2131296662;
        public static final int textView_contant = 2131296663;
        public static final int textView_emoji = 2131296665;
        public static final int textView_exitappdialog_message = 2131296666;
        public static final int textView_gmembercnt = 2131296667;
        public static final int textView_isread = 2131296668;
        public static final int textView_membercount = 2131296674;
        public static final int textView_msg = 2131296675;
        public static final int textView_msgtype = 2131296676;
        public static final int textView_name = 2131296677;
        public static final int textView_nickname = 2131296678;
        public static final int textView_sendtime = 2131296682;
        public static final int textView_stickers = 2131296687;
        public static final int textView_time = 2131296688;
        public static final int textView_title = 2131296689;
        public static final int textView_unreadcount = 2131296690;
        public static final int tv_Message = 2131296702;
        public static final int tv_nickname = 2131296705;
        public static final int viewFlipper1 = 2131296711;
        public static final int webView_content = 2131296714;
        public static final int wrap_content = 2131296716;

        private id() {
        }
    }

    public static final class integer {
        public static final int Conversation_Max_DataRecords = 2131361792;
        public static final int Conversation_Max_Msg_Length = 2131361793;
        public static final int Conversation_Reload_Data_Count = 2131361794;
        public static final int MsgList_Load_Data_Count = 2131361795;
        public static final int MsgList_Max_DataRecords = 2131361796;
        public static final int PushList_Load_Data_Count = 2131361797;
        public static final int PushList_Max_DataRecords = 2131361798;
        public static final int google_play_services_version = 2131361805;

        private integer() {
        }
    }

    public static final class layout {
        public static final int addbuddy_view = 2131427361;
        public static final int addbuddy_view_item = 2131427362;
        public static final int buddylist_item_header = 2131427363;
        public static final int buddylist_view = 2131427364;
        public static final int buddylist_view_item = 2131427365;
        public static final int chatmsg_view = 2131427367;
        public static final int chatmsg_view_item = 2131427368;
        public static final int conversation_view = 2131427369;
        public static final int conversation_view_header = 2131427370;
        public static final int conversation_view_item = 2131427371;
        public static final int createmenu_popwindow = 2131427372;
        public static final int exitapp_dialog = 2131427374;
        public static final int groupsetting_view = 2131427378;
        public static final int groupsetting_view_item = 2131427379;
        public static final int image_preview = 2131427380;
        public static final int imageicon_popwimdow_item = 2131427381;
        public static final int imageicon_popwindow = 2131427382;
        public static final int login_popupwindow_view = 2131427388;
        public static final int mainactivity = 2131427389;
        public static final int map_shareposition = 2131427390;
        public static final int mapview = 2131427391;
        public static final int notify_item_view = 2131427408;
        public static final int popwindows_copy = 2131427409;
        public static final int pushmsg_view = 2131427410;
        public static final int pushmsg_view_content = 2131427411;
        public static final int pushmsg_view_item = 2131427412;
        public static final int searchbar = 2131427413;
        public static final int start_activity = 2131427419;
        public static final int system_info = 2131427421;

        private layout() {
        }
    }

    public static final class menu {
        public static final int main = 2131492866;

        private menu() {
        }
    }

    public static final class raw {
        public static final int sound1 = 2131558400;

        private raw() {
        }
    }

    public static final class string {
        public static final int Addbuddy_Ssearchbar_text = 2131623936;
        public static final int Addbuddylist_title = 2131623937;
        public static final int AppId = 2131623938;
        public static final int MeetingRoomAdd_title = 2131623941;
        public static final int SenderId = 2131623942;
        public static final int Ssearchbar_text = 2131623943;
        public static final int account_is_empty = 2131623973;
        public static final int account_subject = 2131623974;
        public static final int action_settings = 2131623975;
        public static final int action_version = 2131623976;
        public static final int address_searching = 2131623977;
        public static final int app_name = 2131623994;
        public static final int attention = 2131623996;
        public static final int bitmap_upload_fail_wait_retry = 2131623998;
        public static final int buddylist_deletemsg_all = 2131623999;
        public static final int buddylist_deletemsg_group = 2131624000;
        public static final int buddylist_title = 2131624001;
        public static final int button_add = 2131624002;
        public static final int button_cancel = 2131624003;
        public static final int button_done = 2131624004;
        public static final int button_edit = 2131624005;
        public static final int button_label_ok = 2131624007;
        public static final int chairman = 2131624009;
        public static final int chairman_account = 2131624010;
        public static final int chairman_nick_name = 2131624011;
        public static final int charts = 2131624013;
        public static final int chatslist_title = 2131624014;
        public static final int close_meetroom = 2131624017;
        public static final int common_google_play_services_unknown_issue = 2131624019;
        public static final int confirm_add_friend = 2131624020;
        public static final int connect_server = 2131624021;
        public static final int connecting = 2131624022;
        public static final int content_map_title = 2131624026;
        public static final int continue_use = 2131624027;
        public static final int copy = 2131624028;
        public static final int database_insert_error = 2131624030;
        public static final int delete = 2131624033;
        public static final int delete_all_record = 2131624034;
        public static final int delete_fail = 2131624035;
        public static final int deleteing = 2131624036;
        public static final int detected_your_position = 2131624037;
        public static final int display = 2131624038;
        public static final int dot_dot_dot = 2131624044;
        public static final int download_fail = 2131624046;
        public static final int emoticon = 2131624050;
        public static final int emoticon_read_error = 2131624051;
        public static final int error = 2131624057;
        public static final int error_please_resend_msg = 2131624058;
        public static final int error_reload_click = 2131624059;
        public static final int exit = 2131624060;
        public static final int fcm_fallback_notification_channel_label = 2131624066;
        public static final int file_error_reselect_picture = 2131624067;
        public static final int friend_inserting = 2131624071;
        public static final int friend_searching = 2131624072;
        public static final int ga_trackingId = 2131624073;
        public static final int get_position_turn_on_location_service = 2131624075;
        public static final int improve_location_accuracy = 2131624081;
        public static final int input_char_error_is_space = 2131624082;
        public static final int input_msg_above_char = 2131624083;
        public static final int insert_fail = 2131624084;
        public static final int insert_friend_success = 2131624085;
        public static final int insert_meetroom_member = 2131624086;
        public static final int insert_member = 2131624087;
        public static final int insert_success = 2131624088;
        public static final int inserting = 2131624089;
        public static final int is_delete_record = 2131624090;
        public static final int is_delete_this_item = 2131624091;
        public static final int is_read = 2131624092;
        public static final int is_you_exit = 2131624093;
        public static final int load_pre_message = 2131624101;
        public static final int login_account = 2131624102;
        public static final int login_account_hint = 2131624103;
        public static final int login_enter = 2131624104;
        public static final int login_forgot = 2131624105;
        public static final int login_nonremember_password = 2131624106;
        public static final int login_password = 2131624107;
        public static final int login_password_hint = 2131624108;
        public static final int login_remember_password = 2131624109;
        public static final int login_remember_text = 2131624110;
        public static final int login_title_bar = 2131624111;
        public static final int loginning_please_wait = 2131624112;
        public static final int main_buddy = 2131624113;
        public static final int main_chatmsg = 2131624114;
        public static final int main_pushmsg = 2131624115;
        public static final int maps = 2131624116;
        public static final int mapview_title = 2131624117;
        public static final int meetroom_closed = 2131624118;
        public static final int meetroom_closing = 2131624119;
        public static final int meetroom_insert_success = 2131624120;
        public static final int meetroom_inserting = 2131624121;
        public static final int meetroom_member_above_max = 2131624122;
        public static final int meetroom_member_under_min = 2131624123;
        public static final int meetroom_name_empty = 2131624124;
        public static final int meetroom_quiting = 2131624125;
        public static final int meetroom_updat_success = 2131624126;
        public static final int meetroom_updating = 2131624127;
        public static final int network_error = 2131624136;
        public static final int network_fail_get_position_fail_check_network = 2131624137;
        public static final int network_not_connected = 2131624138;
        public static final int nick_name_subject = 2131624139;
        public static final int not_find_place = 2131624142;
        public static final int open_following_improve_location_accuracy = 2131624145;
        public static final int open_position = 2131624146;
        public static final int password_is_empty = 2131624152;
        public static final int picture_information = 2131624154;
        public static final int picture_loading = 2131624155;
        public static final int place_msg = 2131624156;
        public static final int please_input_meetroom_name = 2131624157;
        public static final int please_input_msg = 2131624158;
        public static final int please_select = 2131624159;
        public static final int please_wait = 2131624160;
        public static final int pls_input_address = 2131624161;
        public static final int preview = 2131624162;
        public static final int quit = 2131624169;
        public static final int quit_meetroom = 2131624170;
        public static final int reading = 2131624174;
        public static final int resend_msg = 2131624176;
        public static final int restart = 2131624178;
        public static final int restart_app = 2131624179;
        public static final int restoring = 2131624180;
        public static final int retaking_picture_read_fail = 2131624181;
        public static final int reupload_picture = 2131624183;
        public static final int save_fail = 2131624184;
        public static final int save_success = 2131624185;
        public static final int say_man = 2131624186;
        public static final int search_result = 2131624188;
        public static final int see_context = 2131624190;
        public static final int select_picture = 2131624191;
        public static final int send = 2131624192;
        public static final int send_error = 2131624193;
        public static final int send_location = 2131624194;
        public static final int send_once_more = 2131624195;
        public static final int setup_meetroom = 2131624203;
        public static final int share_the_position = 2131624205;
        public static final int stopped_location_service = 2131624208;
        public static final int system_msg_testting = 2131624209;
        public static final int taking_picture = 2131624210;
        public static final int turn_on_location_service_get_position_fail = 2131624216;
        public static final int unknown_error = 2131624217;
        public static final int wait_upload_picture_over_5page = 2131624221;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689481;
        public static final int AppTheme = 2131689482;
        public static final int ExitApp_Dialog = 2131689641;
        public static final int FullHeightDialog = 2131689642;
        public static final int translate_Notification_anim = 2131689839;
        public static final int translate_b2t_t2b_anim = 2131689840;
        public static final int translate_topin_topout_anim = 2131689841;

        private style() {
        }
    }
}
