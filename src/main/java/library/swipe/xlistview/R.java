package library.swipe.xlistview;

public final class R {

    public static final class drawable {
        public static final int xlistview_arrow = 2130838571;
    }

    public static final class id {
        public static final int xlistview_footer_content = 2131625348;
        public static final int xlistview_footer_hint_textview = 2131625350;
        public static final int xlistview_footer_progressbar = 2131625349;
        public static final int xlistview_header_arrow = 2131625355;
        public static final int xlistview_header_content = 2131625351;
        public static final int xlistview_header_hint_textview = 2131625353;
        public static final int xlistview_header_progressbar = 2131625356;
        public static final int xlistview_header_text = 2131625352;
        public static final int xlistview_header_time = 2131625354;
    }

    public static final class layout {
        public static final int xlistview_footer = 2130903475;
        public static final int xlistview_header = 2130903476;
    }

    public static final class string {
        public static final int xlistview_footer_hint_alldata = 2131165771;
        public static final int xlistview_footer_hint_normal = 2131165772;
        public static final int xlistview_footer_hint_ready = 2131165773;
        public static final int xlistview_header_hint_loading = 2131165774;
        public static final int xlistview_header_hint_normal = 2131165775;
        public static final int xlistview_header_hint_ready = 2131165776;
        public static final int xlistview_header_last_time = 2131165777;
    }
}
