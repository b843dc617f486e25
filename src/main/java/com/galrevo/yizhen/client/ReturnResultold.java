/*
 * Declares a fixed set of result constants; each constant's ordinal is its position here, so
 * inserting or reordering entries shifts the ordinal of every later one.
 */
package com.galrevo.yizhen.client;

public enum ReturnResultold {
	成功, 不合法的参数, 服务器端错误, 不支持的Action, 用户不存在, 用户名已经存在, 邮箱已经存在, 用户名密码不匹配, 超时, 
	ERR_SEED_HASH_NOT_MATCH, 
	ERR_NO_CONERENCE_OR_ROLE_SELECTED, 
	ERR_CONFERENCE_NOT_EXIST, 操作非法, 
	ERR_ROLE_CONFERENCE_NOT_MATCH, 暂无数据, 消息推送出错, 发送验证码出错, 手机号已经存在, 验证码不正确, 用户验证失败, 数据迁移失败, 用户编号和预留邮箱不一致, 用户编号和预留电话号码不一致, 二维码不属于易诊, 二维码已用, 已是好友25, 用户的JI已存在, XMPP添加好友失败, 
	当日的验证码已经用完, 验证码错误,生成AccessCode失败,生成signature失败,getUser失败,创建xmpp账户失败;
}
