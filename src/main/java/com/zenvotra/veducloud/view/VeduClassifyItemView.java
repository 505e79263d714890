/*
 * Shows a collapsible category panel: a colored header with a title and an arrow toggle above a
 * grid of subcategories fetched from the server. setIdAndType stores the category id and type and
 * makes a title tap fetch that category's subcategories while toggling the grid.
 * setFirstItemVisible fetches and opens the grid without a tap and uses the same stored id and
 * type, so it needs setIdAndType first. Fetches run through mVeduCloudItemRunnable on the shared
 * REST executor into reqVeduCloudListItem, whose callback passes non-empty results to setData.
 * Tapping a grid cell opens the more-courses screen for that subcategory.
 */
package com.zenvotra.veducloud.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.VeduCategoryClassify;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.utils.NoScrollGridView;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduCloudMoreActivity;
import com.zenvotra.veducloud.adapter.ItemAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduClassifyItemView extends RelativeLayout {

    private NoScrollGridView gridView;
    private LinearLayout arrowLayout;
    private ImageView imageView;
    /**
     * Non-null only while a wait dialog exists. showWaiting creates it once, and hideWaiting
     * cancels it and drops the reference.
     */
    private Dialog waitingDialog;
    private ItemAdapter adapter;
    private String categoryId;
    private int type;

    public VeduClassifyItemView(Context context) {
        super(context);
        init();
    }

    public VeduClassifyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VeduClassifyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_classify_gridview_item, this, true);
        setClickable(true);
        // Children cannot take focus, so focus stays on this view.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated(){
        gridView = (NoScrollGridView) findViewById(R.id.listView);

        imageView = (ImageView) findViewById(R.id.vedu_classify_arrow);

        arrowLayout = (LinearLayout) findViewById(R.id.classify_item_arrow);

        // Header accent color is green for the student client type and blue for every other type.
        findViewById(R.id.vedu_type_color).setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.color.student_style_green:R.color.zone_bule);

        // The arrow only toggles the grid and its icon. It does not fetch.
        arrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gridView.getVisibility() == VISIBLE) {
                    gridView.setVisibility(GONE);
                    imageView.setImageResource(R.drawable.arrows_bottom);
                } else {
                    gridView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.arrows_top);
                }
            }
        });
    }

    public void setVeduType(String name){
        ((TextView) findViewById(R.id.toptype)).setText(name);
    }

    public void setIdAndType(final String categoryId, final int type){
        this.categoryId = categoryId;
        this.type = type;

        ((TextView) findViewById(R.id.toptype)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each title tap starts a new fetch and shows the wait dialog, whether the grid is
                // opening or closing.
                RESTUtil.getRest().executeTask(new mVeduCloudItemRunnable(categoryId, type));
                showWaiting();

                if (gridView.getVisibility() == VISIBLE) {
                    gridView.setVisibility(GONE);
                    imageView.setImageResource(R.drawable.arrows_bottom);
                } else {
                    gridView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.arrows_top);
                }

            }
        });
    }

    /**加载第一个试图*/
    public void setFirstItemVisible(){
        // Fetches without showing the wait dialog. hideWaiting in the callback then does nothing
        // unless a title tap opened one.
        RESTUtil.getRest().executeTask(new mVeduCloudItemRunnable(categoryId, type));
        gridView.setVisibility(VISIBLE);
        imageView.setImageResource(R.drawable.arrows_top);
    }

    /**
     * classifies must be non-null. Each call builds a new adapter. For an empty list no click
     * listener is set, so a listener from an earlier non-empty call remains on the grid.
     */
    public void setData(final List<VeduCategoryClassify> classifies) {

        adapter = new ItemAdapter(getContext(), classifies);
        gridView.setAdapter(adapter);
        if (!classifies.isEmpty()) {

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent();
                    intent.setClass(getContext(), VeduCloudMoreActivity.class);

                    Bundle bundle = new Bundle();
                    // The listener captures this call's list, so the position indexes the list
                    // passed here. The cell sends its name as KEY_TITLE, its id as KEY_ID and
                    // KEY_LEAVE_ID as 0.
                    bundle.putString("KEY_TITLE", classifies.get(position).getName());
                    bundle.putString("KEY_ID", classifies.get(position).getCategoryId());
                    bundle.putInt("KEY_LEAVE_ID", 0);
                    intent.putExtras(bundle);

                    getContext().startActivity(intent);

                }
            });
        }
    }

    /**
     * Carries the id and type captured when the task was created into reqVeduCloudListItem on the
     * executor.
     */
    private class mVeduCloudItemRunnable implements Runnable{
        private String categoryId;

        private int type;

        private mVeduCloudItemRunnable(String categoryId, int type){
            this.categoryId = categoryId;
            this.type = type;
        }

        @Override
        public void run() {
            reqVeduCloudListItem(categoryId, type);
        }
    }

    /**
     * 请求云教中的列表项目
     */
    private void reqVeduCloudListItem(String categoryId, int type) {

        // Without a cached login no request is sent and neither callback runs, so a dialog opened
        // by a title tap stays until it is canceled, which setCancelable(true) allows.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {

            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");

            Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken(),categoryId, type);

            mCall.enqueue(new Callback<List<VeduCategoryClassify>>() {
                @Override
                public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofit) {

                    // Starts as an empty list, so an unsuccessful reply skips the update below.
                    List<VeduCategoryClassify> classifies = new ArrayList<>();

                    if (response.isSuccess()) {

                        classifies = response.body();

                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }

                    // Only a non-empty result replaces the data. An empty reply keeps the previous
                    // cells. The grid stays open or closed as the title or arrow left it.
                    if (!classifies.isEmpty()) {
                        setData(classifies);
                        adapter.notifyDataSetChanged();
                    }

                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show("请求失败");
                    hideWaiting();
                }
            });
        }
    }

    /**
     * 显示等待对话框
     */
    protected void showWaiting() {
        // Creates and shows a dialog only when none exists, so repeated taps reuse the dialog
        // already on screen.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getContext(),
                    R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.common_waiting_dialog);
            waitingDialog.setCancelable(true);
            TextView msg = ((TextView) waitingDialog.
                    findViewById(R.id.id_tv_loadingmsg));
            msg.setText("正在加载中...");
            waitingDialog.show();
        }

    }

    /**
     * 取消等待对话框
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            // cancel dismisses the dialog. Clearing the field lets the next showWaiting build a
            // fresh one.
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }
}
