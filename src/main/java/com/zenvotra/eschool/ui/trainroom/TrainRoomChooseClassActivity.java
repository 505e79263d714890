/*
 * Lets a user pick class periods for one training room on a grid of seven day columns by twelve
 * period rows, then sends the picks back over EventBus and closes. setData registers with EventBus
 * and runs reqTimeWeek through RESTUtil's task executor. Its response fills times, and refreshUI
 * picks the flagged week, stores that week's dates in weektimes and calls SetView. SetView adds
 * the header row and runs reqWeekPlan, which loads the existing bookings into plans and then adds
 * the twelve period rows built by getLayout. Tapping the title opens a week popup; choosing a week
 * clears the grid and myplans and calls SetView again. Cell taps add or remove entries in myplans,
 * and the submit button posts them.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.officedoc.CurrentTime;
import com.zenvotra.common.http.officedoc.WeeksPlan;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.bubble.ArrowDirection;
import com.zenvotra.common.widget.bubble.BubbleLayout;
import com.zenvotra.common.widget.bubble.BubblePopupHelper;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.SquareCheckBox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomChooseClassActivity extends BaseTitleActivity {
    /**
     * Header labels, one per grid column. Index 0 to 6 lines up with the same index in weektimes.
     */
    private String[] weeks = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Seven empty items that only give each period row its cell count. Its length also marks the
     * last column in getLayout.
     */
    private String[] weeknull = new String[]{"", "", "", "", "", "", ""};
    /**
     * Dates of the shown week, from CurrentTime.getTimeArr. The code reads indexes 0 to 6 and
     * characters 5 to 9 of each, so it needs seven entries of at least ten characters. It stays
     * null until a week is chosen.
     */
    private String[] weektimes;
    private LinearLayout class_grid_layout;
    private ImageView leftIv;
    private ImageView middleIv;
    private TextView middleTv;
    private Button rightBtn;
    /**
     * The week popup. Every dismiss this class makes also sets it to null, and onOtherClick also
     * checks isShowing before it toggles.
     */
    private PopupWindow mPopWindow;
    private ListView mProvinceListView;
    private mBaseAdapter adapter;
    /**
     * Weeks returned by the server. It starts as an empty list in setData and is replaced by the
     * response body.
     */
    private List<CurrentTime> times;
    private PopupWindow bubblePop;
    /**
     * Bookings already held for the shown week, set by reqWeekPlan. A cell whose date and period
     * match one of them gets a hook and cannot be picked.
     */
    private List<WeeksPlan> plans;
    /**
     * The user's new picks. Every entry shares one date, there are at most six, and the list is
     * replaced with an empty one whenever another week is chosen.
     */
    private List<WeeksPlan> myplans;
    private ScrollView scrollView;
    /**
     * Training room id from the intent. reqWeekPlan parses it with Long.parseLong, so it must be
     * numeric.
     */
    private String traId;
    private View parent;


    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        // Taps that come within the fast-double-click window are dropped whole.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            if (id == leftIv.getId()) {
                finish();
            } else if (id == rightBtn.getId()) {
                // The week popup is closed before submit is checked, whatever the outcome.
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    mPopWindow = null;
                }
                // An empty selection keeps the screen open with a toast. Otherwise the selection
                // is posted as a DataChanged event and the activity finishes, so only a registered
                // subscriber receives it.
                if (myplans.size() == 0) {
                    ToastManager.getInstance(getContext()).show("请申请课时后再进行提交");
                } else {
                    EventBus.getDefault().post(initEventData(myplans));
                    finish();
                }
            } else if (id == middleIv.getId() || id == middleTv.getId()) {
                // The title works as a toggle only once weeks have loaded. A second tap closes the
                // open popup, and otherwise a new popup is built.
                if (times != null && !times.isEmpty()) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                        mPopWindow = null;
                    } else {
                        showPopView();
                    }
                }
            }
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_class_grid;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Hides the base title bar because this layout supplies its own title views, found below.
        showTopView(false);
        class_grid_layout = (LinearLayout) findViewById(R.id.class_grid_layout);
        leftIv = (ImageView) findViewById(R.id.title_left_iv);
        middleIv = (ImageView) findViewById(R.id.title_week_iv);
        rightBtn = (Button) findViewById(R.id.title_submit_btn);
        middleTv = (TextView) findViewById(R.id.title_middle_tv);
        scrollView = (ScrollView) findViewById(R.id.sv_choose_class_bg);
    }

    @Override
    public void initParams() {
        traId = getIntent().getStringExtra("KEY_ID");
    }

    @Override
    public void setData() {
        showWaiting("加载数据中,请稍后…");
        // Both lists are created before the request so that taps made while loading see empty
        // lists rather than null.
        myplans = new ArrayList<>();
        times = new ArrayList<>();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The week request starts through RESTUtil's executor instead of inline.
        RESTUtil.getRest().executeTask(mTimeWeekRunnable);
    }

    Runnable mTimeWeekRunnable = new Runnable() {
        @Override
        public void run() {
            reqTimeWeek();
        }
    };

    private void showPopView() {
        // The decor view is the anchor for showAtLocation below.
        parent = getWindow().getDecorView();
        View popView = View.inflate(getContext(), R.layout.view_select_weeks_list, null);
        mProvinceListView = (ListView) popView.findViewById(R.id.province);
        // A new list and adapter are built on each open and fed the current times.
        adapter = new mBaseAdapter(mProvinceListView,R.layout.textview_choose_week);
        mProvinceListView.setAdapter(adapter);
        adapter.setData(times);
        // Fixed 400 by 610 pixel popup, shown centered 222 pixels below the top of the window.
        mPopWindow = new PopupWindow(popView, 400, 610);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // A background drawable together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 222);
        mProvinceListView.setOnItemClickListener(itemListener);
    }

    @Override
    public void setListener() {
        middleTv.setOnClickListener(this);
        middleIv.setOnClickListener(this);
        leftIv.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        // Any touch on the grid closes the week popup. Returning false lets the ScrollView still
        // receive the touch and scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                    mPopWindow = null;
                }
                return false;
            }
        });
    }

    /**
     * Week list adapter. The flagged entry gets a suffix and a gray background, and the others get
     * white. Both branches set the background because row views are reused.
     */
    private class mBaseAdapter extends CommonAdapter<CurrentTime> {
        public mBaseAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(com.zenvotra.common.base.adapter.ViewHolder mHolder, CurrentTime item, boolean isScrolling) {
            if (item.isStatus()) {
                mHolder.setText(R.id.tv_choose_week, item.getWeek() + "  (本周)")
                        .setBackgroundColor(R.id.tv_choose_week, TrainRoomChooseClassActivity.this.getResources().getColor(R.color.gray));
            } else {
                mHolder.setText(R.id.tv_choose_week, item.getWeek())
                        .setBackgroundColor(R.id.tv_choose_week, TrainRoomChooseClassActivity.this.getResources().getColor(R.color.white));
            }

        }
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a week closes the popup, clears the grid, shows the week name, stores its
            // dates and starts a fresh selection. SetView then rebuilds the header and reloads the
            // bookings; plans keeps the old week's bookings until that response arrives.
            if (parent == mProvinceListView) {
                mPopWindow.dismiss();
                mPopWindow = null;
                class_grid_layout.removeAllViews();
                middleTv.setText(times.get(position).getWeek());
                weektimes = times.get(position).getTimeArr();
                myplans = new ArrayList<>();
                SetView();
            }
        }
    };
    Runnable mWeekPlanRunnable = new Runnable() {
        @Override
        public void run() {
            reqWeekPlan();
        }
    };

    /**
     * Loads the week list. It needs a cached login, and without one it only hides the waiting
     * dialog. An error body is turned into a message, and both callbacks hide the dialog.
     */
    private void reqTimeWeek() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        // A true result from showNetError skips the request.
        if (showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<List<CurrentTime>> mCall = mRestService.getTime(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<CurrentTime>>() {
            @Override
            public void onResponse(Response<List<CurrentTime>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // The body replaces times. A null body leaves times null, which the title-tap
                    // check in onOtherClick guards against.
                    times = response.body();
                    if (times != null && !times.isEmpty()) {
                        refreshUI(times);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads the existing bookings for the shown week, from its first date weektimes[0] to its last
     * date weektimes[6], for this training room.
     */
    private void reqWeekPlan() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        if (showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
        Call<List<WeeksPlan>> mCall = mRestService.getWeeksPlan(Long.parseLong(traId), weektimes[0], weektimes[6], mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<WeeksPlan>>() {
            @Override
            public void onResponse(Response<List<WeeksPlan>> response, Retrofit retrofit) {
                // plans is replaced at the start of every response. On success the body becomes
                // plans and rows 1 to 12 are appended below the header that SetView added.
                plans = new ArrayList<WeeksPlan>();
                if (response.isSuccess()) {
                    plans = response.body();
                    // Rows are built only after the bookings arrive, so each cell's convert can
                    // mark booked slots. With start 1 and end 12, row 1 gets the top border types
                    // and row 12 the bottom ones. On failure only the header row stays.
                    for (int j = 1; j <= 12; j++) {
                        View view = getLayout(j, 1, 12);
                        class_grid_layout.addView(view);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Scans for the first week with its status flag set, shows it and builds its grid. Each
     * unflagged week before it sets the placeholder title, which stays if no week is flagged. For
     * example, with flags false then true, the title is first set to the placeholder and then to
     * the second week's name, and the grid is built once.
     */
    private void refreshUI(List<CurrentTime> times) {
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i).isStatus()) {
                middleTv.setText(times.get(i).getWeek());
                weektimes = times.get(i).getTimeArr();
                SetView();
                break;
            } else {
                middleTv.setText("点击选择日期");
            }
        }
    }

    /**
     * The header must be added before the request, because the response callback appends the
     * period rows after whatever the layout already holds.
     */
    private void SetView() {
        class_grid_layout.addView(getHeadLayout());//添加头显示"星期几"
        RESTUtil.getRest().executeTask(mWeekPlanRunnable);
    }

    /**
     * Header row, using the same layout as the period rows. Each cell hides its checkbox and shows
     * the weekday label and part of that day's date.
     */
    private View getHeadLayout() {
        View view = LayoutInflater.from(this).inflate(R.layout.class_grid_layout, null);
        GridView class_gridview = (GridView) view.findViewById(R.id.class_gridview);
        class_gridview.setAdapter(new VelocityQuickAdapter<String>(this, R.layout.class_grid_item, Arrays.asList(weeks)) {
            @Override
            public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, int position) {
                CheckBox squareBox = (CheckBox) holder.findViewById(R.id.squarebox);
                TextView dateTv = (TextView) holder.findViewById(R.id.train_class_date_tv);
                TextView weekTv = (TextView) holder.findViewById(R.id.train_class_week_tv);
                squareBox.setVisibility(View.GONE);
                weekTv.setVisibility(View.VISIBLE);
                dateTv.setVisibility(View.VISIBLE);
                weekTv.setText(item.toString());
                // Takes characters 5 through 9 of the date at the same column index.
                dateTv.setText(weektimes[position].substring(5, 10));
            }
        });
        return view;
    }

    /**
     * Builds period row i with seven cells. The num label shows i, and start and end tell which
     * rows are first and last so that edge cells get matching border types.
     */
    private View getLayout(final int i, final int start, final int end) {
        View view = LayoutInflater.from(this).inflate(R.layout.class_grid_layout, null);
        TextView num = (TextView) view.findViewById(R.id.num);
        num.setText("" + i);

        GridView class_gridview = (GridView) view.findViewById(R.id.class_gridview);
        class_gridview.setAdapter(
                new VelocityQuickAdapter<String>(this, R.layout.class_grid_item, Arrays.asList(weeknull)) {

                    @Override
                    public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, final int position) {
                        final SquareCheckBox squarebox = (SquareCheckBox) holder.findViewById(R.id.squarebox);
                        final ImageView addview = (ImageView) holder.findViewById(R.id.add);
                        final ImageView hookview = (ImageView) holder.findViewById(R.id.hook);

                        // The border type comes from the column and the row. For example, i=1 at
                        // position 0 gives LEFTTOP, i=12 at position 6 gives RIGHTBOTTOM, and i=5
                        // at position 3 gives CENTER.
                        if (position == 0) {
                            if (i == start) {
                                squarebox.setType(SquareCheckBox.Direction.LEFTTOP);
                            } else if (i == end) {
                                squarebox.setType(SquareCheckBox.Direction.LEFTBOTTOM);
                            } else {
                                squarebox.setType(SquareCheckBox.Direction.LEFT);
                            }
                        } else if (position == weeknull.length - 1) {
                            if (i == start) {
                                squarebox.setType(SquareCheckBox.Direction.RIGHTTOP);
                            } else if (i == end) {
                                squarebox.setType(SquareCheckBox.Direction.RIGHTBOTTOM);
                            } else {
                                squarebox.setType(SquareCheckBox.Direction.RIGHT);
                            }
                        } else {
                            if (i == start) {
                                squarebox.setType(SquareCheckBox.Direction.TOP);
                            } else if (i == end) {
                                squarebox.setType(SquareCheckBox.Direction.BOTTOM);
                            } else {
                                squarebox.setType(SquareCheckBox.Direction.CENTER);
                            }
                        }
                        // Each cell gets its own listener that captures its row i, its column
                        // position and its three views.
                        squarebox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mPopWindow != null) {
                                    mPopWindow.dismiss();
                                    mPopWindow = null;
                                }
                                WeeksPlan plan = new WeeksPlan();
                                // A visible hook marks a slot that plans already holds, so a tap
                                // shows that booking's class name instead of selecting it. The
                                // Sunday column (position 6) puts the bubble on the left. Rows 1
                                // to 6 put it on top, and rows 7 to 12 put it below.
                                if (hookview.getVisibility() == View.VISIBLE) {
                                    // Every booking that matches this cell's date and period shows
                                    // a bubble with its class name.
                                    for (int a = 0; a < plans.size(); a++) {
                                        if (plans.get(a).getDate().equals(weektimes[position]) && plans.get(a).getIndex() == i) {
                                            if (position == 6) {
                                                showBubble(squarebox, plans.get(a).getClassName(), "left");
                                            } else if (i < 7) {
                                                showBubble(squarebox, plans.get(a).getClassName(), "top");
                                            } else if (i > 6) {
                                                showBubble(squarebox, plans.get(a).getClassName(), "bottom");
                                            }
                                        }
                                    }
                                } else {
                                    // A cell without a hook toggles its date and period in
                                    // myplans.
                                    plan.setDate(weektimes[position]);
                                    plan.setIndex(i);
                                    // The first pick is taken without checks and fixes the date
                                    // that all later picks must share.
                                    if (myplans == null || myplans.isEmpty()) {
                                        squarebox.setBackgroundResource(R.color.class_check_bg);
                                        addview.setVisibility(View.VISIBLE);
                                        myplans.add(plan);
                                    } else {
                                        // Every entry carries the same date, so comparing with
                                        // index 0 is enough.
                                        if (plan.getDate().equals(myplans.get(0).getDate())) {
                                            // Collects the periods already picked on that date.
                                            // Tapping a picked period clears its highlight and
                                            // removes it.
                                            List<Integer> integers = new ArrayList<Integer>();
                                            for (int a = 0; a < myplans.size(); a++) {
                                                integers.add(myplans.get(a).getIndex());
                                            }
                                            if (integers.contains(plan.getIndex())) {
                                                squarebox.setBackgroundResource(R.color.white);
                                                addview.setVisibility(View.GONE);
                                                integers.remove(Integer.valueOf(plan.getIndex()));
                                                // Removes the first entry with that period and
                                                // stops. A period is never added twice on a date, so
                                                // one removal is enough.
                                                for (int j = 0; j < myplans.size(); j++) {
                                                    if (plan.getIndex() == myplans.get(j).getIndex()) {
                                                        myplans.remove(myplans.get(j));
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // A size above 5 means six periods are already
                                                // picked, so a seventh is refused. For example, with
                                                // five picked the size is 5 and a sixth is added.
                                                if (myplans.size() > 5) {
                                                    ToastManager.getInstance(getContext()).show("同一天最多只能申请6节课，请重新选择");
                                                } else {
                                                    squarebox.setBackgroundResource(R.color.class_check_bg);
                                                    addview.setVisibility(View.VISIBLE);
                                                    myplans.add(plan);
                                                }
                                            }
                                        } else {
                                            // A different date is refused. To switch days, the
                                            // user must first deselect every pick.
                                            ToastManager.getInstance(getContext()).show("用户只能申请同一天的课程，请重新选择");
                                        }
                                    }
                                }
                            }
                        });
                        // Marks booked cells with a hook and the picked background. The click
                        // handler above tests the hook's visibility to tell booked cells from free
                        // ones.
                        if (plans != null && !plans.isEmpty()) {
                            for (int a = 0; a < plans.size(); a++) {
                                if (plans.get(a).getDate().equals(weektimes[position]) && plans.get(a).getIndex() == i) {
                                    hookview.setVisibility(View.VISIBLE);
                                    squarebox.setBackgroundResource(R.color.class_check_bg);
                                }
                            }
                        }
                    }
                });
        return view;
    }

    /**
     * Builds a 15 pixel high separator strip in the separator color.
     */
    private View spaceLayout() {
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 15));
        view.setBackgroundResource(R.color.class_space_line);
        return view;
    }

    /**
     * Shows a bubble with the class name anchored to v. "left" gives a RIGHT arrow at offset -130,
     * "top" a TOP arrow at -30 and "bottom" a BOTTOM arrow at -230. Any other value shows nothing.
     * bubblePop keeps only the latest bubble.
     */
    private void showBubble(View v, String className, String location) {
        BubbleLayout bubbleLayout = (BubbleLayout) LayoutInflater.from(this).inflate(R.layout.layout_sample_popup, null);
        bubblePop = BubblePopupHelper.create(this, bubbleLayout);
        TextView view = (TextView) bubbleLayout.findViewById(R.id.tv_pop);
        view.setText(className);
        if (location.equals("left")) {
            bubbleLayout.setArrowDirection(ArrowDirection.RIGHT);
            bubblePop.showAsDropDown(v, 0, -130);
        } else if (location.equals("top")) {
            bubbleLayout.setArrowDirection(ArrowDirection.TOP);
            bubblePop.showAsDropDown(v, 0, -30);
        } else if (location.equals("bottom")) {
            bubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);
            bubblePop.showAsDropDown(v, 0, -230);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in setData.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {

    }

    /**
     * Packs the picks under KEY_RESULT with the query type "date". The cast to Serializable holds
     * because the caller passes myplans, which is always an ArrayList.
     */
    private DataChanged<Bundle> initEventData(List<WeeksPlan> plans) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("KEY_RESULT", (Serializable) plans);
        mBundle.putString("KEY_QUERY_TYPE", "date");
        return new DataChanged<Bundle>(mBundle);
    }
}
