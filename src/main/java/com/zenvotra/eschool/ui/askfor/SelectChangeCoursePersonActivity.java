/*
 * Lets the user pick a workmate from a searchable list with a letter side bar and returns that
 * choice to the rest of the app. Data loads asynchronously from the "uc" service. Each row gets
 * its initial letter before the list reaches the base class's adapter. Rows are drawn by the fill
 * callbacks. A tap posts the chosen person on the EventBus inside a DataChanged Bundle and closes
 * the screen.
 */
package com.zenvotra.eschool.ui.askfor;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenvotra.common.base.BaseSidebarActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.ease.db.LinkManData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SelectChangeCoursePersonActivity extends BaseSidebarActivity {
    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return true;
    }

    @Override
    protected void loadData() {
        // The request is queued on the REST helper's task executor rather than run inline.
        RESTUtil.getRest().executeTask(mLinkManDataRunnable);
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_select_change_course_person_item;
    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {
        // A header shows only when the row has a letter that differs, ignoring case, from the row
        // above. Above "A" with letter "a" it stays hidden; above "A" with letter "B" it shows
        // "B".
        if (!TextUtils.isEmpty(letter) && !letter.equalsIgnoreCase(aboveLetter)) {
            mHolder.setText(R.id.sidebar_header, letter);
            mHolder.setVisible(R.id.sidebar_header, true);
        } else {
            mHolder.setVisible(R.id.sidebar_header, false);
        }
    }

    @Override
    protected <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        // The cast holds because only LinkManData lists are handed to addDataToAdapter in this
        // class.
        LinkManData mData = (LinkManData) item;
        mHolder
                .setText(R.id.user_desc, mData.getName())
                .setImageIconUrl(R.id.user_icon, mData.getPhoto());
    }

    @Override
    protected <T extends FilterData> void onItemClick(T item) {
        LinkManData mData = (LinkManData) item;
        //  发送消息
        EventBus.getDefault().post(initEventData(mData));
        finish();
    }

    Runnable mLinkManDataRunnable = new Runnable() {
        @Override
        public void run() {
            reqLinManDatas();
        }
    };

    private void reqLinManDatas() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login nothing is requested and the list stays as it is.
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<LinkManData>> mCall = mRestService.workmate(
                    mLoginResp.getAccessToken(), mLoginResp.getAccountId(), 1000, 1);
            mCall.enqueue(new Callback<ListResp<LinkManData>>() {
                @Override
                public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                    // Stays null on an HTTP error or an empty body, and that null is still passed
                    // to the adapter.
                    List<LinkManData> mLinkManDatas = null;
                    if (response.isSuccess()) {
                        ListResp<LinkManData> mListResp = response.body();
                        if (mListResp != null) {
                            mLinkManDatas = mListResp.getRows();
                            if (mLinkManDatas != null && !mLinkManDatas.isEmpty()) {
                                // Each row gets its initial letter here, because fillLetterHeader
                                // and the side bar read that letter.
                                for (LinkManData linkManData : mLinkManDatas) {
                                    linkManData.setInitialLetter();
                                }
                            }
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    addDataToAdapter(mLinkManDatas);
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A failed call feeds null to the adapter just as an error response does, then
                    // logs the message.
                    addDataToAdapter(null);
                    hideWaiting();
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    private DataChanged<Bundle> initEventData(LinkManData mData) {
        Bundle mBundle = new Bundle();
        // putSerializable requires LinkManData to be Serializable, and the entry is stored under
        // "KEY_LINK_MAN".
        mBundle.putSerializable("KEY_LINK_MAN", mData);
        return new DataChanged<>(mBundle);
    }
}
