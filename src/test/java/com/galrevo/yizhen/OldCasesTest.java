/*
 * Tests the related cases screens against the stub's old forum data. aCase puts two cases there
 * and returns the second one, which the tests open. openBrief reaches that case's brief from the
 * list opened by a type 11 notification. Views are found by their text with shown and waitShown,
 * and rows are clicked through the views found.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.OldForumTest.next;
import static com.galrevo.yizhen.OldForumTest.tapNotification;
import static com.galrevo.yizhen.OldForumTest.type;
import static com.galrevo.yizhen.Screens.clickRow;
import static com.galrevo.yizhen.Screens.shown;
import static com.galrevo.yizhen.Screens.start;
import static com.galrevo.yizhen.Screens.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.galrevo.yizhen.hep.QueDetailActivity;
import com.galrevo.yizhen.related.CaseBriefActivity;
import com.galrevo.yizhen.related.CaseDiscussActivity;
import com.galrevo.yizhen.related.CaseOricontentActivity;
import com.galrevo.yizhen.related.CaseSuggestionActivity;
import com.galrevo.yizhen.related.RelatedMainActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.OldForumData;
import com.galrevo.yizhen.stub.YiServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The related cases (related/), opened from their push notification (types 11, 20, 24): the list
 * with the number found, a case's brief, its original text, its suggestions with their questions,
 * and its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class OldCasesTest {

	/**
	 * Both cases share the diagnosis and source but differ in title, so a row found by title is
	 * the case meant. Only the second case, with two checks and HTML original text, is returned.
	 */
	private OldForumData.Case aCase(OldForumData d) {
		d.putCase("丙肝 男 40岁", "原创自《丙肝 我们怎么办？》", "(0.5,1.5)", new String[] { "丙型肝炎" },
				new String[] { "聚乙二醇干扰素" }, new String[] { "干扰素副作用" }, "<p>原文一</p>", "老王");
		return d.putCase("丙肝 女 26岁", "原创自《丙肝 我们怎么办？》", "(1.5,0.5)", new String[] { "丙型肝炎" },
				new String[] { "核苷类似物" }, new String[] { "核酸检测", "肝功能" }, "<p>确诊两年，<b>坚持复查</b>。</p>", "小丽");
	}

	/** The list from its notification, then a case's brief with its readers and comment count. */
	@Test
	public void listFromNotificationThenABrief() throws Exception {
		Backend.loggedIn();
		OldForumData d = YiServer.start().oldForum();
		aCase(d);
		RelatedMainActivity list = start(RelatedMainActivity.class, tapNotification(20));
		// The header counts both cases put by aCase.
		waitShown(list, "找到2个与您相关的案例");
		assertNotNull(shown(list, "0张化验单正在识别"));
		assertNotNull(shown(list, "首诊：丙型肝炎"));
		Screens.show(list);

		// The row found by this title belongs to the case returned by aCase.
		clickRow(shown(list, "丙肝 女 26岁"));
		CaseBriefActivity brief = start(CaseBriefActivity.class, next(list));
		assertEquals("丙肝 女 26岁", brief.getTitle().toString());
		assertNotNull(shown(brief, "本案例适读人群"));
		assertNotNull(shown(brief, "肝功能"));
		// The comment count loads after the brief, and with no comments it reads 0.
		waitShown(brief, "0");
	}

	/** The original text, and the suggestions: a suggested question opens with its answer. */
	@Test
	public void originalTextAndSuggestionsWithTheirAnswers() throws Exception {
		Backend.loggedIn();
		OldForumData d = YiServer.start().oldForum();
		OldForumData.Case c = aCase(d);
		// The question and its HTML answer are linked to the first suggestion only.
		OldForumData.Question q = d.putQuestion("干扰素治疗要多久？", "一般48周，<b>按医嘱</b>。");
		d.putSuggestion(c, 2, "坚持每三个月复查肝功能", q);
		d.putSuggestion(c, 1, "不要自行停药");
		CaseBriefActivity brief = openBrief(c);

		brief.findViewById(R.id.button_origin).performClick();
		Intent ori = Backend.nextStarted(brief);
		Activity original = start(CaseOricontentActivity.class, ori);
		WebView web = (WebView) original.findViewById(R.id.ind_content_webview);
		// The HTML of the original text is loaded as is through loadDataWithBaseURL.
		assertEquals("<p>确诊两年，<b>坚持复查</b>。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		brief.findViewById(R.id.button_suggest).performClick();
		Activity sug = start(CaseSuggestionActivity.class, Backend.nextStarted(brief));
		assertNotNull(shown(sug, "建议做"));
		assertNotNull(shown(sug, "不建议做"));
		assertNotNull(shown(sug, "不要自行停药"));
		Screens.show(sug);
		((android.view.View) shown(sug, "干扰素治疗要多久？").getParent()).performClick();
		Activity answer = start(QueDetailActivity.class, next(sug));
		// The answer shows as plain text, without the HTML tags.
		waitShown(answer, "一般48周，按医嘱。");
		assertNotNull(shown(answer, "干扰素治疗要多久？"));
	}

	/** A comment from the brief, the list of comments, and a reply to a comment. */
	@Test
	public void commentsAddedReadAndRepliedTo() throws Exception {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		OldForumData d = server.oldForum();
		OldForumData.Case c = aCase(d);
		Account other = server.createAccount("13800000002", "123456");
		other.nickname = "小林";
		// In the stub, a parent of -1 marks a comment on the case, and first.id as the parent
		// makes a reply to that comment.
		OldForumData.Comment first = d.putComment(other, c, -1, "我也是这样");
		d.putComment(other, c, first.id, "后来好了");
		final CaseBriefActivity brief = openBrief(c);
		// The count is 1 because the reply does not count as a comment on the case.
		waitShown(brief, "1");

		type(brief, R.id.comment_prompt, "谢谢分享");
		brief.findViewById(R.id.comment_send_button).performClick();
		// The sent comment raises the count to 2 and is stored second, after the other user's
		// comment.
		waitShown(brief, "2");
		List<OldForumData.Comment> stored = d.comments(c.id, -1);
		assertEquals("谢谢分享", stored.get(1).content);
		assertEquals(me.uid, stored.get(1).uid);

		brief.findViewById(R.id.comment_list_button).performClick();
		Activity comments = start(CaseDiscussActivity.class, next(brief));
		waitShown(comments, "谢谢分享");
		assertNotNull(shown(comments, "我也是这样"));
		Screens.show(comments);

		// The reply icon of the comment with a reply opens its replies, where a reply is written.
		Screens.listRow(shown(comments, "我也是这样")).findViewById(R.id.reply_img).performClick();
		// The replies of one comment open in the same activity class as the case's comments.
		Activity replies = start(CaseDiscussActivity.class, next(comments));
		waitShown(replies, "后来好了");
		type(replies, R.id.comment_prompt, "请问用了什么药？");
		replies.findViewById(R.id.comment_send_button).performClick();
		// The prompt still holds the text until the server has taken the reply.
		final TextView prompt = (TextView) replies.findViewById(R.id.comment_prompt);
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prompt.getText().length() == 0;
			}
		});
		waitShown(replies, "请问用了什么药？");
		// The comment now has two replies, while the case still has two comments.
		assertEquals(2, d.comments(c.id, first.id).size());
		assertEquals(2, d.comments(c.id, -1).size());
	}

	private CaseBriefActivity openBrief(OldForumData.Case c) {
		// A type 11 tap opens the list, and the case's row is clicked once its title shows.
		RelatedMainActivity list = start(RelatedMainActivity.class, tapNotification(11));
		clickRow(waitShown(list, c.title));
		CaseBriefActivity brief = start(CaseBriefActivity.class, next(list));
		assertTrue(((Button) brief.findViewById(R.id.comment_list_button)).isShown());
		return brief;
	}
}
