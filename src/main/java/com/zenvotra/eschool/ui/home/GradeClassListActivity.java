/*
 * Shows a pull-to-refresh, pull-to-load paged list of classes. loadDataAsync either schedules a
 * page request or reports the end of the data. The request uses the cached login token to call the
 * "uc" service. Its callback stores the server's total in mTotal, which loadDataAsync then reads
 * to decide whether another page exists, and it hands the rows to the adapter. Tapping a class
 * opens its student list with the group id and name.
 */
package com.zenvotra.eschool.ui.home;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ClassSimpleInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class GradeClassListActivity extends BaseXListViewActivity<ClassSimpleInfo> {
    /**
     * Total row count from the latest successful response. It starts at 0, so only page 1 passes
     * the check in loadDataAsync until a response arrives.
     */
    private int mTotal;

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_classes_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Example with mTotal 45 and pageSize 20: page 3 gives 45 > 40, so a request is sent. Page
        // 4 gives 45 > 60 false, so the list is marked fully loaded and gets no rows.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {// 第一页或还有未加载的数据
            RESTUtil.getRest().executeTask(new ClassesRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }

    }

    @Override
    public void fillAdapterData(ViewHolder holder, ClassSimpleInfo item, boolean isScrolling) {
        // Shows the class name and its head count with the "人" suffix.
        holder.setText(R.id.tv_classes, item.getName()).setText(R.id.tv_classes_num, item.getPeopleNum() + "人");
    }

    @Override
    public void onItemClick(ClassSimpleInfo item) {
        skipToActivity(GradeStudentListActivity.class, new String[]{"KEY_ID", "KEY_TITLE"}, new String[]{item.getGroupId(), item.getName()});
    }

    private class ClassesRunnable implements Runnable {

        private int nextPage;
        private int pageSize;

        private ClassesRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqClassesList(nextPage, pageSize);
        }
    }

    private void reqClassesList(final int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null != mLoginResp) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            // Arguments go in the order access token, page size, then page number.
            Call<ListResp<ClassSimpleInfo>> mCall = mRestService.getClassNew(mLoginResp.getAccessToken(), pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<ClassSimpleInfo>>() {
                @Override
                public void onResponse(Response<ListResp<ClassSimpleInfo>> response, Retrofit retrofit) {
                    List<ClassSimpleInfo> Infos = null;
                    if (response.isSuccess()) {
                        ListResp<ClassSimpleInfo> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // This uses getPageSize() rather than the pageSize argument. Example
                            // with size 20: a total of 45 on page 3 gives 45 < 60, so loading ends
                            // here. A total of 40 on page 2 is not marked, and the next
                            // loadDataAsync call for page 3 finds 40 > 40 false and marks it then.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            Infos = mListResp.getRows();
                        }
                    } else {
                        // On a non-success reply the error body is parsed for a message, and Infos
                        // stays null but is still passed to the adapter below.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    addDataToAdapter(Infos);
                }

                @Override
                public void onFailure(Throwable t) {
                    // A network failure hands null to the adapter the same way as the error path,
                    // then shows a fixed request-failed toast.
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

}
