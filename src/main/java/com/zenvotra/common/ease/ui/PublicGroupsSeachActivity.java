/*
 * Searches for chat groups and opens one chosen group's details. A typed name goes through
 * searchGroup, which hands a SearchRunnable to the shared REST helper; the runnable calls
 * reqSearchList, whose asynchronous callback fills the ListView with a UserListAdapter. When the
 * screen is started with a group id in the "msg" extra, getGroupContent instead fetches that
 * single group on a worker thread, stores it in the static searchedGroup and shows its name in the
 * result container. Tapping a row or calling enterToDetails opens GroupSimpleDetailActivity.
 */
package com.zenvotra.common.ease.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMError;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.SearchGroupResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 添加群
 */
public class PublicGroupsSeachActivity extends EMBaseActivity {

    private EditText idET;
    private RelativeLayout containerLayout;
    private TextView nameText;

    /**
     * Static, so it outlives this screen; onCreate resets it and getGroupContent fills it, so it
     * only holds a group fetched by the current screen.
     */
    public static EMGroup searchedGroup;
    private String groupid;
    private ListView listView;
    /**
     * Replaced with the latest non-empty search result; countNews is set to its size at the same
     * moment.
     */
    private List<SearchGroupResp> listSearch;
    private int countNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Student clients get their own layout; every other client type shares one, and both must
        // contain the ids looked up below.
        setContentView(AppUtil.getClientType(getBaseContext()).equals(ClientType.STUDENT) ? R.layout.em_activity_public_groups_search_student : R.layout.em_activity_public_groups_search);

        containerLayout = (RelativeLayout) findViewById(R.id.rl_searched_group);
        idET = (EditText) findViewById(R.id.et_search_id);
        nameText = (TextView) findViewById(R.id.name);
        listView = (ListView) findViewById(R.id.xlv_search);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));



        searchedGroup = null;

        // The "msg" extra is treated as a group id; a null or empty value skips the direct lookup
        // and leaves only manual search.
        groupid = getIntent().getStringExtra("msg");
        if (groupid != null && !groupid.isEmpty()) {
            getGroupContent();
        }

    }

    /**
     * 搜索具体的某一个群
     */
    public void searchGroup(View v) {
        // The text is sent as typed, so an empty field still triggers a request.
        String name = idET.getText().toString();
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        // This needs a cached login. The first school's id is passed, or 0 when the login lists
        // no school.
        RESTUtil.getRest().executeTask(new SearchRunnable(name, mLoginResp.getSchoolInfo() == null
                || mLoginResp.getSchoolInfo().isEmpty() ? 0 : mLoginResp.getSchoolInfo().get(0).getSchoolId()));
        // The analytics event is recorded as soon as the task is submitted, whatever the search
        // later returns.
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_CHAT_SEARCH.name(), UMengDataDistribution.ES_CHAT_SEARCH.value());
    }

    /**
     * Without a cached login nothing is requested and the list stays as it was; otherwise the "uc"
     * service is called with the access token and the name.
     */
    private void reqSearchList(String name) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<List<SearchGroupResp>> mCall = mRestService.getSearchGroup(mLoginResp.getAccessToken(), name);
            mCall.enqueue(new Callback<List<SearchGroupResp>>() {
                @Override
                public void onResponse(Response<List<SearchGroupResp>> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        List<SearchGroupResp> mBaseResp = response.body();
                        // A successful response with a null body leaves the list and toasts
                        // unchanged.
                        if (mBaseResp != null) {
                            LogUtils.e(mBaseResp.toString());
                            if (mBaseResp != null && !mBaseResp.isEmpty()) {
                                listSearch = mBaseResp;
                                countNews = listSearch.size();
                                // Each non-empty result gets a fresh adapter instead of updating
                                // the old one.
                                listView.setAdapter(new UserListAdapter(PublicGroupsSeachActivity.this, listSearch));
                            } else {
                                // Removing the adapter clears results from an earlier search
                                // before the "not found" toast.
                                listView.setAdapter(null);
                                ToastManager.getInstance(getBaseContext()).show("没有查找到该群");
                            }
                        }
                    } else {
                        // Non-2xx responses are reported by parsing the error body rather than
                        // showing the generic failure toast.
                        ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Reached on network or conversion failures, where no HTTP response exists.
                    ToastManager.getInstance(getBaseContext()).show(getResources().getString(R.string.feedback_failed));
                    LogUtils.d(t.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Wraps a search name so the REST helper can run reqSearchList through executeTask.
     */
    private class SearchRunnable implements Runnable {

        private String name;

        private SearchRunnable(String name, int schoolId) {
            this.name = name;
        }

        @Override
        public void run() {
            reqSearchList(name);
        }
    }

    /**
     * getGroupFromServer is a blocking server call, so it runs on a new thread and only the view
     * changes are posted back with runOnUiThread.
     */
    private void getGroupContent() {

        new Thread(new Runnable() {
            public void run() {
                try {
                    searchedGroup = EMGroupManager.getInstance().getGroupFromServer(groupid);

                    // 更新界面
                    runOnUiThread(new Runnable() {
                        public void run() {
                            containerLayout.setVisibility(View.VISIBLE);
                            // Runs after searchedGroup was assigned on the worker thread, so the
                            // name shown is that of the group just fetched.
                            nameText.setText(searchedGroup.getGroupName());
                        }

                    });
                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Clearing the field and hiding the container keeps a failed lookup
                            // from leaving an older group visible.
                            searchedGroup = null;
                            containerLayout.setVisibility(View.GONE);
                            // A missing group gets its own message; every other error code gets
                            // the combined search-failed and connection text.
                            if (e.getErrorCode() == EMError.GROUP_NOT_EXIST) {
                                ToastManager.getInstance(getBaseContext()).
                                        show(getResources().getString(R.string.group_not_existed));
                            } else {
                                ToastManager.getInstance(getBaseContext()).
                                        show(getResources().getString(R.string.group_search_failed) + " : " + getString(R.string.connect_failuer_toast));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void enterToDetails(View view) {
        // No extras are attached here, unlike the row click in the adapter, which passes the group
        // id and name.
        startActivity(new Intent(this, GroupSimpleDetailActivity.class));
    }

    /**
     * Binds each SearchGroupResp to one row showing the group name and group id, and makes the row
     * open the detail screen.
     */
    class UserListAdapter extends BaseAdapter {
        /**
         * Held as a field, it is reassigned on every getView call and only describes the row being
         * bound at that moment.
         */
        private ViewHolder holder;
        private LayoutInflater inflater;
        private List<SearchGroupResp> infos;
        private SearchGroupResp info;

        public UserListAdapter(Context context, List<SearchGroupResp> infos) {
            this.inflater = LayoutInflater.from(context);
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
            // Row ids are just positions, so they are not stable across a new search result.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when no recycled view is offered; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.em_activity_add_item, null);

                holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_user);
                holder.civ_user = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.tv_searchName = (TextView) convertView.findViewById(R.id.tv_searchName);
                holder.tv_imId = (TextView) convertView.findViewById(R.id.tv_imId);
                holder.btn_indicator = (Button) convertView.findViewById(R.id.btn_indicator);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            info = infos.get(position);
            holder.tv_searchName.setText(info.getGroupName());
            holder.tv_imId.setText(info.getGroupId());
            // The indicator button is always hidden in this list.
            holder.btn_indicator.setVisibility(View.GONE);


            // The listener is set on every bind so a recycled row opens the group at its current
            // position, not the one it showed before.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();

                    intent.setClass(PublicGroupsSeachActivity.this, GroupSimpleDetailActivity.class);
                    // The detail screen receives the id and name under the keys "groupid" and
                    // "groupname", read from the list at click time.
                    intent.putExtra("groupid", infos.get(position).getGroupId());
                    intent.putExtra("groupname", infos.get(position).getGroupName());
                    startActivity(intent);

                }
            });


            return convertView;
        }


        /**
         * Caches the row's child views so findViewById runs only once per inflated row.
         */
        private class ViewHolder {
            CircleImageView civ_user;
            TextView tv_searchName;
            TextView tv_imId;
            Button btn_indicator;
            LinearLayout layout;
        }

    }
}
