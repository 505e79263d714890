/*
 * Runs a course search screen with a saved search history and a list of hot keywords, both shown
 * as tappable tags. A search starts from the keyboard's search action, a history or hot-tag tap,
 * or a choice in the rank popup. Each search hides the tag panels and puts a new
 * VeduSearchFragment into the content container, with the term, column type, rank id and category
 * id as arguments. On creation two REST requests are queued: one fills the hot tags, the other
 * loads the ranks and picks the first as the default. History is kept in SharedPreferences as a
 * JSON array, newest first. The fragment reports its result count back through searchNum.
 */
package com.zenvotra.veducloud.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.VeduKeyword;
import com.zenvotra.common.http.model.VeduRanks;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.adapter.DynamicLoadingLayout;
import com.zenvotra.veducloud.adapter.DynamicOnItemClickListener;
import com.zenvotra.veducloud.adapter.SearchItemAdapter;
import com.zenvotra.veducloud.fragment.VeduSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Handles its own close, clear and classify clicks, and receives the fragment's result count
 * through OnSearchListener.
 */
public class NewVeduSearchActivity extends BaseActivity implements View.OnClickListener, VeduSearchFragment.OnSearchListener {
    /**
     * Static so the static closeBoard can reach it. It holds the field set by the most recently
     * created instance, until that instance is destroyed.
     */
    private static EditText vedu_search_editview;
    /**
     * Tag layout bound to historyAdapter; its taps rerun a past term without changing the stored
     * history.
     */
    private DynamicLoadingLayout historyData;
    private DynamicLoadingLayout hotData;
    private TextView closeTv;
    private TextView clearTv;
    private TextView classifyTv;
    private TextView numberTv;
    private LinearLayout llyt_vedu_search_content;
    private LinearLayout llyt_search_history;
    private LinearLayout llyt_search_content;
    private LinearLayout llyt_vedu_hot_content;
    /**
     * The same list object is handed to hotAdapter and later filled by reqKeyWord, so the adapter
     * and the request share it.
     */
    List<String> hotList = new ArrayList<>();
    private mBaseAdapter adapter;
    private PopupWindow mPopWindow;
    private ListView mProvinceListView;
    private SearchItemAdapter historyAdapter;
    private SearchItemAdapter hotAdapter;
    /**
     * Rank passed to every search as "KEY_ID"; it stays 0 until the ranks response or a popup
     * choice sets it.
     */
    private int rankId;
    /**
     * Parsed from the "KEY_LEAVE_ID" intent extra and passed on unchanged to each fragment.
     */
    private int columnType;
    private String mCategoryId;
    /**
     * Term of the latest search from any source; a rank change in the popup reuses it.
     */
    private String search;

    /**
     * Writes the whole list as one JSON array string under the "veduhistory" key, replacing the
     * stored value; commit writes synchronously before returning.
     */
    public static void saveHistoryArray(Context context, List<String> StringArray) {
        SharedPreferences prefs = context.getSharedPreferences("veduhistory",
                Activity.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String keyword : StringArray) {
            jsonArray.put(keyword);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("veduhistory", jsonArray.toString());
        editor.commit();
    }

    /**
     * Reads back what saveHistoryArray stored; the result is never null, and an unparsable value
     * leaves only the entries read before the error.
     */
    public static List<String> getHistoryArray(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("veduhistory",
                Activity.MODE_PRIVATE);
        List<String> resArray = new ArrayList<String>();
        try {
            // With nothing stored the default "[]" gives an empty list, so a first launch shows no
            // history.
            JSONArray jsonArray = new JSONArray(prefs.getString("veduhistory", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                resArray.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }

    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }


    /**
     * Students get their own layout; both layouts must hold every view id looked up in
     * onCenterViewCreated.
     */
    @Override
    public int centerLayoutId() {
        return AppUtil.getClientType(getContext())
                .equals(ClientType.STUDENT) ? R.layout.activity_vedu_search_new_stu : R.layout.activity_vedu_search_new;
    }

    @Override
    public void onTopViewCreated(View rootView) {

    }

    @Override
    public void onTopCenterViewCreated(View rootView) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Overwrites the static field, so closeBoard acts on this instance's edit box from now on.
        vedu_search_editview = (EditText) findViewById(R.id.vedu_search_editview);
        historyData = (DynamicLoadingLayout) findViewById(R.id.dllayout_search_tags);
        hotData = (DynamicLoadingLayout) findViewById(R.id.dllayout_search_tags_hot);
        closeTv = (TextView) findViewById(R.id.tv_search_close);
        numberTv = (TextView) findViewById(R.id.tv_search_number);
        clearTv = (TextView) findViewById(R.id.tv_vedu_search_clear);
        classifyTv = (TextView) findViewById(R.id.tv_classify_arrow);
        llyt_vedu_search_content = (LinearLayout) findViewById(R.id.llyt_vedu_search_content);
        llyt_search_history = (LinearLayout) findViewById(R.id.llyt_search_history);
        llyt_search_content = (LinearLayout) findViewById(R.id.llyt_search_content);
        llyt_vedu_hot_content = (LinearLayout) findViewById(R.id.llyt_vedu_hot_content);
    }

    @Override
    public void onActivityCreated() {
        // The extra must be a numeric string; a missing or non-numeric value makes parseInt throw
        // and stops the activity from starting.
        columnType = Integer.parseInt(getIntent().getStringExtra("KEY_LEAVE_ID"));
        mCategoryId = getIntent().getStringExtra("KEY_LEAVE_TYPE");
        closeTv.setOnClickListener(this);
        clearTv.setOnClickListener(this);
        classifyTv.setOnClickListener(this);
        // Both requests only send a call; their callbacks fill hotList and veduRankses later, so
        // both start out empty here.
        RESTUtil.getRest().executeTask(reqKeyWordRunnable);
        RESTUtil.getRest().executeTask(new VeduRunksRunnable());
        List<String> history = getHistoryArray(getActivity());
        historyAdapter = new SearchItemAdapter(
                getContext(), history);
        historyData.setAdapter(historyAdapter);
        hotAdapter = new SearchItemAdapter(
                getContext(), hotList);
        hotData.setAdapter(hotAdapter);
        // The panel is shown only when saved history exists, so a first launch hides it.
        if (history != null && !history.isEmpty()) {
            llyt_search_history.setVisibility(View.VISIBLE);
            historyAdapter.setData(history);
        } else {
            llyt_search_history.setVisibility(View.GONE);
        }
        // A history tap searches at once but does not move the term to the front or save anything;
        // only the keyboard path updates history.
        historyData.setOnItemClickListener(new DynamicOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) historyAdapter.getItem(position);
                if (!TextUtils.isEmpty(item)) {
                    vedu_search_editview.setText(item);
                    search = item;
                    visibleView();
                    VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                    veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                    fragmentReplace(item, veduSearchFragment);
                }
            }
        });
        // Same flow as a history tap, with terms taken from the hot-keyword adapter.
        hotData.setOnItemClickListener(new DynamicOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) hotAdapter.getItem(position);
                if (!TextUtils.isEmpty(item)) {
                    vedu_search_editview.setText(item);
                    search = item;
                    visibleView();
                    VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                    veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                    fragmentReplace(item, veduSearchFragment);
                }
            }
        });

        // Only the IME search action is handled; other actions return false and keep their default
        // behaviour.
        vedu_search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                    search = vedu_search_editview.getText().toString();
                    if (!TextUtils.isEmpty(search)) {
                        // Removing the term first keeps entries unique; a repeated term moves to
                        // the front instead of being added twice.
                        historyAdapter.getAllData().remove(search);
                        // Keeps history at ten entries. With ten stored and a new term, index 9 is
                        // dropped (9 left), then the term is added in front (10). If the term was
                        // already stored, its removal leaves 9 and nothing more is dropped.
                        if (historyAdapter.getAllData().size() > 9) {
                            historyAdapter.getAllData().remove(historyAdapter.getAllData().get(9));
                        }
                        historyAdapter.addDataToFirst(search);
                        // Saves the whole reordered list right away, so the history survives even
                        // if the search screen is closed at once.
                        NewVeduSearchActivity.saveHistoryArray(getActivity(), historyAdapter.getAllData());
                        visibleView();
                        VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                        veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                        fragmentReplace(search, veduSearchFragment);
                    } else {
                        // An empty term starts no search and leaves history unchanged.
                        ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                    }
                    // Returning true consumes the action so the IME does not handle it again.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Switches from the tag panels to the results area; every search path calls it before the
     * fragment is replaced.
     */
    private void visibleView() {
        llyt_search_history.setVisibility(View.GONE);
        llyt_vedu_hot_content.setVisibility(View.GONE);
        llyt_search_content.setVisibility(View.VISIBLE);
    }

    /**
     * Packs the term and the current filter values into the fragment's arguments; rankId and
     * columnType are read at call time, so a later rank change needs a new call.
     */
    private void fragmentReplace(String value, VeduSearchFragment veduSearchFragment) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle data = new Bundle();
        data.putString("search", value);
        data.putInt("KEY_LEAVE_ID", columnType);
        data.putInt("KEY_ID", rankId);
        data.putString("KEY_LEAVE_TYPE", mCategoryId);
        veduSearchFragment.setArguments(data);
        // Replace removes any earlier results fragment from the container, so only the latest
        // search is shown.
        fragmentTransaction.replace(R.id.llyt_vedu_search_content, veduSearchFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Hides the keyboard before finishing so it does not stay up over the previous screen.
        if (viewId == R.id.tv_search_close) {
            closeBoard(getContext());
            finish();
        } else if (viewId == R.id.tv_vedu_search_clear) {
            showClearPopup();
        } else if (viewId == classifyTv.getId()) {
            showPopView();
        }
    }

    /**
     * Asks for confirmation before the history is cleared; choosing keep does nothing.
     */
    private void showClearPopup() {
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            // Empties the adapter's own list in place, so the tag view and the saved copy both end
            // up empty.
            @Override
            public void chooseOne() {
                super.chooseOne();
                llyt_search_history.setVisibility(View.GONE);
                historyAdapter.getAllData().clear();
                historyAdapter.notifyDataSetChanged();
                // Saving the now-empty list overwrites the stored array with "[]".
                saveHistoryArray(getActivity(),historyAdapter.getAllData());
            }
        };
        popupWindow.setTitle("清空");
        popupWindow.setContent("你确定要清空搜索记录吗");
        popupWindow.setBtn1("清空");
        popupWindow.setBtn2("保留");
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    //热门搜索
    private void reqKeyWord() {
        // Without a cached login response nothing is requested and the hot tags stay empty.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduServiceVersion1("keyword");
            Call<ListResp<VeduKeyword>> mCall = mRestService.getHotKeyWord(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<VeduKeyword>>() {
                @Override
                public void onResponse(Response<ListResp<VeduKeyword>> response, Retrofit retrofitClient) {
                    if (response.isSuccess()) {
                        ListResp<VeduKeyword> keywordListResp = response.body();
                        // No rows hides the hot panel entirely instead of showing an empty block.
                        if (keywordListResp.getRows().isEmpty()) {
                            llyt_vedu_hot_content.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < keywordListResp.getRows().size(); i++) {
                                // Inserts each row at its index, so keywords keep the server
                                // order.
                                hotList.add(i, keywordListResp.getRows().get(i).getKeyword());
                            }
                            hotAdapter.setData(hotList);
                        }
                    } else {
                        // A non-success status is handed to ErrorParseHelper with the error body;
                        // a transport failure only shows a toast.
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

    /**
     * Wraps reqRunksTags so it can be passed to executeTask like reqKeyWordRunnable.
     */
    private class VeduRunksRunnable implements Runnable {

        @Override
        public void run() {
            reqRunksTags();
        }
    }

    Runnable reqKeyWordRunnable = new Runnable() {
        @Override
        public void run() {
            reqKeyWord();
        }
    };

    /**
     * Binds one rank per popup row and colours the row matching the current classify label.
     */
    private class mBaseAdapter extends CommonAdapter<VeduRanks> {

        public mBaseAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, VeduRanks item, boolean isScrolling) {
            mHolder.setText(R.id.tv_choose, item.getName());
            // The current rank is found by comparing names with classifyTv's text, so two ranks
            // with one name would both be highlighted.
            if (classifyTv.getText().toString().equals(item.getName())) {
                mHolder.setTextColor(R.id.tv_choose, AppUtil.getClientType(getContext())
                        .equals(ClientType.STUDENT) ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
            } else {
                mHolder.setTextColor(R.id.tv_choose, getResources().getColor(R.color.text_color_02));
            }
        }
    }

    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The listener is only set on mProvinceListView, but the check keeps it tied to the
            // current popup's list.
            if (parent == mProvinceListView) {
                mPopWindow.dismiss();
                // Position indexes the adapter built in showPopView, which holds the ranks loaded
                // so far.
                rankId = adapter.getAllData().get(position).getRankId();
                classifyTv.setText(adapter.getAllData().get(position).getName());
                visibleView();
                VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                veduSearchFragment.setSearchListener(NewVeduSearchActivity.this);
                // Re-runs with the term last searched, from the keyboard or a history or hot-tag
                // tap, which is null if none was.
                fragmentReplace(search, veduSearchFragment);
            }
        }
    };
    /**
     * Empty until the ranks response arrives, so opening the popup before then shows no rows.
     */
    private List<VeduRanks> veduRankses = new ArrayList<>();

    /**
     * Builds a new list, adapter and popup each time it opens, and copies in the ranks held at
     * that moment.
     */
    private void showPopView() {
        View popView = View.inflate(getContext(), R.layout.vedu_select_classify_popupwindow, null);
        mProvinceListView = (ListView) popView.findViewById(R.id.province);
        adapter = new mBaseAdapter(mProvinceListView, R.layout.vedu_popup_item_choose);
        mProvinceListView.setAdapter(adapter);
        adapter.addData(veduRankses);
        // The 400 by 610 size is replaced at once by MATCH_PARENT for both sides, so the popup
        // covers the window.
        mPopWindow = new PopupWindow(popView, 400, 610);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // The popup needs a background drawable for outside touches and the back key to dismiss
        // it.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        mProvinceListView.setOnItemClickListener(itemListener);
    }

    /**
     * Loads the ranks for the popup and picks the first one as the default search filter.
     */
    private void reqRunksTags() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<VeduRanks>> mCall = mRestService.getRanks(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<List<VeduRanks>>() {
                @Override
                public void onResponse(Response<List<VeduRanks>> response, Retrofit retrofitClient) {
                    // The list is reset before the status is checked, so a failed response leaves
                    // it empty rather than stale.
                    veduRankses = new ArrayList<>();
                    if (response.isSuccess()) {
                        veduRankses = response.body();
                        if (veduRankses != null && !veduRankses.isEmpty()) {
                            // The first rank becomes the default, which later searches send as
                            // "KEY_ID".
                            rankId = veduRankses.get(0).getRankId();
                            classifyTv.setText(veduRankses.get(0).getName());
                        }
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

    /**
     * Called by the fragment with its result count, e.g. 12 shows "共12门相关课程" and the classify
     * arrow on a white background.
     */
    @Override
    public void searchNum(int num) {
        if (num > 0) {
            classifyTv.setVisibility(View.VISIBLE);
            numberTv.setVisibility(View.VISIBLE);
            llyt_search_content.setBackgroundColor(getResources().getColor(R.color.white));
            numberTv.setText("共" + num + "门相关课程");
        } else {
            classifyTv.setVisibility(View.GONE);
            // With no results the count view is INVISIBLE, keeping its space, while the classify
            // arrow is GONE.
            numberTv.setVisibility(View.INVISIBLE);
            llyt_search_content.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
        }
    }

    /**
     * Clears the static edit box only when it still belongs to this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares by identity: if a newer instance has since set the field, its view differs and
        // is left alone.
        if (vedu_search_editview == findViewById(R.id.vedu_search_editview)) {
            vedu_search_editview = null;
        }
    }

    /**
     * Static so other code can hide the keyboard with only a Context; it uses the window token of
     * the stored edit box.
     */
    public static void closeBoard(Context mcontext) {
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService("input_method");
        // Skips hiding when no instance has set the edit box, or after the owning instance cleared
        // it in onDestroy.
        if (imm.isActive() && vedu_search_editview != null) {
            imm.hideSoftInputFromWindow(vedu_search_editview.getWindowToken(), 0);
        }
    }
}
