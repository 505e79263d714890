/*
 * Collects a repair request for one training-room device and submits it. The user picks a room and
 * then a device in separate screens, whose choices come back as EventBus DataChanged events that
 * fill the form. A popup list sets the warranty choice, and a watcher keeps the cost field to a
 * whole number or one decimal place. Tapping the right title button queues addTrainRoom, which
 * checks each field in turn and enqueues the request. On success it posts a WAIT-status event and
 * closes.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.DpStatusEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.trainroom.Equipment;
import com.zenvotra.common.http.trainroom.TrainRepairApplyReq;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.dialog.ListViewDialog;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 设备申报
 */
public class TrainRoomRepairApplyActivity extends BaseTitleActivity {

    private TextView roomTv, nameTv, codeTv, locationTv, moneyTv, dateTv, chooseTv;
    private EditText reasonEt;
    private EditText payEt;
    private Equipment equipment;
    private String traId;
    InputMethodManager manager;
    /**
     * Set to true only in the success callback, just before initEventData reads it into the posted
     * event.
     */
    private boolean mHandleSuccess = false;
    /**
     * Held so onDestroy can dismiss a popup that is still showing.
     */
    private PopupWindow mApplyPopup;
    //0：是，1：否
    private int reparisType = -1;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The IME can only be hidden through the focused view's window token, so this is skipped
        // when nothing has focus.
        if (getCurrentFocus() != null)
        manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        RESTUtil.getRest().executeTask(mAddTrainRoomRunnable);
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_train_repair_apply;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        setRightBtnTxt("提交");
        roomTv = (TextView) findViewById(R.id.train_apply_room_tv);
        nameTv = (TextView) findViewById(R.id.train_apply_name_tv);
        codeTv = (TextView) findViewById(R.id.train_apply_code_tv);
        locationTv = (TextView) findViewById(R.id.train_apply_location_tv);
        moneyTv = (TextView) findViewById(R.id.train_apply_money_tv);
        dateTv = (TextView) findViewById(R.id.train_apply_date_tv);
        chooseTv = (TextView) findViewById(R.id.train_apply_isyes_tv);
        reasonEt = (EditText) findViewById(R.id.train_apply_reason_et);
        payEt = (EditText) findViewById(R.id.train_apply_allpay_et);
    }

    @Override
    public void initParams() {
        // Must run before any selection screen posts a result. It is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void setData() {
    }

    @Override
    public void setListener() {
        roomTv.setOnClickListener(this);
        nameTv.setOnClickListener(this);
        chooseTv.setOnClickListener(this);
        payEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Each setText below re-enters this callback with the new text. Every rewrite
                // produces a value that passes unchanged on that second pass, so the recursion
                // stops after one step.
                if (s.length() > 0) {
                    if (isNumeric(s.toString())) {//输入的是不带小数的数字
                        // Whole numbers are capped at 9 characters. The cap rises to 10 once a
                        // decimal point appears, making room for the dot.
                        payEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

                        // Example: typing "02" fails this check's intent, so it becomes "0". A
                        // plain "0" is left alone because its length is 1.
                        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {//输入的是类似于02的数字
                            payEt.setText("0");//将其替换为0
                            payEt.setSelection(1);
                        }
                    } else if (!isDouble(s.toString())) {

                        // isDouble accepts only an optional sign followed by digits and dots.
                        // Anything else, such as "1a", empties the field.
                        payEt.setText("");
                        ToastManager.getInstance(getContext()).show("请输入正确的数字");
                    } else {//判断数字小数点后面的位数
                        if (s.toString().contains(".")) {
                            payEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            // 小数点后超过一位时截断为一位
                            if ((s.length() - 1 - s.toString().indexOf(".")) > 1) {
                                s = s.toString().subSequence(0,
                                        s.toString().indexOf(".") + 2);
                                payEt.setText(s);
                                payEt.setSelection(s.length());
                            }
                        }
                        // A lone "." becomes "0.", with the cursor placed after the dot.
                        if (s.toString().trim().substring(0).equals(".")) {
                            s = "0" + s;
                            payEt.setText(s);
                            payEt.setSelection(2);
                        }

                        // Text that starts with "0" but is not followed by a dot, such as "05.",
                        // is reduced to "0". Text such as "0.5" passes through.
                        if (s.toString().startsWith("0")
                                && s.toString().trim().length() > 1) {
                            if (!s.toString().substring(1, 2).equals(".")) {
                                payEt.setText(s.subSequence(0, 1));
                                payEt.setSelection(1);
                                return;
                            }
                        }

                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // Selection screens send a Bundle tagged by KEY_QUERY_TYPE. "room" carries the name and
        // id, and "equipment" carries a serialized Equipment.
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            if (mBundle.getString("KEY_QUERY_TYPE").equals("room")) {
                roomTv.setText(mBundle.getString("KEY_RESULT"));
                roomTv.setTextColor(Color.BLACK);
                // traId is passed to the device list later. Picking a new room resets the device
                // fields to the placeholder, so an old device is not submitted with the new room.
                traId = mBundle.getString("KEY_ID");
                // This placeholder text is what onOtherClick and addTrainRoom compare against to
                // tell that no device has been chosen yet.
                nameTv.setText("请选择（必填）");
                codeTv.setText("");
                locationTv.setText("");
                moneyTv.setText("");
                dateTv.setText("");
            } else if (mBundle.getString("KEY_QUERY_TYPE").equals("equipment")) {
                equipment = (Equipment) mBundle.getSerializable("KEY_RESULT");
                nameTv.setTextColor(Color.BLACK);
                nameTv.setText(equipment.getName());
                codeTv.setText(equipment.getCode());
                locationTv.setText(equipment.getLocation());
                moneyTv.setText(equipment.getPrice());
                dateTv.setText(equipment.getBuildingDate());
            }
        }
    }

    @Override
    public void onOtherClick(View v) {
        // Ignores a second tap that comes within the fast-click window, so the same screen or
        // popup is not opened twice.
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == roomTv.getId()) {
            skipToActivity(TrainRoomChooseActivity.class);
        } else if (id == nameTv.getId()) {
            // The room label still holds its layout hint until a room has been chosen, so device
            // selection is blocked until then.
            if (roomTv.getText().equals("如：地铁仿真系统（必填）")) {
                ToastManager.getInstance(getContext()).show("请选择实训室");
            } else {
                skipToActivity(TrainRoomEquipmentActivity.class, "KEY_ID", traId);
            }
        } else if (id == chooseTv.getId()) {
            // The warranty popup opens only after a device has been chosen.
            if (nameTv.getText().equals("请选择（必填）")) {
                ToastManager.getInstance(getContext()).show("请选择设备");
            } else {
                showApplyOutsideDialog();
            }
        }
    }

    private void showApplyOutsideDialog() {
        final PopupWindow popupWindow = new PopupWindow();
        mApplyPopup = popupWindow;
        // The list marks the current reparisType as selected. Tapping an item stores its index,
        // shows its label and closes the popup.
        ListViewDialog<String> mListViewDialog = new ListViewDialog<String>(getContext()) {
            @Override
            public void onItemClicked(String data, int mSlectedIndex) {
                reparisType = mSlectedIndex;
                chooseTv.setTextColor(Color.BLACK);
                chooseTv.setText(data);
                popupWindow.dismiss();
            }

            @Override
            public String getAdapterItemlabel(String item) {
                return item;
            }
        };
        // Passing reparisType as the preselection means -1 marks no item when nothing has been
        // chosen yet.
        mListViewDialog.setAdapterData(Arrays.asList(getResources().getStringArray(R.array.train_repair_apply_outside)), reparisType);
        popupWindow.setContentView(mListViewDialog);
        popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is not focusable and ignores outside touches, so only an item click at 224
        // or leaving the screen dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Returns true only when every character is a digit, so an empty string also returns true. The
     * watcher avoids that case by checking the length first.
     */
    public static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private boolean isDouble(String str) {
        if (null == str || "".equals(str)) {
            return false;
        }
        // Checks the characters only: "-", "." and "1.2.3" all match. Malformed values like these
        // are rejected later, when Double.parseDouble fails in addTrainRoom.
        Pattern pattern = Pattern.compile("^[-\\+]?[.\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * Handed to RESTUtil's executeTask from rightClick so that submission runs as a queued task.
     */
    Runnable mAddTrainRoomRunnable = new Runnable() {
        @Override
        public void run() {
            addTrainRoom();
        }
    };

    private void addTrainRoom() {
        // Stops silently when there is no cached login, or when showNetError reports no network.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null || showNetError()) {
            return;
        }
        // The checks run in a fixed order: reason, cost, cost format, device, warranty. Only the
        // first failure is shown as a toast.
        String content = reasonEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastManager.getInstance(getContext()).show("请填写故障描述");
            return;
        }
        String pay = payEt.getText().toString().trim();
        if (TextUtils.isEmpty(pay)) {
            ToastManager.getInstance(getContext()).show("请填写预计费用");
            return;
        }
        TrainRepairApplyReq req = new TrainRepairApplyReq();
        try {
            req.setCost(Double.parseDouble(pay));
        } catch (NumberFormatException e) {
            ToastManager.getInstance(getContext()).show("请输入正确的数字");
            return;
        }
        if (nameTv.getText().equals("请选择（必填）")) {
            ToastManager.getInstance(getContext()).show("请选择设备");
            return;
        } else {
            // The device id is stored as a String in Equipment and converted to a long for the
            // request.
            req.setDeviceId(Long.parseLong(equipment.getId()));
        }
        if (reparisType == -1) {
            ToastManager.getInstance(getContext()).show("请选择是否属于厂家保修范围");
            return;
        }
        // The selected list index is shifted by one for the server, so index 0 is sent as 1.
        req.setReparisType(reparisType + 1);
        req.setMalfunctionDes(content);
        // The "tdr" service key selects which REST service handles the call. The access token from
        // the cached login is sent with the request.
        RESTService mRestService = RESTUtil.getRest().getAskForService("tdr");
        Call<IdResp> mCall = mRestService.addTrainRoomRepair(req, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofitInstance) {
                if (response.isSuccess()) {
                    mHandleSuccess = true;
                    ToastManager.getInstance(getContext()).show("设备申请成功！");
                    // Lets the list screens refresh after a new request has been created. The
                    // event is posted before finish so it carries mHandleSuccess as true.
                    EventBus.getDefault().post(initEventData());
                    finish();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // On a server error the form stays open with its values so the user can resubmit.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("设备申请失败");
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A PopupWindow still showing over the decor view when the activity is destroyed would
        // leak its window, so it is dismissed first.
        if (mApplyPopup != null && mApplyPopup.isShowing()) {
            mApplyPopup.dismiss();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the Bundle that listeners receive. KEY_QUERY_TYPE is set to the WAIT status value,
     * marking the pending list as the one that changed.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE", DpStatusEnum.WAIT.value());
        return new DataChanged<>(mBundle);
    }
}
