/*
 * Shows the saved timetable for the current week and a second "found" page, and the bottom tabs
 * switch between the two. onCreate first sends the user to LoginActivity when no student number is
 * stored. Otherwise it inflates the layout and runs findViews, initData and setListeners in that
 * order, because the last two use the views the first one finds. initData reads every course row,
 * groups the rows with CourseMap and draws one block per time slot. Several buttons start another
 * screen and finish this one, so the timetable is built again from the database when MainActivity
 * is next started.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmetor.jwxtapp.Course;
import com.ralmetor.jwxtapp.CourseMap;
import com.ralmetor.jwxtapp.MyDBHelper;
import com.ralmetor.jwxtapp.R;
import com.ralmetor.jwxtapp.otherapp.MeiriyiwenActivity;

import java.util.ArrayList;

/**
 * 主界面：课程表和发现两个标签，由底部的标签栏切换
 */
public class MainActivity extends Activity {
	private ViewGroup content;
	private TextView tv_weekNum;
	private Button btn_add;
	// 周一到周日的课程列
	private final int[] dayIds = { R.id.test_monday_course, R.id.test_tuesday_course,
			R.id.test_wednesday_course, R.id.test_thursday_course, R.id.test_friday_course,
			R.id.test_saturday_course, R.id.test_sunday_course };
	private int weekNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 还没有配置账号，先去配置
		SharedPreferences sp = getSharedPreferences("ralmetor.jwxtapp", MODE_PRIVATE);
		// A missing or empty STUNUMBER counts as no account. TYPE "one" marks first-time setup.
		// The early return skips setContentView, so no views are looked up on a finishing
		// activity.
		if (sp.getString("STUNUMBER", "").equals("")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("TYPE", "one");
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		findViews();
		initData();
		setListeners();
	}

	private void findViews() {
		content = (ViewGroup) findViewById(R.id.id_content);
		tv_weekNum = (TextView) findViewById(R.id.show_course_tv_weekNum);
		btn_add = (Button) findViewById(R.id.show_course_btn_add);
	}

	private void initData() {
		// The week is read from the "jwxt" preferences file, not the account file, and is 1 until
		// a week has been chosen.
		weekNum = getSharedPreferences("jwxt", MODE_PRIVATE).getInt("WEEK_NUM", 1);
		tv_weekNum.setText("第" + weekNum + "周");
		// 读出全部课程
		MyDBHelper mDbHelper = new MyDBHelper(this);
		SQLiteDatabase mdb = mDbHelper.getReadableDatabase();
		// Columns are read by position: column 0 is the id, and columns 1 to 4 go to the Course
		// constructor in table order.
		Cursor cursor = mdb.query(MyDBHelper.TABLE_COURSEINFO, null, null, null, null, null, null);
		ArrayList<Course> courseList = new ArrayList<Course>();
		while (cursor.moveToNext()) {
			Course course = new Course(cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4));
			course.setId(cursor.getInt(0));
			courseList.add(course);
		}
		cursor.close();
		mdb.close();
		// 每节课的高度
		int sectionHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// Each CourseMap is one time slot, and only its course for weekNum is drawn. A dayOfWeek
		// of 0 means the day text was not recognised; it is skipped here, because it would index
		// dayIds at -1.
		for (CourseMap courseMap : CourseMap.toCourseMapList(courseList)) {
			final Course course = courseMap.getCourseByWeekNum(weekNum);
			if (course == null || course.getDayOfWeek() == 0) {
				continue;
			}
			// dayOfWeek 1 to 7 maps to dayIds[0] to dayIds[6], Monday through Sunday, and the
			// block is added to that column.
			TextView tv_course = new TextView(this);
			tv_course.setText(course.getCourseName() + "@" + course.getCourseAddress());
			// A slot that holds more than one course gets the multi background, although only one
			// course name is shown on it.
			tv_course.setBackgroundResource(courseMap.isMulti() ? R.drawable.ic_course_bg_lan_multi
					: R.drawable.ic_course_bg_lan);
			// Each section is 60 dp tall. At density 2.0 a section is 120 px, so a course in
			// sections 3-4 gets a height of 2*120 = 240 and a top margin of (3-1)*120 = 240.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, course.getSectionNum() * sectionHeight);
			params.topMargin = (course.getStartSection() - 1) * sectionHeight;
			// course is final so that each listener keeps its own block's course. That course is
			// passed to CourseInfoActivity as the "Course" extra, and this screen finishes.
			tv_course.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, CourseInfoActivity.class);
					intent.putExtra("Course", course);
					startActivity(intent);
					finish();
				}
			});
			((ViewGroup) findViewById(dayIds[course.getDayOfWeek() - 1])).addView(tv_course, params);
		}
	}

	private void setListeners() {
		// The week, add and course-import screens replace this one. Score query, daily article and
		// account change open on top of it, so Back returns here.
		tv_weekNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, EditCurrentWeekNumActivity.class));
				finish();
			}
		});
		btn_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AddCourseActivity.class));
				finish();
			}
		});
		findViewById(R.id.fragment_found_llayout_query_course).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, QueryCourseActivity.class));
				finish();
			}
		});
		findViewById(R.id.fragment_found_llayout_query_score).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, QueryScoreActivity.class));
			}
		});
		findViewById(R.id.fragment_found_llayout_meiriyiwen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, MeiriyiwenActivity.class));
			}
		});
		findViewById(R.id.fragment_found_llayout_change_account).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// TYPE "two" opens login to change the saved account rather than for first-time
				// setup.
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("TYPE", "two");
				startActivity(intent);
			}
		});
		// 底部标签栏：切换课程表和发现
		findViewById(R.id.id_tab_course).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 0 of content is the timetable page and child 1 is the found page. Each tab
				// shows one page and sets the other to GONE, so the hidden page takes no space.
				content.getChildAt(0).setVisibility(View.VISIBLE);
				content.getChildAt(1).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.id_tab_found).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				content.getChildAt(0).setVisibility(View.GONE);
				content.getChildAt(1).setVisibility(View.VISIBLE);
			}
		});
	}
}
