package app.bott.phone;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 2131034168;

        private color() {}
    }

    public static final class drawable {
        public static int ic_calendar = 2131165274;
        public static int ic_camera = 2131165281;
        public static int ic_image = 2131165282;
        public static int ic_keyboard = 2131165283;
        public static int ic_launcher_background = 2131165284;
        public static int ic_launcher_foreground = 2131165285;
        public static int ic_mic = 2131165286;
        public static int ic_plus = 2131165287;
        public static int ic_tasks = 2131165288;
        public static int splash = 2131165303;
        public static int w_bg = 2131165307;
        public static int w_bg_blue = 2131165308;
        public static int w_btn_amber = 2131165309;
        public static int w_btn_blue = 2131165310;
        public static int w_btn_green = 2131165311;
        public static int w_btn_pink = 2131165312;
        public static int w_btn_violet = 2131165313;
        public static int w_chip = 2131165314;
        public static int w_chip_blue = 2131165315;
        public static int w_chip_red = 2131165316;
        public static int w_dot_green = 2131165317;
        public static int w_dot_red = 2131165318;
        public static int w_pill = 2131165319;
        public static int w_progress = 2131165320;
        public static int w_ring = 2131165321;
        public static int w_stop = 2131165322;

        private drawable() {}
    }

    public static final class id {
        public static int ask_pill = 2131230782;
        public static int btn_camera = 2131230787;
        public static int btn_image = 2131230788;
        public static int btn_type = 2131230789;
        public static int btn_voice = 2131230790;
        public static int cal_add = 2131230792;
        public static int cal_ago = 2131230793;
        public static int cal_d1 = 2131230794;
        public static int cal_d2 = 2131230795;
        public static int cal_d3 = 2131230796;
        public static int cal_d4 = 2131230797;
        public static int cal_d5 = 2131230798;
        public static int cal_d6 = 2131230799;
        public static int cal_date = 2131230800;
        public static int cal_empty = 2131230801;
        public static int cal_n1 = 2131230802;
        public static int cal_n2 = 2131230803;
        public static int cal_n3 = 2131230804;
        public static int cal_n4 = 2131230805;
        public static int cal_n5 = 2131230806;
        public static int cal_n6 = 2131230807;
        public static int cal_row1 = 2131230808;
        public static int cal_row2 = 2131230809;
        public static int cal_row3 = 2131230810;
        public static int cal_row4 = 2131230811;
        public static int cal_row5 = 2131230812;
        public static int cal_row6 = 2131230813;
        public static int cal_t1 = 2131230814;
        public static int cal_t2 = 2131230815;
        public static int cal_t3 = 2131230816;
        public static int cal_t4 = 2131230817;
        public static int cal_t5 = 2131230818;
        public static int cal_t6 = 2131230819;
        public static int live_ago = 2131230862;
        public static int live_bar = 2131230863;
        public static int live_chip = 2131230864;
        public static int live_root = 2131230865;
        public static int live_step = 2131230866;
        public static int live_stop = 2131230867;
        public static int live_title = 2131230868;
        public static int pc_call = 2131230881;
        public static int pc_cpu = 2131230882;
        public static int pc_cpu_bar = 2131230883;
        public static int pc_dot = 2131230884;
        public static int pc_name = 2131230885;
        public static int pc_ram = 2131230886;
        public static int pc_ram_bar = 2131230887;
        public static int task_add = 2131230940;
        public static int task_ago = 2131230941;
        public static int task_bar = 2131230942;
        public static int task_c1 = 2131230943;
        public static int task_c2 = 2131230944;
        public static int task_c3 = 2131230945;
        public static int task_c4 = 2131230946;
        public static int task_c5 = 2131230947;
        public static int task_count = 2131230948;
        public static int task_d1 = 2131230949;
        public static int task_d2 = 2131230950;
        public static int task_d3 = 2131230951;
        public static int task_d4 = 2131230952;
        public static int task_d5 = 2131230953;
        public static int task_empty = 2131230954;
        public static int task_n1 = 2131230955;
        public static int task_n2 = 2131230956;
        public static int task_n3 = 2131230957;
        public static int task_n4 = 2131230958;
        public static int task_n5 = 2131230959;
        public static int task_row1 = 2131230960;
        public static int task_row2 = 2131230961;
        public static int task_row3 = 2131230962;
        public static int task_row4 = 2131230963;
        public static int task_row5 = 2131230964;
        public static int today_big = 2131230974;
        public static int today_cd = 2131230975;
        public static int today_hi = 2131230976;
        public static int today_next = 2131230977;
        public static int today_root = 2131230978;
        public static int today_tasks = 2131230979;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int widget_ask = 2131427373;
        public static int widget_calendar = 2131427374;
        public static int widget_live = 2131427375;
        public static int widget_pc = 2131427376;
        public static int widget_tasks = 2131427377;
        public static int widget_today = 2131427378;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131558428;
        public static int bott_url = 2131558429;
        public static int custom_url_scheme = 2131558437;
        public static int d_ask = 2131558438;
        public static int d_calendar = 2131558439;
        public static int d_live = 2131558440;
        public static int d_pc = 2131558441;
        public static int d_tasks = 2131558442;
        public static int d_today = 2131558443;
        public static int package_name = 2131558445;
        public static int title_activity_main = 2131558448;
        public static int w_ask = 2131558449;
        public static int w_calendar = 2131558450;
        public static int w_live = 2131558451;
        public static int w_pc = 2131558452;
        public static int w_tasks = 2131558453;
        public static int w_today = 2131558454;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131623941;
        public static int AppTheme_NoActionBar = 2131623942;
        public static int AppTheme_NoActionBarLaunch = 2131623943;

        private style() {}
    }

    public static final class xml {
        public static int config = 2131755008;
        public static int file_paths = 2131755009;
        public static int w_ask_info = 2131755010;
        public static int w_calendar_info = 2131755011;
        public static int w_live_info = 2131755012;
        public static int w_pc_info = 2131755013;
        public static int w_tasks_info = 2131755014;
        public static int w_today_info = 2131755015;

        private xml() {}
    }
}
