package com.galrevo.yizhen.stub;

/**
 * v3/common/push/*: the Getui client id of a user's device (caller: reciever.PushGeTuiReceiver,
 * which posts it when the push service hands one out).
 */
class PushApi {

	static void register(Router r, final YiServer s) {
		/* {uid, token, cid, deviceType}: stores the client id on the account. */
		r.post(Router.API + "v3/common/push/on", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				Account a = s.authorize(req);
				a.pushCid = req.require("cid");
				a.pushDeviceType = req.param("deviceType");
				return Answer.ok();
			}
		});
	}
}
