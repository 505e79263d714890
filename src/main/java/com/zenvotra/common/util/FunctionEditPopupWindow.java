/*
 * Shows a focusable, full-width popup with a title, a text field and two buttons. Subclasses
 * receive the clicks by overriding chooseOne and chooseTwo, which are empty here, and either click
 * then dismisses the popup. Every constructor runs init, which inflates the layout and binds the
 * four views, so the setters and getContent work right after construction.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;

public class FunctionEditPopupWindow extends PopupWindow {
    protected final int LIST_PADDING = 0;

    private Context mContext;

    private TextView tv1, tv2;

    private TextView title;

    private EditText content;

    private int popupGravity = Gravity.CENTER;

    public FunctionEditPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public FunctionEditPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FunctionEditPopupWindow(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * init is public; calling it again inflates and binds a fresh content view, dropping earlier
     * text and button settings.
     */
    public void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_base_edit_popup, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());

        initUI();
    }

    private void initUI() {
        title = (TextView) getContentView().findViewById(R.id.dialog_update_desc);
        content = (EditText) getContentView().findViewById(R.id.dialog_update_content);
        tv1 = (TextView) getContentView().findViewById(R.id.dialog_update_cancel);
        tv2 = (TextView) getContentView().findViewById(R.id.dialog_update_ensure);
        // For the student client type both buttons use the student green color; other types keep
        // the layout's colors.
        if (AppUtil.getClientType(mContext).equals(ClientType.STUDENT)) {
            tv1.setTextColor(mContext.getResources().getColor(R.color.student_style_green));
            tv2.setTextColor(mContext.getResources().getColor(R.color.student_style_green));
        }
        tv1.setOnClickListener(mClickListener);
        tv2.setOnClickListener(mClickListener);

        // Touches reported as ACTION_OUTSIDE dismiss the popup and are consumed; all other touches
        // fall through.
        getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Field initializers run before any constructor body, so this listener is already set when
     * init calls initUI.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_update_cancel) {
                chooseOne();
            } else if (id == R.id.dialog_update_ensure) {
                chooseTwo();
            }
            // Dismissal follows the choose callback, so an override can still read getContent
            // while the popup is showing.
            dismiss();
        }
    };

    public void chooseOne() {
    }

    public void chooseTwo() {
    }

    public void show(View view) {
        // Centers the popup with zero offsets; the view only supplies the window to attach to.
        this.showAtLocation(view, popupGravity, 0, 0);
    }

    /**
     * Sets the first button to GONE, removing it from the layout; no method here shows it again.
     */
    public void setBtnOneVisible() {
        tv1.setVisibility(View.GONE);
    }

    public void setBtn1(String name) {
        tv1.setText(name);
    }

    public void setBtn2(String name) {
        tv2.setText(name);
    }

    public void setTitle(String name) {
        title.setText(name);
    }

    public String getContent() {
        return content.getText().toString();
    }
}
