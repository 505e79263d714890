package com.zenvotra.eschool;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * @Title: WBShareActivity.java
 * @Description:微博分享回调
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
