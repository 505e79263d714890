/*
 * Logs each analytics event locally, then records it with Umeng's MobclickAgent as an event id
 * plus one string value under the given Context.
 */
package com.zenvotra.common.util;

import android.content.Context;

import com.zenvotra.common.logger.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class EventUtil {

    /**
     * 数据统计重要数据的打点
     *
     * @param context
     * @param EventId
     * @param logSth
     */
    public static void setMobclickAgentEvent(Context context,String EventId, String logSth) {
        LogUtils.d("数据布点：" + EventId + " " + logSth);
        MobclickAgent.onEvent(context, EventId, logSth);
    }
}
