/*
 * Turns an HTTP error body into user feedback: the body is parsed as JSON into ErrorResp, code
 * 40240001 opens the token dialog, and any other outcome shows a toast with the server's message
 * or a fixed fallback text.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.http.model.ErrorResp;
import com.squareup.okhttp.ResponseBody;

public class ErrorParseHelper {
    /**
     * string() consumes the body, so it can be read only once; any read or parse exception is
     * printed and gives null.
     */
    private static ErrorResp parseErrorBody(ResponseBody mErrorBody) {
        if (mErrorBody != null) {
            try {
                String errorJson = mErrorBody.string();
                return ErrorResp.fromJson(errorJson);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据返回码解析并提示错误信息
     *
     * @param mContext
     * @param mErrorBody
     */
    public static void parseErrorMsg(final Context mContext, ResponseBody mErrorBody) {
        ErrorResp mErrorResp = parseErrorBody(mErrorBody);
        if (mErrorResp != null && 40240001 == mErrorResp.getCode()) {
            showValidTokenDialog(mContext);
        } else {
            // The fallback text covers a missing body, an unparseable body and an empty server
            // message alike.
            String message = mErrorResp == null ? "请求失败" : TextUtils.isEmpty(mErrorResp.getErrorMsg()) ? "请求失败" : mErrorResp.getErrorMsg();
            ToastManager.getInstance(mContext).show(message);
        }
    }

    /**
     * token失效  dialog对话框展示
     */
    private static void showValidTokenDialog(final Context mContext) {
        // The confirm button logs out through UserManager and then closes the dialog. The dialog
        // is cancelable, so closing it another way skips the logout.
        View view = View.inflate(mContext, R.layout.layout_token_valid_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(mContext);
        mDialogUtil.showDialog(view).setOnClickListener(R.id.dialog_valid_token_ensure, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 直接退出登录界面
                UserManager.getInstance(mContext).logout();
                mDialogUtil.dismissDialog();
            }
        });

    }
}
