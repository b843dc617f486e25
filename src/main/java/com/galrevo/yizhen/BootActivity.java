package com.galrevo.yizhen;

/**
 * “看看易诊能做什么”：旧版注册页和首次启动打开的就是使用教程列表（InstroductionActivity）。
 */
public class BootActivity extends InstroductionActivity {
}
