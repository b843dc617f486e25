/*
 * Drives the question-and-answer screens through Robolectric against the old-forum data of a
 * YiServer backend, checking both what each screen shows and what the server recorded. Each test
 * logs in through Backend, seeds questions, hot words or columns, then starts the first screen
 * with Screens.start and waits for its text. To move between screens, the test takes the Intent a
 * screen started with OldForumTest.next and starts the target activity from it. Collecting a
 * question is checked by polling the server, since the screen's request completes asynchronously.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.OldForumTest.next;
import static com.galrevo.yizhen.Screens.clickRow;
import static com.galrevo.yizhen.Screens.shown;
import static com.galrevo.yizhen.Screens.start;
import static com.galrevo.yizhen.Screens.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galrevo.yizhen.hep.QueDetailActivity;
import com.galrevo.yizhen.hep.RelQuestionsActivity;
import com.galrevo.yizhen.hep.SearchActivity;
import com.galrevo.yizhen.hep.SuggestQuestionsActivity;
import com.galrevo.yizhen.hep.ZhuanlanDetailActivity;
import com.galrevo.yizhen.myltr.IndicatorDetailActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.OldForumData;
import com.galrevo.yizhen.stub.YiServer;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Questions and answers (hep/): search with the hot words, the recommended questions, a question's
 * answer and its column, the related questions of an indicator. The search and the recommended
 * questions were opened by the older Q&A home (HepMainActivity, called only by the unbuilt older
 * main screen); the tests open them directly.
 */
@RunWith(RobolectricTestRunner.class)
public class OldQuestionsTest {

	@Test
	public void searchByAHotWord() throws Exception {
		Backend.loggedIn();
		final OldForumData d = YiServer.start().oldForum();
		d.putQuestion("干扰素有哪些副作用？", "发热、乏力等。");
		d.putQuestion("转氨酶高怎么办？", "先复查。");
		d.putHotWord("转氨酶");
		d.putHotWord("干扰素");
		d.putHotWord("脂肪肝");

		final SearchActivity search = start(SearchActivity.class, null);
		waitShown(search, "热门搜索");
		Screens.show(search);
		// Tapping a hot word must search for that word: only the question containing it is listed,
		// and the other seeded question stays hidden.
		shown(search, "干扰素").performClick();
		waitShown(search, "干扰素有哪些副作用？");
		assertNull(shown(search, "转氨酶高怎么办？"));
		// Exactly one search was recorded for the keyword, so the tap sent a single request rather
		// than one per refresh.
		assertEquals(1, d.searches("干扰素"));
	}

	@Test
	public void recommendedQuestionThenItsAnswerColumnAndCollect() throws Exception {
		Account me = Backend.loggedIn();
		OldForumData d = YiServer.start().oldForum();
		OldForumData.Question q = d.putQuestion("乙肝妈妈能母乳喂养吗？", "可以，<b>宝宝打好疫苗</b>。");
		// Only this question is flagged recommended, so the unflagged one seeded below must not
		// appear in the recommended list.
		q.recommended = true;
		q.author = "王医生";
		q.source = "母婴专栏";
		d.putColumn("母婴专栏", "<p>专讲孕育和母婴阻断。</p>");
		d.putQuestion("没有推荐的问题", "无");

		Activity rec = start(SuggestQuestionsActivity.class, null);
		clickRow(waitShown(rec, "乙肝妈妈能母乳喂养吗？"));
		assertNull(shown(rec, "没有推荐的问题"));
		QueDetailActivity detail = start(QueDetailActivity.class, next(rec));
		// The answer holds HTML, and the screen is expected to show it rendered: the bold tags are
		// gone and only their text remains.
		assertNotNull(shown(detail, "可以，宝宝打好疫苗。"));
		Screens.show(detail);

		shadowOf(detail).clickMenuItem(R.id.action_collect);
		// The collect request finishes in the background, so the check polls the server until this
		// user has the question collected.
		waitFor(me, q.id);

		detail.findViewById(R.id.que_author_layout).performClick();
		Activity column = start(ZhuanlanDetailActivity.class, next(detail));
		// The column screen is titled with the question's author, not with the column name.
		assertEquals("王医生", column.getTitle().toString());
		waitShown(column, "专讲孕育和母婴阻断。");
	}

	@Test
	public void relatedQuestionsOfAnIndicator() {
		Backend.loggedIn();
		OldForumData d = YiServer.start().oldForum();
		d.putQuestion("谷丙转氨酶偏高要紧吗？", "看升高的倍数。");
		d.putQuestion("HBV-DNA 多久查一次？", "三到六个月。");
		// The indicator reaches the screen as a JSON string in the "json" extra. Its showname is
		// the text the related questions are matched against.
		Activity ind = start(IndicatorDetailActivity.class, new Intent().putExtra("json",
				"{\"showname\":\"谷丙转氨酶\",\"description\":\"肝细胞受损时升高\",\"upperlimit\":\"40\","
						+ "\"lowerlimit\":\"0\",\"unit\":\"U/L\",\"type\":0}"));
		ind.findViewById(R.id.related_text).performClick();
		Intent rel = next(ind);
		assertEquals(RelQuestionsActivity.class.getName(), rel.getComponent().getClassName());
		Activity list = start(RelQuestionsActivity.class, rel);
		waitShown(list, "谷丙转氨酶偏高要紧吗？");
		// The second question does not mention the indicator's name, so it is filtered out of the
		// related list.
		assertNull(shown(list, "HBV-DNA 多久查一次？"));
		assertTrue(shown(list, "阅读 0") != null);
	}

	/**
	 * Each call re-reads the server's collection record for the user's uid and the question id;
	 * Backend.waitFor repeats the check.
	 */
	private static void waitFor(final Account me, final int queid) {
		Backend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return YiServer.start().oldForum().isCollected(me.uid, queid);
			}
		});
	}
}
