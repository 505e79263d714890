package library.adver;

public final class R {
    public static final class attr {
        public static final int centered=0x7f01001e;
        public static final int vpiCirclePageIndicatorStyle=0x7f01014e;
        public static final int strokeColor=0x7f01007a;
        public static final int fillColor=0x7f010077;
        public static final int ci_width=0x7f01006a;
        public static final int ci_margin=0x7f01006c;
        public static final int ci_height=0x7f01006b;
        public static final int radius=0x7f010079;
        public static final int ci_animator=0x7f01006d;
        public static final int indicator_type=0x7f0100ac;
        public static final int strokeWidth=0x7f01003b;
        public static final int selectedColor=0x7f010038;
        public static final int pageColor=0x7f010078;
        public static final int unselectedColor=0x7f010044;
        public static final int ci_drawable=0x7f01006e;
    }

    public static final class animator {
        public static final int scale_with_alpha=0x7f050000;
        public static final int translation_and_rotate=0x7f050001;
    }

    public static final class bool {
        public static final int default_circle_indicator_snap=0x7f080007;
        public static final int default_circle_indicator_centered=0x7f080006;
    }

    public static final class color {
        public static final int default_circle_indicator_fill_color=0x7f0d007b;
        public static final int default_circle_indicator_stroke_color=0x7f0d007d;
        public static final int default_circle_indicator_page_color=0x7f0d007c;
    }

    public static final class dimen {
        public static final int default_circle_indicator_radius=0x7f0900a5;
        public static final int default_circle_indicator_stroke_width=0x7f0900a6;
    }

    public static final class drawable {
        public static final int balck_radius_square=0x7f020078;
        public static final int white_radius=0x7f020429;
    }

    public static final class id {
        public static final int default_bottom_left_indicator=0x7f0e03a6;
        public static final int loading_bar=0x7f0e0332;
        public static final int indicator_default=0x7f0e0031;
        public static final int view_pager=0x7f0e03a2;
        public static final int default_bottom_right_indicator=0x7f0e03a5;
        public static final int indicator_anim_circle=0x7f0e002f;
        public static final int default_center_bottom_indicator=0x7f0e03a4;
        public static final int default_center_top_indicator=0x7f0e03a7;
        public static final int default_center_top_right_indicator=0x7f0e03a8;
        public static final int default_center_indicator=0x7f0e03a3;
        public static final int default_center_top_left_indicator=0x7f0e03a9;
        public static final int indicator_anim_line=0x7f0e0030;
        public static final int slider_image=0x7f0e051e;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f0b0001;
    }

    public static final class layout {
        public static final int layout_anim_line_indicator=0x7f030109;
        public static final int layout_default_indicator=0x7f03012d;
        public static final int render_type_default=0x7f030194;
        public static final int layout_anim_circle_indicator=0x7f030108;
    }

    public static final class style {
        public static final int BottomLeft=0x7f0a0056;
        public static final int Center=0x7f0a0058;
        public static final int BottomRight=0x7f0a0057;
        public static final int CenterBottom=0x7f0a0059;
        public static final int CenterTop=0x7f0a005a;
        public static final int CenterTopLeft=0x7f0a005b;
        public static final int CenterTopRight=0x7f0a005c;
        public static final int AnimLineIndicator=0x7f0a004b;
    }

    public static final class styleable {
        public static final int AnimIndicator_ci_margin = 2;

        public static final int[] CirclePageIndicator = { android.R.attr.orientation, android.R.attr.background,
            R.attr.centered, R.attr.strokeWidth, R.attr.fillColor, R.attr.pageColor, R.attr.radius,
            R.attr.strokeColor, 0x7f01007b };
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 3;

        public static final int[] ViewPagerIndicator = {
            0x7f01014e, 0x7f01014f, 0x7f010150, 0x7f010151,
            0x7f010152, 0x7f010153
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;

        public static final int[] AnimIndicator = { R.attr.ci_width, R.attr.ci_height,
            R.attr.ci_margin, R.attr.ci_animator, R.attr.ci_drawable };
        public static final int AnimIndicator_ci_width = 0;
        public static final int AnimIndicator_ci_height = 1;
        public static final int AnimIndicator_ci_animator = 3;
        public static final int AnimIndicator_ci_drawable = 4;

        public static final int[] InfiniteIndicatorLayout = {
            0x7f0100ac
        };
        public static final int InfiniteIndicatorLayout_indicator_type = 0;
    }
}
