package com.galrevo.yizhen.stub;

import com.google.gson.JsonObject;

/**
 * v3/common/*: captcha, sign-up, login, forgotten password (callers: act.LoginRes.*,
 * myBaseActivity, MyBaseFragment). Parameters come as GET query or POST form fields.
 */
class CommonApi {

	static void register(Router r, final YiServer s) {
		/* PNG showing the code remembered for this seed (Picasso loads it). */
		r.get(Router.API + "v3/common/captcha", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String seed = req.require("seed");
				return Answer.bytes("image/png", s.captchaPng(s.captchaCodeFor(seed)));
			}
		});

		/*
		 * {phone, seed, captcha}: 801 wrong captcha (the seed is used up either way, the app
		 * loads a new image after every failure), 805 phone registered, else an SMS code.
		 */
		r.post(Router.API + "v3/common/validate", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String phone = req.require("phone");
				String seed = req.param("seed");
				if (seed == null || !s.useCaptcha(seed.trim(), req.param("captcha"))) {
					throw new ApiError("801", "图形验证码不正确");
				}
				if (s.account(phone) != null) {
					throw new ApiError("805", "该手机已被注册");
				}
				s.validateCodes().put(phone, s.sendSmsCode(phone, "注册"));
				return Answer.ok();
			}
		});

		/* {phone, password, code}: 803 wrong code; creates the account. */
		r.post(Router.API + "v3/common/regist", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String phone = req.require("phone");
				String code = req.param("code");
				String expected = s.validateCodes().get(phone);
				if (expected == null || code == null || !expected.equals(code.trim())) {
					throw new ApiError("803", "短信验证码不正确");
				}
				if (s.account(phone) != null) {
					throw new ApiError("805", "该手机已被注册");
				}
				String password = req.require("password");
				s.validateCodes().remove(phone);
				Account a = s.createAccount(phone, password);
				JsonObject data = new JsonObject();
				data.addProperty("uid", a.uid);
				data.addProperty("token", s.issueToken(a));
				return Answer.ok(data);
			}
		});

		/*
		 * {loginName, password}: 806 wrong account or password; else a new token and the user's
		 * chat account name (jid, which ImService logs in with). Earlier tokens
		 * stay valid: sign-up, the login screen and the old APIManager each log in and keep their
		 * own copy, and only logout or a new password ends them.
		 */
		r.post(Router.API + "v3/common/login", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String loginName = req.param("loginName");
				String password = req.param("password");
				Account a = loginName == null || password == null ? null
						: s.findLogin(loginName.trim(), password);
				if (a == null) {
					throw new ApiError("806", "账户或密码错误");
				}
				JsonObject data = new JsonObject();
				data.addProperty("uid", a.uid);
				data.addProperty("token", s.issueToken(a));
				data.addProperty("jid", XmppAccounts.jid(a));
				return Answer.ok(data);
			}
		});

		/* {phone}: 808 not registered; else an SMS code. */
		r.post(Router.API + "v3/common/forgetValidate", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String phone = req.require("phone");
				if (s.account(phone) == null) {
					throw new ApiError("808", "该手机号暂未注册");
				}
				s.forgetCodes().put(phone, s.sendSmsCode(phone, "找回密码"));
				return Answer.ok();
			}
		});

		/* {code, phone}: 803 wrong code; else data = a one-time reset key. */
		r.post(Router.API + "v3/common/forget", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String phone = req.require("phone");
				Account a = s.account(phone);
				if (a == null) {
					throw new ApiError("808", "该手机号暂未注册");
				}
				String code = req.param("code");
				String expected = s.forgetCodes().get(phone);
				if (expected == null || code == null || !expected.equals(code.trim())) {
					throw new ApiError("803", "短信验证码不正确");
				}
				s.forgetCodes().remove(phone);
				String key = s.randomHex(16);
				s.resetKeys().put(key, a.uid);
				return Answer.ok(key);
			}
		});

		/* {resetKey, newPassword}: sets the password and ends the account's sessions. */
		r.post(Router.API + "v3/common/resetPassword", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String key = req.require("resetKey");
				String uid = s.resetKeys().get(key);
				Account a = s.accountByUid(uid);
				if (a == null) {
					throw new ApiError("809", "重置密码链接已失效");
				}
				String password = req.require("newPassword");
				s.resetKeys().remove(key);
				a.password = password;
				s.dropTokens(a.uid);
				return Answer.ok();
			}
		});
	}
}
