/*
 * Drives the profile tab of MainActivity and the screens it opens through Robolectric against a
 * YiServer backend, then checks both what each screen shows and what the server's account records
 * now hold. Every test first calls logIn, which keeps the logged-in Account in me and the server
 * in server. Seeding helpers such as other and replyFrom write straight into those records before
 * any screen is built. Screens are reached as a user reaches them: a row is clicked, the started
 * Intent is read from the calling activity's shadow, and the next activity is built from it, so
 * each step needs the previous click to have started its intent. Requests finish asynchronously,
 * so checks go through the waiting helpers of Backend and Screens instead of reading views right
 * after a click.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.Backend.nextStarted;
import static com.galrevo.yizhen.Backend.waitFinished;
import static com.galrevo.yizhen.Backend.waitFor;
import static com.galrevo.yizhen.Backend.waitForToast;
import static com.galrevo.yizhen.Screens.text;
import static com.galrevo.yizhen.Screens.type;
import static com.galrevo.yizhen.Screens.waitForRows;
import static com.galrevo.yizhen.Screens.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrevo.yizhen.act.LoginRes.LoginActivity;
import com.galrevo.yizhen.act.MainActivity;
import com.galrevo.yizhen.act.Topic.TopicDetailActivity;
import com.galrevo.yizhen.myprofile.DistrictActivity;
import com.galrevo.yizhen.myprofile.EditAccountActivity;
import com.galrevo.yizhen.myprofile.FeedbackActivity;
import com.galrevo.yizhen.myprofile.MineCollectActivity;
import com.galrevo.yizhen.myprofile.MineGetScroseActivity;
import com.galrevo.yizhen.myprofile.MinePostsActivity;
import com.galrevo.yizhen.myprofile.MineReplyActivity;
import com.galrevo.yizhen.myprofile.MineScorseActivity;
import com.galrevo.yizhen.myprofile.MineScorseRuleActivity;
import com.galrevo.yizhen.myprofile.MineScroseHistoryActivity;
import com.galrevo.yizhen.myprofile.MineSettingActivity;
import com.galrevo.yizhen.myprofile.ModifyPwActivity;
import com.galrevo.yizhen.myprofile.ModifyTeleActivity;
import com.galrevo.yizhen.myprofile.MyInfoActivity;
import com.galrevo.yizhen.myprofile.SimpleBrowserActivity;
import com.galrevo.yizhen.myltr.YizhenBrowserActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.HealthData;
import com.galrevo.yizhen.stub.Topic;
import com.galrevo.yizhen.stub.TopicReply;
import com.galrevo.yizhen.stub.YiServer;
import com.galrevo.yizhen.util.AppSetting;
import com.galrevo.yizhen.util.CropImageActivity;
import com.galrevo.yizhen.view.Wheel;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The profile tab (MineFragment) and the myprofile screens, against the REST stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Set by logIn. Tests and the other helper use it to seed records and to read back what
	 * requests changed.
	 */
	private YiServer server;
	/**
	 * The account logIn returned. Tests edit its fields to seed data and read them afterwards to
	 * see what the app's requests stored.
	 */
	private Account me;
	/**
	 * Kept by openMyInfo so a test can drive My info's lifecycle afterwards, for example to make
	 * it reload.
	 */
	private ActivityController<MyInfoActivity> myInfo;

	// ---------------------------------------------------------------- jobs

	@Test
	public void tabShowsNameScoreAndCounts() throws Exception {
		logIn();
		me.nickname = "小明";
		me.addScore(12, "发帖");
		Topic mine = server.putTopic(me, "我的第一帖");
		server.putTopic(me, "我的第二帖");
		me.collectedTopics.add(mine.id);
		// One reply from another account on my topic, so the tab's reply count is expected to read
		// 1.
		replyFrom(other("小红"), mine, "我也是", 0);

		MainActivity main = mineTab();
		waitForText(main, R.id.tv_my_name, "小明");
		// Each count comes from the seeding above: 12 from the single addScore call, 1 collected
		// from the one topic id, 2 posts from the two putTopic calls, and 1 reply from replyFrom.
		assertEquals("12", text(main, R.id.tv_myscores_account));
		assertEquals("1", text(main, R.id.tv_mycollect_account));
		assertEquals("2", text(main, R.id.tv_mypost_account));
		assertEquals("1", text(main, R.id.tv_reply_account));
		// Once a nickname is set, the default-name view is hidden.
		assertFalse(main.findViewById(R.id.tv_my_name_default).isShown());
	}

	@Test
	public void myInfoSavesNicknameGenderBirthdayAndArea() throws Exception {
		logIn();
		final MyInfoActivity info = openMyInfo();

		// nickname
		info.findViewById(R.id.rl_account).performClick();
		// The nickname editor is started for a result, so this same intent is handed back to
		// receiveResult later to deliver the editor's answer.
		Intent edit = shadowOf(info).getNextStartedActivityForResult().intent;
		final EditAccountActivity editor = Robolectric.buildActivity(EditAccountActivity.class, edit).setup().get();
		type(editor, R.id.edit_text, "新名字");
		editor.findViewById(R.id.tv_selector).performClick();
		// The save request completes before the editor finishes, so the account already holds the
		// new name when this returns.
		waitFinished(editor);
		assertEquals("新名字", me.nickname);
		// Robolectric does not route the editor's result back by itself, so its result code and
		// intent are passed to My info by hand.
		shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("新名字", text(info, R.id.tv_account));

		// gender: the wheel turned to 女, then 确定
		info.findViewById(R.id.rl_sex).performClick();
		// Reads the screen's PopupWindow field pop_sex by reflection. The wheel's position 1 is 女,
		// which the server stores as "1".
		View sexPop = popup(info, "pop_sex");
		((Wheel) sexPop.findViewById(R.id.info_type)).setSelection(1);
		sexPop.findViewById(R.id.item_popupwindows_reg_confirm).performClick();
		waitForText(info, R.id.tv_sex, "女");
		assertEquals("1", me.gender);

		// birthday: the wheels' date, then 确定
		info.findViewById(R.id.rl_age).performClick();
		// The wheels are confirmed without being turned, so the date saved is whatever they start
		// at; the test expects 1980-6-15.
		popup(info, "pop_birth").findViewById(R.id.item_popupwindows_reg_confirm3).performClick();
		waitForText(info, R.id.tv_age, "1980-6-15");
		assertEquals("1980-6-15", me.birthday);

		// area: province, then city
		info.findViewById(R.id.rl_district).performClick();
		// The province list is started for a result. Picking a province then starts a second
		// DistrictActivity with a plain start for the cities.
		DistrictActivity provinces = Robolectric.buildActivity(DistrictActivity.class,
				shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
		clickRow(provinces, "广东省");
		DistrictActivity cities = Robolectric.buildActivity(DistrictActivity.class,
				shadowOf(provinces).getNextStartedActivity()).setup().get();
		clickRow(cities, "深圳市");
		waitForToast("已成功修改地区");
		// Only the presence of an area id is checked, because its value is chosen by the server.
		assertNotNull(me.areaId);
		// back on my info, it shows what the stand-in now holds
		myInfo.pause().stop().restart().start().resume();
		// The district text joins province and city with a space, and the gender saved earlier
		// still shows after the reload.
		waitForText(info, R.id.tv_district, "广东省 深圳市");
		assertEquals("女", text(info, R.id.tv_sex));
	}

	@Test
	public void avatarIsCroppedAndUploaded() throws Exception {
		logIn();
		MyInfoActivity info = openMyInfo();
		info.findViewById(R.id.rl_photo).performClick();
		// Choosing the camera in the pop_image popup starts the capture intent that
		// Photos.takeWithCamera answers.
		popup(info, "pop_image").findViewById(R.id.item_popupwindows_camera_reg).performClick();
		// the camera writes its photo where it was told
		Photos.takeWithCamera(info, 300, 200, new Intent());

		// After the camera result, My info starts the cropper for a result on the 300x200 photo.
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		cropper.findViewById(R.id.tv_crop_confirm).performClick();
		shadowOf(info).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The upload runs in the background, so the test polls until the account's avatar is set.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return me.avatar != null;
			}
		});
		assertTrue(me.avatar, me.avatar.startsWith("http://img.profile-service.example/images/"));
		// The file name after the last slash must name an image the server holds. This shows the
		// upload itself arrived, not just a URL: for ".../images/a.png" it looks up "a.png".
		assertNotNull(server.image(me.avatar.substring(me.avatar.lastIndexOf('/') + 1)));
	}

	@Test
	public void pointsShowSummaryTasksHistoryAndRules() throws Exception {
		logIn();
		// Twelve entries of 10 points give 120 in total. That is more than one history page of 10,
		// so the history list needs a second load.
		for (int i = 1; i <= 12; i++) {
			me.addScore(10, "任务" + i);
		}
		server.putTopic(me, "今天的帖子");
		// Another account holds more points than me, and with it the rank is expected to read 0%.
		other("小红").addScore(500, "发帖");

		MainActivity main = mineTab();
		main.findViewById(R.id.mine_myscorse).performClick();
		final MineScorseActivity points = Robolectric.buildActivity(MineScorseActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitForText(points, R.id.tv_sumScore, "120");
		assertEquals("0%", text(points, R.id.tv_rank));
		assertEquals("初中生", text(points, R.id.level));

		// tasks: one topic today
		points.findViewById(R.id.btn_getscore).performClick();
		final MineGetScroseActivity tasks = Robolectric.buildActivity(MineGetScroseActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		// The one topic posted today counts as 1 of 5 for the posting task, shown as worth +2. No
		// medication was added, so that task reads 0.
		waitForText(tasks, R.id.tv_mypost, "发帖(1/5)");
		assertEquals("+2", text(tasks, R.id.tv_mypost_account));
		assertEquals("添加用药(0)", text(tasks, R.id.tv_addmed));

		// history: a page of 10, pulling up loads the rest
		points.findViewById(R.id.tv_selector).performClick();
		MineScroseHistoryActivity history = Robolectric.buildActivity(MineScroseHistoryActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) history.findViewById(R.id.lv_fragtopic);
		waitForRows(lv, 10);
		// The remaining total and 任务12, the last entry added, both appear on the first page of 10.
		assertTrue(Screens.visibleTexts(lv).contains("剩余积分:120"));
		assertTrue(Screens.visibleTexts(lv).contains("任务12"));
		// Pulling up at the list's end loads the next page, bringing the list to all 12 entries.
		pull(lv, false);
		waitForRows(lv, 12);

		// rules page
		points.findViewById(R.id.btn_rule).performClick();
		MineScorseRuleActivity rules = Robolectric.buildActivity(MineScorseRuleActivity.class,
				shadowOf(points).getNextStartedActivity()).setup().get();
		assertEquals("https://api.service.example/yiserver/v3/webview/scoresRule",
				shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void collectedTopicSwipedAwayAndTappedOpen() throws Exception {
		logIn();
		Account author = other("小红");
		Topic first = server.putTopic(author, "收藏的第一帖");
		Topic second = server.putTopic(author, "收藏的第二帖");
		me.collectedTopics.add(first.id);
		me.collectedTopics.add(second.id);
		HealthData.NewsCategory liver = server.health().addNewsCategory("肝病知识");
		HealthData.News article = server.health().addNews(liver.id, "乙肝患者的饮食", "少油少盐", "",
				"http://pages.app-site.example/?p=2001");
		me.collectedNews.add(article.id);

		MainActivity main = mineTab();
		main.findViewById(R.id.mine_mycollect).performClick();
		final MineCollectActivity collect = Robolectric.buildActivity(MineCollectActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// the news page comes first
		PullToRefreshSwipeListView news = visibleList(collect);
		waitForRows(news, 1);
		assertTrue(Screens.visibleTexts(news).contains("乙肝患者的饮食"));
		// Child and position 1 are the first row, because index 0 is the list header.
		news.getRefreshableView().performItemClick(news.getRefreshableView().getChildAt(1), 1, 0);
		Intent read = shadowOf(collect).getNextStartedActivity();
		assertEquals(YizhenBrowserActivity.class.getName(), read.getComponent().getClassName());
		// The news screen is told which article to show through the "id" extra.
		assertEquals(article.id, read.getIntExtra("id", -1));

		collect.findViewById(R.id.rl_topic).performClick();
		// Lets the page switch and its request settle before the visible list is looked up again.
		Backend.idle();
		PullToRefreshSwipeListView lv = visibleList(collect);
		waitForRows(lv, 2);
		// last collected first
		assertEquals("收藏的第二帖", firstRowText(lv));

		// Deleting row 1, the second topic, must also remove it from the account's collected ids.
		swipeAndDelete(lv, 1);
		waitForRows(lv, 1);
		assertFalse(me.collectedTopics.contains(second.id));
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());

		ListView list = lv.getRefreshableView();
		// After the deletion, row 1 is the remaining first topic, and tapping it opens that topic
		// by id.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(first.id, open.getIntExtra("id", -1));
	}

	@Test
	public void myPostsAndRepliesToMeOpenTheirTopic() throws Exception {
		logIn();
		me.nickname = "小明";
		Topic mine = server.putTopic(me, "我的帖子");
		Account hong = other("小红");
		server.putTopic(hong, "别人的帖子");
		// A reply on my own topic from another user, which the replies screen lists.
		replyFrom(hong, mine, "说得对", 0);

		MainActivity main = mineTab();
		main.findViewById(R.id.mine_myposts).performClick();
		MinePostsActivity posts = Robolectric.buildActivity(MinePostsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		PullToRefreshSwipeListView lv = (PullToRefreshSwipeListView) posts.findViewById(R.id.lv_fragtopic);
		waitForRows(lv, 1);
		assertEquals("我的帖子", firstRowText(lv));
		lv.getRefreshableView().performItemClick(lv.getRefreshableView().getChildAt(1), 1, 0);
		assertEquals(mine.id, shadowOf(posts).getNextStartedActivity().getIntExtra("id", -1));

		main.findViewById(R.id.mine_myreply).performClick();
		MineReplyActivity replies = Robolectric.buildActivity(MineReplyActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		lv = (PullToRefreshSwipeListView) replies.findViewById(R.id.lv_fragtopic);
		waitForRows(lv, 1);
		// A reply row shows the reply text and the replier's nickname.
		assertEquals("说得对", firstRowText(lv));
		assertTrue(Screens.visibleTexts(lv).contains("小红"));
		lv.getRefreshableView().performItemClick(lv.getRefreshableView().getChildAt(1), 1, 0);
		Intent open = shadowOf(replies).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), open.getComponent().getClassName());
		// Tapping a reply opens the topic it was posted on, identified by that topic's id.
		assertEquals(mine.id, open.getIntExtra("id", -1));
	}

	@Test
	public void changePasswordThenLogInAgain() throws Exception {
		logIn();
		final ModifyPwActivity pw = openFromMyInfo(R.id.rl_change_pw, ModifyPwActivity.class);
		type(pw, R.id.et_current_password, Backend.PASSWORD);
		type(pw, R.id.et_new_password, "654321");
		type(pw, R.id.et_again_password, "654321");
		pw.findViewById(R.id.tv_selector).performClick();
		// A successful change sends the user to the login screen, stores the new password and
		// clears the saved token.
		assertEquals(LoginActivity.class.getName(), nextStarted(pw).getComponent().getClassName());
		assertEquals("654321", me.password);
		assertEquals("", AppSetting.getToken(pw));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePhoneWithCaptchaAndSmsCode() throws Exception {
		logIn();
		final ModifyTeleActivity tele = openFromMyInfo(R.id.rl_tele, ModifyTeleActivity.class);
		// The captcha answer is taken from the server for the screen's seed rather than read from
		// an image.
		final String seed = Backend.captchaSeed(tele, "seed");
		type(tele, R.id.et_tel, "13900000002");
		type(tele, R.id.et_captcha, server.captchaText(seed));
		tele.findViewById(R.id.tv_verifyword).performClick();
		// The SMS code is the one the server sent to the new number after the code button was
		// tapped.
		type(tele, R.id.et_verifyword, Backend.waitForSmsCode("13900000002"));
		tele.findViewById(R.id.tv_selector).performClick();
		waitFinished(tele);
		assertEquals("13900000002", me.phone);
		// My info gets result code 165 and the new number in the "newTel" extra.
		assertEquals(165, shadowOf(tele).getResultCode());
		assertEquals("13900000002", shadowOf(tele).getResultIntent().getStringExtra("newTel"));
		assertEquals("更换手机号成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackNeedsTextThenCloses() throws Exception {
		logIn();
		MineSettingActivity settings = openSettings();
		settings.findViewById(R.id.rl_feedback).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// Submitting empty feedback only shows a toast, and the screen stays open.
		feedback.findViewById(R.id.tv_selector).performClick();
		assertEquals("请填写意见再提交", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		type(feedback, R.id.et, "希望增加夜间模式");
		feedback.findViewById(R.id.tv_selector).performClick();
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void privacyPageOpens() throws Exception {
		logIn();
		MineSettingActivity settings = openSettings();
		settings.findViewById(R.id.rl_privacy).performClick();
		SimpleBrowserActivity page = Robolectric.buildActivity(SimpleBrowserActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("隐私条款", text(page, R.id.current_activity_text));
		// The privacy page loads a fixed URL into its WebView.
		assertEquals("http://pages.app-site.example/?p=1129",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void logOutTurnsPushOffAndShowsLogin() throws Exception {
		logIn();
		me.pushCid = "cid-1";
		// The push id is set both on the account and in the app's settings, so logging out has an
		// id to turn off.
		AppSetting.saveGeTuiCid(RuntimeEnvironment.getApplication(), "cid-1");
		// The token is read before logging out, so the test can check afterwards that the server
		// no longer accepts it.
		final String token = AppSetting.getToken(RuntimeEnvironment.getApplication());
		final MineSettingActivity settings = openSettings();
		settings.findViewById(R.id.rl_signout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定退出当前账户？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		// Logging out clears the push id on the server, invalidates the token, and empties the
		// stored token and uid.
		assertNull(me.pushCid);
		assertFalse(server.isTokenValid(token));
		assertEquals("", AppSetting.getToken(settings));
		assertEquals("", AppSetting.getUid(settings));
	}

	// ---------------------------------------------------------------- faults

	@Test
	public void refusedChangesLeaveTheStandInAsItWas() throws Exception {
		logIn();
		// a wrong old password
		final ModifyPwActivity pw = openFromMyInfo(R.id.rl_change_pw, ModifyPwActivity.class);
		// A wrong current password. The server refuses it, the password stays the same and no
		// login screen is started.
		type(pw, R.id.et_current_password, "000000");
		type(pw, R.id.et_new_password, "654321");
		type(pw, R.id.et_again_password, "654321");
		pw.findViewById(R.id.tv_selector).performClick();
		waitForToast("原密码不正确");
		assertEquals(Backend.PASSWORD, me.password);
		assertNull(shadowOf(pw).getNextStartedActivity());

		// an empty nickname is not sent
		MyInfoActivity info = openMyInfo();
		info.findViewById(R.id.rl_account).performClick();
		EditAccountActivity editor = Robolectric.buildActivity(EditAccountActivity.class,
				shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
		// With the nickname field left empty, the editor shows a toast and stays open without
		// sending anything.
		editor.findViewById(R.id.tv_selector).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void newPhoneRefusedForWrongCodeOrTakenNumber() throws Exception {
		logIn();
		// An account already uses this number, so asking for a code for it must be refused.
		server.createAccount("13900000003", "abcdef");
		final ModifyTeleActivity tele = openFromMyInfo(R.id.rl_tele, ModifyTeleActivity.class);
		String seed = Backend.captchaSeed(tele, "seed");
		type(tele, R.id.et_tel, "13900000002");
		type(tele, R.id.et_captcha, server.captchaText(seed));
		tele.findViewById(R.id.tv_verifyword).performClick();
		// Types a code sure to differ from the one sent: 111111 if the server sent 000000,
		// otherwise 000000.
		type(tele, R.id.et_verifyword, "000000".equals(Backend.waitForSmsCode("13900000002")) ? "111111" : "000000");
		tele.findViewById(R.id.tv_selector).performClick();
		waitForToast("短信验证码错误");

		// a number that has an account gets no code
		seed = Backend.captchaSeed(tele, "seed");
		type(tele, R.id.et_tel, "13900000003");
		type(tele, R.id.et_captcha, server.captchaText(seed));
		tele.findViewById(R.id.tv_verifyword).performClick();
		waitForToast("该手机已被注册");
		// A taken number gets no SMS code, and the user's phone number stays the original one.
		assertNull(server.lastSmsCode("13900000003"));
		assertEquals(Backend.PHONE, me.phone);
		assertFalse(tele.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	private void logIn() {
		me = Backend.loggedIn();
		server = YiServer.start();
	}

	private Account other(String nickname) {
		// Numbers stay distinct as the account count grows: with two accounts already present, the
		// new phone is "13700001002".
		Account a = server.createAccount("1370000" + (1000 + server.accounts().size()), "123456");
		a.nickname = nickname;
		return a;
	}

	private static void replyFrom(Account from, Topic topic, String content, int replyTo) {
		// Reply ids start at 9000 and go up by the topic's existing replies, so the first reply is
		// 9000 and the second 9001.
		topic.replies.add(new TopicReply(9000 + topic.replies.size(), topic.id, replyTo, from.uid, content,
				System.currentTimeMillis()));
	}

	/** The main screen on its profile tab. */
	private static MainActivity mineTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen opens on another tab; clicking rl_mine switches it to the profile tab.
		main.findViewById(R.id.rl_mine).performClick();
		return main;
	}

	private MyInfoActivity openMyInfo() {
		MainActivity main = mineTab();
		main.findViewById(R.id.mine_myinfo).performClick();
		// The controller is kept in myInfo, not only the activity, so tests can drive the
		// lifecycle later.
		myInfo = Robolectric.buildActivity(MyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return myInfo.get();
	}

	private <T extends Activity> T openFromMyInfo(int row, Class<T> screen) {
		MyInfoActivity info = openMyInfo();
		info.findViewById(row).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		// The target class is checked before building, so a row that opens the wrong screen fails
		// here.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private MineSettingActivity openSettings() {
		MainActivity main = mineTab();
		main.findViewById(R.id.mine_mysetting).performClick();
		return Robolectric.buildActivity(MineSettingActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	private static View popup(Activity screen, String field) {
		// The popup is read by its field name through reflection and must already be showing.
		PopupWindow pop = ReflectionHelpers.getField(screen, field);
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static void clickRow(Activity screen, String label) {
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		// Waits until the list has an adapter and at least one laid-out child, since the rows are
		// filled asynchronously, then clicks the row with the label.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getChildCount() > 0;
			}
		});
		Screens.clickRow(list, label);
	}

	/**
	 * Collects every PullToRefreshSwipeListView under fl_contain and returns the first one shown.
	 * It fails if none is shown.
	 */
	private static PullToRefreshSwipeListView visibleList(Activity screen) {
		List<View> lists = new java.util.ArrayList<View>();
		View root = screen.findViewById(R.id.fl_contain);
		collectLists(root, lists);
		for (View v : lists) {
			if (v.isShown()) {
				return (PullToRefreshSwipeListView) v;
			}
		}
		throw new AssertionError("no list shown");
	}

	/**
	 * The search does not descend into a matched list, so rows inside it are never searched.
	 */
	private static void collectLists(View v, List<View> out) {
		if (v instanceof PullToRefreshSwipeListView) {
			out.add(v);
		} else if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectLists(g.getChildAt(i), out);
			}
		}
	}

	/**
	 * Skips children without tv_content, such as the header, and returns the first row's text, or
	 * null if no row has one.
	 */
	private static String firstRowText(PullToRefreshSwipeListView lv) {
		ListView list = lv.getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			View content = list.getChildAt(i).findViewById(R.id.tv_content);
			if (content != null) {
				return ((TextView) content).getText().toString();
			}
		}
		return null;
	}

	/** Drags the list up at its end (load more) and lets go. */
	private static void pull(PullToRefreshSwipeListView lv, boolean down) {
		ListView list = lv.getRefreshableView();
		if (!down) {
			// For a pull up, the last item is selected first so the list is at its end when the
			// drag starts.
			list.setSelection(list.getCount() - 1);
		}
		Backend.idle();
		// The drag starts at the list's centre, and the sign of the vertical amount follows the
		// down flag.
		Screens.drag(lv, lv.getWidth() / 2f, lv.getHeight() / 2f, 0, down ? 60 : -60, 10, 10, 120);
	}

	/** Swipes the row (1 = first below the header) to the left and taps its delete button. */
	private static void swipeAndDelete(PullToRefreshSwipeListView lv, int row) {
		ListView list = lv.getRefreshableView();
		View child = list.getChildAt(row);
		// The vertical middle of the row, used for both the swipe and the tap.
		float y = child.getTop() + child.getHeight() / 2f;
		// Drags leftward from 10 pixels inside the right edge to open the row's delete button.
		Screens.drag(list, list.getWidth() - 10, y, -40, 0, 10, 10, 120);
		Backend.idle();
		// the delete button sits at the row's right end
		Screens.tap(list, list.getWidth() - 20, y);
		Backend.idle();
	}
}
