/*
 * Shows one official document's detail, lets the current user revoke it, approve it or pick the
 * next approver, and reports back to the caller when something was handled. setData reads the
 * account id, then runs a detail request on RESTUtil's executor, and the response flows through
 * refreshUI, refreshAskForInfo and refreshHandleStateInfo. Those methods fill the views and decide
 * the single action button's label or visibility. Clicks are dispatched by that label, either to a
 * revoke request or to OfficialDocApproveReasonActivity. A DataChanged<Bundle> received on the
 * EventBus reloads the page, and leaving posts a DataChanged carrying mHandleSuccess and the query
 * type.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.ApprovalResultEnum;
import com.zenvotra.common.enums.DpStatusEnum;
import com.zenvotra.common.enums.OfficialDocTypeEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.officedoc.DpNode;
import com.zenvotra.common.http.officedoc.OfficialDocDetail;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.OfficialDocDetailView;
import com.zenvotra.eschool.ui.view.OfficialDocFileView;
import com.zenvotra.eschool.ui.view.OfficialHandleStateView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 公文详情页面
 */

public class OfficialDocApproveDetailActivity extends BaseTitleActivity{

    // 操作类型
    private DpStatusEnum mQueryType = DpStatusEnum.WAIT;

    /**
     * Document id from the KEY_LEAVE_ID extra; it is the key for the detail and delete requests
     * and is forwarded to the reason screen.
     */
    private String mId;

    private OfficialDocDetailView mOfficialDeatail;
    private OfficialDocFileView mOfficialFile;
    private Button mActionYes;
    /**
     * Set by a successful revoke or by a received event; it decides whether leaving the page posts
     * a result event.
     */
    private boolean mHandleSuccess = false;
    /**
     * Title code from the KEY_TITLE extra; refreshUI only checks it for "noApprove", and only in
     * WAIT mode.
     */
    private String  code;
    private LinearLayout mHandleContainer;
    private LinearLayout mActionButton; //拒绝或同意按钮布局
    /**
     * Stays "" unless a scanned approval node has level 4, in which case it becomes "no"; it is
     * passed as KEY_RESULT to the reason screen.
     */
    private String level = "";
    /**
     * Message id from the loaded detail; onOtherClick reads it as this.id because a local int
     * named id shadows it there.
     */
    private String id = "";
    /**
     * Ends as the current user's node id in the last approval group, or else as the id of that
     * group's last node.
     */
    private String nodeId = "";
    /**
     * Ids of nodes where the current user is copied and has not read yet; updateRedStatus sends
     * them to clear the red dots.
     */
    private List<String> userIds = new ArrayList<String>();
    private String userId;



    @Override
    public int centerLayoutId() {
        return R.layout.activity_officialdoc_approve;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // The empty state stays shown until a detail response with a body arrives and calls
        // hideNoData.
        hideRight();
        showNoData(null);
        mOfficialDeatail = (OfficialDocDetailView)findViewById(R.id.askfor_detail);
        mHandleContainer = (LinearLayout)findViewById(R.id.askfor_handle_state_container);
        // The container is filled with one OfficialHandleStateView per approval group, so it must
        // start empty.
        mHandleContainer.removeAllViews();

        mOfficialFile= (OfficialDocFileView)findViewById(R.id.askfor_fileslist);

        mActionButton = (LinearLayout)findViewById(R.id.ll_official);
        mActionYes = (Button) findViewById(R.id.official_action_Yes);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        mId = intent.getStringExtra("KEY_LEAVE_ID");
        // The parsed type chooses between the WAIT and COMPLETED branches in refreshUI.
        mQueryType = DpStatusEnum.parse(intent.getStringExtra("KEY_QUERY_TYPE"));
        code = intent.getStringExtra("KEY_TITLE");
        // Registered here and unregistered in onDestroy or just before posting on exit, so the
        // activity does not receive its own posted event.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {
        // Read before the request because refreshUI and refreshHandleStateInfo compare node and
        // initiator ids against it.
        userId = AppUtil.getCacheResp(getContext(), LoginResp.class).getAccountId();
        showWaiting(null);
        RESTUtil.getRest().executeTask(mOfficialDetailRunnable);
    }


    @Override
    public void setListener() {
        mActionYes.setOnClickListener(this);
    }


    @Override
    public void leftClick(View v) {
        // Same exit path as the back key: post the result only when something was handled, then
        // finish.
        if(mHandleSuccess){
            EventBus.getDefault().unregister(this);
            EventBus.getDefault().post(initEventData());
        }
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
        // Ignores rapid repeated taps so a second screen or request is not opened twice.
        if (!BtnClickUtils.isFastDoubleClick()) {
            int id = v.getId();
            // One button serves three actions, so the label set by refreshUI or
            // refreshHandleStateInfo decides what a click does.
            if (id == mActionYes.getId()) {
                if(mActionYes.getText().equals("撤销")){
                    showRevokePopup();      //PopupWindow形式确认撤销
                }else if(mActionYes.getText().equals("同意")){
                    // Approve passes "submit" as KEY_QUERY_TYPE, while choosing an approver passes
                    // "". Both also pass level, the message id and nodeId.
                    skipToActivity(OfficialDocApproveReasonActivity.class, new String[]{
                            "KEY_LEAVE_ID","KEY_RESULT","KEY_QUERY_TYPE","id","nodeId"}, new String[]{mId, level, "submit",this.id,nodeId});

                }else if (mActionYes.getText().equals("指定审批人")){
                    skipToActivity(OfficialDocApproveReasonActivity.class, new String[]{
                            "KEY_LEAVE_ID","KEY_RESULT","KEY_QUERY_TYPE","id","nodeId"}, new String[]{mId, level, "",this.id,nodeId});
                }
            }
        }
    }

    /**
     * 判断是否显示删除采用Dialog的形式
     */
    private void showRevokeDialog() {
        // Dialog variant of the revoke confirmation; the confirm button shows waiting, queues the
        // delete request and dismisses the dialog.
        View view = View.inflate(getContext(), R.layout.layout_askfor_revoke_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view).setText(R.id.dialog_askfor_remind, "尊敬的用户，您确定要撤销该公文？").setOnClickListener(R.id.dialog_askfor_revoke_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaiting("正在撤销...");
                RESTUtil.getRest().executeTask(mOfficialDeleteRunnable);
                mDialogUtil.dismissDialog();
            }
        }).setOnClickListener(R.id.dialog_askfor_revoke_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 判断是否显示删除采用PopupWindow的形式
     */
    private void showRevokePopup(){
        // chooseTwo is the popup's confirm action; super runs first, then the delete request is
        // queued with a waiting indicator.
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()){
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                showWaiting("正在撤销...");
                RESTUtil.getRest().executeTask(mOfficialDeleteRunnable);
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent("尊敬的用户，您确定要撤销该公文？");
        // The popup is anchored on the activity window's decor view, which relies on getContext
        // being an Activity.
        popupWindow.show(((Activity)getContext()).getWindow().getDecorView());
    }

    /**
     * These Runnables are handed to RESTUtil's executor, and each one enqueues its Retrofit call
     * asynchronously.
     */
    Runnable mOfficialDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqOfficialForDetail();
        }
    };

    Runnable mOfficialDeleteRunnable = new Runnable() {
        @Override
        public void run() {
            DeleteOfficial();

        }
    };

    Runnable mUpdateRedStatusRunnable = new Runnable() {
        @Override
        public void run() {
            updateRedStatus();
        }
    };
    /**
     * 请求公文详情
     */

    private void reqOfficialForDetail(){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        // No request is made without a cached login, or when showNetError returns true.
        if(null == mLoginResp || showNetError()){
            return;
        }
        RESTService mRestService  = RESTUtil.getRest().getAskForService("dp");
        // The detail is fetched by document id with type "officialdoc" and the cached access
        // token.
        Call<OfficialDocDetail> mCall = mRestService.getOfficialDocDetail(mId,"officialdoc",mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<OfficialDocDetail>() {
            @Override
            public void onResponse(Response<OfficialDocDetail> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    OfficialDocDetail mAskForDetail = response.body();
                    // A successful response with an empty body leaves the no-data view showing.
                    if (null != mAskForDetail) {
                        refreshUI(mAskForDetail);
                        hideNoData();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure "+throwable.getLocalizedMessage());
            }
        });
    }

    /**
     *  删除公文
     */
    private void DeleteOfficial() {
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (null == mLoginResp || showNetError()) {
                return;
            }
            RESTService mRestService = RESTUtil.getRest().getAskForService("dp");
            Call<ResultResp> mCall = mRestService.DeleteOfficialDocDetail(mId, "officialdoc", mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    // Unlike the detail request, this checks only for a non-null body. A body
                    // whose result is false shows no message.
                    ResultResp mResultResp = response.body();
                    if (null != mResultResp) {
                        if (mResultResp.isResult()) {
                            // Marking success makes leaving post the event. Hiding the button and
                            // the process views blocks a second revoke.
                            mHandleSuccess = true;
                            ToastManager.getInstance(getContext()).show("撤销成功");
                            mActionButton.setVisibility(View.GONE);
                            mHandleContainer.setVisibility(View.GONE);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());

                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
    }

    /**
     * 收到公文新消息，读过之后修改红点状态
     */
    private void updateRedStatus(){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        if(null == mLoginResp || showNetError()){
            return;
        }
        // The request takes an array, so the collected node ids are copied from the list in order.
        String[] uids = new String[userIds.size()];
        for (int i=0;i < userIds.size();i++) {
            uids[i] = userIds.get(i);
        }
        RESTService mRestService  = RESTUtil.getRest().getAskForService("dp");
        Call<ResultResp> mCall = mRestService.updateRedStatus(uids, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if(null != mResultResp) {
                    if(mResultResp.isResult()){
                    }
                }else{
                    ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());

                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure "+throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 刷新相应UI
     */
    private void refreshUI(OfficialDocDetail mAskForDetail) {
        if (null != mAskForDetail) {
            // WAIT with "noApprove" shows "撤销" only to the initiator and hides the button for
            // everyone else. WAIT with any other code shows "同意", and COMPLETED hides the button.
            // refreshAskForInfo can still override this: status 3, a level-5 node or isUpdate on
            // the user's node in the last group all take precedence.
            if(mQueryType.equals(DpStatusEnum.WAIT)) { //待办
                if(code.equals("noApprove")){ //未审核
                    if(userId.equals(mAskForDetail.getInitiatorId())){
                        mActionYes.setText("撤销");
                    }else {
                        mActionButton.setVisibility(View.GONE);
                    }
                }else {
                    mActionYes.setText("同意");
                }
            } else if(mQueryType.equals(DpStatusEnum.COMPLETED)){ //已办
                mActionButton.setVisibility(View.GONE);
            }
            refreshAskForInfo(mAskForDetail);
        }
    }

    /**
     * 刷新基础信息
     *
     * @param mInfo
     */
    private void refreshAskForInfo(OfficialDocDetail mInfo) {
        //消息id
        id = mInfo.getId();
        //基本信息
        mOfficialDeatail.setAskForUserIcon(mInfo.getAvatar(), 56)// 头像url
                .setAskForUserName(mInfo.getInitiatorName())// 提交人name
                .setBelongDept(mInfo.getBelongDept())//所属部门
                .setNum(mInfo.getNum())//编号
                .setAssigneeName(mInfo.getAssigneeName())//拟稿者名称
                .setAssigneeDate(mInfo.getAssigneeDate())//拟稿日期
                .setDocType(mInfo.getType().value() == OfficialDocTypeEnum.DOCEMENT.value() ? "公文" : "会议")//单据类型
                .setReceiveDocNo(mInfo.getReceiveDocNo())//收文字号
                .setInDocNo(mInfo.getInDocNo())//来文字号
                .setInDocOrg(mInfo.getInDocOrg())//来文单位
                .setCopies(mInfo.getCopies())//印发分数
                .setInDoctitle(mInfo.getInDoctitle())//来文标题
                .setContentDigest(mInfo.getContentDigest())//公文摘要
                .setRemark(mInfo.getRemark());//备注
        //是否有附件 如果有要显示
        if (null != mInfo.getAttachment() && !mInfo.getAttachment().isEmpty()) {
            // Attachments are shown only when the list is non-empty; otherwise the view keeps its
            // layout default.
            mOfficialFile.setVisibility(View.VISIBLE);
            mOfficialFile.setListState(mInfo.getAttachment());
        }
        //审批流程
        if (null != mInfo.getApprovalNodes() && !mInfo.getApprovalNodes().isEmpty()) {
            // With no approval nodes the process container is left untouched, and no red-status
            // request is made.
            refreshHandleStateInfo(mInfo.getApprovalNodes());
        }
        //状态：1进行中 2已完成 3已撤销
        switch (mInfo.getStatus()) {
            case 1:
                    mOfficialDeatail.setAskForState(R.drawable.task_result_tasking);
                break;
            case 2:
                    mOfficialDeatail.setAskForState(R.drawable.task_result_finished);
                break;
            case 3:
                    // A revoked document hides the process and the action button, whatever label
                    // refreshUI chose earlier.
                    mHandleContainer.setVisibility(View.GONE);
                    mActionButton.setVisibility(View.GONE);
                    mOfficialDeatail.setAskForState(R.drawable.task_result_revoke);
                break;
            default:
                // Any status outside 1–3 hides the state badge.
                mOfficialDeatail.setAskForStateGone();
                break;
        }
    }

    /**
     * 刷新审批流程
     * @param mApprovalNodes
     */
    private void refreshHandleStateInfo(List<List<DpNode>> mApprovalNodes) {
        //mApprovalNodes 里面还有list当前节点有多个人 ， 并行处理节点
        for(List<DpNode> approvalNode : mApprovalNodes){
            // One view per group; each group holds the parallel nodes of a single approval step.
            OfficialHandleStateView mHanleStateView = new OfficialHandleStateView(getContext());
            mHanleStateView.setListState(approvalNode);
            // Each node is checked for an unread copy to the user and for level 4. The scan of a
            // group stops at its first WAIT node, which marks the view as in progress, so later
            // nodes in that group are not checked.
            for(DpNode node : approvalNode) {
                for(int i = 0; i < node.getCc().size(); i++){
                    if(userId.equals(node.getCc().get(i).getCcId())){
                        if(!node.getCc().get(i).isReadStatus()){
                            userIds.add(node.getNodeId());
                            // Leaves only the copy loop; one match is enough to queue this node's
                            // id.
                            break;
                        }    //调接口将红点隐藏
                    }
                }
                if(node.getLevel() == 4){
                    level = "no";
                }
                if(node.getStatus() == ApprovalResultEnum.WAIT){
                    mHanleStateView.setAskForStateHover(R.drawable.task_state_tasking);
                    break;
                }

            }
            // The last group is re-examined on every outer pass. Its result depends only on that
            // group, so every pass leaves the same button state and nodeId.
            List<DpNode> list = mApprovalNodes.get(mApprovalNodes.size() - 1);
            for(DpNode node : list){
                // Assigned before the user check. For a last group [A, B] where the user owns A,
                // nodeId ends as A; if the user owns neither, it ends as B.
                nodeId = node.getNodeId();
                if(!node.getApprovalUserId().equals(userId)){
                    continue;
                }
                // Level 5 hides the button, and isUpdate == 1 turns it into "指定审批人". Otherwise the
                // label from refreshUI stays.
                if(node.getLevel() == 5){
                    mActionButton.setVisibility(View.GONE);
                }else if(node.getIsUpdate() == 1){
                    mActionButton.setVisibility(View.VISIBLE);
                    mActionYes.setText("指定审批人");
                }
                break;
            }

            mHandleContainer.addView(mHanleStateView);


        }if(userIds.size() > 0){
            RESTUtil.getRest().executeTask(mUpdateRedStatusRunnable);
        }
        mHandleContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A bundle whose KEY_TASK_RESULT is true clears the process views and reloads the detail,
     * since the reload adds the views again. The flag is overwritten each time, so a false result
     * resets it.
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if(mBundle != null){
            mHandleSuccess = mBundle.getBoolean("KEY_TASK_RESULT");
            if(mHandleSuccess){
                mHandleContainer.removeAllViews();
                RESTUtil.getRest().executeTask(mOfficialDetailRunnable);
                mActionButton.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here; it takes the same exit path as leftClick. Other keys
        // go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(mHandleSuccess){
                    EventBus.getDefault().unregister(this);
                    EventBus.getDefault().post(initEventData());
                }
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 初始化事件传递数据
     *
     * @return
     */
    private DataChanged<Bundle> initEventData() {
        // The result flag and the query type string are passed back in one bundle so the receiver
        // can tell which list the document belongs to.
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE", mQueryType.value());
        return new DataChanged<Bundle>(mBundle);
    }
}
