/*
 * Runs a keyword search for contacts and shows the matches in a list. Pressing the keyboard's
 * search action trims the text and hands an InfoRunnable to the RESTUtil executor. That runnable
 * calls reqInfoList, which reads the cached login response, picks the teacher or student search
 * from the type extra, and queues a Retrofit call. The callbacks either load the rows into the
 * shared mSearchAdapter and hide the empty-result panel, or clear the adapter and show that panel
 * through showNoPeople. Each row then offers links to a details screen, a phone call and a chat.
 */
package com.zenvotra.common.ease.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.ease.db.LinkManData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TeacherSeacherContactAcitvity extends BaseTitleActivity {

    private EditText search_editview;

    private List<LinkManData> data;

    private ListView lv_search;

    private TextView tv_search_close;

    /**
     * Last trimmed keyword submitted from the search box; it is only written when the search
     * action fires.
     */
    private String search;

    /**
     * Read from the KEY_QUERY_TYPE extra in initParams and checked on every search. A value equal
     * to the literal compared in reqInfoList selects the teacher search, and any other value
     * selects the student search.
     */
    private String type;

    /**
     * Starts on an empty list, gets new rows through setData after a successful search, and is
     * emptied by showNoPeople.
     */
    private SearchAdapter mSearchAdapter;

    /**
     * Empty-result panel: it is made visible by showNoPeople and hidden when a search returns at
     * least one row.
     */
    private LinearLayout linearLayout;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_contact_search;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showTopView(false);
        search_editview = (EditText) findViewById(R.id.contact_search_editview);
        tv_search_close = (TextView) findViewById(R.id.contact_search_close);

        lv_search = (ListView) findViewById(R.id.lv_contact_search);
        linearLayout = (LinearLayout) findViewById(R.id.layout_nopeople);

        // The adapter starts with an empty list, so nothing is listed until the first search
        // answers.
        List<LinkManData> data = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(lv_search, R.layout.layout_linkman_item, data);

        lv_search.setAdapter(mSearchAdapter);

        tv_search_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only IME_ACTION_SEARCH is handled here. Returning true consumes that action in both
        // branches, and returning false lets every other editor action pass on.
        search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏键盘
                    AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                    search = search_editview.getText().toString().trim();
                    // A keyword that is empty after trimming shows a toast and sends no request.
                    if (!TextUtils.isEmpty(search)) {
                        // 请求网络
                        RESTUtil.getRest().executeTask(new InfoRunnable(search, 1, 1000));
                        return true;
                    } else {
                        ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                        return true;
                    }
                }
                return false;
            }
        });

    }

    @Override
    public void initParams() {
        // reqInfoList compares this value on every search, so it has to be set before the first
        // search action arrives.
        type = getIntent().getStringExtra("KEY_QUERY_TYPE");
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
    }

    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    /**
     * Carries the keyword and paging arguments so the search can run on RESTUtil's executor. run
     * only forwards them to reqInfoList.
     */
    private class InfoRunnable implements Runnable {
        private String kw;
        private int nextPage;
        private int pageSize;

        private InfoRunnable(String kw, int nextPage, int pageSize) {
            this.kw = kw;
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqInfoList(kw, nextPage, pageSize);
        }
    }

    /**
     * 根据搜索条件, 请求网络取得数据
     *
     * @param kw       关键字
     * @param nextPage 下一页
     * @param pageSize 每一页的大小
     */
    private void reqInfoList(String kw, int nextPage, int pageSize) {

        // With no cached login response the method returns without sending a request, so the list
        // and the empty panel stay as they were.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {

            RESTService mRestService = RESTUtil.getRest().getService("uc");

            Call<ListResp<LinkManData>> mCall;
            // Both search calls send the same arguments in the same order: token, keyword, a fixed
            // "M", page size and page number.
            if (type.equals("老师"))
                mCall = mRestService.searchTeacher(mLoginResp.getAccessToken(), kw, "M", pageSize, nextPage);
            else mCall = mRestService.searchStudent(mLoginResp.getAccessToken(), kw, "M", pageSize, nextPage);

            // The call runs asynchronously, and its callbacks are the only place where search
            // results reach the adapter.
            mCall.enqueue(new Callback<ListResp<LinkManData>>() {
                @Override
                public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<LinkManData> mListResp = response.body();
                        if (mListResp != null) {
                            List<LinkManData> data = mListResp.getRows();
                            // Only a successful response with a non-null body and non-empty rows
                            // fills the list. A null body, null or empty rows, or an unsuccessful
                            // status all go to showNoPeople.
                            if (data != null && !data.isEmpty()) {
                                mSearchAdapter.setData(data);
                                mSearchAdapter.notifyDataSetChanged();
                                linearLayout.setVisibility(View.GONE);
                            } else {
                                // 显示没有更多
                                showNoPeople();
                            }
                        } else {
                            // 显示没有更多
                            showNoPeople();
                        }
                    } else {
                        // 显示没有更多
                        showNoPeople();
                        hideWaiting();
                        // On an unsuccessful status the error body goes to ErrorParseHelper to
                        // report the server's message.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Runs after every onResponse branch, so the waiting indicator is cleared
                    // whatever the outcome.
                    hideWaiting();

                }

                @Override
                public void onFailure(Throwable t) {
                    hideWaiting();
                    // A network failure clears the results and shows the empty panel, then a
                    // failure toast.
                    showNoPeople();
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    /**
     * 显示非检索条件没有查到的界面
     */
    private void showNoPeople() {
        linearLayout.setVisibility(View.VISIBLE);
        // Empties the list returned by getAllData and tells the adapter to redraw, so results from
        // an earlier search disappear.
        mSearchAdapter.getAllData().clear();
        mSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each LinkManData onto a layout_linkman_item row: name text, web avatar, sex icon,
     * group or class, and the action buttons.
     */
    private class SearchAdapter extends CommonAdapter<LinkManData> {
        public SearchAdapter(AbsListView view, int itemLayoutResId, List<LinkManData> manData) {
            super(view, itemLayoutResId, manData);

        }

        @Override
        public void convert(ViewHolder mHolder, final LinkManData item, boolean isScrolling) {
            mHolder.setText(R.id.user_desc, item.getHeaderString());
            ImageView imageView = (ImageView) mHolder.findViewById(R.id.user_icon);

            EaseUserUtils.setUserWebAvatar(getContext(), item.getPhoto(), imageView);


            // A null or empty sex shows the male icon. The literal compared here also gives the
            // male icon, and any other non-empty value gives the sex_formale icon.
            if (!TextUtils.isEmpty(item.getSex())) {
                if (item.getSex().equals("男")) {
                    mHolder.setImageResource(R.id.user_sex, R.drawable.sex_male);
                } else {
                    mHolder.setImageResource(R.id.user_sex, R.drawable.sex_formale);
                }
            } else {
                mHolder.setImageResource(R.id.user_sex, R.drawable.sex_male);
            }

            // The group name is shown when it is non-null; otherwise the class name takes its
            // place.
            if (item.getGroupName() != null) {
                mHolder.setText(R.id.user_headteacher, item.getGroupName());
            } else {
                mHolder.setText(R.id.user_headteacher, item.getClassName());
            }
            // The selection checkbox in the shared row layout is always hidden on this screen.
            mHolder.setVisible(R.id.cbox_add_pepple, false);

            // The message and phone buttons appear only when the item's IM id is a key in
            // DemoHelper's contact list.
            boolean isContact = DemoHelper.getInstance().getContactList().containsKey(item.getImId());
            mHolder.setVisible(R.id.iv_msg, isContact).setVisible(R.id.iv_phone, isContact);

            // Tapping the row opens LinkmanDetailsActivity, passing the IM id as "userId".
            mHolder.setOnClickListener(R.id.rl_UserInfo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipToActivity(LinkmanDetailsActivity.class,
                            new String[]{"userId"},
                            new String[]{item.getImId()});
                }
            });

            mHolder.setOnClickListener(R.id.iv_phone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL places the call straight away instead of opening the dialer, and
                    // on Android this needs the CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getPhone()));
                    startActivity(intent);
                }
            });

            mHolder.setOnClickListener(R.id.iv_msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ChatActivity with the IM id as "userId" and the contact's name as
                    // "title".
                    skipToActivity(ChatActivity.class,
                            new String[]{"userId", "title"},
                            new String[]{item.getImId(), item.getName()});
                }
            });
        }
    }
}
