/*
 * Named integer codes, prefixed REQ_ or RES_, used to tell activity requests and results apart.
 */
package com.galrevo.yizhen.util;

/**
 * Every value in this class is distinct and lies between 145 and 242, so one code picks out one
 * case. A new code must avoid all of these values, and it must stay below 65536, the request code
 * limit of the support FragmentActivity.
 */
public class ActivityRequestConstant {

	// 发现-问题
	public static final int REQ_FIRSTSCAN=161;
	public static final int REQ_MYINFO_TELE=162;
	public static final int REQ_MYINFO_ACCOUNT=163;
	public static final int RES_MYINFO_ACCOUNT=164;
	public static final int RES_MYINFO_TEL=165;
	public static final int RES_SCORES=166;
	public static final int RES_MYINFO_AREA=167;

	public static final int REQ_PICDETAIL = 177;
	public static final int REQ_FAILED_PICDETAIL = 178;
	public static final int REQ_VIEW_RECONGING = 179;
	public static final int REQ_HISDESCRIPTION = 180;
	/**
	 * 212 is listed with the 177–180 codes but is numbered right after the 209–211 editing codes,
	 * so check both groups before choosing a new value.
	 */
	public static final int REQ_SORT_UPDATE = 212;

	// 发图/用药历史
	public static final int REQ_CAPTURE = 193;// 拍照
	public static final int REQ_PICKIMG = 194;// 图库
	public static final int REQ_PREVIEWIMG = 195;
	
	public static final int REQ_ROTATE = 197;// 编辑
	// 添加配图
	public static final int REQ_PREVIEWIMAGE=145;

	// 发帖
	public static final int REQ_NEW_THREAD = 225;//发帖
	public static final int REQ_NEW_REPLY = 226;//回复
	public static final int REQ_FOLLOW_REPLY = 227;//追问

	// 跳页面
	public static final int REQ_VIEW_THREAD = 228;
	public static final int REQ_SCORES = 229;

	public static final int REQ_EDIT_MEDCURRENTLIST = 209;
	public static final int REQ_EDIT_MEDHISLIST = 210;
	public static final int REQ_EDIT_MEDGENELIST = 211;

	public static final int REQ_CROP = 196;
	
	public static final int REQ_MEDHIS_EDIT = 241;//修改用药提醒
	public static final int REQ_MEDHIS_NEW = 242;//新增用药提醒
}
