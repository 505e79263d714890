/*
 * Emoticon panel: a grid of the classic emoticons from EmotionUtils plus a trailing delete cell,
 * hidden until a bound button shows it. The panel becomes visible only through the button given to
 * bindShowView, which swaps between the panel and the soft keyboard, and grid taps do nothing
 * until bindToContentView supplies the EditText. A picked emoticon is inserted at the cursor as
 * its text code covered by an ImageSpan, and isInterceptBackPress lets a Back handler close the
 * panel before anything else.
 */
package com.zenvotra.common.zone.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvotra.common.R;
import com.zenvotra.common.zone.utils.EmotionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：表情网格（EmotionUtils 的经典表情，最后一格为删除），
 * 点击表情把它的文字编码以图片形式插入绑定的输入框；绑定的按钮在表情面板与软键盘之间切换。
 */
public class EmotionMainFragment extends Fragment implements AdapterView.OnItemClickListener {

    private EditText mContentView;
    private View mShowView;
    private View mEmotionLayout;
    /**
     * One model per grid cell in map order; the delete cell has no entry, so its position equals
     * this list's size.
     */
    private final List<ImageModel> mEmotions = new ArrayList<ImageModel>();

    /**
     * Creates any Fragment subclass through its no-argument constructor and attaches args; a
     * missing or inaccessible constructor surfaces as a RuntimeException.
     */
    public static Fragment newInstance(Class<? extends Fragment> clazz, Bundle args) {
        Fragment fragment = null;
        try {
            fragment = clazz.newInstance();
            fragment.setArguments(args);
        } catch (java.lang.InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emotion_main, container, false);
        mEmotionLayout = rootView.findViewById(R.id.ll_emotion_layout);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_emotion);
        initEmotions();
        gridView.setAdapter(new EmotionGridAdapter());
        gridView.setOnItemClickListener(this);
        mEmotionLayout.setVisibility(View.GONE);
        return rootView;
    }

    private void initEmotions() {
        mEmotions.clear();
        ArrayMap<String, Integer> map = EmotionUtils.getEmojiMap(EmotionUtils.EMOTION_CLASSIC_TYPE);
        // Walks the ArrayMap by index so the grid keeps the map's own ordering of codes and icons.
        for (int i = 0; i < map.size(); i++) {
            ImageModel model = new ImageModel();
            model.flag = map.keyAt(i);
            model.icon = getResources().getDrawable(map.valueAt(i));
            mEmotions.add(model);
        }
    }

    /**
     * 绑定内容输入框
     */
    public void bindToContentView(EditText contentView) {
        mContentView = contentView;
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // Touching the field while the panel is open swaps back to the keyboard; returning
                // false leaves the EditText to handle the touch as usual, such as placing the
                // cursor.
                if (event.getAction() == android.view.MotionEvent.ACTION_UP && isEmotionShown()) {
                    hideEmotionLayout();
                    showSoftInput();
                }
                return false;
            }
        });
    }

    /**
     * 绑定切换表情面板的按钮
     */
    public void bindShowView(View showView) {
        mShowView = showView;
        mShowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmotionShown()) {
                    hideEmotionLayout();
                    showSoftInput();
                } else {
                    // The keyboard is hidden before the panel appears, so this button never shows
                    // the two together.
                    hideSoftInput();
                    if (mEmotionLayout != null) {
                        mEmotionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void hideEmotionLayout() {
        if (mEmotionLayout != null) {
            mEmotionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 返回键：表情面板打开时只关闭面板
     *
     * @return true 表示已处理
     */
    public boolean isInterceptBackPress() {
        if (isEmotionShown()) {
            hideEmotionLayout();
            return true;
        }
        return false;
    }

    private boolean isEmotionShown() {
        return mEmotionLayout != null && mEmotionLayout.getVisibility() == View.VISIBLE;
    }

    private void showSoftInput() {
        if (mContentView == null) {
            return;
        }
        // The field takes focus first so the input method opens for it.
        mContentView.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContentView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mContentView, 0);
    }

    private void hideSoftInput() {
        if (mContentView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mContentView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mContentView.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mContentView == null) {
            return;
        }
        // The last cell is the delete key, told apart from emoticons only by a position equal to
        // the emoticon count, e.g. cell 60 when there are 60 emoticons.
        if (position == mEmotions.size()) {
            // 删除键：删除光标前的一个表情或字符
            mContentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            mContentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            return;
        }
        ImageModel model = mEmotions.get(position);
        // getSelectionStart returns -1 when the field has no cursor, so the insert point then
        // falls back to the start of the text.
        int start = Math.max(mContentView.getSelectionStart(), 0);
        Editable editable = mContentView.getText();
        SpannableString span = new SpannableString(model.flag);
        // The cast binds before the multiplication, so the icon side is the truncated text size
        // times 13, divided by 10 in integer math; a 16.5 px text size gives 16 * 13 / 10 = 20 px.
        int size = (int) mContentView.getTextSize() * 13 / 10;
        Drawable drawable = getResources().getDrawable(EmotionUtils.getImgByName(
                EmotionUtils.EMOTION_CLASSIC_TYPE, model.flag));
        drawable.setBounds(0, 0, size, size);
        // The span covers the whole code, so the text keeps the code while the drawable is drawn
        // in its place.
        span.setSpan(new ImageSpan(drawable), 0, model.flag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editable.insert(start, span);
        // Moving the cursor past the inserted code lets repeated picks append in order.
        mContentView.setSelection(start + span.length());
    }

    private class EmotionGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // 表情加上最后的删除键
            return mEmotions.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no model, so its item is null.
            return position < mEmotions.size() ? mEmotions.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_emotion_grid, parent, false);
            }
            if (position < mEmotions.size()) {
                imageView.setImageDrawable(mEmotions.get(position).icon);
            } else {
                imageView.setImageResource(R.drawable.delt);
            }
            return imageView;
        }
    }
}
