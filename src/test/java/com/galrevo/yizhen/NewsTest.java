/*
 * A Robolectric test of the news flow against the stub YiServer. It fills two categories, opens
 * the home through the R.id.rl_message door and checks the grouped rows. It then follows one
 * category's "更多" link into a paged list, loads the second page by pulling up, and opens the
 * first-added article. Collecting the article is confirmed on the stub account's collectedNews.
 */
package com.galrevo.yizhen;

import static com.galrevo.yizhen.HealthProfileTest.door;
import static com.galrevo.yizhen.HealthProfileTest.next;
import static com.galrevo.yizhen.HealthProfileTest.open;
import static com.galrevo.yizhen.Screens.popupView;
import static com.galrevo.yizhen.Screens.text;
import static com.galrevo.yizhen.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galrevo.yizhen.myltr.YizhenBrowserActivity;
import com.galrevo.yizhen.myltr.YizhenMessageActivity;
import com.galrevo.yizhen.myltr.YizhenMessageListActivity;
import com.galrevo.yizhen.stub.Account;
import com.galrevo.yizhen.stub.HealthData;
import com.galrevo.yizhen.stub.YiServer;
import com.xfb.user.custom.view.pulltofresh.library.PullToRefreshSwipeListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news (资讯): the home by category, a category's list with paging, an article and collecting it. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void homeMoreListPagingArticleAndCollect() {
		Account me = Backend.loggedIn();
		YiServer server = YiServer.start();
		HealthData.NewsCategory latest = server.health().addNewsCategory("最新消息");
		HealthData.NewsCategory life = server.health().addNewsCategory("健康生活");
		server.health().addNews(life.id, "春季养肝小常识", "饮食与作息", "http://img.example/a.png",
				"http://pages.app-site.example/?p=2001");
		HealthData.News first = null;
		// Twelve items fill more than the first page of ten, so a second page is needed. The
		// variable first keeps the item added when i == 1.
		for (int i = 1; i <= 12; i++) {
			HealthData.News n = server.health().addNews(latest.id, "乙肝新药进展" + i, "摘要" + i,
					"http://img.example/n" + i + ".png", "http://pages.app-site.example/?p=" + (1000 + i));
			first = i == 1 ? n : first;
		}
		final Activity home = open(door(R.id.rl_message)).get();
		assertTrue(home instanceof YizhenMessageActivity);
		final ListView homeList = (ListView) home.findViewById(R.id.lv_fragtopic);
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return homeList.getAdapter() != null && homeList.getChildCount() > 0;
			}
		});
		// 5 latest of the first category and the one of the second, each under its header.
		assertEquals(5 + 1 + 1 + 1, homeList.getAdapter().getCount());
		assertTrue(Screens.visibleTexts(homeList).containsAll(
				Arrays.asList("最新消息", "更多", "乙肝新药进展12", "乙肝新药进展11")));

		// Child 0 is the first category's header, which holds the tv_more link.
		homeList.getChildAt(0).findViewById(R.id.tv_more).performClick();
		Activity more = next(home, YizhenMessageListActivity.class);
		assertEquals("最新消息", text(more, R.id.current_activity_text));
		PullToRefreshSwipeListView frame = (PullToRefreshSwipeListView) more.findViewById(R.id.lv_fragtopic);
		ListView list = frame.getRefreshableView();
		waitForRows(list, 10);
		// Selecting the last entry scrolls to the bottom, where pulling up loads the next page and
		// takes the rows from 10 to 12.
		list.setSelection(list.getAdapter().getCount() - 1);
		Backend.idle();
		pullUp(frame);
		waitForRows(list, 12);

		// The URL assertion that follows shows that position 12 opens the first-added item.
		list.performItemClick(list.getChildAt(0), 12, 12);
		Activity article = next(more, YizhenBrowserActivity.class);
		final WebView web = (WebView) article.findViewById(R.id.webview);
		// The article page loads asynchronously, so the last loaded URL is polled until it is set.
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		assertEquals(first.linkURL, shadowOf(web).getLastLoadedUrl());
		article.findViewById(R.id.iv_fragtopic_editor).performClick();
		popupView(R.id.collect).performClick();
		// The anonymous Callable can read only final locals, so the account and id are copied
		// here.
		final Account account = me;
		final int id = first.id;
		Backend.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return account.collectedNews.contains(id);
			}
		});
	}

	/** A finger drag from the bottom of the list far up, then release. */
	static void pullUp(View frame) {
		// The drag starts at the horizontal middle, 20 px above the frame's bottom, and moves
		// upward.
		Screens.drag(frame, frame.getWidth() / 2f, frame.getHeight() - 20, 0, -50, 12, 16, 220);
	}
}
