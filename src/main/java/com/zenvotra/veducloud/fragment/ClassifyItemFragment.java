/*
 * Shows one course category tab as a list of sub-category rows and loads them lazily. onCreate
 * reads the category to show from the fragment arguments. The first time the tab becomes visible,
 * through onCreate or setUserVisibleHint, onVisable queues a task that asks the learn service for
 * that category's children, using the cached access token. A successful non-empty reply is stored
 * in classifies, sorted by sort value and turned into one VeduClassifyItemView row per entry.
 * isFirstLoad is shared by the visibility path and the callbacks: a failed load sets it back to
 * true so that the next visibility sends the request again.
 */
package com.zenvotra.veducloud.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.VeduCategoryClassify;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.view.VeduClassifyItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 课程首页分类的item
 */
public class ClassifyItemFragment extends Fragment {
    private LinearLayout mVeduTypeItemLayout;

    private List<VeduCategoryClassify> classifies;
    /**
     * Starts false, so a visibility hint that arrives before onCreate sends nothing; onCreate then
     * sets it true and checks visibility itself.
     */
    private boolean isFirstLoad;
    private VeduCategoryClassify classify;

    public ClassifyItemFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLoad = true;
        // The arguments must hold a VeduCategoryClassify under KEY_RESULT, because onLazyload
        // reads its category id and type.
        classify = (VeduCategoryClassify) getArguments().getSerializable("KEY_RESULT");
        if (getUserVisibleHint()) {
            onVisable();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_type, null);
        mVeduTypeItemLayout = (LinearLayout) view.findViewById(R.id.vedu_classify_items);
        // classifies is non-null only after a response has arrived, so a recreated view gets its
        // rows back without a new request.
        if (classifies != null) {
            GetTypeList();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisable();
        }
    }

    /**
     * The request is sent the first time the page becomes visible after onCreate, and again on a
     * later visibility if that load failed. Otherwise visibility changes reuse the rows already built.
     */
    protected void onVisable() {
        if (isFirstLoad) {
            onLazyload();
        }
        isFirstLoad = false;
    }

    protected void onLazyload() {
        // The queued runnable calls reqVeduCloudList with this tab's category id and type.
        RESTUtil.getRest().executeTask(new mVeduCloudRunnable(classify.getCategoryId(), classify.getType()));
    }

    private void addVeduTypeItems(String title, List<VeduCategoryClassify> classifies,String id,int type) {
        VeduClassifyItemView mVeduTypeItemView = new VeduClassifyItemView(getContext());
        mVeduTypeItemView.setVeduType(title);
        mVeduTypeItemView.setData(classifies);
        mVeduTypeItemView.setIdAndType(id,type);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 1-pixel bottom margin leaves a thin gap between the stacked rows; each row fills the
        // width and wraps its height.
        params.bottomMargin = 1;
        mVeduTypeItemLayout.addView(mVeduTypeItemView, params);
        ((VeduClassifyItemView)mVeduTypeItemLayout.getChildAt(0)).setFirstItemVisible();
    }

    private class mVeduCloudRunnable implements Runnable {
        private String categoryId;
        private int type;

        private mVeduCloudRunnable(String categoryId, int type) {
            this.categoryId = categoryId;
            this.type = type;
        }

        @Override
        public void run() {
            reqVeduCloudList(categoryId, type);
        }
    }

    private class mVeduCloudItemRunnable implements Runnable {
        private String categoryId;
        private int type;
        private String title;

        private mVeduCloudItemRunnable(String categoryId, int type, String title) {
            this.categoryId = categoryId;
            this.type = type;
            this.title = title;
        }

        @Override
        public void run() {
            reqVeduCloudListItem(categoryId, type, title);
        }
    }

    private void reqVeduCloudList(String categoryId, int type) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken(), categoryId, type);
            mCall.enqueue(new Callback<List<VeduCategoryClassify>>() {
                @Override
                public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofit) {
                    // classifies is reset first so that an error response leaves an empty list
                    // rather than the previous one; a successful body may still be null, and the
                    // check below skips that case.
                    classifies = new ArrayList<>();
                    if (response.isSuccess()) {
                        classifies = response.body();
                    } else {
                        // Setting the flag back to true lets the next onVisable send the request
                        // again.
                        isFirstLoad = true;
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    if (classifies != null && !classifies.isEmpty()) {
                        GetTypeList();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport failure also re-arms the load for the next visibility.
                    isFirstLoad = true;
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        } else {
            // With no cached login nothing is sent, and the next visibility tries again.
            isFirstLoad = true;
        }
    }

    /**
     * Sends the same classify request as reqVeduCloudList. On success the body goes into a local
     * list, an error response is shown through ErrorParseHelper, and a transport failure shows a
     * toast; no field of the fragment is changed.
     */
    private void reqVeduCloudListItem(String categoryId, int type, final String title) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken(), categoryId, type);
            mCall.enqueue(new Callback<List<VeduCategoryClassify>>() {
                @Override
                public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofit) {
                    List<VeduCategoryClassify> classifies = new ArrayList<>();
                    if (response.isSuccess()) {
                        classifies = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    private void GetTypeList() {
        if (!classifies.isEmpty()) {
            // Sorts ascending by sort value, so entries with sorts 3, 1 and 2 become rows in the
            // order 1, 2, 3.
            Collections.sort(classifies, new PriceComparator());
            for (int i = 0; i < classifies.size(); i++) {
                // Each row gets the entry's name, category id and type, together with an empty
                // child list.
                addVeduTypeItems(classifies.get(i).getName(), new ArrayList<VeduCategoryClassify>(),
                        classifies.get(i).getCategoryId(), classifies.get(i).getType());
            }
        }
    }

    static class PriceComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2)// 实现接口中的方法
        {
            VeduCategoryClassify p1 = (VeduCategoryClassify) object1;
            VeduCategoryClassify p2 = (VeduCategoryClassify) object2;
            // Both sort values are boxed as Long and compared, so a negative result puts object1
            // first; because Collections.sort is stable, entries with equal values keep their
            // reply order.
            return new Long(p1.getSort()).compareTo(new Long(p2.getSort()));
        }
    }
}
