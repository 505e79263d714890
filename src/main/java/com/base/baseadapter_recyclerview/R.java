package com.base.baseadapter_recyclerview;

public final class R {
    public static final class attr {
        public static final int layoutManager=0x7f0100d8;
        public static final int reverseLayout=0x7f0100da;
        public static final int spanCount=0x7f0100d9;
        public static final int stackFromEnd=0x7f0100db;
    }
    public static final class dimen {
        /**  How much scrolling must occur until a dragged View changes position. 
 <p>This can be a dimension value, or a dimension resource.
         */
        public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0900e2;
        /**  How much velocity must be present to animate the escape of a View that was swiped or
 dragged away.
 <p>This can be a dimension value, or a dimension resource.
         */
        public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0900e3;
        /**  The minimum horizontal distance for movement to initiate a dismissing fling.
 <p>This can be a dimension value, or a dimension resource.
         */
        public static final int item_touch_helper_swipe_escape_velocity=0x7f0900e4;
    }
    public static final class id {
        public static final int item_touch_helper_previous_elevation=0x7f0e000f;
    }
    public static final class string {
        public static final int app_name=0x7f07015f;
    }
    public static final class styleable {
        public static final int[] RecyclerView={
            0x010100c4, 0x7f0100d8, 0x7f0100d9, 0x7f0100da,
            0x7f0100db
        };
        public static final int RecyclerView_android_orientation=0;
        public static final int RecyclerView_layoutManager=1;
        public static final int RecyclerView_reverseLayout=3;
        public static final int RecyclerView_spanCount=2;
        public static final int RecyclerView_stackFromEnd=4;
    }
}
