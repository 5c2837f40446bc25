package lt.talrevio.tab;

public final class R {

    public static final class anim {
        public static final int fadein = 2130968576;
        public static final int fadeout = 2130968577;
        public static final int layout_fadein = 2130968578;
        public static final int layout_fadeout = 2130968579;
    }

    public static final class array {
        public static final int text_size_titles = 2131099648;
        public static final int text_size_values = 2131099649;
        public static final int week_days = 2131099650;
    }

    public static final class attr {
    }

    public static final class drawable {
        public static final int app_icon = 2130837504;
        public static final int arrow = 2130837505;
        public static final int bottombg = 2130837506;
        public static final int cat_pattern = 2130837507;
        public static final int content_save = 2130837508;
        public static final int device_access_time = 2130837509;
        public static final int grad_left = 2130837510;
        public static final int grad_right = 2130837511;
        public static final int grad_top = 2130837512;
        public static final int home = 2130837513;
        public static final int icon = 2130837514;
        public static final int line_hor = 2130837515;
        public static final int line_vert = 2130837516;
        public static final int location_web_site = 2130837517;
        public static final int logo = 2130837518;
        public static final int lrwidgetlogo = 2130837519;
        public static final int navigation_next_item = 2130837520;
        public static final int navigation_previous_item = 2130837521;
        public static final int navigation_refresh = 2130837522;
        public static final int pad_icon_news = 2130837523;
        public static final int pad_icon_paper = 2130837524;
        public static final int pad_icon_settings = 2130837525;
        public static final int pad_icon_video = 2130837526;
        public static final int play = 2130837527;
        public static final int red_line = 2130837528;
        public static final int refresh_icon = 2130837529;
        public static final int shape_button = 2130837530;
        public static final int shape_button_black_rounded_side = 2130837531;
        public static final int shape_button_black_rounded_top = 2130837532;
        public static final int shape_button_gray = 2130837533;
        public static final int shape_button_next = 2130837534;
        public static final int shape_logo = 2130837535;
        public static final int shape_text_widget = 2130837536;
        public static final int social_share = 2130837537;
        public static final int stub = 2130837538;
        public static final int subtitlebg = 2130837539;
        public static final int topbg = 2130837540;
    }

    public static final class id {
        public static final int adwrap = 2131361852;
        public static final int article_footer = 2131361808;
        public static final int article_header = 2131361825;
        public static final int article_title = 2131361802;
        public static final int article_view = 2131361805;
        public static final int asv = 2131361801;
        public static final int body = 2131361887;
        public static final int borderBottom = 2131361824;
        public static final int btn_back = 2131361814;
        public static final int btn_forward = 2131361815;
        public static final int btn_history = 2131361817;
        public static final int btn_open_browser = 2131361819;
        public static final int btn_reload = 2131361816;
        public static final int btn_save = 2131361818;
        public static final int btn_save_article = 2131361844;
        public static final int btn_share = 2131361820;
        public static final int button_close = 2131361822;
        public static final int button_first = 2131361821;
        public static final int button_hide_ad = 2131361854;
        public static final int button_home = 2131361809;
        public static final int button_last = 2131361823;
        public static final int button_new_comment = 2131361828;
        public static final int button_next = 2131361810;
        public static final int button_post_comment = 2131361879;
        public static final int button_prev = 2131361812;
        public static final int button_rubrikos = 2131361811;
        public static final int button_toggle_form = 2131361880;
        public static final int comment_count = 2131361803;
        public static final int comment_empty = 2131361862;
        public static final int comment_list = 2131361864;
        public static final int content = 2131361889;
        public static final int content_subheader = 2131361830;
        public static final int content_wrap = 2131361858;
        public static final int date = 2131361847;
        public static final int edit_comment = 2131361878;
        public static final int edit_name = 2131361877;
        public static final int error_title = 2131361806;
        public static final int fail_url = 2131361807;
        public static final int footer = 2131361857;
        public static final int front_video_wrap = 2131361872;
        public static final int header = 2131361856;
        public static final int header_title = 2131361834;
        public static final int horWrap = 2131361804;
        public static final int image = 2131361795;
        public static final int landscape = 2131361855;
        public static final int list_empty = 2131361885;
        public static final int list_empty_view = 2131361861;
        public static final int list_header = 2131361841;
        public static final int list_view = 2131361860;
        public static final int list_wrap = 2131361859;
        public static final int logo = 2131361826;
        public static final int main_content = 2131361888;
        public static final int mediaWrap = 2131361876;
        public static final int media_info_back = 2131361836;
        public static final int media_item_count = 2131361838;
        public static final int media_item_image = 2131361835;
        public static final int media_item_info = 2131361837;
        public static final int menu_item_dienrastis = 2131361894;
        public static final int menu_item_naujienos = 2131361893;
        public static final int menu_item_settings = 2131361896;
        public static final int menu_item_video = 2131361895;
        public static final int more_news_wrap = 2131361873;
        public static final int myweb = 2131361890;
        public static final int name = 2131361846;
        public static final int new_comment_form = 2131361863;
        public static final int news_header = 2131361868;
        public static final int news_main_item_wrap = 2131361869;
        public static final int news_sub_list_wrap = 2131361870;
        public static final int newspaper_header = 2131361865;
        public static final int newspaper_image = 2131361866;
        public static final int newspaper_sub_list_wrap = 2131361867;
        public static final int playbutton = 2131361800;
        public static final int pop_content = 2131361840;
        public static final int pop_list = 2131361842;
        public static final int popup_history = 2131361839;
        public static final int popup_saved = 2131361843;
        public static final int spinner = 2131361891;
        public static final int subheader_category_title = 2131361831;
        public static final int super_header = 2131361827;
        public static final int target_view = 2131361892;
        public static final int teaser = 2131361794;
        public static final int text = 2131361848;
        public static final int title = 2131361793;
        public static final int title_wrap = 2131361833;
        public static final int toptext = 2131361845;
        public static final int video = 2131361792;
        public static final int video_hover = 2131361881;
        public static final int video_hover_image = 2131361882;
        public static final int video_list = 2131361883;
        public static final int video_list_header = 2131361884;
        public static final int video_list_view = 2131361875;
        public static final int videos_header = 2131361871;
        public static final int vsWrap = 2131361874;
        public static final int w_block = 2131361829;
        public static final int w_city = 2131361796;
        public static final int w_date = 2131361849;
        public static final int w_icon = 2131361799;
        public static final int w_main_temp = 2131361798;
        public static final int w_temp_day = 2131361850;
        public static final int w_temp_night = 2131361851;
        public static final int w_temps = 2131361797;
        public static final int weather_list = 2131361886;
        public static final int webCounter = 2131361813;
        public static final int webad = 2131361853;
        public static final int webad_hor = 2131361832;
    }

    public static final class layout {
        public static final int activity_video_player = 2130903040;
        public static final int block_group_news = 2130903041;
        public static final int block_main_article = 2130903042;
        public static final int block_news = 2130903043;
        public static final int block_weather = 2130903044;
        public static final int cell_video = 2130903045;
        public static final int column_video = 2130903046;
        public static final int content_article = 2130903047;
        public static final int error_display = 2130903048;
        public static final int footer = 2130903049;
        public static final int footer_browser = 2130903050;
        public static final int footer_comments = 2130903051;
        public static final int footer_weather = 2130903052;
        public static final int front_cell_video = 2130903053;
        public static final int front_newspaper_main_item = 2130903054;
        public static final int front_subtitle_row = 2130903055;
        public static final int header = 2130903056;
        public static final int header_widget_conf = 2130903057;
        public static final int item_vertical_news_item = 2130903058;
        public static final int line_horizontal = 2130903059;
        public static final int line_vertical = 2130903060;
        public static final int media_item = 2130903061;
        public static final int pop_history = 2130903062;
        public static final int pop_saved = 2130903063;
        public static final int row_articlelist = 2130903064;
        public static final int row_category_title = 2130903065;
        public static final int row_category_title_red = 2130903066;
        public static final int row_catlist_item = 2130903067;
        public static final int row_comment_list = 2130903068;
        public static final int row_history_item = 2130903069;
        public static final int row_paper_article_list = 2130903070;
        public static final int row_raw_with_border = 2130903071;
        public static final int row_simple_article_front = 2130903072;
        public static final int row_simple_article_item = 2130903073;
        public static final int row_video = 2130903074;
        public static final int row_weather = 2130903075;
        public static final int simple_wrap = 2130903076;
        public static final int video_list_page = 2130903077;
        public static final int video_list_row = 2130903078;
        public static final int videoscreen_item = 2130903079;
        public static final int view_ad = 2130903080;
        public static final int view_article = 2130903081;
        public static final int view_article_list = 2130903082;
        public static final int view_catlist = 2130903083;
        public static final int view_comment_list = 2130903084;
        public static final int view_front = 2130903085;
        public static final int view_front_news = 2130903086;
        public static final int view_front_pad = 2130903087;
        public static final int view_media = 2130903088;
        public static final int view_new_comment = 2130903089;
        public static final int view_start_screen = 2130903090;
        public static final int view_video = 2130903091;
        public static final int view_weather = 2130903092;
        public static final int web_layout = 2130903093;
    }

    public static final class menu {
        public static final int main = 2131296256;
    }

    public static final class raw {
        public static final int orai_miestai = 2131034112;
        public static final int orai_salys = 2131034113;
    }

    public static final class string {
        public static final int app_name = 2131165185;
        public static final int hello = 2131165184;
    }

    public static final class style {
        public static final int ActionBarButton = 2131230729;
        public static final int Black1Shadow = 2131230731;
        public static final int DarkLine = 2131230724;
        public static final int FieldGroupLabel = 2131230723;
        public static final int FieldLabel = 2131230722;
        public static final int GenericProgressBackground = 2131230733;
        public static final int GenericProgressIndicator = 2131230734;
        public static final int GrayLabel = 2131230728;
        public static final int HeaderButton = 2131230726;
        public static final int HeaderSubtitle = 2131230721;
        public static final int HeaderTitle = 2131230720;
        public static final int LightLine = 2131230725;
        public static final int TestButton = 2131230730;
        public static final int TextInfo = 2131230727;
        public static final int White1Shadow = 2131230732;
    }
}
