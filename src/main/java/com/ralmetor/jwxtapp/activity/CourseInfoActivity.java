/*
 * Shows one course, passed in as a serialized Course extra, and offers to delete or edit it.
 * initData copies the course's fields into text views. The delete row asks for confirmation and
 * then removes the course_info row with the course's id. The edit button hands the same Course to
 * EditCourseActivity, and every exit starts the next screen and finishes this one.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmetor.jwxtapp.Course;
import com.ralmetor.jwxtapp.MyDBHelper;
import com.ralmetor.jwxtapp.R;

public class CourseInfoActivity extends Activity {
	private Button btn_back;
	private TextView tv_title;
	private Button btn_edit;
	private TextView tv_courseName;
	private TextView tv_courseAddress;
	private TextView tv_teacher;
	private TextView tv_section;
	private TextView tv_weekNum;
	private LinearLayout linearLayout_delete;
	private Course course;
	// 创建一个数据库对象
	private SQLiteDatabase mdb = null;
	private MyDBHelper mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_info);
		// 实例化数据库
		mDbHelper = new MyDBHelper(CourseInfoActivity.this);
		// 关闭数据库
		mdb = mDbHelper.getReadableDatabase();
		mdb.close();
		findViews();
		initData();
		setListeners();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.course_info_btn_back);
		tv_title = (TextView) findViewById(R.id.course_info_tv_title);
		btn_edit = (Button) findViewById(R.id.course_info_btn_edit);
		tv_courseName = (TextView) findViewById(R.id.course_info_tv_courseName);
		tv_courseAddress = (TextView) findViewById(R.id.course_info_tv_courseAddress);
		tv_teacher = (TextView) findViewById(R.id.course_info_tv_teacher);
		tv_section = (TextView) findViewById(R.id.course_info_tv_section);
		tv_weekNum = (TextView) findViewById(R.id.course_info_tv_weekNum);
		linearLayout_delete = (LinearLayout) findViewById(R.id.course_info_linearLayout_delete);
	}

	private void initData() {
		// The extra under the key Course must be present, since its fields are read straight away
		// for display.
		course = (Course) getIntent().getSerializableExtra("Course");
		tv_title.setText(course.getCourseName());
		tv_courseName.setText(course.getCourseName());
		tv_courseAddress.setText(course.getCourseAddress());
		tv_teacher.setText(course.getTeacherName());
		// The end section is derived as start plus count minus one, so start 3 with 2 sections
		// shows 3-4. Here the range uses '-', unlike the ',' form that EditCourseActivity builds.
		tv_section.setText(Course.toTimeString(course.getDayOfWeek()) + " "
				+ course.getStartSection() + "-"
				+ (course.getSectionNum() + course.getStartSection() - 1)
				+ "节");
		tv_weekNum.setText(course.getStartWeekNum() + "-"
				+ course.getEndWeekNum() + "周");
	}

	private void setListeners() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toMainActivity();
			}
		});

		linearLayout_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(CourseInfoActivity.this)
						.setTitle("提示").setMessage("确定要删除该课程？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 删除该课程
								mdb = mDbHelper.getReadableDatabase();
								// Deletes the row whose id column equals the course's id, which is
								// concatenated into the where clause. The null negative button
								// only closes the dialog.
								mdb.delete("course_info", "id ="
										+ course.getId(), null);
								mdb.close();
								toMainActivity();
							}
						}).show();
			}
		});

		btn_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(CourseInfoActivity.this,
						EditCourseActivity.class);
				// The same Course object is passed on and this screen is finished, so
				// EditCourseActivity comes back by starting a new CourseInfoActivity rather than
				// returning here.
				intent.putExtra("Course", course);
				startActivity(intent);
				finish();
			}
		});
	}

	private void toMainActivity() {
		// Opens a new MainActivity and finishes this screen. It is used by the back button, by the
		// back key and after a delete.
		startActivity(new Intent().setClass(this, MainActivity.class));
		finish();
	}
	// 实现返回键返回到主界面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				toMainActivity();
			}
			return super.onKeyDown(keyCode, event);
		}
}
