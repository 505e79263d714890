/*
 * Runs the course search screen, with an editable query, a saved history list and a results area.
 * History is kept in private SharedPreferences as one JSON array string under "veduhistory". The
 * history is read into the adapter at start, and each new search moves its query to the front and
 * saves the list again. Pressing the keyboard search action or tapping a history entry hides the
 * history panel, shows the content panel and replaces the results container with a new
 * VeduSearchFragment, which gets the query as its "search" argument. That fragment reports the
 * result count back through searchNum. The close button first returns from results to history and
 * otherwise hides the keyboard and finishes.
 */
package com.zenvotra.veducloud.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.fragment.VeduSearchFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class VeduSearchActivity extends BaseActivity implements View.OnClickListener,VeduSearchFragment.OnSearchListener {
    /**
     * Static so the static closeBoard can read its window token. It holds the field from the most
     * recent onCenterViewCreated until that screen is destroyed.
     */
    private static EditText vedu_search_editview;
    private TextView tv_search_close,tv_search_number;
    private Button btn_clear_history;
    private ListView lv_vedu_search_history;
    private SearchAdapter mSearchAdapter;
    private LinearLayout llyt_search_history,llyt_search_content,llyt_vedu_search_content;
    /**
     * Last query submitted from the keyboard; history taps do not update it.
     */
    private String search;

    /**
     * Overwrites the whole stored history with the list as given, so passing an empty list stores
     * "[]". commit writes synchronously.
     */
    public static void saveHistoryArray(Context context, List<String> StringArray) {
        SharedPreferences prefs = context.getSharedPreferences("veduhistory", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String text : StringArray) {
            jsonArray.put(text);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("veduhistory", jsonArray.toString());
        editor.commit();
    }

    /**
     * Never returns null. A missing key reads as "[]" and gives an empty list, while a malformed
     * stored value is logged and gives whatever entries were read before the failure.
     */
    public static List<String> getHistoryArray(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("veduhistory", Context.MODE_PRIVATE);
        List<String> resArray = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray( prefs.getString("veduhistory", "[]"));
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

    @Override
    public int centerLayoutId() {
        return R.layout.vedu_search_activity;
    }

    @Override
    public void onTopViewCreated(View rootView) {

    }

    @Override
    public void onTopCenterViewCreated(View rootView) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        vedu_search_editview = (EditText) findViewById(R.id.vedu_search_editview);
        tv_search_close = (TextView) findViewById(R.id.tv_search_close);
        tv_search_number = (TextView) findViewById(R.id.tv_search_number);
        lv_vedu_search_history = (ListView) findViewById(R.id.lv_vedu_search_history);
        btn_clear_history = (Button) findViewById(R.id.btn_clear_history);
        llyt_vedu_search_content = (LinearLayout) findViewById(R.id.llyt_vedu_search_content);
        llyt_search_history = (LinearLayout) findViewById(R.id.llyt_search_history);
        llyt_search_content = (LinearLayout) findViewById(R.id.llyt_search_content);

    }

    @Override
    public void onActivityCreated() {
        List<String> history = getHistoryArray(getActivity());
        // The adapter is built even when there is no history, so later searches can add to it.
        mSearchAdapter = new SearchAdapter(lv_vedu_search_history, R.layout.search_history_item);
        lv_vedu_search_history.setAdapter(mSearchAdapter);

        if (history != null && !history.isEmpty()) {

            llyt_search_history.setVisibility(View.VISIBLE);
            mSearchAdapter.setData(history);

        } else {
            llyt_search_history.setVisibility(View.GONE);

        }

        lv_vedu_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);

                if (!TextUtils.isEmpty(item)) {
                    // Fills the box with the tapped entry but does not move that entry to the
                    // front or save the history again.
                    vedu_search_editview.setText(item);
                    llyt_search_history.setVisibility(View.GONE);
                    llyt_search_content.setVisibility(View.VISIBLE);
                    VeduSearchFragment veduSearchFragment=new VeduSearchFragment();
                    // Registers this activity so the new fragment can report its result count
                    // through searchNum.
                    veduSearchFragment.setSearchListener(VeduSearchActivity.this);//接口回调
                    fragmentReplace(item,veduSearchFragment);

                }

            }
        });
        tv_search_close.setOnClickListener(this);
        btn_clear_history.setOnClickListener(this);

        vedu_search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search IME action is consumed by returning true; any other action
                // returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                    search = vedu_search_editview.getText().toString();
                    // TextUtils.isEmpty treats a whitespace-only query as non-empty, so it is
                    // searched and saved.
                    if (!TextUtils.isEmpty(search)) {
                        // Removing an equal entry before inserting keeps entries unique. For
                        // example, history [java, math] with query "math" becomes [math, java].
                        mSearchAdapter.getAllData().remove(search);
                        mSearchAdapter.addDataToFirst(new String[]{search});
                        saveHistoryArray(getActivity(), mSearchAdapter.getAllData());
                        llyt_search_history.setVisibility(View.GONE);
                        llyt_search_content.setVisibility(View.VISIBLE);
                        VeduSearchFragment veduSearchFragment=new VeduSearchFragment();
                        veduSearchFragment.setSearchListener(VeduSearchActivity.this);
                        fragmentReplace(search, veduSearchFragment);
                    } else {
                        ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                    }
                    return true;
                }

                return false;
            }
        });

    }
    /**
     * Each call replaces whatever fragment holds the results container, so only the latest
     * search's fragment remains there.
     */
    private void fragmentReplace(String search,VeduSearchFragment veduSearchFragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle data = new Bundle();
        data.putString("search", search);
        veduSearchFragment.setArguments(data);
        fragmentTransaction.replace(R.id.llyt_vedu_search_content, veduSearchFragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_search_close) {
            // When results are showing, close only switches back to the history panel; otherwise
            // it hides the keyboard and ends the screen.
            if (llyt_search_content.getVisibility() == View.VISIBLE) {
                llyt_search_history.setVisibility(view.VISIBLE);
                llyt_search_content.setVisibility(view.GONE);// 设置不可见
            } else {
                closeBoard(getContext());
                finish();
            }
        } else if (id == R.id.btn_clear_history) {
            // Hides the panel, empties the adapter's list and saves the empty list, so the history
            // stays cleared after a restart.
            ToastManager.getInstance(this).show("清空");
            llyt_search_history.setVisibility(View.GONE);
            mSearchAdapter.getAllData().clear();
            mSearchAdapter.notifyDataSetChanged();
            saveHistoryArray(getActivity(), mSearchAdapter.getAllData());
        }
    }
    @Override
    protected void onDestroy() {
        // The static field is cleared only if it still points to this screen's box, so a newer
        // search screen's field is not wiped.
        if (vedu_search_editview != null && vedu_search_editview == findViewById(R.id.vedu_search_editview)) {
            vedu_search_editview = null;
        }
        super.onDestroy();
    }

    @Override
    public void searchNum(int num){
        // Zero or a negative count shows the no-data text instead of a number.
        if (num >0){
            tv_search_number.setText("共"+num+"门相关课程！");
        }else {
            tv_search_number.setText("暂无相关数据");
        }

    }

    /**
     * Binds each stored query string into a history row's text view.
     */
    private class SearchAdapter extends CommonAdapter<String> {

        public SearchAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, String item, boolean isScrolling) {
            mHolder.setText(R.id.history_search_txt, item);
        }
    }
    /**
     * 关闭软键盘
     * @param mcontext
     */
    public static void closeBoard(Context mcontext){
        InputMethodManager imm = (InputMethodManager)
                mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the input method is inactive or no search box is currently held in the
        // static field.
        if (imm.isActive() && vedu_search_editview != null) {
            imm.hideSoftInputFromWindow(vedu_search_editview.getWindowToken(),0);
        }
    }
}
