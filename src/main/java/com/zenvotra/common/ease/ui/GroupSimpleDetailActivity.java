/*
 * Shows a group's name, owner, description and a join button, loading the group from one of three
 * sources. onCreate picks the layout by client type, then takes the name and id from a serialized
 * EMGroupInfo extra, from string extras, or from the group held by PublicGroupsSeachActivity. A
 * group already in hand is shown at once; otherwise it is fetched from the chat server on a worker
 * thread, and the UI is updated back on the UI thread. searchUser resolves the owner's display
 * name over REST, and addToGroup forwards the group id to AddReasonActivity.
 */
package com.zenvotra.common.ease.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.exceptions.EaseMobException;
import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class GroupSimpleDetailActivity extends EMBaseActivity {
    private TextView tv_name,tv_admin;
    private Button btn_add_group;
    private String groupid;
    private ProgressBar progressBar;
    private EMGroup group;
    private TextView tv_introduction;
    private List<UserInfo> userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Students get their own layout variant, and every other client type uses the shared one.
       setContentView(AppUtil.getClientType(getBaseContext()).equals(ClientType.STUDENT)?R.layout.em_activity_group_simle_details_student:R.layout.em_activity_group_simle_details);

        tv_name = (TextView) findViewById(R.id.name);
        tv_admin = (TextView) findViewById(R.id.tv_admin);
        btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        EMGroupInfo groupInfo = (EMGroupInfo) getIntent().getSerializableExtra("groupinfo");

        String groupName;
        // Only the third branch sets group, so only that branch skips the server fetch below.
        if (groupInfo != null) {
            groupName = groupInfo.getGroupName();
            groupid = groupInfo.getGroupId();
        } else if(getIntent().getStringExtra("groupid") != null) {
            groupName = getIntent().getStringExtra("groupname");
            groupid = getIntent().getStringExtra("groupid");
        }else{
            group = PublicGroupsSeachActivity.searchedGroup;
            // Without a searched group there is no id to load, so the screen keeps its layout
            // defaults.
            if(group==null)
                return;
            // 查询该群聊管理员
            searchUser(group.getOwner());
            groupName = group.getGroupName();
            groupid = group.getGroupId();
        }

        tv_name.setText(groupName);

        if(group != null){
            showGroupDetail();
            return;
        }

        // getGroupFromServer blocks, hence the worker thread. group is assigned there and then
        // read on the UI thread inside runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    group = EMGroupManager.getInstance().getGroupFromServer(groupid);
                    // 更新界面
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // 查询该群聊管理员
                            searchUser(group.getOwner());

                            showGroupDetail();
                        }

                    });
                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    final String s = getResources().getString(R.string.Failed_to_get_group_chat_information);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            ToastManager.getInstance(getApplicationContext()).show(s + e.getMessage());
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * 加入群聊
     *
     * @param view
     */
    public void addToGroup(View view) {
        Intent intent = new Intent();
        intent.setClass(GroupSimpleDetailActivity.this,AddReasonActivity.class);
        intent.putExtra("groupid", groupid);
        // Reads group.isMembersOnly(), so this depends on group having been loaded.
        // AddReasonActivity receives the id and that flag.
        intent.putExtra("isMembersOnly", group.isMembersOnly());
        startActivity(intent);
    }


    //根据群聊查询管理员
    private void searchUser(final String imId) {
        // Without a cached login no request is made, and tv_admin keeps its layout text.
        LoginResp loginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        if (loginResp != null) {
            RESTService restService = RESTUtil.getRest().getService("uc");
            Call<List<UserInfo>> call = restService.getUserContent(loginResp.getAccessToken(), imId);
            call.enqueue(new retrofit.Callback<List<UserInfo>>() {
                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                    // When the lookup fails or returns an HTTP error, the raw IM id is shown as
                    // the owner instead; a successful but empty result leaves tv_admin unchanged.
                    tv_admin.setText(imId);
                }

                @Override
                public void onResponse(Response<List<UserInfo>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        List<UserInfo> baseResp = response.body();
                        // Only the first returned entry is used. Its name goes into tv_admin, and
                        // an EaseUser is filled from it, with the avatar set to the text "null"
                        // when the photo is empty and sex 0 for "女", otherwise 1.
                        if (baseResp != null && !baseResp.isEmpty()) {
                            userInfo = baseResp;
                            EaseUser easeUser = new EaseUser(imId);
                            easeUser.setNick(userInfo.get(0).getUserInfo().getName());
                            String url = (TextUtils.isEmpty(userInfo.get(0).getUserInfo().getPhoto())) ? "null" : userInfo.get(0).getUserInfo().getPhoto();
                            easeUser.setAvatar(url);
                            easeUser.setName(userInfo.get(0).getUserInfo().getName());
                            easeUser.setSex(userInfo.get(0).getUserInfo().getSex().equals("女") ? 0 : 1);
                            easeUser.setImId(userInfo.get(0).getUserInfo().getImId());
                            easeUser.setPhone(userInfo.get(0).getUserInfo().getPhone());


                            tv_admin.setText(userInfo.get(0).getUserInfo().getName());
                        }
                    } else {
                        tv_admin.setText(imId);
                        ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
                    }
                }
            });
        }
    }

    private void showGroupDetail(){
        // The spinner is hidden first. The join button is enabled only if the current chat user is
        // not in the member list; otherwise its text becomes "already joined this group".
        progressBar.setVisibility(View.INVISIBLE);

        if(!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())){
            btn_add_group.setEnabled(true);
        }else{
            btn_add_group.setText("已加入该群");
        }

        // The name is set again from the loaded group, overriding the value taken from the intent.
        tv_name.setText(group.getGroupName());
        tv_introduction.setText(group.getDescription());
    }

    @Override
    public void back(View view){
        finish();
    }
}
