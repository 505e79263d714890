/*
 * Screen for arranging a pinned function area and browsing every function, driven by the hooks of
 * BaseTitleActivity. CacheAsyncTask reads the HomeCache saved for the current account type off the
 * main thread and fills both grids. The right button toggles edit mode, where taps move items in
 * or out of the pinned list and flip their hasTop flag; leaving edit mode with at least seven
 * pinned writes the cache back. Outside edit mode, a tap on the all-functions grid opens a web
 * page, offers a module update, or calls the subclass's onHomeFunctionClicked. Closing the screen
 * posts a DataChanged event on EventBus when anything changed.
 */
package com.zenvotra.common.app.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.bean.HomeCache;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.model.HomeFunctions;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.PropertiesUtils;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.util.update.UpdateVersionUtil;
import com.zenvotra.common.util.update.VersionInfo;
import com.zenvotra.common.widget.InnerLineGridView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 共用
 */
public abstract class ESFunctionManagerActivity extends BaseTitleActivity {
    /**
     * 标记：编辑模式
     */
    private boolean mEditMode = false;
    /**
     * 标记: 数据发生改变，可能需要刷新
     */
    private boolean mDataChanged = false;
    /**
     * 功能缓存Class
     */
    private HomeCache mHomeCache;

    /**
     * 顶部功能区容器
     */
    private LinearLayout mTopFuncParent;
    /**
     * 顶部功能区
     */
    private InnerLineGridView mTopFuncGridView;
    /**
     * 顶部功能区适配器
     */
    private TopGridAdapter mTopGridAdapter;

    /**
     * 全部功能区容器
     */
    private LinearLayout mAllFuncParent;
    /**
     * 全部功能区
     */
    private InnerLineGridView mAllFuncGridView;
    /**
     * 全部功能区适配器
     */
    private AllGridAdapter mAllGridAdapter;


    /**
     * Update package location, read in initParams from shared preferences with an empty default.
     */
    private String url;//升级包路径
    /**
     * Joined app and property version, compared against each module's version in compareVersion.
     */
    private String version;//当前版本号
    /**
     * Set on a module click from the client type; for other client types it keeps its previous
     * value, which starts as null.
     */
    private String apkName;//apk名字

    @Override
    public int centerLayoutId() {
        return R.layout.activity_es_functions_mgr;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Starts in manage mode, matching mEditMode being false.
        setRightBtnTxt("管理");
        showRightBtn();
        // 功能顶部bar容器
        mTopFuncParent = (LinearLayout) findViewById(R.id.top_parent);
        mTopFuncGridView = (InnerLineGridView) findViewById(R.id.top_func_gridview);
        mTopFuncGridView.setFocusable(false);
        mTopFuncGridView.setDrawLine(true);

        // 其他功能容器
        mAllFuncParent = (LinearLayout) findViewById(R.id.all_parent);
        mAllFuncGridView = (InnerLineGridView) findViewById(R.id.all_func_gridview);
        mAllFuncGridView.setFocusable(false);
        mAllFuncGridView.setDrawLine(true);

        // 顶部功能区
        mTopGridAdapter = new TopGridAdapter(mTopFuncGridView, R.layout.layout_es_functions_top_item);
        // Both grids use one item layout; the two adapters differ only in which hint icons they
        // show.
        mTopFuncGridView.setAdapter(mTopGridAdapter);

        // 全部功能区
        mAllGridAdapter = new AllGridAdapter(mAllFuncGridView, R.layout.layout_es_functions_top_item);
        mAllFuncGridView.setAdapter(mAllGridAdapter);
    }

    /**
     * The two version parts are joined with no separator, and compareVersion later splits the
     * result on dots, so the text must read as integers or parseInt throws.
     */
    @Override
    public void initParams() {
        // 版本号
        version = String.format("%s%s", AppUtil.getCurrentVersion(getContext())
                , PropertiesUtils.findPropertiesByKey(getContext(), "version"));
        // 更新模块包路径
        url = SharedUtil.getString(getContext(), "updateUrl", "");
    }

    @Override
    public void setData() {
        // Grids stay empty and mHomeCache stays null until CacheAsyncTask.onPostExecute runs.
        AppUtil.executeTask(new CacheAsyncTask());
    }

    @Override
    public void setListener() {
        mTopFuncGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the pinned grid do nothing outside edit mode.
                if (mEditMode) {
                    HomeFunctions.HomeFunction homeFunction = (HomeFunctions.HomeFunction) parent.getItemAtPosition(position);
                    // 删除顶部，update 置顶区成员，增加全部功能区
                    List<HomeFunctions.HomeFunction> topFuncs = mTopGridAdapter.getAllData();
                    // List.remove(Object) drops the first element equal to the tapped item.
                    topFuncs.remove(homeFunction);
                    mTopGridAdapter.notifyDataSetChanged();
                    // 全部功能区
                    homeFunction.setHasTop(false);
                    mAllGridAdapter.notifyDataSetChanged();
                    // Makes leaving the screen post the change event.
                    mDataChanged = true;
                }

            }
        });
        mAllFuncGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeFunctions.HomeFunction homeFunction = (HomeFunctions.HomeFunction) parent.getItemAtPosition(position);
                // In edit mode only items that are not yet pinned react; pinned ones are ignored.
                if (mEditMode) {
                    // 如果没有点过，那么增加到置顶区
                    if (!homeFunction.isHasTop()) {
                        // 本身代表着一个条目
                        if (mTopGridAdapter.getCount() < 7) {
                            // Reached only while fewer than seven are pinned: with six pinned,
                            // this one becomes the seventh; at seven the else branch shows the
                            // limit toast.
                            homeFunction.setHasTop(true);
                            mAllGridAdapter.notifyDataSetChanged();
                            // 置顶
                            mTopGridAdapter.getAllData().add(homeFunction);
                            mTopGridAdapter.notifyDataSetChanged();
                            mDataChanged = true;
                        } else {
                            ToastManager.getInstance(getContext()).show("置顶区已经达到最大条目");
                        }
                    }
                } else {
                    // 调转到相对于的功能
                    if ("1".equalsIgnoreCase(homeFunction.getLinkType())) {
                        // Native modules whose code is "0" do nothing on click.
                        if ("0".equalsIgnoreCase(homeFunction.getCode()))
                            return;
                        // A result of 1 means the module needs a newer app: module "2.3.0" against
                        // app "2.2.9" differs first at index 1, where 3 > 2, so the update popup
                        // shows instead of opening the module.
                        if (compareVersion(homeFunction.getVersion(), version) == 1) {
                            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                                apkName = "Eschool_Teacher_V" + homeFunction.getVersion() + ".apk";
                            } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                                apkName = "Eschool_Student_V" + homeFunction.getVersion() + ".apk";
                            }
                            // With no saved update URL the click does nothing at all.
                            if (!TextUtils.isEmpty(url)) {
                                VersionInfo mVersionInfo = new VersionInfo();
                                mVersionInfo.setDownloadUrl(url);
                                mVersionInfo.setVersionDesc("该模块需更新到最新模块后方能使用");
                                mVersionInfo.setVersionName(apkName);
                                UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo, false);
                            }

                        } else {
                            onHomeFunctionClicked(homeFunction.getName(), homeFunction.getCode());
                        }

                    } else if ("2".equalsIgnoreCase(homeFunction.getLinkType())) {
                        // Link type "2" opens a web page titled with the item name at its
                        // linkTarget; any other link type is ignored.
                        skipToActivity(DetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                                new String[]{homeFunction.getName(), homeFunction.getLinkTarget()});
                    }
                }
            }
        });
    }


    @Override
    public void leftClick(View v) {
        // Same flow as the back key: edit mode asks before leaving, otherwise the event is posted
        // before finish so listeners receive it.
        if (mEditMode) {
            showIgnoreEditDialog();

        } else {
            if (mDataChanged) EventBus.getDefault().post(initEventData());
            finish();
        }
    }

    /**
     * Toggles edit mode; the cache is saved only when leaving edit mode.
     */
    @Override
    public void rightClick(View v) {

        // 管理
        if (mEditMode) {

            // 置顶区必须置满7个条目才能保存
            if (mTopGridAdapter.getCount() < 7) {
                ToastManager.getInstance(getContext()).show("置顶区必须置满7个条目");
                return;
            }
            // Same file name as getHomeCache builds, so the saved list is read back for the same
            // account type; mHomeCache must already be loaded by CacheAsyncTask.
            String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(getContext()).value());
            mHomeCache.setTopHomeFunctions(mTopGridAdapter.getAllData());
            AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
        }
        // Flips the mode, then updates button text, title, and top area visibility, which shows
        // only in edit mode.
        mEditMode = !mEditMode;
        setRightBtnTxt(mEditMode ? "完成" : "管理");
        setMiddleTxt(mEditMode ? "编辑功能" : "全部功能");
        mTopFuncParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // Redraws both grids so the hint icons follow the new mode.
        mTopGridAdapter.notifyDataSetChanged();
        mAllGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onOtherClick(View v) {

    }

    /**
     * 获取当前账号类型缓存的功能
     */
    private HomeCache getHomeCache() {
        // Runs on the background thread; a missing cache yields an empty HomeCache, so the task
        // never hands null to refreshUI.
        String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(getContext()).value());
        HomeCache mHomeCache = (HomeCache) AppUtil.getCacheResp(getContext(), cacheFileName);
        if (mHomeCache == null)
            mHomeCache = new HomeCache();
        return mHomeCache;
    }

    /**
     * 刷新UI
     */
    private void refreshUI(HomeCache mHomeCache) {
        if (mHomeCache != null) {
            // 置顶区
            refreshTopFuncs(mHomeCache.getTopHomeFunctions());
            // 所有功能区
            refreshAllFuncs(mHomeCache.getModules());
        }
    }

    /**
     * 刷新置顶功能区
     */
    private void refreshTopFuncs(List<HomeFunctions.HomeFunction> mTopFuncs) {
        // A null or empty list leaves the adapter's current data as it was.
        if (mTopFuncs == null || mTopFuncs.isEmpty()) return;
        mTopGridAdapter.setData(mTopFuncs);
    }

    /**
     * 刷新其他功能区
     */
    private void refreshAllFuncs(List<HomeFunctions.HomeFunction> mAllFuncs) {
        if (mAllFuncs == null || mAllFuncs.isEmpty()) return;
        mAllGridAdapter.setData(mAllFuncs);
    }

    /**
     * 展示忽略编辑dialog
     */
    private void showIgnoreEditDialog() {
        // Confirm closes the screen without writing the cache, still posting the event if
        // mDataChanged is set; cancel only closes the dialog and stays in edit mode.
        View view = View.inflate(getContext(), R.layout.layout_ignore_edit_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view).setOnClickListener(R.id.dialog_edit_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
                if (mDataChanged) EventBus.getDefault().post(initEventData());
                finish();
            }
        }).setOnClickListener(R.id.dialog_edit_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors leftClick and is reported handled, so the default back handling does not
        // also run.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mEditMode) {
                    showIgnoreEditDialog();
                } else {
                    if (mDataChanged) EventBus.getDefault().post(initEventData());
                    finish();
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Every caller posts this only when mDataChanged is true, so the bundled flag is true whenever
     * it is sent.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_MAIN_FUNC_MGR", mDataChanged);
        return new DataChanged<Bundle>(mBundle);
    }

    private List<Integer> splitVersion(String version) {
        String[] Version = version == null ? new String[0] : version.split(
                "[.]");
        if (Version.length != 3) {
            String[] parts = {"0", "0", "0"};
            for (int i = 0; i < Version.length && i < 3; i++) {
                if (!TextUtils.isEmpty(Version[i])) parts[i] = Version[i];
            }
            Version = parts;
        }
        List<Integer> verList = new ArrayList<Integer>(3);
        verList.add(0, Integer.parseInt(Version[0]));
        verList.add(1, Integer.parseInt(Version[1]));
        verList.add(2, Integer.parseInt(Version[2]));
        return verList;
    }

    /**
     * 版本号比较
     *
     * @param v1
     * @param v2
     * @return 0代表相等，1代表v1大于v2，-1代表v1小于v2
     */
    private int compareVersion(String v1, String v2) {
        List<Integer> v1List = splitVersion(v1);
        List<Integer> v2List = splitVersion(v2);
        // Compares numerically from left to right and the first differing part decides, so
        // "1.10.0" beats "1.9.5" because 10 > 9.
        for (int index = 0; index < v1List.size(); index++) {
            if (v1List.get(index) > v2List.get(index)) {
                return 1;
            } else if (v1List.get(index) < v2List.get(index)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 模块功能点击回调
     *
     * @param functionName
     * @param functionCode
     */
    protected abstract void onHomeFunctionClicked(String functionName, String functionCode);

    /**
     * 置顶功能区适配器
     */
    private class TopGridAdapter extends CommonAdapter<HomeFunctions.HomeFunction> {

        public TopGridAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, HomeFunctions.HomeFunction item, boolean isScrolling) {
            // Pinned items always show the delete icon as their hint.
            mHolder.setInvisible(R.id.func_parent, !"0".equalsIgnoreCase(item.getCode()))
                    .setImageIconUrl(R.id.func_icon, item.getIcon(), (int) getResources().getDimension(R.dimen.dp32))
                    .setText(R.id.func_name, item.getName())
                    .setImageResource(R.id.func_hint, R.drawable.function_del);
        }
    }

    /**
     * 全部功能区适配器
     */
    private class AllGridAdapter extends CommonAdapter<HomeFunctions.HomeFunction> {

        public AllGridAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, HomeFunctions.HomeFunction item, boolean isScrolling) {
            // The add icon shows only in edit mode for unpinned items, and the pinned mark only in
            // edit mode for pinned ones; outside edit mode both are hidden.
            mHolder.setInvisible(R.id.func_parent, !"0".equalsIgnoreCase(item.getCode()))
                    .setImageIconUrl(R.id.func_icon, item.getIcon(), (int) getResources().getDimension(R.dimen.dp32))
                    .setText(R.id.func_name, item.getName())
                    .setVisible(R.id.func_hint, mEditMode && !item.isHasTop())
                    .setImageResource(R.id.func_hint, R.drawable.function_add)
                    .setVisible(R.id.func_has_top, mEditMode && item.isHasTop());
        }
    }

    /**
     * 异步读取功能缓存
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, HomeCache> {
        /**
         * Shows the waiting indicator before the cache read starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override
        protected HomeCache doInBackground(Object... params) {
            return getHomeCache();
        }

        @Override
        protected void onPostExecute(HomeCache result) {
            super.onPostExecute(result);
            // Runs on the main thread; storing the result here is what lets rightClick save it
            // later.
            mHomeCache = result;
            refreshUI(result);
            hideWaiting();
        }
    }
}
