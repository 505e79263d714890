/*
 * Shows a contacts screen whose visible entries depend on the client type, and fills a list of the
 * user's classes from the "uc" REST service. onCenterViewCreated binds the views and shows the
 * entries for the current role. setData fetches the classes and hands the rows to UserListAdapter
 * on lv_students. onOtherClick either toggles an inline list, keeping a 0/1 flag per list, or
 * opens LinkManActivity with a title extra. Tapping a class row opens LinkManActivity with that
 * class's id.
 */
package com.zenvotra.common.ease.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.db.bean.ClassData;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.widget.CircleTextView;
import com.zenvotra.common.widget.EaseFriendsItem;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class FriendsActivity extends BaseTitleActivity {
    /**
     * Background colours for the row icons, cycled by position modulo the array length of 4:
     * position 5 gives index 1, "#9bd4b8", so neighbouring rows differ in colour.
     */
    private static final String[] BEDROOM_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};

    /**
     * Entry rows. onCenterViewCreated makes only the ones for the current client type visible, and
     * onOtherClick compares their view ids.
     */
    private EaseFriendsItem cmi_patriarch;

    private EaseFriendsItem cmi_students;

    private EaseFriendsItem cmi_workmates;

    private EaseFriendsItem cmi_teacher;

    private EaseFriendsItem cmi_classmate;

    /**
     * Inline lists below the parent and student entries, shown and hidden by onOtherClick;
     * lv_students gets the class adapter in setData.
     */
    private ListView lv_patriarch;

    private ListView lv_students;

    /**
     * 标志位，标志列表是否已展开
     */
    private int patriarchExpanded = 0;
    /**
     * Expansion flag for the students list, like patriarchExpanded: 0 means collapsed, 1 means
     * expanded.
     */
    private int studentsExpanded = 0;
    /**
     * Class rows from the last successful response. setData replaces the whole list rather than
     * appending, and the list may become null if the response carries no rows, in which case no
     * adapter is set.
     */
    private List<ClassData> data = new ArrayList<>();

    @Override
    public int centerLayoutId() {
        return R.layout.em_fragment_friends;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("通讯录");
        hideRight();
        cmi_patriarch = (EaseFriendsItem) findViewById(R.id.cmi_patriarch);
        cmi_students = (EaseFriendsItem) findViewById(R.id.cmi_students);
        cmi_workmates = (EaseFriendsItem) findViewById(R.id.cmi_workmates);
        cmi_teacher = (EaseFriendsItem) findViewById(R.id.cmi_teacher);
        cmi_classmate = (EaseFriendsItem) findViewById(R.id.cmi_classmate);

        lv_students = (ListView) findViewById(R.id.lv_students);
        lv_patriarch = (ListView) findViewById(R.id.lv_patriarch);

        // Student accounts get the teacher and classmate entries, teachers get students and
        // workmates, and parents get only the teacher entry; any other client type changes no
        // visibility here.
        if (ClientType.STUDENT.equals(AppUtil.getClientType(this))) {
            cmi_teacher.setVisibility(View.VISIBLE);
            cmi_classmate.setVisibility(View.VISIBLE);
        } else if (ClientType.TEACHER.equals(AppUtil.getClientType(this))) {
            cmi_students.setVisibility(View.VISIBLE);
            cmi_workmates.setVisibility(View.VISIBLE);
        } else if (ClientType.PARENT.equals(AppUtil.getClientType(this))) {
            cmi_teacher.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

        // The cached login is read on a worker thread. The request itself is enqueued
        // asynchronously, so the thread ends right after enqueue.
        new Thread() {
            @Override
            public void run() {
                LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                // Without a cached login nothing is requested and the students list keeps no
                // adapter.
                if (loginResp != null) {
                    RESTService restService = RESTUtil.getRest().getService("uc");
                    Call<ListResp<ClassData>> call = restService.getclass(loginResp.getAccessToken(), loginResp.getAccountId(), 1000, 1);
                    call.enqueue(new retrofit.Callback<ListResp<ClassData>>() {
                        @Override
                        public void onResponse(Response<ListResp<ClassData>> response, Retrofit baseRetrofit) {
                            if (response.isSuccess()) {
                                ListResp<ClassData> baseResp = response.body();
                                if (baseResp != null) {
                                    LogUtils.e(baseResp.toString() + "\r\n" + baseRetrofit.baseUrl());
                                    data = baseResp.getRows();

                                    // A fresh adapter is built over the new rows each time, so a
                                    // later response replaces the shown list instead of merging
                                    // into it.
                                    if (data != null)
                                        lv_students.setAdapter(new UserListAdapter(FriendsActivity.this, data));

                                }
                            } else {
                                // HTTP errors are handed to ErrorParseHelper with the error body;
                                // transport failures below are only logged.
                                ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            LogUtils.e(throwable.getLocalizedMessage());
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void setListener() {
        // The activity itself listens on all five entries, and onOtherClick tells them apart by
        // view id.
        cmi_patriarch.setOnClickListener(this);
        cmi_students.setOnClickListener(this);
        cmi_workmates.setOnClickListener(this);
        cmi_teacher.setOnClickListener(this);
        cmi_classmate.setOnClickListener(this);


    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // Parent and student entries expand in place. From 0 the list is shown with the bottom
        // arrow and the flag set to 1; from 1 it is hidden with the top arrow and reset to 0, so
        // each click flips the state.
        if (id == cmi_patriarch.getId()) {
            if (patriarchExpanded == 0) {
                cmi_patriarch.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_bottom));
                lv_patriarch.setVisibility(View.VISIBLE);
                patriarchExpanded = 1;
            } else if (patriarchExpanded == 1) {
                cmi_patriarch.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_top));
                lv_patriarch.setVisibility(View.GONE);
                patriarchExpanded = 0;
            }

        } else if (id == cmi_students.getId()) {
            if (studentsExpanded == 0) {
                cmi_students.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_bottom));
                lv_students.setVisibility(View.VISIBLE);
                studentsExpanded = 1;
            } else if (studentsExpanded == 1) {
                cmi_students.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_top));
                lv_students.setVisibility(View.GONE);
                studentsExpanded = 0;
            }

        } else if (id == cmi_workmates.getId()) {
            // The other entries open LinkManActivity with only a "title" extra (school colleagues,
            // my teachers, my classmates). Only the colleagues entry also records an analytics
            // event.
            skipToActivity(LinkManActivity.class, new String[]{"title"}, new String[]{"学校同事"});
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TS.name(), UMengDataDistribution.ES_CHAT_TS.value());

        } else if (id == cmi_teacher.getId()) {
            //我的老师
            skipToActivity(LinkManActivity.class, new String[]{"title"}, new String[]{"我的老师"});


        } else if (id == cmi_classmate.getId()) {
            //我的同学
            skipToActivity(LinkManActivity.class, new String[]{"title"}, new String[]{"我的同学"});


        }
    }



    /**
     * Adapter for the class rows. It keeps the list reference it was given, which getCount and
     * getItem read, and it uses the position as the item id.
     */
    class UserListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ClassData> infos;
        private ViewHolder holder;
        private ClassData info;

        public UserListAdapter(Context context, List<ClassData> infos) {
            inflater = LayoutInflater.from(context);
            this.infos = infos;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view has its child views looked up once and cached in a
            // ViewHolder stored as its tag, and a reused view gets its holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.em_friends_item, null);
                holder.content = (CircleTextView) convertView.findViewById(R.id.bedroom_icon);
                holder.rllyt_myfriends = (RelativeLayout) convertView.findViewById(R.id.rllyt_myfriends);
                holder.tv_name = (TextView) convertView.findViewById(R.id.bedroom_desc);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            info = infos.get(position);
            // The icon shows the first Chinese character of the class name, taken by
            // StringUtil.getFirstChinese, on the cycling colour.
            holder.content.setCircleColor(BEDROOM_ICON_COLOR[position % BEDROOM_ICON_COLOR.length]);
            holder.content.setText(StringUtil.getFirstChinese(info.getName()));
            holder.tv_name.setText(info.getName());
            // The listener reads infos.get(position) with the captured final position rather than
            // the shared info field, which later getView calls overwrite. It opens LinkManActivity
            // with the "my students" title and the class id, then logs an analytics event.
            holder.rllyt_myfriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipToActivity(LinkManActivity.class, new String[]{"title", "id"}, new String[]{"我的学生", infos.get(position).getId()});
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_STUDENTS.name(), UMengDataDistribution.ES_CHAT_STUDENTS.value());

                }
            });

            return convertView;
        }

        private class ViewHolder {
            CircleTextView content;
            RelativeLayout rllyt_myfriends;
            TextView tv_name;
        }
    }

}
