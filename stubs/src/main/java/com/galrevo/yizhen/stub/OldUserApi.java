package com.galrevo.yizhen.stub;

import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * The older unversioned account paths under /yiserver/ (callers: client.APIFunction and BGTask
 * from RegPhone*, RegEmail*, MineActivity, ChangePasswordActivity, client.Test): captcha, sign-up
 * by phone or e-mail, login, the user's own data, avatar upload and the Umeng device. They answer
 * flat JSON {res, ...}; the error codes are those of client.ReturnResultold (its ordinal is the
 * code): 5 user name taken, 6 e-mail taken, 7 wrong name or password, 17 phone taken, 18 wrong
 * code, plus 102 for an unknown token and 100 for a missing parameter.
 * The old user name is kept as the account's nickname; codes sent to an e-mail address go into the
 * same outbox as SMS codes (SmsMessage.phone is the address).
 */
class OldUserApi {

	static void register(Router r, final YiServer s) {
		/* {sessionid, imgurl}: a new captcha; imgurl is its picture. */
		r.any(Router.API + "jcaptchaandroid", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String sessionid = s.randomHex(12);
				s.captchaCodeFor(sessionid);
				s.setLastCaptchaSessionId(sessionid);
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("sessionid", sessionid);
				o.addProperty("imgurl", req.origin() + "/" + Router.API + "jcaptchaandroid/image?sessionid="
						+ sessionid);
				return Answer.json(o);
			}
		});

		r.get(Router.API + "jcaptchaandroid/image", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String code = s.captchaText(req.require("sessionid"));
				if (code == null) {
					return Answer.json(404, Answer.envelope("404", "验证码已失效"));
				}
				return Answer.bytes("image/png", s.captchaPng(code));
			}
		});

		/*
		 * {telephone[, sessionid, verifycode]}: sends an SMS code. Sign-up sends the captcha of
		 * jcaptchaandroid (wrong: 18, used up either way); without it the code is only sent again
		 * to a phone that already got one, or to the logged-in user changing the phone.
		 */
		r.post(Router.API + "user/signup/telephone_pre", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String phone = req.require("telephone");
				String sessionid = req.param("sessionid");
				if (sessionid != null && sessionid.trim().length() > 0) {
					if (!s.useCaptcha(sessionid.trim(), req.param("verifycode"))) {
						throw new ApiError("18", "验证码不正确");
					}
				} else if (!s.validateCodes().containsKey(phone)) {
					s.authorize(req);
				}
				if (s.account(phone) != null) {
					throw new ApiError("17", "手机号已经存在");
				}
				s.validateCodes().put(phone, s.sendSmsCode(phone, "注册"));
				return Answer.ok();
			}
		});

		/* {email}: sends a code to the address. */
		r.post(Router.API + "user/signup/email_pre", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String email = req.require("email");
				if (byEmail(s, email) != null) {
					throw new ApiError("6", "邮箱已经存在");
				}
				s.validateCodes().put(email.toLowerCase(), s.sendSmsCode(email, "注册"));
				return Answer.ok();
			}
		});

		/* {username, password, tel, role, verificationCode}: creates the account. */
		r.post(Router.API + "user/signup/tel", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String phone = req.require("tel");
				String username = req.require("username");
				String password = req.require("password");
				useCode(s, phone, req.param("verificationCode"));
				if (s.account(phone) != null) {
					throw new ApiError("17", "手机号已经存在");
				}
				checkUsername(s, username, null);
				Account a = s.createAccount(phone, password);
				a.nickname = username;
				return Answer.ok();
			}
		});

		/* {username, password, email, role, verificationCode}: creates the account. */
		r.post(Router.API + "user/signup/email", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String email = req.require("email");
				String username = req.require("username");
				String password = req.require("password");
				useCode(s, email.toLowerCase(), req.param("verificationCode"));
				if (byEmail(s, email) != null) {
					throw new ApiError("6", "邮箱已经存在");
				}
				checkUsername(s, username, null);
				Account a = s.createAccount(null, password);
				a.email = email;
				a.nickname = username;
				return Answer.ok();
			}
		});

		/* {username, password}: the user name, phone or e-mail with its password; {uid, token}. */
		r.post(Router.API + "user/login", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				String name = req.require("username");
				String password = req.param("password");
				Account found = null;
				for (Account a : s.accounts()) {
					if (name.equals(a.nickname) || name.equals(a.phone)
							|| (a.email != null && name.equalsIgnoreCase(a.email))) {
						found = a;
						break;
					}
				}
				if (found == null || found.password == null || !found.password.equals(password)) {
					throw new ApiError("7", "用户名密码不匹配");
				}
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("uid", found.uid);
				o.addProperty("token", s.issueToken(found));
				return Answer.json(o);
			}
		});

		/* {user: {name, gender, tel, email, age, pic}} of the logged-in user. */
		r.any(Router.API + "user/get", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				JsonObject user = new JsonObject();
				user.addProperty("name", me.nickname);
				if (me.gender != null && me.gender.matches("[0-9]+")) {
					user.addProperty("gender", Integer.parseInt(me.gender));
				}
				user.addProperty("tel", me.phone);
				user.addProperty("email", me.email);
				if (me.birthday != null && me.birthday.matches("[0-9]{4}-.*")) {
					user.addProperty("age", Calendar.getInstance().get(Calendar.YEAR)
							- Integer.parseInt(me.birthday.substring(0, 4)));
				}
				user.addProperty("pic", me.avatar);
				JsonObject o = Answer.envelope("0", null);
				o.add("user", user);
				return Answer.json(o);
			}
		});

		/*
		 * Changes the logged-in user's password, username, or (with the verificationCode sent to
		 * the new value by telephone_pre / email_pre) tel or email.
		 */
		r.post(Router.API + "user/edit", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String tel = req.param("tel");
				String email = req.param("email");
				if (tel != null) {
					tel = tel.trim();
					useCode(s, tel, req.param("verificationCode"));
					Account other = s.account(tel);
					if (other != null && other != me) {
						throw new ApiError("17", "手机号已经存在");
					}
					me.phone = tel;
				} else if (email != null) {
					email = email.trim();
					useCode(s, email.toLowerCase(), req.param("verificationCode"));
					Account other = byEmail(s, email);
					if (other != null && other != me) {
						throw new ApiError("6", "邮箱已经存在");
					}
					me.email = email;
				} else if (req.param("username") != null) {
					String username = req.require("username");
					checkUsername(s, username, me);
					me.nickname = username;
				} else if (req.param("password") != null) {
					me.password = req.require("password");
				} else {
					throw new ApiError("1", "不合法的参数");
				}
				return Answer.ok();
			}
		});

		/* Multipart {image}: the new avatar of the logged-in user; {pic} is its URL. */
		r.post(Router.API + "upload/userimg", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				Request.Upload file = req.files.get("image");
				if (file == null || file.data.length == 0) {
					throw new ApiError("100", "没有上传文件");
				}
				YiServer.Image img = s.storeImage(file.fileName, file.contentType, file.data);
				me.avatar = req.origin() + "/images/" + img.name;
				JsonObject o = Answer.envelope("0", null);
				o.addProperty("pic", me.avatar);
				return Answer.json(o);
			}
		});

		/* {machineid}: registers the Umeng device of the logged-in user. */
		r.post(Router.API + "unm/create", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				me.umengDevices.add(req.require("machineid"));
				return Answer.ok();
			}
		});

		/* Logout: the user's devices get no more pushes ({machineid} removes only that one). */
		r.post(Router.API + "unm/remove", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account me = s.authorize(req);
				String id = req.param("machineid");
				if (id != null && id.trim().length() > 0) {
					me.umengDevices.remove(id.trim());
				} else {
					me.umengDevices.clear();
				}
				return Answer.ok();
			}
		});
	}

	static Account byEmail(YiServer s, String email) {
		for (Account a : s.accounts()) {
			if (a.email != null && a.email.equalsIgnoreCase(email.trim())) {
				return a;
			}
		}
		return null;
	}

	/** Checks and uses up the code sent to this phone or address: 18 when it does not match. */
	static void useCode(YiServer s, String to, String code) throws ApiError {
		String expected = s.validateCodes().get(to);
		if (expected == null || code == null || !expected.equals(code.trim())) {
			throw new ApiError("18", "验证码不正确");
		}
		s.validateCodes().remove(to);
	}

	/** 5 when another account has this user name. */
	static void checkUsername(YiServer s, String username, Account me) throws ApiError {
		for (Account a : s.accounts()) {
			if (a != me && username.equals(a.nickname)) {
				throw new ApiError("5", "用户名已经存在");
			}
		}
	}
}
