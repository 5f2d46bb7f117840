/*
 * Robolectric tests of importing the timetable and querying scores from a local JwxtServer built
 * from stubs/jwxt/data.txt. Each test opens a query screen from the found tab and waits until the
 * check-code image has loaded. It then types the code the server last drew and checks the imported
 * courses, the score list or the failure toasts.
 */
package com.ralmetor.jwxtapp;

import static com.ralmetor.jwxtapp.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmetor.jwxtapp.activity.KBActivity;
import com.ralmetor.jwxtapp.activity.QueryCourseActivity;
import com.ralmetor.jwxtapp.activity.ShowScoreActivity;

import java.io.File;
import java.io.IOException;

import jwxt.JwxtServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 从教务系统（stubs/ 里的替身）导入课表、查询成绩 */
@RunWith(RobolectricTestRunner.class)
public class SchoolSystemTest {
	private static JwxtServer server;

	@BeforeClass
	public static void startStandIn() throws IOException {
		server = new JwxtServer(new File("stubs/jwxt/data.txt"));
		// Port 0 takes a free port, which is published in the jwxt.url system property. The server
		// keeps running on daemon threads for the whole class.
		System.setProperty("jwxt.url", "http://127.0.0.1:" + server.start(0) + "/");
	}

	/** 从发现页的入口打开，等验证码图片出来 */
	private static Activity openFromFoundTab(int entry, int codeImage) throws InterruptedException {
		Activity main = launchWithAccount("201311111111", "123456");
		click(main, R.id.id_tab_found);
		click(main, entry);
		final Activity query = next(main);
		final ImageView code = (ImageView) query.findViewById(codeImage);
		// The image arrives from a background thread, so this polls until the ImageView has a
		// drawable. The width of 72 shows the bitmap came from the server's 72x27 PNG.
		waitFor(() -> code.getDrawable() != null);
		// 真读出了替身的图片（72x27），而不是一张空白图
		assertEquals(72, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
		return query;
	}

	@Test
	public void importReplacesTheTimetableWithTheSchoolOne() throws InterruptedException {
		// A Saturday course is added first so the test can show that the import replaces the
		// table: afterwards Saturday is empty.
		addCourse(launchWithAccount("201311111111", "123456"), "网球", "周老师", "E505", 6, 1, 2, 1, 16);
		final Activity query = openFromFoundTab(R.id.fragment_found_llayout_query_course, R.id.iv_code);
		assertTrue(query instanceof QueryCourseActivity);
		assertEquals("201311111111", text(query, R.id.edit_stuNumber));
		assertEquals("123456", text(query, R.id.edit_passWd));
		// lastCode() gives the digits drawn on the latest image, which the test cannot read from
		// the bitmap.
		type(query, R.id.edit_code, server.lastCode());
		click(query, R.id.btn_ok);
		waitFor(() -> query.isFinishing());
		assertEquals("获取成功", toast());
		Activity kb = next(query);
		assertTrue(kb instanceof KBActivity);
		Activity main = next(kb);
		TextView monday = block(main, R.id.test_monday_course);
		// Two Monday courses in one slot come back as a multi block, and a course without a room
		// shows 不知. The four remaining rows are all imported ones, without the added 网球.
		assertEquals("高等数学@A101", monday.getText().toString());
		assertEquals(R.drawable.ic_course_bg_lan_multi, shadowOf(monday.getBackground()).getCreatedFromResId());
		assertEquals("体育@不知", block(main, R.id.test_wednesday_course).getText().toString());
		assertEquals(0, blocks(main, R.id.test_friday_course));
		assertEquals(0, blocks(main, R.id.test_saturday_course));
		assertEquals(4, rows(main));
	}

	@Test
	public void wrongCodeIsRefusedAndImportsNothing() throws InterruptedException {
		final Activity query = openFromFoundTab(R.id.fragment_found_llayout_query_course, R.id.iv_code);
		type(query, R.id.edit_code, "abcd");
		click(query, R.id.btn_ok);
		// A wrong code produces the failure toast once the request returns; the screen stays open
		// and nothing is written.
		waitFor(() -> "获取失败".equals(toast()));
		assertFalse(query.isFinishing());
		assertEquals(0, rows(query));
	}

	/** 以首页上没有姓名的学生登录：提示失败，进度框关掉，留在本页 */
	private static void nameMissingFails(Activity query, int stuNumber, int passWd, int code, int ok)
			throws InterruptedException {
		// Waiting on the dialog rather than on the toast checks that the progress dialog also
		// closes on this failure path.
		type(query, stuNumber, "201333333333");
		type(query, passWd, "111111");
		type(query, code, server.lastCode());
		click(query, ok);
		waitFor(() -> !dialog().isShowing());
		assertEquals("获取失败", toast());
		assertFalse(query.isFinishing());
	}

	/** 登录成功但首页上没有姓名：导入课表和查询成绩都提示失败 */
	@Test
	public void aMainPageWithoutTheNameFailsBothLogins() throws InterruptedException {
		nameMissingFails(openFromFoundTab(R.id.fragment_found_llayout_query_course, R.id.iv_code),
				R.id.edit_stuNumber, R.id.edit_passWd, R.id.edit_code, R.id.btn_ok);
		nameMissingFails(openFromFoundTab(R.id.fragment_found_llayout_query_score, R.id.query_score_iv_code),
				R.id.query_score_edit_stuNumber, R.id.query_score_edit_passWd, R.id.query_score_edit_code,
				R.id.query_score_btn_query);
	}

	@Test
	public void scoresOfTheChosenTermAreListed() throws InterruptedException {
		final Activity query = openFromFoundTab(R.id.fragment_found_llayout_query_score, R.id.query_score_iv_code);
		// The term label starts at 2015-2016 term 2. Item 2 of the term list gives 2014-2015 term
		// 1, the term whose scores are then queried.
		assertEquals("2015-2016 第2学期", text(query, R.id.query_score_tv_time));
		click(query, R.id.query_score_tv_time);
		shadowOf(dialog()).clickOnItem(2);
		idle();
		assertEquals("2014-2015 第1学期", text(query, R.id.query_score_tv_time));
		// An empty code field is refused with 请填完信息 before any score is shown.
		click(query, R.id.query_score_btn_query);
		assertEquals("请填完信息", toast());
		type(query, R.id.query_score_edit_code, server.lastCode());
		click(query, R.id.query_score_btn_query);
		waitFor(() -> query.isFinishing());
		Activity show = next(query);
		assertTrue(show instanceof ShowScoreActivity);
		ListView list = (ListView) show.findViewById(R.id.show_score_lv_score);
		// 第一行是成绩表的表头
		assertEquals(3, list.getAdapter().getCount());
		ViewGroup row = (ViewGroup) list.getAdapter().getView(1, null, list);
		assertEquals("高等数学", ((TextView) row.findViewById(R.id.item_score_courseName)).getText().toString());
		assertEquals("5.0", ((TextView) row.findViewById(R.id.item_score_courseCredits)).getText().toString());
		assertEquals("88", ((TextView) row.findViewById(R.id.item_score_courseScore)).getText().toString());
		assertEquals("大学英语", ((Score) list.getAdapter().getItem(2)).getCourseName());
	}
}
