package com.galrevo.yizhen.stub;

/** v3/task/*: the point tasks (callers: TopicFragment, TopicDetailActivity, TopicDetailAdapter). */
class TaskApi {

	static void register(Router r, final YiServer s) {
		/*
		 * Complete-personal-info task: data true once the user has a nickname and an avatar (what
		 * the app's "complete your info" dialog asks for before posting or replying).
		 */
		r.get(Router.API + "v3/task/isCPITaskCompleted", new Endpoint() {
			@Override
			public Answer handle(Request req) throws Exception {
				return Answer.ok(s.authorize(req).isInfoComplete());
			}
		});
	}
}
