package com.yy.pushsvc;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static int notification_finish_exit = 2130772016;
        public static int notification_finish_in = 2130772017;
        public static int notification_in = 2130772018;
        public static int notification_out = 2130772019;
    }

    public static final class color {
        private color() {
        }

        public static int hwpush_bgcolor = 2131099877;
        public static int hwpush_black = 2131099878;
        public static int hwpush_black_color = 2131099879;
        public static int hwpush_bt_txt_nor = 2131099880;
        public static int hwpush_select_color = 2131099881;
        public static int hwpush_text_color_history_url = 2131099882;
        public static int hwpush_text_color_snapshot_title = 2131099883;
        public static int hwpush_white = 2131099884;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int hwpush_ab_bottom_emui = 2131231245;
        public static int hwpush_background_emui = 2131231246;
        public static int hwpush_btn_check_off_emui = 2131231247;
        public static int hwpush_btn_check_off_pressed_emui = 2131231248;
        public static int hwpush_btn_check_on_emui = 2131231249;
        public static int hwpush_btn_check_on_pressed_emui = 2131231250;
        public static int hwpush_ic_cancel = 2131231251;
        public static int hwpush_ic_cancel_light = 2131231252;
        public static int hwpush_ic_toolbar_advance = 2131231253;
        public static int hwpush_ic_toolbar_back = 2131231254;
        public static int hwpush_ic_toolbar_collect = 2131231255;
        public static int hwpush_ic_toolbar_delete = 2131231256;
        public static int hwpush_ic_toolbar_multiple = 2131231257;
        public static int hwpush_ic_toolbar_multiple1 = 2131231258;
        public static int hwpush_ic_toolbar_refresh = 2131231259;
        public static int hwpush_list_activated_emui = 2131231260;
        public static int hwpush_list_icon = 2131231261;
        public static int hwpush_main_icon = 2131231262;
        public static int hwpush_no_collection = 2131231263;
        public static int hwpush_pic_ab_number = 2131231264;
        public static int hwpush_pic_ab_number_light = 2131231265;
        public static int hwpush_progress = 2131231266;
        public static int ic_launcher = 2131231317;
        public static int jpush_ic_richpush_actionbar_back = 2131231570;
        public static int jpush_ic_richpush_actionbar_divider = 2131231571;
        public static int jpush_notification_icon = 2131231572;
        public static int jpush_richpush_btn_selector = 2131231573;
        public static int jpush_richpush_progressbar = 2131231574;
        public static int yy_bear_logo = 2131231914;
    }

    public static final class id {
        private id() {
        }

        public static int big_pic = 2131361925;
        public static int hwpush_bottom_bar = 2131362625;
        public static int hwpush_bottombar_backward_layout = 2131362626;
        public static int hwpush_bottombar_collect_layout = 2131362627;
        public static int hwpush_bottombar_delete_layout = 2131362628;
        public static int hwpush_bottombar_forward_layout = 2131362629;
        public static int hwpush_bottombar_refresh_layout = 2131362630;
        public static int hwpush_bottombar_selectall_layout = 2131362631;
        public static int hwpush_bt_back_img = 2131362632;
        public static int hwpush_bt_back_txt = 2131362633;
        public static int hwpush_bt_collect_img = 2131362634;
        public static int hwpush_bt_collect_tip_img = 2131362635;
        public static int hwpush_bt_collect_txt = 2131362636;
        public static int hwpush_bt_delete = 2131362637;
        public static int hwpush_bt_delete_img = 2131362638;
        public static int hwpush_bt_delete_txt = 2131362639;
        public static int hwpush_bt_forward_img = 2131362640;
        public static int hwpush_bt_forward_txt = 2131362641;
        public static int hwpush_bt_refresh_img = 2131362642;
        public static int hwpush_bt_refresh_txt = 2131362643;
        public static int hwpush_bt_selectall_img = 2131362644;
        public static int hwpush_bt_selectall_txt = 2131362645;
        public static int hwpush_collect_tip_layout = 2131362646;
        public static int hwpush_collection_list = 2131362647;
        public static int hwpush_delCheck = 2131362648;
        public static int hwpush_favicon = 2131362649;
        public static int hwpush_msg_show_view = 2131362650;
        public static int hwpush_msg_title = 2131362651;
        public static int hwpush_no_collection_icon = 2131362652;
        public static int hwpush_no_collection_text = 2131362653;
        public static int hwpush_no_collection_view = 2131362654;
        public static int hwpush_progressbar = 2131362655;
        public static int hwpush_selfshowmsg_content = 2131362656;
        public static int hwpush_selfshowmsg_layout = 2131362657;
        public static int hwpush_selfshowmsg_title = 2131362658;
        public static int hwpush_title_bar_bottom_line = 2131362659;
        public static int hwpush_titlebar = 2131362660;
        public static int hwpush_txt_delitem = 2131362661;
        public static int hwpush_txt_delnum = 2131362662;
        public static int icon = 2131362664;
        public static int iv_head = 2131362774;
        public static int line1 = 2131362866;
        public static int line3 = 2131362867;
        public static int linear_buttons = 2131362869;
        public static int linear_icons = 2131362870;
        public static int listview_layout = 2131362875;
        public static int ll = 2131362880;
        public static int notification_horizontal2 = 2131363083;
        public static int notification_horizontal2_0 = 2131363084;
        public static int notification_horizontal2_1 = 2131363085;
        public static int notification_horizontal3 = 2131363086;
        public static int notification_horizontal3_0 = 2131363087;
        public static int notification_horizontal3_1 = 2131363088;
        public static int notification_horizontal3_2 = 2131363089;
        public static int notification_image_center = 2131363090;
        public static int notification_image_fill = 2131363091;
        public static int notification_layout_bottom_height_10 = 2131363092;
        public static int notification_layout_bottom_height_100 = 2131363093;
        public static int notification_layout_bottom_height_110 = 2131363094;
        public static int notification_layout_bottom_height_120 = 2131363095;
        public static int notification_layout_bottom_height_130 = 2131363096;
        public static int notification_layout_bottom_height_140 = 2131363097;
        public static int notification_layout_bottom_height_150 = 2131363098;
        public static int notification_layout_bottom_height_160 = 2131363099;
        public static int notification_layout_bottom_height_170 = 2131363100;
        public static int notification_layout_bottom_height_180 = 2131363101;
        public static int notification_layout_bottom_height_190 = 2131363102;
        public static int notification_layout_bottom_height_20 = 2131363103;
        public static int notification_layout_bottom_height_200 = 2131363104;
        public static int notification_layout_bottom_height_3 = 2131363105;
        public static int notification_layout_bottom_height_30 = 2131363106;
        public static int notification_layout_bottom_height_40 = 2131363107;
        public static int notification_layout_bottom_height_5 = 2131363108;
        public static int notification_layout_bottom_height_50 = 2131363109;
        public static int notification_layout_bottom_height_60 = 2131363110;
        public static int notification_layout_bottom_height_64 = 2131363111;
        public static int notification_layout_bottom_height_70 = 2131363112;
        public static int notification_layout_bottom_height_80 = 2131363113;
        public static int notification_layout_bottom_height_90 = 2131363114;
        public static int notification_layout_height_10 = 2131363115;
        public static int notification_layout_height_100 = 2131363116;
        public static int notification_layout_height_120 = 2131363117;
        public static int notification_layout_height_130 = 2131363118;
        public static int notification_layout_height_140 = 2131363119;
        public static int notification_layout_height_150 = 2131363120;
        public static int notification_layout_height_160 = 2131363121;
        public static int notification_layout_height_170 = 2131363122;
        public static int notification_layout_height_180 = 2131363123;
        public static int notification_layout_height_190 = 2131363124;
        public static int notification_layout_height_20 = 2131363125;
        public static int notification_layout_height_200 = 2131363126;
        public static int notification_layout_height_3 = 2131363127;
        public static int notification_layout_height_30 = 2131363128;
        public static int notification_layout_height_40 = 2131363129;
        public static int notification_layout_height_5 = 2131363130;
        public static int notification_layout_height_50 = 2131363131;
        public static int notification_layout_height_60 = 2131363132;
        public static int notification_layout_height_64 = 2131363133;
        public static int notification_layout_height_70 = 2131363134;
        public static int notification_layout_height_80 = 2131363135;
        public static int notification_layout_height_90 = 2131363136;
        public static int notification_layout_right_width_10 = 2131363137;
        public static int notification_layout_right_width_100 = 2131363138;
        public static int notification_layout_right_width_110 = 2131363139;
        public static int notification_layout_right_width_120 = 2131363140;
        public static int notification_layout_right_width_130 = 2131363141;
        public static int notification_layout_right_width_140 = 2131363142;
        public static int notification_layout_right_width_150 = 2131363143;
        public static int notification_layout_right_width_160 = 2131363144;
        public static int notification_layout_right_width_170 = 2131363145;
        public static int notification_layout_right_width_180 = 2131363146;
        public static int notification_layout_right_width_190 = 2131363147;
        public static int notification_layout_right_width_20 = 2131363148;
        public static int notification_layout_right_width_200 = 2131363149;
        public static int notification_layout_right_width_3 = 2131363150;
        public static int notification_layout_right_width_30 = 2131363151;
        public static int notification_layout_right_width_40 = 2131363152;
        public static int notification_layout_right_width_5 = 2131363153;
        public static int notification_layout_right_width_50 = 2131363154;
        public static int notification_layout_right_width_60 = 2131363155;
        public static int notification_layout_right_width_64 = 2131363156;
        public static int notification_layout_right_width_70 = 2131363157;
        public static int notification_layout_right_width_80 = 2131363158;
        public static int notification_layout_right_width_90 = 2131363159;
        public static int notification_layout_width_10 = 2131363160;
        public static int notification_layout_width_100 = 2131363161;
        public static int notification_layout_width_110 = 2131363162;
        public static int notification_layout_width_120 = 2131363163;
        public static int notification_layout_width_130 = 2131363164;
        public static int notification_layout_width_140 = 2131363165;
        public static int notification_layout_width_150 = 2131363166;
        public static int notification_layout_width_160 = 2131363167;
        public static int notification_layout_width_170 = 2131363168;
        public static int notification_layout_width_180 = 2131363169;
        public static int notification_layout_width_190 = 2131363170;
        public static int notification_layout_width_20 = 2131363171;
        public static int notification_layout_width_200 = 2131363172;
        public static int notification_layout_width_3 = 2131363173;
        public static int notification_layout_width_30 = 2131363174;
        public static int notification_layout_width_40 = 2131363175;
        public static int notification_layout_width_5 = 2131363176;
        public static int notification_layout_width_50 = 2131363177;
        public static int notification_layout_width_60 = 2131363178;
        public static int notification_layout_width_64 = 2131363179;
        public static int notification_layout_width_70 = 2131363180;
        public static int notification_layout_width_80 = 2131363181;
        public static int notification_layout_width_90 = 2131363182;
        public static int notification_main = 2131363183;
        public static int notification_marquee_text = 2131363186;
        public static int notification_text_center = 2131363187;
        public static int notification_text_end = 2131363188;
        public static int notification_text_left_bottom = 2131363189;
        public static int notification_text_left_top = 2131363190;
        public static int notification_text_right_bottom = 2131363191;
        public static int notification_text_right_top = 2131363192;
        public static int notification_text_start = 2131363193;
        public static int notification_vertical2 = 2131363194;
        public static int notification_vertical2_0 = 2131363195;
        public static int notification_vertical2_1 = 2131363196;
        public static int notification_vertical3 = 2131363197;
        public static int notification_vertical3_0 = 2131363198;
        public static int notification_vertical3_1 = 2131363199;
        public static int notification_vertical3_2 = 2131363200;
        public static int notification_view = 2131363201;
        public static int push_notification_big_icon = 2131363285;
        public static int push_notification_content = 2131363286;
        public static int push_notification_content_one_line = 2131363287;
        public static int push_notification_date = 2131363288;
        public static int push_notification_dot = 2131363289;
        public static int push_notification_layout_lefttop = 2131363290;
        public static int push_notification_small_icon = 2131363291;
        public static int push_notification_style_1 = 2131363292;
        public static int push_notification_style_1_big_icon = 2131363293;
        public static int push_notification_style_1_content = 2131363294;
        public static int push_notification_style_1_date = 2131363295;
        public static int push_notification_style_1_title = 2131363296;
        public static int push_notification_style_default = 2131363297;
        public static int push_notification_sub_title = 2131363298;
        public static int push_notification_title = 2131363299;
        public static int push_root_view = 2131363300;
        public static int right_btn = 2131363335;
        public static int small_btn = 2131363604;
        public static int smallicon = 2131363605;
        public static int status_bar_latest_event_content = 2131363655;
        public static int text = 2131363706;
        public static int title = 2131363737;
        public static int tv_content = 2131363836;
        public static int tv_time = 2131363980;
        public static int tv_title = 2131363989;
        public static int v21 = 2131364037;
    }

    public static final class layout {
        private layout() {
        }

        public static int hwpush_buttons_layout = 2131558623;
        public static int hwpush_collect_tip_dialog = 2131558624;
        public static int hwpush_collection_item = 2131558625;
        public static int hwpush_collection_listview = 2131558626;
        public static int hwpush_icons_layout = 2131558627;
        public static int hwpush_layout2 = 2131558628;
        public static int hwpush_layout4 = 2131558629;
        public static int hwpush_layout7 = 2131558630;
        public static int hwpush_layout8 = 2131558631;
        public static int hwpush_msg_show = 2131558632;
        public static int notification_act = 2131558755;
        public static int notification_framelayout = 2131558758;
        public static int notification_framelayout_256dp = 2131558759;
        public static int notification_framelayout_64dp = 2131558760;
        public static int notification_imageview_center = 2131558761;
        public static int notification_imageview_fill = 2131558762;
        public static int notification_linearlayout_horizontal2 = 2131558763;
        public static int notification_linearlayout_horizontal3 = 2131558764;
        public static int notification_linearlayout_vertical2 = 2131558765;
        public static int notification_linearlayout_vertical3 = 2131558766;
        public static int notification_relativelayout_bottom_height_10 = 2131558769;
        public static int notification_relativelayout_bottom_height_100 = 2131558770;
        public static int notification_relativelayout_bottom_height_110 = 2131558771;
        public static int notification_relativelayout_bottom_height_120 = 2131558772;
        public static int notification_relativelayout_bottom_height_130 = 2131558773;
        public static int notification_relativelayout_bottom_height_140 = 2131558774;
        public static int notification_relativelayout_bottom_height_150 = 2131558775;
        public static int notification_relativelayout_bottom_height_160 = 2131558776;
        public static int notification_relativelayout_bottom_height_170 = 2131558777;
        public static int notification_relativelayout_bottom_height_180 = 2131558778;
        public static int notification_relativelayout_bottom_height_190 = 2131558779;
        public static int notification_relativelayout_bottom_height_20 = 2131558780;
        public static int notification_relativelayout_bottom_height_200 = 2131558781;
        public static int notification_relativelayout_bottom_height_3 = 2131558782;
        public static int notification_relativelayout_bottom_height_30 = 2131558783;
        public static int notification_relativelayout_bottom_height_40 = 2131558784;
        public static int notification_relativelayout_bottom_height_5 = 2131558785;
        public static int notification_relativelayout_bottom_height_50 = 2131558786;
        public static int notification_relativelayout_bottom_height_60 = 2131558787;
        public static int notification_relativelayout_bottom_height_64 = 2131558788;
        public static int notification_relativelayout_bottom_height_70 = 2131558789;
        public static int notification_relativelayout_bottom_height_80 = 2131558790;
        public static int notification_relativelayout_bottom_height_90 = 2131558791;
        public static int notification_relativelayout_height_10 = 2131558792;
        public static int notification_relativelayout_height_100 = 2131558793;
        public static int notification_relativelayout_height_110 = 2131558794;
        public static int notification_relativelayout_height_120 = 2131558795;
        public static int notification_relativelayout_height_130 = 2131558796;
        public static int notification_relativelayout_height_140 = 2131558797;
        public static int notification_relativelayout_height_150 = 2131558798;
        public static int notification_relativelayout_height_160 = 2131558799;
        public static int notification_relativelayout_height_170 = 2131558800;
        public static int notification_relativelayout_height_180 = 2131558801;
        public static int notification_relativelayout_height_190 = 2131558802;
        public static int notification_relativelayout_height_20 = 2131558803;
        public static int notification_relativelayout_height_200 = 2131558804;
        public static int notification_relativelayout_height_3 = 2131558805;
        public static int notification_relativelayout_height_30 = 2131558806;
        public static int notification_relativelayout_height_40 = 2131558807;
        public static int notification_relativelayout_height_5 = 2131558808;
        public static int notification_relativelayout_height_50 = 2131558809;
        public static int notification_relativelayout_height_60 = 2131558810;
        public static int notification_relativelayout_height_64 = 2131558811;
        public static int notification_relativelayout_height_70 = 2131558812;
        public static int notification_relativelayout_height_80 = 2131558813;
        public static int notification_relativelayout_height_90 = 2131558814;
        public static int notification_relativelayout_right_width_10 = 2131558815;
        public static int notification_relativelayout_right_width_100 = 2131558816;
        public static int notification_relativelayout_right_width_110 = 2131558817;
        public static int notification_relativelayout_right_width_120 = 2131558818;
        public static int notification_relativelayout_right_width_130 = 2131558819;
        public static int notification_relativelayout_right_width_140 = 2131558820;
        public static int notification_relativelayout_right_width_150 = 2131558821;
        public static int notification_relativelayout_right_width_160 = 2131558822;
        public static int notification_relativelayout_right_width_170 = 2131558823;
        public static int notification_relativelayout_right_width_180 = 2131558824;
        public static int notification_relativelayout_right_width_190 = 2131558825;
        public static int notification_relativelayout_right_width_20 = 2131558826;
        public static int notification_relativelayout_right_width_200 = 2131558827;
        public static int notification_relativelayout_right_width_3 = 2131558828;
        public static int notification_relativelayout_right_width_30 = 2131558829;
        public static int notification_relativelayout_right_width_40 = 2131558830;
        public static int notification_relativelayout_right_width_5 = 2131558831;
        public static int notification_relativelayout_right_width_50 = 2131558832;
        public static int notification_relativelayout_right_width_60 = 2131558833;
        public static int notification_relativelayout_right_width_64 = 2131558834;
        public static int notification_relativelayout_right_width_70 = 2131558835;
        public static int notification_relativelayout_right_width_80 = 2131558836;
        public static int notification_relativelayout_right_width_90 = 2131558837;
        public static int notification_relativelayout_width_10 = 2131558838;
        public static int notification_relativelayout_width_100 = 2131558839;
        public static int notification_relativelayout_width_110 = 2131558840;
        public static int notification_relativelayout_width_120 = 2131558841;
        public static int notification_relativelayout_width_130 = 2131558842;
        public static int notification_relativelayout_width_140 = 2131558843;
        public static int notification_relativelayout_width_150 = 2131558844;
        public static int notification_relativelayout_width_160 = 2131558845;
        public static int notification_relativelayout_width_170 = 2131558846;
        public static int notification_relativelayout_width_180 = 2131558847;
        public static int notification_relativelayout_width_190 = 2131558848;
        public static int notification_relativelayout_width_20 = 2131558849;
        public static int notification_relativelayout_width_200 = 2131558850;
        public static int notification_relativelayout_width_3 = 2131558851;
        public static int notification_relativelayout_width_30 = 2131558852;
        public static int notification_relativelayout_width_40 = 2131558853;
        public static int notification_relativelayout_width_5 = 2131558854;
        public static int notification_relativelayout_width_50 = 2131558855;
        public static int notification_relativelayout_width_60 = 2131558856;
        public static int notification_relativelayout_width_64 = 2131558857;
        public static int notification_relativelayout_width_70 = 2131558858;
        public static int notification_relativelayout_width_80 = 2131558859;
        public static int notification_relativelayout_width_90 = 2131558860;
        public static int notification_textview_center = 2131558872;
        public static int notification_textview_center_singleline = 2131558873;
        public static int notification_textview_end = 2131558874;
        public static int notification_textview_end_singgleline = 2131558875;
        public static int notification_textview_left_bottom = 2131558876;
        public static int notification_textview_left_bottom_singgleline = 2131558877;
        public static int notification_textview_left_top = 2131558878;
        public static int notification_textview_left_top_singgleline = 2131558879;
        public static int notification_textview_marquee = 2131558880;
        public static int notification_textview_right_bottom = 2131558881;
        public static int notification_textview_right_bottom_singgleline = 2131558882;
        public static int notification_textview_right_top = 2131558883;
        public static int notification_textview_right_top_singgleline = 2131558884;
        public static int notification_textview_start = 2131558885;
        public static int notification_textview_start_singgleline = 2131558886;
        public static int push_notification = 2131558928;
        public static int view_notification_default = 2131558945;
    }

    public static final class plurals {
        private plurals() {
        }

        public static int hwpush_delete_tip = 2131755010;
    }

    public static final class string {
        private string() {
        }

        public static int channel_description = 2131887050;
        public static int channel_fcm_description = 2131887051;
        public static int channel_fcm_name = 2131887052;
        public static int channel_highsys_description = 2131887053;
        public static int channel_highsys_name = 2131887054;
        public static int channel_name = 2131887055;
        public static int cloudpush_app_name = 2131887060;
        public static int hwpush_ability_value = 2131887414;
        public static int hwpush_cancel = 2131887415;
        public static int hwpush_collect = 2131887416;
        public static int hwpush_collect_tip = 2131887417;
        public static int hwpush_collect_tip_known = 2131887418;
        public static int hwpush_delete = 2131887419;
        public static int hwpush_deltitle = 2131887420;
        public static int hwpush_dialog_limit_message = 2131887421;
        public static int hwpush_dialog_limit_ok = 2131887422;
        public static int hwpush_dialog_limit_title = 2131887423;
        public static int hwpush_forward = 2131887424;
        public static int hwpush_goback = 2131887425;
        public static int hwpush_loading_title = 2131887426;
        public static int hwpush_msg_collect = 2131887427;
        public static int hwpush_msg_favorites = 2131887428;
        public static int hwpush_no_collection = 2131887429;
        public static int hwpush_refresh = 2131887430;
        public static int hwpush_request_provider_permission = 2131887431;
        public static int hwpush_richmedia = 2131887432;
        public static int hwpush_selectall = 2131887433;
        public static int hwpush_unselectall = 2131887434;
    }

    public static final class style {
        private style() {
        }

        public static int AppBaseTheme = 2131951627;
        public static int AppNoActionBar = 2131951630;
        public static int AppTheme = 2131951632;
        public static int HuaweiActivityTheme = 2131951966;
        public static int OnePixelActivity = 2131951990;
        public static int PushNotificationStyle = 2131952018;
        public static int hwpush_NoActionBar = 2131952828;
    }

    public static final class xml {
        private xml() {
        }

        public static int network_security_config = 2132082690;
    }
}
