/*
 * Checks how Course parses its time text into a day, a start section, a section count and a week
 * range. Also checks how CourseMap.toCourseMapList groups courses by slot and picks one course for
 * a given week.
 */
package com.ralmetor.jwxtapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** 课程时间的解析，以及按时间段分组、按周选课的规则 */
public class CourseRulesTest {
	@Test
	public void courseTimeOfTheAddScreenAndOfTheSchoolTimetableIsParsed() {
		// The add screen's form "周三 第3,4节2-10周" is expected to expand into every week from start
		// to end inclusive, giving nine weeks here.
		Course added = new Course("英语", "周三 第3,4节2-10周", "李老师", "B202");
		assertEquals(3, added.getDayOfWeek());
		assertEquals(3, added.getStartSection());
		assertEquals(2, added.getSectionNum());
		assertEquals(2, added.getStartWeekNum());
		assertEquals(10, added.getEndWeekNum());
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10), added.getCourseWeekNumber());

		// The imported form has no space and wraps the weeks in braces. The three-argument
		// constructor sets the address to 不知.
		Course imported = new Course("高数", "周日第11,12节{第1-16周}", "张老师");
		assertEquals(7, imported.getDayOfWeek());
		assertEquals(11, imported.getStartSection());
		assertEquals(16, imported.getCourseWeekNumber().size());
		assertEquals("不知", imported.getCourseAddress());
	}

	@Test
	public void unknownDayAndMissingPairsLeaveTheOldValues() {
		// A day written as 星期一 instead of the 周 form gives day 0, the value MainActivity skips.
		assertEquals(0, new Course("体育", "星期一 第1,2节1-16周", "王老师").getDayOfWeek());
		Course course = new Course("高数", "周一 第3,4节1-16周", "张老师");
		// Time text with only a day keeps the old sections and end week but empties the week list.
		course.setCourseTime("周二");
		assertEquals(2, course.getDayOfWeek());
		assertTrue(course.getCourseWeekNumber().isEmpty());
		assertEquals(16, course.getEndWeekNum());
		assertEquals(3, course.getStartSection());
		assertEquals(2, course.getSectionNum());
		// A reversed range such as 9-3 yields no weeks rather than an error.
		assertTrue(new Course("高数", "周一 第1,2节9-3周", "张老师").getCourseWeekNumber().isEmpty());
	}

	@Test
	public void coursesOfOneSlotAreGroupedAndTheWeekPicksTheFirstThatRuns() {
		Course early = new Course("高数", "周一 第1,2节1-8周", "张老师");
		Course late = new Course("线代", "周一 第1,2节5-16周", "王老师");
		Course later = new Course("英语", "周一 第3,4节1-16周", "李老师");
		Course tuesday = new Course("物理", "周二 第1,2节1-16周", "赵老师");
		// toCourseMapList empties the list it is given, so a caller that still needs the courses
		// must pass a copy.
		List<Course> all = new ArrayList<Course>(Arrays.asList(early, later, late, tuesday));
		ArrayList<CourseMap> maps = CourseMap.toCourseMapList(all);
		assertTrue(all.isEmpty());
		assertEquals(3, maps.size());
		CourseMap monday = maps.get(0);
		// Courses with the same day and start section share one map, kept in the order they were
		// given. The maps themselves follow the order of their first course.
		assertEquals(Arrays.asList(early, late), monday.getCourseList());
		assertTrue(monday.isMulti());
		assertFalse(maps.get(1).isMulti());
		assertSame(tuesday, maps.get(2).getCourseByWeekNum(1));
		// getCourseByWeekNum returns the first course whose weeks include the given week. In week
		// 6 both courses run and early wins; in week 9 only late runs; week 17 matches neither.
		assertSame(early, monday.getCourseByWeekNum(6));
		assertSame(late, monday.getCourseByWeekNum(9));
		assertNull(monday.getCourseByWeekNum(17));
	}
}
