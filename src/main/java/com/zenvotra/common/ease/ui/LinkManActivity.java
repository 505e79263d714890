/*
 * Shows a searchable, letter-indexed contact list on top of the sidebar list base class; the
 * "title" intent extra decides which list is loaded. loadData reads the title, the "id" extra and
 * the cached UserInfo that initParams stores, then fetches the list in the background. It saves
 * each contact to the local database, fills in initial letters and hands the rows to
 * addDataToAdapter. fillAdapterData and fillLetterHeader bind each row, where buttons open the
 * detail or chat screen or place a call, and two helpers log analytics events for some titles.
 */
package com.zenvotra.common.ease.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseSidebarActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.Contacts;
import com.zenvotra.common.ease.db.LinkManData;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 类描述：联系人
 */

public class LinkManActivity extends BaseSidebarActivity {
    // 判断是否是好友
    private String isFriend = "noFriend";
    /**
     * Holds the rows of the latest response. It is replaced by the response's row list, set to
     * null when the body is null, and left unchanged on an unsuccessful response, in which case
     * the earlier list goes to the adapter again.
     */
    private List<LinkManData> mDatas = new ArrayList<>();
    /**
     * Class id from the "id" extra; used by the "我的学生" request and by the guard in loadData.
     */
    private String classId;
    /**
     * Cached user profile; its class id feeds the "我的同学" request and the guard in loadData.
     */
    private UserInfo mUserInfo;
    /**
     * Serves as both the screen heading and the key that selects the request and the analytics
     * events.
     */
    private String title;

    @Override
    public void initParams() {
        super.initParams();
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        classId = intent.getStringExtra("id");
        setMiddleTxt(title);
        mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
    }

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return true;
    }


    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_linkman_item;
    }

    @Override
    protected void loadData() {
       // The toast replaces the request only when neither the intent nor the cached profile gives
       // a class id and the title is not "学校同事", which needs none. For example, title "我的老师" with
       // no "id" extra and a null profile class id shows the toast.
       if (classId == null && !"学校同事".equals(title) && mUserInfo.getUserInfo().getClassId() == null) {
           ToastManager.getInstance(getContext()).show("未获取到班级信息");
       } else {
           // The thread only reads the cached login and enqueues the call; enqueue runs the
           // request asynchronously, so the thread ends right after.
           new Thread() {
               @Override
               public void run() {
                   LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                   // Without a cached login nothing is requested and the adapter is never filled.
                   if (mLoginResp != null) {
                       RESTService mRestService = RESTUtil.getRest().getService("uc");
                       Call<ListResp<LinkManData>> mCall = null;
                       // The title passed in the intent picks the endpoint ("我的同学", "我的老师", "我的学生",
                       // "学校同事"); any other title leaves mCall null, so nothing is fetched
                       // and the adapter is not filled here.
                       if ("我的同学".equals(title)) {
                           // Classmates come from the logged-in user's own class id, turned into a
                           // string; "我的学生" below uses the intent's id instead.
                           mCall = mRestService.getclassStudent(mLoginResp.getAccessToken(), "" +
                                   mUserInfo.getUserInfo().getClassId(), 1000, 1);
                       } else if ("我的老师".equals(title)) {
                           // Teacher and colleague lists are keyed by the account id rather than a
                           // class id.
                           mCall = mRestService.getTeacher(mLoginResp.getAccessToken(),
                                   mLoginResp.getAccountId(), 1000, 1);
                       } else if ("我的学生".equals(title)) {
                           mCall = mRestService.getclassStudent(mLoginResp.getAccessToken(), classId, 1000, 1);
                       } else if ("学校同事".equals(title)) {
                           mCall = mRestService.workmate(mLoginResp.getAccessToken(), mLoginResp.getAccountId(), 1000, 1);
                       }
                       if (mCall != null) {
                           mCall.enqueue(new Callback<ListResp<LinkManData>>() {
                               @Override
                               public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                                   if (response.isSuccess()) {
                                       ListResp<LinkManData> mBaseResp = response.body();
                                       if (mBaseResp != null) {
                                           LogUtils.e(mBaseResp.toString());
                                           mDatas = mBaseResp.getRows();
                                           if (mDatas != null && !mDatas.isEmpty()) {
                                               // Contacts are saved before initial letters are set,
                                               // so the database receives the rows as returned by
                                               // the server.
                                               saveContacts(mDatas);
                                               for (int i = 0; i < mDatas.size(); i++) {
                                                   // Each row computes its own initial letter in place
                                                   // before the list is handed to the adapter.
                                                   mDatas.get(i).setInitialLetter();
                                               }
                                           }
                                       } else mDatas = null;
                                   } else ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                                   // Reached on success and on error responses alike, so the
                                   // adapter always receives the current mDatas, which may be null
                                   // or the previous list.
                                   addDataToAdapter(mDatas);
                               }

                               @Override
                               public void onFailure(Throwable throwable) {
                                   // A network failure passes null, as a null body does.
                                   addDataToAdapter(null);
                                   LogUtils.e(throwable.getLocalizedMessage());
                               }
                           });
                       }
                   }

               }
           }.start();
       }
    }

    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, final T item, boolean isScrolling) {
        // Rows are treated as LinkManData; the cast fails for any other FilterData subtype.
        final LinkManData mData = (LinkManData) item;
        mHolder.getPosition();
        mHolder.setText(R.id.user_desc, mData.getHeaderString());
        ImageView imageView = (ImageView)mHolder.findViewById(R. id.user_icon);
        EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), imageView);
        // "男" selects the male icon, any other non-empty value the other icon, and an empty or
        // null sex falls back to the male icon.
        if (!TextUtils.isEmpty(mData.getSex())) {
            if (mData.getSex().equals("男")) {
                mHolder.setImageResource(R.id.user_sex, R.drawable.sex_male);
            } else {
                mHolder.setImageResource(R.id.user_sex, R.drawable.sex_formale);
            }

        } else {
            mHolder.setImageResource(R.id.user_sex, R.drawable.sex_male);
        }

        /**
         * 设置是否是班主任
         */
        mHolder.setVisible(R.id.user_headteacher, mData.isHeadTeacher())
                .setVisible(R.id.cbox_add_pepple, false);

        /**
         * 点击用户信息
         */
        mHolder.setOnClickListener(R.id.rl_UserInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the IM id under "userId", not the account id.
                skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId"}, new String[]{mData.getImId()});
            }
        });
        /**
         * 打电话
         */
        mHolder.setOnClickListener(R.id.iv_phone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once without the dialer's confirmation, which Android
                // allows only with the CALL_PHONE permission; the analytics event is logged after
                // the call is started.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mData.getPhone()));
                startActivity(intent);
                setCallUmengDataDistribution();
            }
        });
        /**
         * 发信息
         */
        mHolder.setOnClickListener(R.id.iv_msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat is opened with the IM id as "userId" and the contact's name as the screen
                // title.
                skipToActivity(ChatActivity.class, new String[]{"userId", "title"},
                        new String[]{mData.getImId(), mData.getName()});
                setChatUmengDataDistribution();
            }
        });
    }

    @Override
    public <T extends FilterData> void onItemClick(T item) {

    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {
        // A header is shown only on the first row of each letter group, compared
        // case-insensitively. With letters A, a, B the first row shows "A", the second hides its
        // header, and the third shows "B"; an empty letter never shows one.
        if (!TextUtils.isEmpty(letter) && !letter.equalsIgnoreCase(aboveLetter)) {
            mHolder.setText(R.id.sidebar_header, letter);
            mHolder.setVisible(R.id.sidebar_header, true);
        } else {
            mHolder.setVisible(R.id.sidebar_header, false);
        }
    }

    /**
     * 保存好友列表到数据库
     */
    private void saveContacts(List<LinkManData> datas) {
        // Builds one Contacts record per row, using the IM id as user name plus name, photo and
        // phone, and writes them all in a single saveOrUpdateAll batch.
        List<Contacts> result = new ArrayList<>();
        for (LinkManData bean : datas) {
            Contacts mContacts = new Contacts();
            mContacts.setUserName(bean.getImId());
            mContacts.setNick(bean.getName());
            mContacts.setAvatar(bean.getPhoto());
            mContacts.setMobile(bean.getPhone());
            result.add(mContacts);
        }

        DBManager.initialized(getContext()).saveOrUpdateAll(result);
    }

    /**
     * Logs a chat event only for the "学校同事" and "我的学生" titles; every other title logs nothing.
     */
    private void setChatUmengDataDistribution() {
        if ("学校同事".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_TSCHAT.name(), UMengDataDistribution.ES_CHAT_TSCHAT.value());
        } else if ("我的学生".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_STUCHAT.name(), UMengDataDistribution.ES_CHAT_STUCHAT.value());
        } else if ("学校老师".equals(title)) {

        } else if ("我的同学".equals(title)) {

        }
    }

    /**
     * Same title mapping as the chat helper, but records the call events.
     */
    private void setCallUmengDataDistribution() {
        if ("学校同事".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_TSCALL.name(), UMengDataDistribution.ES_CHAT_TSCALL.value());
        } else if ("我的学生".equals(title)) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_CHAT_STUCALL.name(), UMengDataDistribution.ES_CHAT_STUCALL.value());
        } else if ("学校老师".equals(title)) {

        } else if ("我的同学".equals(title)) {

        }
    }
}
