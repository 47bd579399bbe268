/*
 * Holds int constants that screens pass to findCachedView and then cast to a view type. There are
 * two groups: fields with literal numbers, in lowercase-letter and uppercase-letter series with
 * "0" and "1" suffixes, and named fields copied from R.id. In the shown screens, resIdLowerG1 is
 * used as a QMUITopBarLayout, resIdLowerJ1, resIdLowerL1 and resIdLowerP1 as TextViews, resIdO0 as
 * a RecyclerView, resIdH as an ImageView and resIdLowerC as a FrameLayout. A cast that does not
 * fit the view behind an id fails at runtime, so any change here must match the layouts that use
 * the id.
 */
package com.belnevel.tou.screen;

/**
 * The class holds only static constants; it has no methods or state.
 */
public final class ResIds {
        /**
         * Each literal field is a compile-time constant, so javac copies the number into every
         * class that reads it, and changing a value here has no effect on callers until they are
         * recompiled.
         */
        public static final int resIdLowerA = 2131230794;

        /**
         * For each letter there is a base field, a "0" field and a "1" field; their numbers are
         * separate values, not offsets from each other.
         */
        public static final int resIdLowerA0 = 2131231045;

        public static final int resIdLowerA1 = 2131231287;

        public static final int resIdLowerB = 2131230795;

        public static final int resIdLowerB0 = 2131231046;

        public static final int resIdLowerB1 = 2131231288;

        /**
         * AudioTPActivity casts the view at this id to FrameLayout and passes it to loadBanner.
         */
        public static final int resIdLowerC = 2131230810;

        public static final int resIdLowerC0 = 2131231048;

        public static final int resIdLowerC1 = 2131231325;

        public static final int resIdLowerD = 2131230830;

        public static final int resIdLowerD0 = 2131231059;

        public static final int resIdLowerD1 = 2131231329;

        public static final int resIdLowerE = 2131230842;

        public static final int resIdLowerE0 = 2131231068;

        public static final int resIdLowerE1 = 2131231331;

        public static final int resIdLowerF = 2131230862;

        public static final int resIdLowerF0 = 2131231069;

        public static final int resIdLowerF1 = 2131231334;

        public static final int resIdLowerG = 2131230877;

        public static final int resIdLowerG0 = 2131231070;

        /**
         * Both AboutUsActivity and AudioTPActivity cast the view at this id to QMUITopBarLayout,
         * set its title and add a back button, so each of their layouts needs a top bar under this
         * id.
         */
        public static final int resIdLowerG1 = 2131231376;

        public static final int resIdLowerH = 2131230891;

        public static final int resIdLowerH0 = 2131231081;

        public static final int resIdLowerH1 = 2131231404;

        public static final int resIdLowerI = 2131230921;

        public static final int resIdLowerI0 = 2131231082;

        public static final int resIdLowerI1 = 2131231406;

        public static final int resIdLowerJ = 2131230932;

        public static final int resIdLowerJ0 = 2131231141;

        /**
         * AboutUsActivity casts this to TextView and writes its version label into it.
         */
        public static final int resIdLowerJ1 = 2131231411;

        public static final int resIdLowerK = 2131230934;

        public static final int resIdLowerK0 = 2131231142;

        public static final int resIdLowerK1 = 2131231412;

        public static final int resIdLowerL = 2131230935;

        public static final int resIdLowerL0 = 2131231143;

        /**
         * AboutUsActivity writes the customer-service QQ line into the TextView at this id.
         */
        public static final int resIdLowerL1 = 2131231416;

        public static final int resIdLowerM = 2131230936;

        public static final int resIdLowerM0 = 2131231147;

        public static final int resIdLowerM1 = 2131231417;

        public static final int resIdLowerN = 2131230937;

        public static final int resIdLowerN0 = 2131231159;

        public static final int resIdLowerN1 = 2131231420;

        public static final int resIdLowerO = 2131230938;

        public static final int resIdLowerO0 = 2131231160;

        public static final int resIdLowerO1 = 2131231423;

        public static final int resIdLowerP = 2131230954;

        public static final int resIdLowerP0 = 2131231161;

        /**
         * AboutUsActivity writes the service-hours text into the TextView at this id.
         */
        public static final int resIdLowerP1 = 2131231431;

        public static final int resIdLowerQ = 2131230955;

        public static final int resIdLowerQ0 = 2131231162;

        public static final int resIdLowerQ1 = 2131231434;

        public static final int resIdLowerR = 2131230956;

        public static final int resIdLowerR0 = 2131231166;

        public static final int resIdLowerR1 = 2131231435;

        public static final int resIdLowerS = 2131230988;

        public static final int resIdLowerS0 = 2131231167;

        public static final int resIdLowerS1 = 2131231436;

        public static final int resIdLowerT = 2131230989;

        public static final int resIdLowerT0 = 2131231173;

        public static final int resIdLowerT1 = 2131231438;

        public static final int resIdLowerU = 2131230990;

        public static final int resIdLowerU0 = 2131231174;

        public static final int resIdLowerU1 = 2131231439;

        public static final int resIdLowerV = 2131230991;

        public static final int resIdLowerV0 = 2131231189;

        public static final int resIdLowerV1 = 2131231446;

        public static final int resIdLowerW = 2131230992;

        public static final int resIdLowerW0 = 2131231190;

        public static final int resIdLowerW1 = 2131231448;

        public static final int resIdLowerX = 2131230993;

        public static final int resIdLowerX0 = 2131231191;

        public static final int resIdLowerX1 = 2131231449;

        public static final int resIdLowerY = 2131230994;

        public static final int resIdLowerY0 = 2131231193;

        public static final int resIdLowerY1 = 2131231456;

        public static final int resIdLowerZ = 2131230995;

        public static final int resIdLowerZ0 = 2131231196;

        public static final int resIdLowerZ1 = 2131231457;

        /**
         * The uppercase series is written as "final static"; in Java the modifier order does not
         * matter, so these fields behave like the "static final" ones above.
         */
        public final static int resIdA = 2131230996;
        public final static int resIdA0 = 2131231197;
        public final static int resIdA1 = 2131231461;

        public final static int resIdB = 2131230997;
        public final static int resIdB0 = 2131231198;
        public final static int resIdB1 = 2131231465;

        public final static int resIdC = 2131230998;
        public final static int resIdC0 = 2131231199;
        public final static int resIdC1 = 2131231466;

        public final static int resIdD = 2131230999;
        public final static int resIdD0 = 2131231200;
        public final static int resIdD1 = 2131231467;

        public final static int resIdE = 2131231000;
        public final static int resIdE0 = 2131231201;
        public final static int resIdE1 = 2131231468;

        public final static int resIdF = 2131231001;
        public final static int resIdF0 = 2131231202;
        public final static int resIdF1 = 2131231470;

        public final static int resIdG = 2131231008;
        public final static int resIdG0 = 2131231203;
        public final static int resIdG1 = 2131231471;

        /**
         * AudioTPActivity casts this to ImageView; its click starts the permission request and
         * then the recording popup.
         */
        public final static int resIdH = 2131231016;
        public final static int resIdH0 = 2131231204;
        public final static int resIdH1 = 2131231475;

        public final static int resIdI = 2131231018;
        public final static int resIdI0 = 2131231235;
        public final static int resIdI1 = 2131231476;

        public final static int resIdJ = 2131231020;
        public final static int resIdJ0 = 2131231236;
        public final static int resIdJ1 = 2131231481;

        /**
         * From K to Z, the uppercase series has only a base field and a "0" field; there are no
         * "1" fields for these letters.
         */
        public final static int resIdK = 2131231022;
        public final static int resIdK0 = 2131231237;

        public final static int resIdL = 2131231025;
        public final static int resIdL0 = 2131231240;

        public final static int resIdM = 2131231026;
        public final static int resIdM0 = 2131231242;

        public final static int resIdN = 2131231027;
        public final static int resIdN0 = 2131231243;

        public final static int resIdO = 2131231028;
        /**
         * AudioTPActivity reads this id as its RecyclerView in initRecyclerView and in
         * doEventMessage, so both must find the same list view.
         */
        public final static int resIdO0 = 2131231244;

        public final static int resIdP = 2131231029;
        public final static int resIdP0 = 2131231245;

        public final static int resIdQ = 2131231030;
        public final static int resIdQ0 = 2131231246;

        public final static int resIdR = 2131231032;
        public final static int resIdR0 = 2131231247;

        public final static int resIdS = 2131231033;
        public final static int resIdS0 = 2131231248;

        public final static int resIdT = 2131231034;
        public final static int resIdT0 = 2131231249;

        public final static int resIdU = 2131231035;
        public final static int resIdU0 = 2131231254;

        public final static int resIdV = 2131231037;
        public final static int resIdV0 = 2131231259;

        public final static int resIdW = 2131231038;
        public final static int resIdW0 = 2131231260;

        public final static int resIdX = 2131231041;
        public final static int resIdX0 = 2131231261;

        public final static int resIdY = 2131231042;
        public final static int resIdY0 = 2131231262;

        public final static int resIdZ = 2131231043;
        public final static int resIdZ0 = 2131231265;

        /** Ids read by the screens, each the R.id of the view in its layout. */
        public static final int iv_audio = R.id.iv_audio;
        /**
         * These fields take their values from R.id, so if a layout id is renamed or removed the
         * build fails here, while the literal fields above keep their numbers whatever the
         * resource table holds.
         */
        public static final int iv_draw = R.id.iv_draw;
        public static final int iv_file = R.id.iv_file;
        public static final int iv_picture = R.id.iv_picture;
        public static final int iv_splicing = R.id.iv_splicing;
        public static final int iv_video = R.id.iv_video;
        public static final int iv_web = R.id.iv_web;
        /**
         * Some Java names differ from the resource names they copy, for example topBar comes from
         * R.id.top_bar, so search the layouts by the resource name.
         */
        public static final int tv_1 = R.id.tv_1;
        public static final int submit = R.id.submit;
        public static final int topBar = R.id.top_bar;
        public static final int iv_menu = R.id.iv_menu;
        public static final int iv_record = R.id.iv_record;
        public static final int tv_network_name = R.id.tv_network_name;
        public static final int bannerContainer = R.id.banner_container;
        public static final int pager = R.id.pager;
        public static final int tabSegment = R.id.tab_segment;
        public static final int emptyView = R.id.empty_view;
        public static final int recyclerPickerMedia = R.id.recycler_picker_media;
        public static final int webView = R.id.web_view;
        /**
         * Fields from agree to wechatLogin each copy an R.id of the same name in snake case.
         */
        public static final int agree = R.id.agree;
        public static final int agreeLayout = R.id.agree_layout;
        public static final int et_account = R.id.et_account;
        public static final int et_password = R.id.et_password;
        public static final int et_password1 = R.id.et_password1;
        public static final int password1Op = R.id.password1_op;
        public static final int passwordOp = R.id.password_op;
        public static final int privacyPolicy = R.id.privacy_policy;
        public static final int registerButton = R.id.register_button;
        public static final int userAgreement = R.id.user_agreement;
        public static final int wechatLogin = R.id.wechat_login;
        /**
         * The btnCut and btnFrame fields each have a matching Close and Confirm id.
         */
        public static final int btnCut = R.id.btn_cut;
        public static final int btnCutClose = R.id.btn_cut_close;
        public static final int btnCutConfirm = R.id.btn_cut_confirm;
        public static final int btnFrame = R.id.btn_frame;
        public static final int btnFrameClose = R.id.btn_frame_close;
        public static final int btnFrameConfirm = R.id.btn_frame_confirm;
        public static final int hsvSplicing = R.id.hsv_splicing;
        public static final int ivFrameCutBottom = R.id.iv_frame_cut_bottom;
        public static final int ivFrameCutTop = R.id.iv_frame_cut_top;
        public static final int llSplicing = R.id.ll_splicing;
        public static final int llSplicingBottom = R.id.ll_splicing_bottom;
        public static final int llSplicingFrame = R.id.ll_splicing_frame;
        /**
         * The three rbFrame ids and rgFrame copy the rb_frame and rg_frame resources; the same
         * values appear again under snake-case names further down.
         */
        public static final int rbFrame1 = R.id.rb_frame1;
        public static final int rbFrame2 = R.id.rb_frame2;
        public static final int rbFrame3 = R.id.rb_frame3;
        public static final int recyclerFrameColor = R.id.recycler_frame_color;
        public static final int rgFrame = R.id.rg_frame;
        public static final int rlSplicing = R.id.rl_splicing;
        public static final int rlSplicingFrameCut = R.id.rl_splicing_frame_cut;
        public static final int tvHorizontal = R.id.tv_horizontal;
        public static final int tvVertical = R.id.tv_vertical;
        public static final int viewPager = R.id.view_pager;
        /**
         * The left and right frame-cut ids are listed only here, while the top and bottom ones
         * appear above as ivFrameCutTop and ivFrameCutBottom.
         */
        public static final int iv_frame_cut_left = R.id.iv_frame_cut_left;
        public static final int iv_frame_cut_right = R.id.iv_frame_cut_right;
        /**
         * From here to rl_splicing_frame_cut, several fields repeat values defined above under
         * camel-case names (ll_splicing equals llSplicing, rb_frame1 equals rbFrame1,
         * recycler_frame_color equals recyclerFrameColor), so either name gives the same view.
         */
        public static final int ll_splicing = R.id.ll_splicing;
        public static final int ll_splicing_bottom = R.id.ll_splicing_bottom;
        public static final int ll_splicing_frame = R.id.ll_splicing_frame;
        /**
         * The six qib_frame fields are ids of their own and are not aliases of the btnFrame or
         * btnCut fields.
         */
        public static final int qib_frame = R.id.qib_frame;
        public static final int qib_frame_close = R.id.qib_frame_close;
        public static final int qib_frame_confirm = R.id.qib_frame_confirm;
        public static final int qib_frame_cut = R.id.qib_frame_cut;
        public static final int qib_frame_cut_close = R.id.qib_frame_cut_close;
        public static final int qib_frame_cut_confirm = R.id.qib_frame_cut_confirm;
        public static final int rb_frame1 = R.id.rb_frame1;
        public static final int rb_frame2 = R.id.rb_frame2;
        public static final int rb_frame3 = R.id.rb_frame3;
        public static final int recycler_frame_color = R.id.recycler_frame_color;
        public static final int rg_frame = R.id.rg_frame;
        public static final int rl_splicing = R.id.rl_splicing;
        public static final int rl_splicing_frame_cut = R.id.rl_splicing_frame_cut;
        /**
         * sv_splicing copies a different resource from hsvSplicing, so the two are not
         * interchangeable.
         */
        public static final int sv_splicing = R.id.sv_splicing;
        /**
         * Fields from cancelAccount to vipType copy R.id values in snake case, like the groups
         * above.
         */
        public static final int cancelAccount = R.id.cancel_account;
        public static final int changePassword = R.id.change_password;
        public static final int continueVip = R.id.continue_vip;
        public static final int limitDayLayout = R.id.limit_day_layout;
        public static final int logout = R.id.logout;
        public static final int nick = R.id.nick;
        public static final int username = R.id.username;
        public static final int vipAvailableDays = R.id.vip_available_days;
        public static final int vipState = R.id.vip_state;
        public static final int vipType = R.id.vip_type;
        /**
         * The name, price, originalPrice and vipLayout fields come in parallel sets of three,
         * numbered 1 to 3.
         */
        public static final int name1 = R.id.name1;
        public static final int name2 = R.id.name2;
        public static final int name3 = R.id.name3;
        public static final int openVip = R.id.open_vip;
        public static final int originalPrice1 = R.id.original_price1;
        public static final int originalPrice2 = R.id.original_price2;
        public static final int originalPrice3 = R.id.original_price3;
        public static final int price1 = R.id.price1;
        public static final int price2 = R.id.price2;
        public static final int price3 = R.id.price3;
        public static final int tipMsg = R.id.tip_msg;
        public static final int vipLayout1 = R.id.vip_layout1;
        public static final int vipLayout2 = R.id.vip_layout2;
        public static final int vipLayout3 = R.id.vip_layout3;
        /**
         * The four btn fields and etWeb, tvGo and screenshotWebView copy their R.id values in the
         * same way as the fields above.
         */
        public static final int btnCom = R.id.btn_com;
        public static final int btnHttp = R.id.btn_http;
        public static final int btnHttps = R.id.btn_https;
        public static final int btnWww = R.id.btn_www;
        public static final int etWeb = R.id.et_web;
        public static final int tvGo = R.id.tv_go;
        public static final int screenshotWebView = R.id.screenshot_web_view;
}
