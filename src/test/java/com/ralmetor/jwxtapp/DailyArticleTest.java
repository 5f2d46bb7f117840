/*
 * Robolectric test of the daily-article screen against a local MeiriyiwenServer that reads
 * stubs/meiriyiwen/articles.txt. It opens the screen from the found tab, checks today's article,
 * then the random and today buttons, and finally the error toast once the server is stopped.
 */
package com.ralmetor.jwxtapp;

import static com.ralmetor.jwxtapp.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralmetor.jwxtapp.otherapp.MeiriyiwenActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import meiriyiwen.MeiriyiwenServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 每日一文（stubs/ 里的替身），今日文章和随机文章 */
@RunWith(RobolectricTestRunner.class)
public class DailyArticleTest {
	private static MeiriyiwenServer server;

	@BeforeClass
	public static void startStandIn() throws IOException {
		server = new MeiriyiwenServer(new File("stubs/meiriyiwen/articles.txt"));
		// Port 0 lets the server take any free port, and the actual port is published in the
		// meiriyiwen.url system property.
		System.setProperty("meiriyiwen.url", "http://127.0.0.1:" + server.start(0) + "/");
	}

	/** 等文章显示出来、进度框关掉 */
	private static List<String> shown(final Activity article) throws InterruptedException {
		// Articles load off the main thread, so this waits for the progress dialog to close. It
		// then finds the article whose title is shown and compares the author and the start of the
		// content.
		waitFor(() -> !dialog().isShowing());
		for (List<String> a : server.articles()) {
			if (a.get(0).equals(text(article, R.id.tv_article_title))) {
				assertEquals(a.get(1), text(article, R.id.tv_article_author));
				assertTrue(text(article, R.id.tv_article_content).startsWith(a.get(2)));
				return a;
			}
		}
		throw new AssertionError("不是文章集里的标题：" + text(article, R.id.tv_article_title));
	}

	@Test
	public void todaysArticleShowsAndTheButtonsBringTodayOrARandomOne() throws InterruptedException {
		Activity main = launchWithAccount("201311111111", "123456");
		click(main, R.id.id_tab_found);
		click(main, R.id.fragment_found_llayout_meiriyiwen);
		Activity article = next(main);
		assertTrue(article instanceof MeiriyiwenActivity);
		// server.today() is the whole record the server treats as today's, compared with the one
		// shown() matched.
		assertEquals(server.today(), shown(article));
		for (int i = 0; i < 3; i++) {
			// Each of the three random presses must toast 随机文章 and show an article from the set.
			click(article, R.id.btn_rondom);
			assertEquals("随机文章", toast());
			shown(article);
			assertFalse(text(article, R.id.tv_article_content).contains("随机一篇"));
		}
		click(article, R.id.btn_today);
		assertEquals(server.today(), shown(article));
		// 网站连不上：提示失败，进度框也关掉
		server.stop();
		// With the server stopped, the request fails; the dialog must still close, and the failure
		// toast must replace the earlier one.
		click(article, R.id.btn_rondom);
		waitFor(() -> !dialog().isShowing());
		assertEquals("获取失败，请检查网络", toast());
	}
}
