/*
 * Lists one attendance status's day entries for the signed-in account as a lazily loaded page.
 * newInstance either receives the entries directly or receives a time string, in which case the
 * entries are fetched with status. lazyLoad acts only once the view exists, the page is visible
 * and it has not loaded yet. It is called from both onActivityCreated and setUserVisibleHint,
 * because either may be the last of the three conditions to become true. onLazyLoad builds the
 * adapter from details, and reqItemDetail replaces details and rebuilds it. reflashData fetches
 * again for a new time. A row tap opens the leave detail when status is 6, and otherwise opens
 * SignActivity for that row's date.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.CheckingInDetail;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.askfor.AskForDetailActivity;
import com.zenvotra.eschool.ui.trainroom.VelocityBaseAdapter;
import com.zenvotra.eschool.ui.trainroom.VelocityQuickAdapter;

import java.io.Serializable;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ListDetailFragment extends Fragment {
    /**
     * 这是是否是第一次加载数据 用于懒加载
     */
    private boolean isFirstLoad = true;
    /**
     * 这是视图初始化完成标记 boolean 用于懒加载
     */
    private boolean isPrepared;
    /**
     * 当前Fragment是否处于可见状态标志
     */
    public boolean isVisible = false;
    /**
     * Query time for the fetch. It is null when the fragment was built from a ready-made list,
     * until reflashData sets it.
     */
    private String time;
    /**
     * Status code. It chooses what the server is asked for, the row layout, the badge colour and
     * which screen a tap opens.
     */
    private int status;
    private ListView listView;
    /**
     * Rows currently in the adapter. It is also the list that row clicks index into, so it must
     * stay in step with the adapter.
     */
    private List<CheckingInDetail> details;

    /**
     * The cast to Serializable means the list passed in must implement Serializable. Otherwise a
     * ClassCastException is thrown here.
     */
    public static ListDetailFragment newInstance(List<CheckingInDetail> details, int status) {
        ListDetailFragment fragment = new ListDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("details", (Serializable) details);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    public static ListDetailFragment newInstance(String time, int status) {
        ListDetailFragment fragment = new ListDetailFragment();
        Bundle args = new Bundle();
        args.putString("time", time);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories use the same keys, so whichever key was not set reads back as null for
        // time and details, or 0 for status.
        if (getArguments() != null) {
            time = getArguments().getString("time");
            status = getArguments().getInt("status");
            details = (List<CheckingInDetail>) getArguments().getSerializable("details");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_list_item, null);
        listView = (ListView) view.findViewById(R.id.detail_list);
        // Marks the view as ready and resets the once-only flag, so a view created again loads its
        // data again.
        isPrepared = true;
        isFirstLoad = true;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 6 rows are leave entries and open AskForDetailActivity by leave id. Every
                // other status opens SignActivity with the cached account id and the row's date.
                if (status == 6) {
                    Intent intent = new Intent(getContext(), AskForDetailActivity.class);
                    intent.putExtra("KEY_LEAVE_ID", details.get(position).getLeaveId());
                    intent.putExtra("KEY_QUERY_TYPE", "completed");
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), SignActivity.class);
                    intent.putExtra("KEY_ID", AppUtil.getCacheResp(getContext(), LoginResp.class).getAccountId());
                    intent.putExtra("KEY_DATE", details.get(position).getDate());
                    intent.putExtra("KEY_QUERY_TYPE", "");
                    getContext().startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the page was already visible before its view existed. In that case
        // setUserVisibleHint ran while isPrepared was still false.
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    /**
     * All three flags must hold. isFirstLoad is cleared before loading, so showing the page again
     * does not load a second time. Entries passed in are shown directly, and otherwise they are
     * fetched.
     */
    protected void lazyLoad() {
        if (isPrepared && isVisible && isFirstLoad) {
            isFirstLoad = false;
            if (details != null) {
                onLazyLoad();
            } else {
                RESTUtil.getRest().executeTask(mDetailRunnable);
            }
        }
    }

    /**
     * Skips the lazy-load flags and fetches for the new time straight away, whether or not the
     * page is visible.
     */
    public void reflashData(String time) {
        this.time = time;
        RESTUtil.getRest().executeTask(mDetailRunnable);
    }

    private void onLazyLoad() {
        // Builds a new adapter over the current details each time, instead of updating an existing
        // one.
        listView.setAdapter(new VelocityQuickAdapter<CheckingInDetail>(getActivity(), R.layout.detail_item, details) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // 请假条目使用单独的布局
                if (status == 6) {
                    layoutId = R.layout.detail_item_leave_early;
                    return 0;
                }
                layoutId = R.layout.detail_item;
                return 1;
            }

            @Override
            public <T> void convert(VelocityBaseAdapter.ViewHolder adapterHolder, T obj, int position) {
                CheckingInDetail detail = (CheckingInDetail) obj;
                // Leave rows show "date ~ weekday". All other rows show "date (weekday)".
                if (status == 6) {
                    adapterHolder.setText(R.id.time, detail.getDate() + " ~ " + detail.getWeekday());
                } else {
                    adapterHolder.setText(R.id.time, detail.getDate() + " (" + detail.getWeekday() + ")  ");
                }

                TextView textView = (TextView) adapterHolder.findViewById(R.id.detail);
                textView.setText(detail.getStatusName());
                // Statuses 1 and 2 share the orange badge, and 5 and 6 share the red one. Any
                // other status keeps the badge background from the layout.
                switch (status) {
                    case 1:
                        textView.setBackgroundResource(R.drawable.detail_widget_bg_orange);
                        break;
                    case 2:
                        textView.setBackgroundResource(R.drawable.detail_widget_bg_orange);
                        break;
                    case 3:
                        textView.setBackgroundResource(R.drawable.detail_widget_bg_violet);
                        break;
                    case 4:
                        textView.setBackgroundResource(R.drawable.detail_widget_bg_orangered);
                        break;
                    case 5:
                        textView.setBackgroundResource(R.drawable.detail_widget_bg_red);
                        break;
                    case 6:
                        textView.setBackgroundResource(R.drawable.detail_widget_bg_red);
                        break;
                }
            }
        });
    }

    /**
     * Reads the status field when it runs, so it always asks for this fragment's own status.
     */
    Runnable mDetailRunnable = new Runnable() {
        public void run() {
            reqItemDetail(status);
        }
    };


    private void reqItemDetail(int status) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            // Sends the cached access token, the account id, the query time and the status code.
            Call<List<CheckingInDetail>> mCall = mRestService.getMyAttenadance(mLoginResp.getAccessToken(), mLoginResp.getAccountId(), time, status);
            mCall.enqueue(new Callback<List<CheckingInDetail>>() {
                @Override
                public void onResponse(Response<List<CheckingInDetail>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        // A successful response replaces details. A null body removes the
                        // adapter, so no old rows are left to click.
                        details = response.body();
                        if (details != null) {
                            onLazyLoad();
                        } else {
                            listView.setAdapter(null);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Failure is only logged. The list keeps the rows it showed before.
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        }
    }

}
