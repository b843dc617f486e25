/*
 * WeChat callback activity that adds nothing to Umeng's WXCallbackActivity.
 */
package com.galrevo.yizhen.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
