/*
 * Shows one dorm room's student roster and lets a patroller mark or unmark students as absent for
 * today, then submits that absence list to the dormitory service. loadData starts two independent
 * requests: getStudent fills the adapter with the roster, and getreferstatus loads today's patrol
 * record into studentData, whose absence and leave id lists drive each row's label when
 * fillAdapterData binds it. Tapping a row's status area runs clickSign, which highlights the row
 * and opens the bottom bar; its button runs clickAbsenceOrLate, which edits studentData's absence
 * list in place. The header's right action sends that same list, and on success may cache the room
 * locally before finishing.
 */
package com.zenvotra.eschool.ui.home;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseSidebarHeaderActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.db.bean.DormsData;
import com.zenvotra.common.db.bean.DormsStudentData;
import com.zenvotra.common.db.bean.StudentData;
import com.zenvotra.common.ease.ui.LinkmanDetailsActivity;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MyBedRoomCloudList;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生名单Activity
 *
 */
@SuppressLint("ResourceAsColor")
public class BedroomOndutyDataActivity extends
        BaseSidebarHeaderActivity {

    /**
     * Room passed in by the caller; its id, major, class name and number feed the requests and the
     * header texts.
     */
    private DormsData mDormsData;

    private Button btn_lata;
    private Button btn_truant;
    private LinearLayout llyt_truant;
    private LinearLayout llyt_absence;
    private TextView tv_all_nums;
    private TextView tv_leave_nums;
    private LinearLayout llyt_late;
    private TextView tv_absence_nums;
    /**
     * Adapter position of the row whose status icon is highlighted and whose bottom bar is open;
     * -1 means none.
     */
    private int openstatusPos = -1;
    /**
     * Read from the launching intent; when true, a successful submit also records this room in the
     * local patrol cache.
     */
    private boolean isSave = false;
    /**
     * Maps adapter position to whether that row's student is in the absence list. It is rebuilt
     * row by row in fillAdapterData, so it only holds entries for rows that have been bound.
     */
    private SparseBooleanArray absencePos = new SparseBooleanArray();

    @Override
    public void initParams() {

        super.initParams();

        // Assumes the caller always supplies KEY_BEDROOM; the getters below would fail on a
        // missing room.
        mDormsData = (DormsData) getIntent().getSerializableExtra("KEY_BEDROOM");
        isSave = getIntent().getBooleanExtra("KEY_QUERY_TYPE", false);
        id = mDormsData.getId();
        // Joins major and class name with no separator, e.g. major "Math" and class "2" give
        // "Math2".
        name = String.format("%s%s", mDormsData.getMajor(), mDormsData.getClassName());
        bedroomnum = mDormsData.getNo();
        setMiddleTxt(bedroomnum);
        setContentTxt(name);
    }

    @Override
    public void onCenterViewCreated(View view) {
        super.onCenterViewCreated(view);

        btn_lata = (Button) findViewById(R.id.btn_lata);
        btn_truant = (Button) findViewById(R.id.btn_truant);

        tv_all_nums = (TextView) findViewById(R.id.tv_all_nums);
        tv_leave_nums = (TextView) findViewById(R.id.tv_leave_nums);
        tv_absence_nums = (TextView) findViewById(R.id.tv_absence_nums);

        llyt_late = (LinearLayout) findViewById(R.id.llyt_late);
        llyt_truant = (LinearLayout) findViewById(R.id.llyt_truant);
        llyt_absence = (LinearLayout) findViewById(R.id.llyt_absence);

        // Bottom action bar shown by clickSign; it holds the absence toggle button.
        layout = (LinearLayout) findViewById(R.id.llyt_bottom);

        // Only the absence counter and the single toggle button stay visible; the late and truant
        // blocks are hidden.
        btn_lata.setVisibility(View.GONE);
        llyt_absence.setVisibility(View.VISIBLE);
        llyt_late.setVisibility(View.GONE);
        llyt_truant.setVisibility(View.GONE);

        btn_truant.setText("缺勤");

        // The toggle button acts on the row last stored in position by clickSign.
        btn_truant.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickAbsenceOrLate();
            }
        });
    }

    @Override
    public void rightClick(View v) {
        // The absence list is read when the tap happens; a missing patrol record blocks the
        // submit.
        if (studentData == null) {
            ToastManager.getInstance(getContext()).show("巡查记录未加载");
            return;
        }
        // Double taps within the helper's window are rejected so the same record is not submitted
        // twice.
        if (!BtnClickUtils.isFastDoubleClick()) {
            //点击提交
            submitstatus(id, studentData.getAbsence());
            // Records a statistics event for each submit attempt, before the request completes.
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QSXCSUBMIT.name(), UMengDataDistribution.ES_MAIN_QSXCSUBMIT.value());
        } else {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
    }

    /**
     * 缓存巡寝名单
     */
    private void cacheClass() {
        // The cache file name joins the cached list's class name with the account type's value,
        // e.g. value 2 gives "<class name>_2", so each account type keeps its own patrol list.
        String cacheFileName = String.format(
                "%s_%d",
                MyBedRoomCloudList.class.getName(),
                AppUtil.getAccountType(getContext()).value());
        MyBedRoomCloudList mclassCloudList = (MyBedRoomCloudList) AppUtil
                .getCacheResp(getContext(), cacheFileName);
        List<DormsData> mDatas = new ArrayList<DormsData>();
        // With no cache yet, a new list is started holding just this room, flagged as patrolled.
        if (mclassCloudList == null) {
            mclassCloudList = new MyBedRoomCloudList();
            mDormsData.setPatrol(true);
            mDatas.add(mDormsData);
        } else {
            mDatas = mclassCloudList.getInfos();
            if (mDatas != null) {
                boolean contains = false;
                // Rooms are matched by id, so a room already in the cache is not added twice.
                for (int i = 0; i < mDatas.size(); i++) {
                    if (mDormsData.getId().equals(mDatas.get(i).getId())) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    mDormsData.setPatrol(true);
                    mDatas.add(mDormsData);
                }
            }
        }
        // Writes the list back into the cached object, then saves the whole object under the same
        // name.
        mclassCloudList.setInfos(mDatas);

        AppUtil.saveObject(getContext(), mclassCloudList, cacheFileName);
    }

    /**
     * These four flags configure the base screen: search box and letter sidebar on, time frame and
     * course selector off.
     */
    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return true;
    }

    @Override
    protected boolean showTimeFrame() {
        return false;
    }

    @Override
    protected boolean showCourseRadioGroup() {
        return false;
    }

    @Override
    protected int adapterLayoutId() {
        // Row layout used for every student in the adapter.
        return R.layout.layout_classroom_refer_data_item;
    }

    private LinearLayout layout;
    /**
     * Room id, "major+class" label and room number, all set in initParams from the intent's room.
     */
    private String id, name, bedroomnum;
    /**
     * Today's patrol record; stays null until getreferstatus succeeds with a body, and submit and
     * the toggle are blocked until then.
     */
    private DormsStudentData studentData;
    /**
     * Roster last returned by the server; its size is shown as the total count.
     */
    private List<StudentData> mDatas = new ArrayList<StudentData>();

    /**
     * Both requests run on their own threads and may finish in either order; whichever arrives
     * second brings the rows up to date.
     */
    @Override
    protected void loadData() {
        getreferstatus(id);
        getStudent();
    }

    /**
     * Fetches the room's students with the cached login token; with no cached login, no request is
     * made.
     */
    private void getStudent() {
        new Thread() {
            @Override
            public void run() {
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                        LoginResp.class);
                if (mLoginResp != null) {
                    RESTService mRestService = RESTUtil.getRest().getService(
                            "uc");

                    Call<List<StudentData>> mCall = mRestService.getdormstudent(
                            mLoginResp.getAccessToken(), id);
                    mCall.enqueue(new Callback<List<StudentData>>() {
                        @Override
                        public void onResponse(Response<List<StudentData>> response,
                                               Retrofit retrofit) {
                            if (response.isSuccess()) {
                                List<StudentData> mBaseResp = response.body();
                                if (mBaseResp != null) {
                                    LogUtils.e(mBaseResp.toString());

                                    // The field is replaced by the server's list rather than
                                    // merged, so a reload shows only the latest roster.
                                    mDatas = mBaseResp;

                                    //集合不为空拼音比较
                                    if (mDatas != null) {
                                        // Each student gets its initial letter set before the list
                                        // reaches the adapter, which the sidebar's letter grouping
                                        // relies on.
                                        for (int i = 0; i < mDatas.size(); i++) {
                                            mDatas.get(i).setInitialLetter();
                                        }
                                        addDataToAdapter(mDatas);
                                    }
                                } else {
                                    // A successful status with an empty body clears the adapter
                                    // and passes the error body to the parser.
                                    addDataToAdapter(null);
                                    ErrorParseHelper.parseErrorMsg(getContext(),
                                            response.errorBody());
                                }
                            }

                            hideWaiting();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            hideWaiting();
                            // A network failure also clears the roster, so stale rows are not left
                            // on screen.
                            addDataToAdapter(null);
                            LogUtils.e(throwable.getLocalizedMessage());
                        }
                    });
                }
            }
        }.

                start();
    }

    /**
     * 获取寝室巡查记录
     *
     * @param roomId
     */
    protected void getreferstatus(String roomId) {
        // Loads today's record for the room, using the current date from TimeParser.
        new Thread() {
            @Override
            public void run() {
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                        LoginResp.class);
                if (mLoginResp != null) {
                    RESTService mRestService = RESTUtil.getRest().getServiceAt8083("dormitory");

                    Call<DormsStudentData> mCall = mRestService.getdormstudentstatus(
                            mLoginResp.getAccessToken(), roomId, TimeParser.getDate());
                    mCall.enqueue(new Callback<DormsStudentData>() {
                        @Override
                        public void onResponse(Response<DormsStudentData> response,
                                               Retrofit retrofit) {
                            if (response.isSuccess()) {
                                DormsStudentData mBaseResp = response.body();
                                if (mBaseResp != null) {
                                    LogUtils.e(mBaseResp.toString());

                                    studentData = new DormsStudentData();
                                    // The response object itself becomes the shared record, so
                                    // later toggles edit this object's absence list directly.
                                    studentData = mBaseResp;
                                }
                            } else {
                                ErrorParseHelper.parseErrorMsg(getContext(),
                                        response.errorBody());
                            }

                            hideWaiting();
                            // Rebinds all rows so absence and leave labels appear even when the
                            // roster was drawn before this record arrived.
                            notifiDataSetChange();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            hideWaiting();
                            LogUtils.e(throwable.getLocalizedMessage());
                        }
                    });
                }
            }
        }.

                start();
    }

    /**
     * 提交寝室巡查记录
     *
     * @param roomId
     */
    protected void submitstatus(String roomId, List<String> absence) {
        // Sends today's date, the room id and the absence id list; rightClick passes the live list
        // from studentData, so it carries every toggle made so far.
        new Thread() {
            @Override
            public void run() {
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                        LoginResp.class);
                if (mLoginResp != null) {
                    RESTService mRestService = RESTUtil.getRest().getServiceAt8083("dormitory");

                    Call<ResultResp> mCall = mRestService.dormitory(
                            mLoginResp.getAccessToken(), TimeParser.getDate(), roomId, absence);
                    mCall.enqueue(new Callback<ResultResp>() {
                        @Override
                        public void onResponse(Response<ResultResp> response,
                                               Retrofit retrofit) {
                            if (response.isSuccess()) {
                                ResultResp mBaseResp = response.body();
                                // Success needs both a body and its result flag; otherwise a
                                // failure toast is shown and the screen stays open.
                                if (mBaseResp != null && mBaseResp.isResult()) {
                                    LogUtils.e(mBaseResp.toString());
                                    ToastManager.getInstance(getContext()).show("提交成功");
                                    // Only set when the caller passed KEY_QUERY_TYPE as true.
                                    if (isSave) {
                                        cacheClass();
                                    }
                                    // The screen closes only after a confirmed success, so a
                                    // failed submit can be retried.
                                    finish();
                                } else {
                                    ToastManager.getInstance(getContext()).show("提交失败");
                                }
                            } else {
                                ErrorParseHelper.parseErrorMsg(getContext(),
                                        response.errorBody());
                            }

                            hideWaiting();
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            hideWaiting();
                            LogUtils.e(throwable.getLocalizedMessage());
                        }
                    });
                }
            }
        }.

                start();
    }

    /**
     * Left empty, so no letter header text is filled in above groups of rows.
     */
    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter,
                                    String letter) {
    }

    /**
     * Binds one student row. Each call first resets the row to the unmarked state, then applies
     * absence and leave from studentData, because recycled views may still show another student's
     * marks.
     */
    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder,
                                                       T item, boolean isScrolling) {
        // The holder's position is used as the key in absencePos and openstatusPos and is captured
        // for the click handler.
        final int position = mHolder.getPosition();
        final StudentData mData = (StudentData) item;

        RoundTextView mRoundTextView = (RoundTextView) mHolder.findViewById(R.id.classroom_data_ondutied);
        RelativeLayout relativeLayout = (RelativeLayout) mHolder.findViewById(R.id.rllyt_status);

        ImageView imageView = (ImageView) mHolder.findViewById(R.id.classroom_data_icon);
        EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), imageView);

        // Total roster size, refreshed on every bind.
        tv_all_nums.setText("" + mDatas.size());

        //点击状态
        if (openstatusPos == position) {
            // kc3 marks the row whose bar is open; every other row gets kc1.
            mHolder.setBackgroundRes(R.id.classroom_data_status, R.drawable.kc3);
        } else {
            mHolder.setBackgroundRes(R.id.classroom_data_status, R.drawable.kc1);
        }

        mHolder.setText(R.id.classroom_data_name, mData.getName());

        // Tapping the avatar opens contact details for this student's id.
        mHolder.setOnClickListener(R.id.classroom_data_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                skipToActivity(LinkmanDetailsActivity.class, new String[]{
                        "userId"}, new String[]{mData.getId()});
            }
        });

        mHolder.setOnClickListener(R.id.rllyt_status, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickSign(mHolder, position);
            }
        });

        // Default unmarked state: empty label, the same red used for absence, and a tappable
        // status area.
        mRoundTextView.setText("");
        mRoundTextView.setRoundColor(Color.parseColor("#ef8f7f"));
        // Clears this position's absence flag so it is set again only if the current record lists
        // the student.
        absencePos.delete(position);
        relativeLayout.setEnabled(true);
        // The status area's first background is cached as a ConstantState in a view tag so later
        // binds can restore it after a grey leave fill; Boolean.FALSE records that there was none,
        // and null is then set.
        Object defaultBg = relativeLayout.getTag(R.id.rllyt_status);
        if (defaultBg == null) {
            Drawable bg = relativeLayout.getBackground();
            defaultBg = (bg != null && bg.getConstantState() != null) ? bg.getConstantState() : Boolean.FALSE;
            relativeLayout.setTag(R.id.rllyt_status, defaultBg);
        }
        relativeLayout.setBackgroundDrawable(defaultBg instanceof Drawable.ConstantState
                ? ((Drawable.ConstantState) defaultBg).newDrawable() : null);

        if (studentData != null) {
            //缺勤
            if (studentData.getAbsence() != null) {
                // Counters are only updated when the record has a list; without a record they keep
                // their last text.
                tv_absence_nums.setText("" + studentData.getAbsence().size());
                //缺勤学生
                if (studentData.getAbsence().contains(mData.getId())) {
                    absencePos.put(position, true);
                    mRoundTextView.setRoundColor(Color.parseColor("#ef8f7f"));
                    mRoundTextView.setText("缺勤");
                }
            }

            //请假
            if (studentData.getLeave() != null) {
                tv_leave_nums.setText("" + studentData.getLeave().size());
                //请假学生
                if (studentData.getLeave().contains(mData.getId())) {
                    relativeLayout.setEnabled(false);
                    mRoundTextView.setRoundColor(Color.parseColor("#82cfc1"));
                    mRoundTextView.setText("请假");
                    mHolder.setBackgroundRes(R.id.classroom_data_status, R.drawable.kc2);
                    mHolder.setBackgroundColor(R.id.rllyt_status, Color.parseColor("#eeeeee"));
                }
            }
        }
    }

    /**
     * Last row tapped through clickSign; clickAbsenceOrLate reads it to find the student to
     * toggle.
     */
    private int position;

    /**
     * Sets the button label from the row's absence flag and toggles the bar. Example: bar hidden,
     * tap row 3 gives openstatusPos 3 and shows the bar; tapping row 3 again gives -1 and hides
     * it; tapping row 5 instead moves the highlight to 5 and keeps the bar open.
     */
    private void clickSign(ViewHolder mHolder, int position) {

        this.position = position;

        if (absencePos.get(position)) {
            btn_truant.setText("撤销");
        } else {
            btn_truant.setText("缺勤");
        }

        if (layout.getVisibility() == View.GONE) {
            openstatusPos = position;
            layout.setVisibility(View.VISIBLE);
        } else {
            if (openstatusPos == position) {
                openstatusPos = -1;
                layout.setVisibility(View.GONE);
            } else {
                openstatusPos = position;
            }
        }
        notifiDataSetChange();
    }

    /**
     * Adds or removes the selected student's id in the record's absence list, then closes the bar
     * and clears the highlight.
     */
    private void clickAbsenceOrLate() {

        if (studentData == null || studentData.getAbsence() == null) {
            ToastManager.getInstance(getContext()).show("巡查记录未加载");
            return;
        }

        // Looks up the student by the stored adapter position, so it depends on the list order
        // being unchanged since the tap.
        StudentData mData = (StudentData) getAdapter().getItem(position);

        openstatusPos = -1;
        //缺勤
        if (absencePos.get(position)) {
            // Removing the id from the shared list is what takes the student out of the next
            // submit.
            studentData.getAbsence().remove(mData.getId());
            absencePos.append(position, false);
            btn_truant.setText("缺勤");
        } else {
            studentData.getAbsence().add(mData.getId());
            absencePos.append(position, true);
            btn_truant.setText("撤销");
        }

        // The rebind rebuilds absencePos and the absence count from the edited list.
        notifiDataSetChange();
        layout.setVisibility(View.GONE);
    }

    /**
     * Row clicks are handled through the status area and avatar listeners set in fillAdapterData,
     * so this does nothing.
     */
    @Override
    public <T extends FilterData> void onItemClick(T item) {

    }
}
