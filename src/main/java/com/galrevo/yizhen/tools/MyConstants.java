/*
 * Holds the app's network addresses as string constants. Most endpoints are made by joining a
 * relative path onto BASE_SERVER, image folders are joined onto BASE_IMAGEURL, and a few web pages
 * are complete addresses of their own. Each value is a compile-time constant expression, so Java
 * copies it into every class that reads it. After changing a value, every class that uses it must
 * be recompiled before it sees the new text.
 */
package com.galrevo.yizhen.tools;

public class MyConstants {
	// 网络请求
	public static final String PIC_URL = "http://img.vendor.example";

	/**
	 * Ends with a slash, so the thumbnail and original folder names below join onto it directly;
	 * giving them a leading slash would produce a double slash.
	 */
	public static final String BASE_IMAGEURL = "http://images.vendor.example/";
	/**
	 * Every path joined onto this value starts without a slash, because this value already ends
	 * with one. Most paths then begin with an API version such as v2, v3, v3.1 or v3.2, which
	 * differs from endpoint to endpoint, while some, such as ltr/create and unm/create, have none.
	 */
	public static final String BASE_SERVER = "https://api.vendor.example/yiserver/";

	// http图片缩略图url
	public static final String YIZHEN_IMAGE_THUMB = BASE_IMAGEURL + "origin_thumb/";
	// http图片原图url
	public static final String YIZHEN_IMAGE_ORIGIN = BASE_IMAGEURL + "origin/";

	// 登陆 v3/common/login
	public static final String LOGIN = BASE_SERVER + "v3/common/login";
	// 登陆忘记密码短信验证码
	public static final String LOGIN_FORGET_VERFY = BASE_SERVER + "v3/common/forgetValidate";
	// 登陆忘记密码重设
	public static final String LOGIN_FORGET_PWD = BASE_SERVER + "v3/common/forget";
	// 注册短信验证码
	public static final String LOGIN_GET_VERFY = BASE_SERVER + "v3/common/validate";
	// 注册
	public static final String LOGIN_REGIST = BASE_SERVER + "v3/common/regist";
	// umeng初始化
	public static final String UMENG_CREATE = BASE_SERVER + "unm/create";
	// ltr生成
	public static final String YIZHEN_LTR = BASE_SERVER + "ltr/create";

	// 首页服务 /v2/user/ltr/all
	public static final String YIZHEN_ZHUSU_REPORT = BASE_SERVER + "v2/user/ltr/all";
	// 化验单结果 /v2/indicator/listall
	public static final String YIZHEN_REPORT_RESULT = BASE_SERVER + "v2/indicator/listall";
	// 化验单大表 /v2/indicator/listall
	public static final String BIG_FORM = BASE_SERVER + "v2/indicator/listall";
	// 更改报告就诊医院 ltr/edit
	public static final String YIZHEN_REP_HOSPTAIL = BASE_SERVER + "ltr/edit";
	// 更改报告就诊时间 ltr/edit
	public static final String YIZHEN_REP_TIME = BASE_SERVER + "ltr/edit";
	// 删除报告 ltr/delete
	public static final String YIZHEN_REP_DELETE = BASE_SERVER + "ltr/delete";

	// 后台预估state接口
	public static final String YIZHEN_HOME = BASE_SERVER + "v3/personal/suifang/statistics";
	/**
	 * Uses the v3.1 path, while the other endpoints in this group use v3.
	 */
	public static final String YIZHEN_ZHUSU_List = BASE_SERVER + "v3.1/personal/symptom/statistics";
	public static final String YIZHEN_MESSAGE_HOME = BASE_SERVER + "v3/news/list";
	/**
	 * This is YIZHEN_MESSAGE_HOME plus a trailing slash, so any text appended to it becomes a
	 * further path segment under the news list.
	 */
	public static final String YIZHEN_MESSAGE_TOPIC_LIST = BASE_SERVER + "v3/news/list/";
	/**
	 * This constant and the next two hold the identical news prefix and differ only in name. Any
	 * difference between those requests must therefore come from what is appended to them or how
	 * they are sent, not from these values.
	 */
	public static final String YIZHEN_COLLECT_MESSAGE = BASE_SERVER + "v3/news/";
	public static final String YIZHEN_NOT_COLLECT_MESSAGE = BASE_SERVER + "v3/news/";
	public static final String YIZHEN_MESSAGE_TOPIC_DETAIL = BASE_SERVER + "v3/news/";

	public static final String YIZHEN_ZHUSU_GET_Item = BASE_SERVER + "v3/common/symptoms/";
	/**
	 * Shares its stem with YIZHEN_SYMPTOM_DESCR on the next line; that one already includes the
	 * descr segment, while this one ends in a slash so a further segment can follow.
	 */
	public static final String YIZHEN_ZHUSU_CHANGE_ITEM = BASE_SERVER + "v3/personal/edit/symptom/";
	public static final String YIZHEN_SYMPTOM_DESCR = BASE_SERVER + "v3/personal/edit/symptom/descr";
	public static final String YIZHEN_TEXT_KEY = BASE_SERVER + "v2/doctor/hospital/keywords/";

	// v3版接口v3/live/list
	public static final String LIVE_LIST = BASE_SERVER + "v3/live/list";
	/**
	 * LIVE_DETAIL and LIVE_DISCUSS are the same string, which is the parent folder of LIVE_LIST
	 * followed by a slash.
	 */
	public static final String LIVE_DETAIL = BASE_SERVER + "v3/live/";
	public static final String LIVE_DISCUSS = BASE_SERVER + "v3/live/";

	// 修改生日 v3/personal/edit/birthday
	public static final String BIRTHDAY = BASE_SERVER + "v3/personal/edit/birthday";
	// 修改性别 v3/personal/edit/gender
	public static final String GENDER = BASE_SERVER + "v3/personal/edit/gender";
	// 修改身高 v3/personal/edit/height
	public static final String HEIGHT = BASE_SERVER + "v3/personal/edit/height";
	// 修改体重 v3/personal/edit/weight
	public static final String WEIGHT = BASE_SERVER + "v3/personal/edit/weight";
	
	// sns 关注|发布|回复|分享
	public static final String TOPICS_TAG = BASE_SERVER + "v3/topic/tag/1/list";
	/**
	 * FOLLOWED_LIST is a complete endpoint. TOPICS_DETAIL, TOPICS_COLLECT and TOPICS_SHARE below
	 * are one identical topic prefix that ends in a slash.
	 */
	public static final String FOLLOWED_LIST = BASE_SERVER + "v3/topic/list";
	public static final String TOPICS_DETAIL = BASE_SERVER + "v3/topic/";
	public static final String TOPICS_SEND = BASE_SERVER + "v3/topic/post";
	public static final String TOPICS_REPLY = BASE_SERVER + "v3/topic/reply";
	public static final String TOPICS_COLLECT = BASE_SERVER + "v3/topic/";
	public static final String TOPICS_SHARE = BASE_SERVER + "v3/topic/";

	/**
	 * Uses the v2 user path, unlike the v3 personal edit endpoints around it.
	 */
	public static final String MINE_MODIFY_SEX_AGE = BASE_SERVER + "v2/user/generalInfo";

	public static final String MINE_MY_TOPIC = BASE_SERVER + "v3/personal/topics";
	public static final String MINE_REPLY_TOPIC = BASE_SERVER + "v3/topic/reply/list";
	public static final String MINE_INFO_ACCOUNT = BASE_SERVER + "v3/personal/edit/nickname";
	public static final String MINE_COLLECT_TOPIC = BASE_SERVER + "v3/personal/collects/topic";
	public static final String MINE_COLLECT_NEWS = BASE_SERVER + "v3/personal/collects/news";
	/**
	 * This constant and the next repeat the topic and news prefixes already held by TOPICS_DETAIL
	 * and YIZHEN_COLLECT_MESSAGE.
	 */
	public static final String MINE_NOT_COLLECT_TOPIC = BASE_SERVER + "v3/topic/";
	public static final String MINE_NOT_COLLECT_NEWS = BASE_SERVER + "v3/news/";
	// 个人资料
	public static final String MINE_INFO_AVATAR = BASE_SERVER + "v3/personal/edit/avatar";
	public static final String MINE_INFO_AREA = BASE_SERVER + "v3/personal/edit/area";
	public static final String MINE_INFO_GET_AREA = BASE_SERVER + "v3/common/areas";

	/**
	 * These two captcha endpoints use v2 paths, while CAPTCHA further down uses v3/common.
	 */
	public static final String MINE_SEND_MESSAGE = BASE_SERVER + "v2/captcha/sendSMS";
	public static final String MINE_VERIFY_WORD = BASE_SERVER + "v2/captcha/png";
	// 修改密码
	public static final String MINE_MODIFY_PWD = BASE_SERVER + "v3/common/setPassword";
	// 修改手机号
	public static final String MINE_MODIFY_TELE = BASE_SERVER + "v3/common/rebindPhone";
	// 挖医生|隐私声明
	public static final String MINE_JOIN = "http://h.product.example/?p=1132";
	/**
	 * This constant and MINE_JOIN are complete page addresses that are not built from BASE_SERVER,
	 * so changing the server base leaves them unchanged.
	 */
	public static final String MINE_PRIVACE = "http://h.product.example/?p=1129";

	public static final String PUSH_ON = BASE_SERVER + "v3/common/push/on";
	public static final String PUSH_OFF = BASE_SERVER + "v3/common/push/off";

	public static final String CAPTCHA = BASE_SERVER + "v3/common/captcha";

	// 设置
	public static final String LOGOUT = BASE_SERVER + "v3/common/logout";

	// 积分历史
	public static final String MINE_SCORES_LIST = BASE_SERVER + "v3/personal/score/statistics";
	public static final String MINE_SCORES_HISTORYLIST = BASE_SERVER + "v3/personal/score/history";
	// 任务完成统计接口
	public static final String MINE_SCORES_STAT = BASE_SERVER + "v3/task/statistics";
	// 计分规则
	public static final String MINE_SCORES_RULE = BASE_SERVER + "v3/webview/scoresRule";

	// 用药提醒
	public static final String YIZHEN_MEDICALRECORDS_LIST= BASE_SERVER + "v3.2/medicine/list";//获取用药提醒列表
	public static final String YIZHEN_MEDICAL_ADD = BASE_SERVER + "v3.2/medicine/add";//添加用药提醒
	/**
	 * The medication reminder endpoints use v3.2. The modify path has no trailing slash, delete
	 * ends in one so a segment can follow, and the drug keyword search sits on v3.
	 */
	public static final String YIZHEN_MEDICAL_MODIFY = BASE_SERVER + "v3.2/medicine";//修改用药提醒
	public static final String YIZHEN_MEDICAL_DELETE= BASE_SERVER + "v3.2/medicine/";//删除用药提醒
	public static final String YIZHEN_MEDICAL_KEYWORDS= BASE_SERVER + "v3/medicine/good/search";//获取药品列表
	
	
	/**
	 * INFO_COMPLETE and the three chat endpoints below follow the same BASE_SERVER plus path
	 * pattern; the chat endpoints share the v3/chat folder.
	 */
	public static final String	INFO_COMPLETE	=	BASE_SERVER+"v3/task/isCPITaskCompleted";
	public static final String	COUNSEL_NEW_CHAT	=	BASE_SERVER+"v3/chat/new";
	public static final String	COUNSEL_SEND	=	BASE_SERVER+"v3/chat/send";
	public static final String	COUNSEL_LIST	=	BASE_SERVER+"v3/chat/messages";

	//医疗分享
	public static final String MEDICAL_URL = BASE_SERVER + "v3.2/medicine/share";
	//我的用药安全  -WebView
	public static final String	MYMEDICINEHISTORYGANTT	=	BASE_SERVER+"v3/webview/v3_2MyMedicineHistoryGantt";
	
	//家庭个人资料
	public static final String	MineInfo	=	BASE_SERVER+"v3/personal/mine/info";
	//家庭统计页面
	public static final String	Mine	=	BASE_SERVER+"v3/personal/mine/statistics";
	
	//药品模糊查询
	public static final String	MEDICINE_FUZZY_QUERY	=		BASE_SERVER+"med/keyword";
}
