/*
 * Shows the signed-in user's favourite courses as a paged pull-to-refresh list, and lets them
 * select several and remove them from favourites. Pages load through loadDataAsync, which either
 * stops when mTotal shows nothing is left or runs CourseRunnable, whose reqCourseCollectList adds
 * rows and updates mTotal. The title's right button toggles edit mode; item clicks and the
 * select-all button then keep each item's checked flag and mCheckedData in step. The delete button
 * turns the selection into course ids in list, asks for confirmation, then runs
 * DeleteVeduFavoriteRunnable, which sends list and on success leaves edit mode and reloads from
 * the first page.
 */
package com.zenvotra.veducloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseInfoResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我的收藏
 */
public class VeduMyCollectActivity extends BaseXListViewActivity<CourseInfoResp> {


    /**
     * Chooses what a row tap does (toggle selection or open details) and whether fillAdapterData
     * shows each row's checkbox.
     */
    private boolean mEditMode = false;
    private LinearLayout mBottomParent;
    private TextView mBottomSelect;
    private TextView mBottomDelete;
    /**
     * State of the bottom select-all button; reset to false each time edit mode is toggled so the
     * button text and this flag agree.
     */
    private boolean mSlelectAll = false;
    /**
     * Items currently selected, filled by row taps or select-all; the delete button reads course
     * ids from it, and remove(item) relies on the item's equals.
     */
    private List<CourseInfoResp> mCheckedData = new ArrayList<>();
    /**
     * Total favourite count from the last page response; loadDataAsync compares it with the rows
     * already requested to skip requests past the end.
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
    public void onCenterViewCreated(View rootView) {
        super.onCenterViewCreated(rootView);
        mBottomParent = (LinearLayout) findViewById(R.id.bottom_parent);
        mBottomSelect = (TextView) findViewById(R.id.bottom_select_action);
        mBottomDelete = (TextView) findViewById(R.id.bottom_todo_action);
        //友盟统计
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_FAV.name(),UMengDataDistribution.ES_ELN_FAV.value());
        //判断是不是学生版
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
            mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
            mBottomDelete.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
        }
    }

    @Override
    public void initParams() {
        super.initParams();
        showRightBtn();
        setRightBtnTxt("编辑");
    }

    @Override
    public void setListener() {
        super.setListener();
        mBottomSelect.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
    }

    /**
     * Clears the selection before flipping the mode so every edit session starts with nothing
     * picked; on leaving edit mode it also clears every item's checked flag so the checkboxes come
     * back empty next time.
     */
    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        mCheckedData.clear();
        mEditMode = !mEditMode;
        setRightBtnTxt(mEditMode ? "取消" : "编辑");
        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        mSlelectAll = false;
        mBottomSelect.setText("全选");
        getAdapter().notifyDataSetChanged();
        if (!mEditMode) {
            notifyAllDataIsChecked(false);
            System.out.println(Arrays.toString(mCheckedData.toArray()));
        }

    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        int id = v.getId();
        // Select-all replaces any single picks: it sets the flag on every loaded item and copies
        // all of them into mCheckedData, or clears both when toggled off.
        if (id == mBottomSelect.getId()) {
            mSlelectAll = !mSlelectAll;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            notifyAllDataIsChecked(mSlelectAll);
            if (mSlelectAll) {
                mCheckedData.clear();
                mCheckedData.addAll(getAdapter().getAllData());
            } else {
                mCheckedData.clear();
            }
        } else if (id == mBottomDelete.getId()) {
            // Rebuilt from the selection on every press, because a successful delete sets list to
            // null; deleteVeduFavorite sends exactly this list.
            list=new ArrayList<>();
            for (int i = 0; i <mCheckedData.size() ; i++) {
                list.add(mCheckedData.get(i).getCourseId());
            }
            // An empty selection shows a toast instead of the confirmation popup, so no request is
            // sent with no ids.
            if (list!=null&&!list.isEmpty()){
                showRevokePopup();
            }else{
                ToastManager.getInstance(getContext()).show("请选择你需要取消收藏的对象");
            }

        }

    }
    private void showLogoutDialog(){
        View view = View.inflate(getContext(), R.layout.layout_delete_dialog,null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view)

                .setOnClickListener(R.id.dialog_delete_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RESTUtil.getRest().executeTask(new DeleteVeduFavoriteRunnable());
                        mDialogUtil.dismissDialog();
                    }
                })
                .setOnClickListener(R.id.dialog_delete_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                });
    }
    /**
     * Course ids for the next unfavourite request, shared between the delete button handler and
     * deleteVeduFavorite.
     */
    private List<String> list = new ArrayList<>();
    /**
     * The popup's second choice is the confirm action; only it starts the delete request, so
     * closing the popup any other way sends nothing.
     */
    private void showRevokePopup() {
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                RESTUtil.getRest().executeTask(new DeleteVeduFavoriteRunnable());
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent("当前选项是否全部删除?");
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }


    /**
     * 同步数据状态
     */
    private void notifyAllDataIsChecked(boolean isChecked) {
        // Changes only the items' flags and redraws once; callers must update mCheckedData
        // themselves to match.
        for (CourseInfoResp bean : getAdapter().getAllData()) {
            bean.setChecked(isChecked);
        }
        getAdapter().notifyDataSetChanged();
    }


    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_collection_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always sends a request, so a refresh reads a fresh total. Otherwise, with
        // pageSize 10 and mTotal 25, nextPage 4 gives (4-1)*10 = 30 >= 25, so no request is sent
        // and loading is marked complete; nextPage 3 gives 20 < 25 and fetches.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            if (getAdapter().getAllData().isEmpty()) {
                showNoDataLayout();
            } else {
                // Nothing is left to fetch, so null is passed instead of new rows while the items
                // already loaded remain.
                addDataToAdapter(null);
            }
        } else {
            RESTUtil.getRest().executeTask(new CourseRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, CourseInfoResp item, boolean isScrolling) {
        // The checkbox is bound from the item's own flag, so each notifyDataSetChanged redraws the
        // selection correctly even when rows are reused.
        mHolder.setText(R.id.video_title, item.getName())
                .setImagePicUrl(R.id.video_pic, item.getPhotoUrl())
                .setText(R.id.video_used_scope, item.getChapterNum() + "课时，" + item.getCourseTime())
                .setText(R.id.video_date, item.getView() + "人学习")
                .setVisible(R.id.video_item_checkbox, mEditMode)
                .setChecked(R.id.video_item_checkbox, item.isChecked);
    }

    @Override
    public void onItemClick(CourseInfoResp item) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores a tap that follows the previous one too quickly, so a double tap doesn't toggle
        // twice or open two detail screens.
        if (!BtnClickUtils.isFastDoubleClick()) {
            CourseInfoResp item = (CourseInfoResp) parent.getItemAtPosition(position);
            if (item != null) {
                if (mEditMode) {//编辑状态下
                    // Flips the row's checkbox, copies the new state to the item, and adds it to
                    // or removes it from mCheckedData; the redraw then rebinds rows from the item
                    // flags.
                    CheckBox mBox = (CheckBox) view.findViewById(R.id.video_item_checkbox);
                    mBox.setChecked(!mBox.isChecked());
                    item.setChecked(mBox.isChecked());
                    if (mBox.isChecked()) {
                        mCheckedData.add(item);
                    } else {
                        mCheckedData.remove(item);
                    }
                    getAdapter().notifyDataSetChanged();
                } else {//非编辑状态,跳到详情页
                    // The detail screen receives the course id under "KEY_ID".
                    Bundle mBundle=new Bundle();
                    mBundle.putString("KEY_ID",item.getCourseId());
                    SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class,mBundle);
                }
            }
        }
    }
    private void reqCourseCollectList(final int nextPage, int pageSize) {
        // The request is sent only when a cached login exists, and its access token goes with the
        // page request.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            final RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<ListResp<CourseInfoResp>> mCall = mRestService.getVeduFavorites(nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<CourseInfoResp>>() {
                @Override
                public void onResponse(Response<ListResp<CourseInfoResp>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<CourseInfoResp> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal=mListResp.getTotal();
                            // Uses getPageSize() rather than the pageSize argument. With total 25,
                            // page 3 and size 10, 25 < 30 marks the list fully loaded, so later
                            // pull-ups stop in loadDataAsync.
                            if (mTotal<nextPage*getPageSize()){
                                setLoadAllData(true);
                            }
                            List<CourseInfoResp> course=mListResp.getRows();
                            // An empty or missing rows list shows the empty-favourites layout,
                            // whichever page was asked for.
                            if (course!=null&&!course.isEmpty()){
                                addDataToAdapter(course);
                            }else{
                                showNoDataLayout();
                            }
                        }else{
                            showNoDataLayout();
                        }
                    } else {
                        // A non-success HTTP reply shows the empty layout and passes the error
                        // body to ErrorParseHelper to report it.
                        showNoDataLayout();
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    // A transport failure uses a different empty view from a server error,
                    // together with a failure toast.
                    showCustomNoData("还没有收藏课程哦~", 2,R.drawable.no_zone);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });

        }
    }
    /**
     * Empty state with a button that opens NewVeduCloudActivity so the user can find courses to
     * favourite.
     */
    private void showNoDataLayout(){
        showBackgroud2("还没有收藏课程哦~", "去找喜欢的课程", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(NewVeduCloudActivity.class);
            }
        });
    }
    /**
     * 取消收藏请求
     */
    private void deleteVeduFavorite(){
        // Sends the ids in list with the cached access token; does nothing without a cached login.
        final LoginResp mLoginResp =AppUtil.getCacheResp(getContext(),LoginResp.class);
        if (mLoginResp !=null){
            RESTService restService=RESTUtil.getRest().getVeduService("learn");

            Call<ResultResp> mCall=restService.deleteVeduFavorite(list,mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    if (response.isSuccess()){
                        ResultResp mBaseResp=response.body();
                        // On a true result: leave edit mode, hide the bottom bar, reload from page
                        // 1 through onRefresh, and drop the selection and the sent ids; a false
                        // result only shows a toast and keeps the selection.
                        if (mBaseResp.isResult()){
                            mEditMode = false;
                            setRightBtnTxt(mEditMode ? "取消" : "编辑");
                            mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
                            onRefresh();
                            ToastManager.getInstance(getContext()).show("取消成功");
                            mCheckedData.clear();
                            list=null;
                        }else{
                            ToastManager.getInstance(getContext()).show("取消失败");
                        }
                    }else{
                        ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });

        }
    }
    // =================================================UI请求线程处理类======================================================
    private class CourseRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        /**
         * Keeps the requested page and size so the task run by RESTUtil can call
         * reqCourseCollectList with them later.
         */
        private CourseRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqCourseCollectList(nextPage, pageSize);
        }
    }
    /**
     * Lets the delete request run through RESTUtil's executeTask, as page loading does.
     */
    private class DeleteVeduFavoriteRunnable implements Runnable{

        @Override
        public void run() {
            deleteVeduFavorite();
        }
    }

}
