/*
 * Edits an existing course, passed in as a serialized Course extra, and writes the changes back to
 * its course_info row. initData prefills the fields from the course, including section and week
 * text in the shapes the finish check accepts, and fills the picker lists. The picker dialogs open
 * with their wheels set on the course's stored values and write the chosen range back as text. The
 * finish button validates that text, updates both the Course object and the database row, then
 * reopens CourseInfoActivity with that object. Back returns there without saving.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetor.jwxtapp.Course;
import com.ralmetor.jwxtapp.MyDBHelper;
import com.ralmetor.jwxtapp.PickerView;
import com.ralmetor.jwxtapp.R;

import java.util.ArrayList;
import java.util.List;

public class EditCourseActivity extends Activity {
	private Button btn_back;
	private Button btn_finish;
	private EditText edit_courseName;
	private EditText edit_courseAddress;
	private EditText edit_teacher;
	private TextView tv_section;
	private TextView tv_weekNum;
	private Course course;
	// 创建一个数据库对象
	private SQLiteDatabase mdb = null;
	private MyDBHelper mDbHelper;
	final List<String> data = new ArrayList<String>();
	final List<String> data1 = new ArrayList<String>();
	final List<String> data2 = new ArrayList<String>();
	final List<String> data3 = new ArrayList<String>();
	/**
	 * The same picker contents as in AddCourseActivity: day names, sections 1 to 12 twice and
	 * weeks 1 to 25 twice. They are filled in initData after the course is loaded.
	 */
	final List<String> data4 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_course);
		// 实例化数据库
		mDbHelper = new MyDBHelper(EditCourseActivity.this);
		// 关闭数据库
		mdb = mDbHelper.getReadableDatabase();
		// Closed at once, so the finish listener opens its own writable handle.
		mdb.close();
		findViews();
		initData();
		setListeners();
	}

	private void findViews() {
		btn_back = (Button) findViewById(R.id.edit_course_btn_back);
		btn_finish = (Button) findViewById(R.id.edit_course_btn_finish);
		edit_courseName = (EditText) findViewById(R.id.edit_course_edit_courseName);
		edit_courseAddress = (EditText) findViewById(R.id.edit_course_edit_courseAddress);
		edit_teacher = (EditText) findViewById(R.id.edit_course_edit_teacher);
		tv_section = (TextView) findViewById(R.id.edit_course_tv_section);
		tv_weekNum = (TextView) findViewById(R.id.edit_course_tv_weekNum);
	}

	private void initData() {
		course = (Course) getIntent().getSerializableExtra("Course");
		edit_courseName.setText(course.getCourseName());
		edit_courseAddress.setText(course.getCourseAddress());
		edit_teacher.setText(course.getTeacherName());
		// Built with ',' between start and end, so an untouched section passes the finish check.
		// End is start plus count minus one: start 3 with 2 sections gives 3,4. Unlike the picker
		// form, there is no 第 before the numbers, and this text is saved as it is if the section
		// is not picked again.
		tv_section.setText(Course.toTimeString(course.getDayOfWeek()) + " "
				+ course.getStartSection() + ","
				+ (course.getSectionNum() + course.getStartSection() - 1)
				+ "节");
		// The week text uses '-', which the finish check also needs, for example 3-16周.
		tv_weekNum.setText(course.getStartWeekNum() + "-"
				+ course.getEndWeekNum() + "周");
		data.add("周一");
		data.add("周二");
		data.add("周三");
		data.add("周四");
		data.add("周五");
		data.add("周六");
		data.add("周日");
		for (int i = 1; i <= 12; i++) {
			data1.add(i + "");
			data2.add(i + "");
		}

		for (int i = 1; i <= 25; i++) {
			data3.add(i + "");
			data4.add(i + "");
		}
	}

	private void setListeners() {
		btn_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 判断输入的数据是否为空
				String name = edit_courseName.getText().toString();
				String address = edit_courseAddress.getText().toString();
				String teacher = edit_teacher.getText().toString();
				String section = tv_section.getText().toString();
				String weekNum = tv_weekNum.getText().toString();
				// Name, address and teacher must be non-empty, and the section and week text must
				// not be the prompt left by a reversed range. That text is stored as displayed.
				if (!name.equals("") && !address.equals("")
						&& !teacher.equals("") && section.contains(",")
						&& weekNum.contains("-")) {
					// 更新数据库中课程的信息
					course.setCourseName(name);
					course.setCourseAddress(address);
					course.setTeacherName(teacher);
					// The Course object is updated before the row, so the object handed to
					// CourseInfoActivity carries the new name, address, teacher and time text.
					course.setCourseTime(section + weekNum);
					mdb = mDbHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("courseName", name);
					values.put("courseAddress", address);
					values.put("teacherName", teacher);
					values.put("courseTime", section + weekNum);
					// The where clause matches the course's id, so only that course's row gets the
					// four new values.
					mdb.update("course_info", values,
							"id=" + course.getId(), null);
					mdb.close();
					Toast.makeText(EditCourseActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
					// Returns with the updated object in memory rather than reloading it from the
					// database.
					toCourseInfoActivity(course);
				} else {
					// 输入信息不完整
					Toast.makeText(EditCourseActivity.this, "请把信息填完整!", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Back discards the edits. The course object is changed only by the finish button,
				// so CourseInfoActivity shows the old values.
				toCourseInfoActivity(course);
			}
		});
		// 请选择节数
		tv_section.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LinearLayout ly = (LinearLayout) LayoutInflater.from(
						EditCourseActivity.this).inflate(
						R.layout.pickerview_section, null);
				final PickerView pv1 = (PickerView) ly
						.findViewById(R.id.pv_dayOfWeek);
				final PickerView pv2 = (PickerView) ly
						.findViewById(R.id.pv_startSection);
				final PickerView pv3 = (PickerView) ly
						.findViewById(R.id.pv_endSection);
				pv1.setData(data);
				pv2.setData(data1);
				pv3.setData(data2);
				// The wheels are set from the saved course as zero-based positions, not from the
				// current text, so reopening after an earlier pick starts again from the saved
				// values. For example, day 1, start 3 and 2 sections give positions 0, 2 and 3,
				// which are 周一, 3 and 4.
				pv1.setSelected(course.getDayOfWeek() - 1);
				pv2.setSelected(course.getStartSection() - 1);
				pv3.setSelected(course.getStartSection()
						+ course.getSectionNum() - 2);
				new AlertDialog.Builder(EditCourseActivity.this)
						.setView(ly)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Parsed as numbers so that 10 compares above 2.
										int temp = Integer.parseInt(pv2
												.getSelected());
										int temp1 = Integer.parseInt(pv3
												.getSelected());
										// A reversed range replaces the text with the prompt,
										// which has no ',' and so blocks saving until a valid
										// range is picked.
										if (temp > temp1) {
											Toast.makeText(
													EditCourseActivity.this,
													"结束节不能小于开始节",
													Toast.LENGTH_SHORT).show();
											tv_section.setText("选择上课节数");
										} else {
											// Picker output has the form 周三 第3,4节.
											tv_section.setText(pv1
													.getSelected()
													+ " 第"
													+ temp
													+ ","
													+ temp1 + "节");
										}
									}
								}).show();
			}
		});
		// 请选择周数
		tv_weekNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LinearLayout ly = (LinearLayout) LayoutInflater.from(
						EditCourseActivity.this).inflate(
						R.layout.pickerview_weeknum, null);
				final PickerView pv1 = (PickerView) ly
						.findViewById(R.id.pv_startWeekNum);
				final PickerView pv2 = (PickerView) ly
						.findViewById(R.id.pv_endWeekNum);
				pv1.setData(data3);
				pv2.setData(data4);
				// The week wheels start at the saved range, so weeks 3 to 16 select positions 2
				// and 15.
				pv1.setSelected(course.getStartWeekNum() - 1);
				pv2.setSelected(course.getEndWeekNum() - 1);
				new AlertDialog.Builder(EditCourseActivity.this)
						.setView(ly)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										int temp = Integer.parseInt(pv1
												.getSelected());
										int temp1 = Integer.parseInt(pv2
												.getSelected());
										// As with sections, a reversed range leaves the prompt,
										// which lacks '-' and fails the finish check.
										if (temp > temp1) {
											Toast.makeText(
													EditCourseActivity.this,
													"结束周数不能小于开始周数",
													Toast.LENGTH_SHORT).show();
											tv_weekNum.setText("选择上课周数");
										} else {
											tv_weekNum.setText(temp + "-"
													+ temp1 + "周");
										}
									}
								}).show();
			}
		});
	}

	// 跳转到课程信息页面
	private void toCourseInfoActivity(Course course) {
		// Opens a new CourseInfoActivity carrying the given course and finishes this screen. It is
		// used by the finish button, by the back button and by the back key.
		Intent intent = new Intent();
		intent.setClass(EditCourseActivity.this, CourseInfoActivity.class);
		intent.putExtra("Course", course);
		startActivity(intent);
		finish();
	}

	// 实现返回键返回到课程信息页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			toCourseInfoActivity(course);
		}
		return super.onKeyDown(keyCode, event);
	}
}
