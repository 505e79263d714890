/*
 * Handles push-service broadcasts by reading the JSON in EXTRA_EXTRA into a PushResp and acting on
 * its action. Custom messages and arriving notifications are turned into in-app broadcasts so that
 * listening screens can refresh. An opened notification instead builds an Intent for a detail or
 * approval screen and starts it in a new task. Registration, rich-push, connection-change and
 * unknown actions are ignored, and payloads that parse to null are dropped.
 */
package com.zenvotra.eschool.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zenvotra.common.app.activity.DetailWebActivity;
import com.zenvotra.common.http.model.PushResp;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.eschool.ui.askfor.AskForDetailActivity;
import com.zenvotra.eschool.ui.askfor.AskForStudentApproveActivity;
import com.zenvotra.eschool.ui.askfor.AskForTeacherApproveActivity;
import com.zenvotra.eschool.ui.conferenceroom.ConferenceRoomDetailActivity;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocApproveDetailActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomDetailActivity;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRepairDetailActivity;

/**
 * 极光推送接收器
 */
public class MyJPushReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
                .getAction())) {
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // Only the JOB and MAIL actions map to a broadcast. Any other action leaves intentAct
            // null, so nothing is sent.
            PushResp resp = JsonUtil.jsonToBean(bundle.getString(JPushInterface.EXTRA_EXTRA), PushResp.class);
            if (resp != null) {
                //如果检测到需要更新了，发送广播事件通知
                Intent intentAct = null;
                if ("JOB".equals(resp.getAction())) {
                    intentAct = new Intent("JOB_CHANGED");
                } else if ("MAIL".equals(resp.getAction())) {
                    intentAct = new Intent("MAIL_CHANGED");
                }
                if (intentAct != null) {
                    context.sendBroadcast(intentAct);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
                .getAction())) {
            PushResp resp = JsonUtil.jsonToBean(bundle.getString(JPushInterface.EXTRA_EXTRA), PushResp.class);
            if (resp != null) {
                //发送广播事件通知
                String action = resp.getAction();
                Intent intentAct = null;
                // ANNO and LEAVE_TIP each map to one broadcast. For TASK, KEY_TYPE 3, 7, 8, 10 and
                // 11 get their own names, and every other type falls back to TASK_CHANGED. For
                // example, TASK with type 9 sends TASK_CHANGED, while type 11 sends the same
                // LEAVE_TIP_CHANGED_TEACHER as the LEAVE_TIP action.
                if ("ANNO".equals(action)) {
                    intentAct = new Intent("ANNO_CHANGED");
                } else if ("TASK".equals(action)) {
                    //如果是公文
                    if (resp.getKEY_TYPE() == 3) {
                        intentAct = new Intent("OFFICIAL_DOC_CHANGED");
                    } else if (resp.getKEY_TYPE() == 7) {//培训室维修申请
                        intentAct = new Intent("TRAIN_REPAIR_CHANGED");
                    } else if (resp.getKEY_TYPE() == 8) {//培训室申请
                        intentAct = new Intent("TRAIN_CHANGED");
                    } else if (resp.getKEY_TYPE() == 10) {//会议室申请
                        intentAct = new Intent("CONFERENCE_CHANGED");
                    } else if (resp.getKEY_TYPE() == 11) {//放假数量
                        intentAct = new Intent("LEAVE_TIP_CHANGED_TEACHER");
                    }else{
                        intentAct = new Intent("TASK_CHANGED");
                    }
                } else if ("LEAVE_TIP".equals(action)) {
                    intentAct = new Intent("LEAVE_TIP_CHANGED_TEACHER");
                }
                if (intentAct != null) {
                    context.sendBroadcast(intentAct);
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //点击通知是的事件响应
            PushResp resp = JsonUtil.jsonToBean(bundle.getString(JPushInterface.EXTRA_EXTRA), PushResp.class);
            if (resp != null) {
                //打开对应的页面
                String action = resp.getAction();
                Intent intentAct = null;
                if ("ANNO".equals(action)) {
                    // The web detail screen takes its title and URL straight from the payload.
                    intentAct = new Intent(context, DetailWebActivity.class);
                    intentAct.putExtra("KEY_TITLE", resp.getKEY_TITLE());
                    intentAct.putExtra("KEY_URL", resp.getKEY_URL());
                } else if ("TASK".equals(action)) {

                    // This Intent starts with no component. Types 1 to 10 set one with setClass,
                    // and type 11 replaces the Intent entirely. An unmapped type leaves the
                    // component null, so the check before startActivity skips it.
                    intentAct = new Intent();

                    if (resp.getKEY_TYPE() == 1) {//学生请假待审批
                        intentAct.setClass(context, AskForStudentApproveActivity.class);
                    } else if (resp.getKEY_TYPE() == 2) {//教师/员工请假待审批
                        intentAct.setClass(context, AskForTeacherApproveActivity.class);
                    } else if (resp.getKEY_TYPE() == 3) {//公文审批
                        intentAct.setClass(context, OfficialDocApproveDetailActivity.class);
                        // Here KEY_TITLE is a mode flag rather than a display title. Types 3 and 4
                        // open the same screen and are told apart only by this value.
                        intentAct.putExtra("KEY_TITLE", "noApprove");
                    } else if (resp.getKEY_TYPE() == 4) {//公文提醒
                        intentAct.setClass(context, OfficialDocApproveDetailActivity.class);
                        intentAct.putExtra("KEY_TITLE", "approve");
                    } else if (resp.getKEY_TYPE() == 5) {//自主预约审批
                        // Types 5 to 10 open three screens, each in two modes, chosen by the
                        // approval or application label put under KEY_TITLE.
                        intentAct.setClass(context, TrainRoomDetailActivity.class);
                        intentAct.putExtra("KEY_TITLE", "审批");
                    } else if (resp.getKEY_TYPE() == 6) {//维修审批
                        intentAct.setClass(context, TrainRoomRepairDetailActivity.class);
                        intentAct.putExtra("KEY_TITLE", "审批");
                    } else if (resp.getKEY_TYPE() == 7) {//维修申请
                        intentAct.setClass(context, TrainRoomRepairDetailActivity.class);
                        intentAct.putExtra("KEY_TITLE", "申请");
                    } else if (resp.getKEY_TYPE() == 8) {//自主预约申请
                        intentAct.setClass(context, TrainRoomDetailActivity.class);
                        intentAct.putExtra("KEY_TITLE", "申请");
                    } else if (resp.getKEY_TYPE() == 9) {//会议室审批
                        intentAct.setClass(context, ConferenceRoomDetailActivity.class);
                        intentAct.putExtra("KEY_TITLE", "审批");
                    } else if (resp.getKEY_TYPE() == 10) {//会议室申请
                        intentAct.setClass(context, ConferenceRoomDetailActivity.class);
                        intentAct.putExtra("KEY_TITLE", "申请");
                    }else if (resp.getKEY_TYPE() == 11) {//放假申请
                        intentAct = new Intent(context, AskForDetailActivity.class);
                    }
                    // Added to every TASK Intent whatever its type, including screens that may not
                    // read them.
                    intentAct.putExtra("KEY_LEAVE_ID", resp.getKEY_LEAVE_ID());
                    intentAct.putExtra("KEY_QUERY_TYPE", resp.getKEY_LEAVE_TYPE());

                } else if ("LEAVE_TIP".equals(action)) {
                    intentAct = new Intent(context, AskForDetailActivity.class);
                    intentAct.putExtra("KEY_LEAVE_ID", resp.getKEY_LEAVE_ID());
                    intentAct.putExtra("KEY_QUERY_TYPE", resp.getKEY_LEAVE_TYPE());
                }
                // The component check blocks TASK payloads with an unmapped KEY_TYPE.
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                // Activity. CLEAR_TOP removes any activities above an existing instance of the
                // target.
                if (intentAct != null && intentAct.getComponent() != null) {
                    intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    context.startActivity(intentAct);
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
                .getAction())) {
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        } else {
        }
    }

}
