/*
 * Robolectric tests of the screens that need no network: account entry and change, timetable
 * blocks, choosing the current week, course details with delete and edit, and the add screen's
 * checks. Every test moves between screens through UserSteps, building each screen from the intent
 * the previous one started. Results are read from views, toasts and the course_info table.
 */
package com.ralmetor.jwxtapp;

import static com.ralmetor.jwxtapp.UserSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmetor.jwxtapp.activity.CourseInfoActivity;
import com.ralmetor.jwxtapp.activity.EditCourseActivity;
import com.ralmetor.jwxtapp.activity.LoginActivity;
import com.ralmetor.jwxtapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 不用联网的界面：账号、课程表、当前周、添加、查看删除和编辑课程 */
@RunWith(RobolectricTestRunner.class)
public class LocalScreensTest {
	private static final String STUDENT = "201311111111";

	@Test
	public void accountIsCheckedSavedAndShownAgainForChange() {
		// With no saved account, the launcher's MainActivity opens login straight away. A 5-digit
		// student number is refused by the 12-digit length check.
		Activity login = next(launch());
		type(login, R.id.act_login_edit_stuNumber, "20131");
		type(login, R.id.act_login_edit_passWd, "pw");
		click(login, R.id.act_login_btn_login);
		assertEquals("学号的长度应该为12位", toast());
		type(login, R.id.act_login_edit_stuNumber, STUDENT);
		type(login, R.id.act_login_edit_passWd, "");
		click(login, R.id.act_login_btn_login);
		assertEquals("密码不能为空", toast());
		type(login, R.id.act_login_edit_passWd, "pw");
		click(login, R.id.act_login_btn_login);
		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		// A new account starts at week 1 because no week has been saved yet.
		assertEquals("第1周", text(main, R.id.show_course_tv_weekNum));

		click(main, R.id.id_tab_found);
		click(main, R.id.fragment_found_llayout_change_account);
		Activity change = next(main);
		assertTrue(change instanceof LoginActivity);
		assertEquals(STUDENT, text(change, R.id.act_login_edit_stuNumber));
		assertEquals("pw", text(change, R.id.act_login_edit_passWd));
		// The change screen is filled with the saved number and password, and pressing login with
		// them finishes it.
		click(change, R.id.act_login_btn_login);
		assertTrue(change.isFinishing());
	}

	@Test
	public void addedCoursesShowInTheirSlotsAndASharedSlotLooksDifferent() {
		// English is on Wednesday, sections 3-4, weeks 1-10. Its height is two sections of 60 dp,
		// and the two sections above it give a top margin of the same 2*60*density.
		Activity main = addCourse(launchWithAccount(STUDENT, "pw"), "英语", "李老师", "B202", 3, 3, 4, 1, 10);
		assertEquals("添加课程成功!", toast());
		TextView english = block(main, R.id.test_wednesday_course);
		assertEquals("英语@B202", english.getText().toString());
		float density = main.getResources().getDisplayMetrics().density;
		assertEquals((int) (2 * 60 * density), english.getLayoutParams().height);
		assertEquals((int) (2 * 60 * density), ((ViewGroup.MarginLayoutParams) english.getLayoutParams()).topMargin);
		assertEquals(R.drawable.ic_course_bg_lan, shadowOf(english.getBackground()).getCreatedFromResId());

		// Two Monday 1-2 courses share a slot. Only one block is drawn, showing the first course
		// added, with the multi background.
		main = addCourse(main, "高数", "张老师", "A101", 1, 1, 2, 1, 16);
		main = addCourse(main, "线代", "王老师", "C303", 1, 1, 2, 1, 16);
		assertEquals(1, blocks(main, R.id.test_monday_course));
		TextView monday = block(main, R.id.test_monday_course);
		assertEquals("高数@A101", monday.getText().toString());
		assertEquals(R.drawable.ic_course_bg_lan_multi, shadowOf(monday.getBackground()).getCreatedFromResId());
		// Clicking the block hands that course to CourseInfoActivity as the serializable "Course"
		// extra.
		monday.performClick();
		Activity info = next(main);
		assertTrue(info instanceof CourseInfoActivity);
		assertEquals("高数", ((Course) info.getIntent().getSerializableExtra("Course")).getCourseName());
	}

	@Test
	public void theChosenWeekIsSavedAndTheTimetableShowsThatWeek() {
		// Weeks 2-10 do not include the default week 1, so the Wednesday column stays empty until
		// week 2 is chosen.
		Activity main = addCourse(launchWithAccount(STUDENT, "pw"), "英语", "李老师", "B202", 3, 3, 4, 2, 10);
		assertEquals(0, blocks(main, R.id.test_wednesday_course));
		click(main, R.id.show_course_tv_weekNum);
		Activity week = next(main);
		click(week, R.id.edit_current_weeknum_linearLayout_setWeekNum);
		// idle() lets the dialog's click handler run before the label is read.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("第2周", text(week, R.id.edit_current_weeknum_tv_weekNum));
		// Finishing saves the week, and the new MainActivity reads it back into both the label and
		// the blocks.
		click(week, R.id.edit_current_weeknum_btn_finish);
		main = next(week);
		assertEquals("第2周", text(main, R.id.show_course_tv_weekNum));
		assertEquals("英语@B202", block(main, R.id.test_wednesday_course).getText().toString());
	}

	@Test
	public void courseDetailsShowTheCourseAndDeleteRemovesItsRow() {
		Activity main = addCourse(launchWithAccount(STUDENT, "pw"), "英语", "李老师", "B202", 3, 3, 4, 1, 10);
		block(main, R.id.test_wednesday_course).performClick();
		Activity info = next(main);
		assertEquals("英语", text(info, R.id.course_info_tv_title));
		assertEquals("B202", text(info, R.id.course_info_tv_courseAddress));
		assertEquals("李老师", text(info, R.id.course_info_tv_teacher));
		assertEquals("周三 3-4节", text(info, R.id.course_info_tv_section));
		assertEquals("1-10周", text(info, R.id.course_info_tv_weekNum));
		// Delete asks for confirmation. ok() presses the positive button, after which the row is
		// gone and the rebuilt timetable has no Wednesday block.
		click(info, R.id.course_info_linearLayout_delete);
		ok();
		assertEquals(0, rows(info));
		assertEquals(0, blocks(next(info), R.id.test_wednesday_course));
	}

	@Test
	public void editStartsOnTheCourseAndSavesTheNewRoom() {
		// Week 2 is saved first so that the weeks 2-10 course is visible and its block can be
		// clicked.
		RuntimeEnvironment.getApplication().getSharedPreferences("jwxt", Context.MODE_PRIVATE).edit()
				.putInt("WEEK_NUM", 2).commit();
		Activity main = addCourse(launchWithAccount(STUDENT, "pw"), "英语", "李老师", "B202", 3, 3, 4, 2, 10);
		block(main, R.id.test_wednesday_course).performClick();
		Activity info = next(main);
		click(info, R.id.course_info_btn_edit);
		Activity edit = next(info);
		assertTrue(edit instanceof EditCourseActivity);
		// 选反了的周数只留下提示文字，不能保存
		click(edit, R.id.edit_course_tv_weekNum);
		pick(R.id.pv_startWeekNum, 5);
		pick(R.id.pv_endWeekNum, 2);
		ok();
		click(edit, R.id.edit_course_btn_finish);
		assertEquals("请把信息填完整!", toast());
		assertFalse(edit.isFinishing());
		click(edit, R.id.edit_course_tv_section);
		// The section pickers open on the course's own Wednesday 3-4. The week pickers then show
		// 2-10 again, so the rejected pick was not kept.
		assertEquals("周三", ((PickerView) dialog().findViewById(R.id.pv_dayOfWeek)).getSelected());
		assertEquals("3", ((PickerView) dialog().findViewById(R.id.pv_startSection)).getSelected());
		assertEquals("4", ((PickerView) dialog().findViewById(R.id.pv_endSection)).getSelected());
		ok();
		click(edit, R.id.edit_course_tv_weekNum);
		assertEquals("2", ((PickerView) dialog().findViewById(R.id.pv_startWeekNum)).getSelected());
		assertEquals("10", ((PickerView) dialog().findViewById(R.id.pv_endWeekNum)).getSelected());
		ok();
		type(edit, R.id.edit_course_edit_courseAddress, "D404");
		click(edit, R.id.edit_course_btn_finish);
		assertEquals("更新成功", toast());
		info = next(edit);
		assertEquals("D404", text(info, R.id.course_info_tv_courseAddress));
		assertEquals("周三 3-4节", text(info, R.id.course_info_tv_section));
		click(info, R.id.course_info_btn_back);
		main = next(info);
		assertEquals("英语@D404", block(main, R.id.test_wednesday_course).getText().toString());
		// Editing updates the existing row rather than adding a second one.
		assertEquals(1, rows(main));
	}

	@Test
	public void addScreenRefusesIncompleteOrUnpickedFields() {
		// A name alone is refused as incomplete. With teacher and address filled but no sections
		// or weeks picked, the toast asks for the expected format instead.
		Activity main = launchWithAccount(STUDENT, "pw");
		click(main, R.id.show_course_btn_add);
		Activity add = next(main);
		assertEquals("选择上课周数", text(add, R.id.add_course_tv_weekNum));
		type(add, R.id.add_course_edit_courseName, "高数");
		click(add, R.id.add_course_btn_finish);
		assertEquals("请把信息填完整!", toast());
		type(add, R.id.add_course_edit_teacher, "张老师");
		type(add, R.id.add_course_edit_courseAddress, "A101");
		click(add, R.id.add_course_btn_finish);
		assertTrue(toast().startsWith("请按照提示格式来填"));
		click(add, R.id.add_course_tv_section);
		// Index 3 is section 4 and index 1 is section 2, so end is before start. The pick is
		// rejected with a toast and the label keeps its prompt; reversed weeks are handled the
		// same way, so finishing saves nothing.
		pick(R.id.pv_startSection, 3);
		pick(R.id.pv_endSection, 1);
		ok();
		assertEquals("结束节不能小于开始节", toast());
		assertEquals("选择上课节数", text(add, R.id.add_course_tv_section));
		click(add, R.id.add_course_tv_weekNum);
		pick(R.id.pv_startWeekNum, 5);
		pick(R.id.pv_endWeekNum, 2);
		ok();
		assertEquals("结束周数不能小于开始周数", toast());
		click(add, R.id.add_course_btn_finish);
		assertFalse(add.isFinishing());
		assertEquals(0, rows(add));
	}
}
