/*
 * Lets the user enter a new course and insert it as a row in the course_info table. Name, teacher
 * and address are typed in, while the section and week ranges are picked in dialogs built on
 * PickerView wheels and written back as text into tv_section and tv_weekNum. The finish button
 * checks that text, joins section and week into one courseTime string, inserts the row and returns
 * to MainActivity. findViews must run before setListeners, because the listeners use the looked-up
 * views and the lists that initData fills.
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

import com.ralmetor.jwxtapp.MyDBHelper;
import com.ralmetor.jwxtapp.PickerView;
import com.ralmetor.jwxtapp.R;

import java.util.ArrayList;
import java.util.List;

public class AddCourseActivity extends Activity {
	private Button btn_back;
	private Button btn_finish;
	private EditText edit_courseName;
	private EditText edit_teacher;
	private TextView tv_weekNum;
	private TextView tv_section;
	private EditText edit_courseAddress;
	// 创建一个数据库对象
	private SQLiteDatabase mdb = null;
	private MyDBHelper mDbHelper;
	/**
	 * Picker contents, filled once by initData: day names in data, start and end sections 1 to 12
	 * in data1 and data2, and start and end weeks 1 to 25 in data3 and data4.
	 */
	final List<String> data = new ArrayList<String>();
	final List<String> data1 = new ArrayList<String>();
	final List<String> data2 = new ArrayList<String>();
	final List<String> data3 = new ArrayList<String>();
	final List<String> data4 = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_course);
		// 实例化数据库
		mDbHelper = new MyDBHelper(AddCourseActivity.this);
		// 关闭数据库
		mdb = mDbHelper.getReadableDatabase();
		// The handle is closed at once, so the finish listener fetches a new writable one from
		// mDbHelper.
		mdb.close();
		findViews();
		initData();
		setListeners();
	}

	private void findViews() {
		edit_courseName = (EditText) findViewById(R.id.add_course_edit_courseName);
		edit_teacher = (EditText) findViewById(R.id.add_course_edit_teacher);
		tv_weekNum = (TextView) findViewById(R.id.add_course_tv_weekNum);
		tv_section = (TextView) findViewById(R.id.add_course_tv_section);
		edit_courseAddress = (EditText) findViewById(R.id.add_course_edit_courseAddress);
		btn_back = (Button) findViewById(R.id.add_course_btn_back);
		btn_finish = (Button) findViewById(R.id.add_course_btn_finish);
	}

	private void initData() {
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
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toMainActivity();
			}
		});
		btn_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String name = edit_courseName.getText().toString();
				String teacher = edit_teacher.getText().toString();
				String weekNum = tv_weekNum.getText().toString();
				String section = tv_section.getText().toString();
				String address = edit_courseAddress.getText().toString();
				// 信息是否填完整
				if (!name.equals("") && !teacher.equals("")
						&& !weekNum.equals("") && !section.equals("")
						&& !address.equals("")) {
					// 判断周数和节数是否符合提示的格式要求
					if (weekNum.contains("-") && section.contains(",")) {
						// 储存信息
						mdb = mDbHelper.getWritableDatabase();
						// Reached only when the week text has a '-' and the section text has a
						// ','. The prompts written after a reversed range have neither, so saving
						// is blocked until a valid range is picked.
						ContentValues values = new ContentValues();
						values.put("courseName", name);
						// Section text then week text, with no separator: 周一, sections 1 to 2 and
						// weeks 3 to 16 give 周一 第1,2节3-16周.
						values.put("courseTime", section + weekNum);
						values.put("teacherName", teacher);
						values.put("courseAddress", address);
						mdb.insert("course_info", null, values);
						mdb.close();
						Toast.makeText(AddCourseActivity.this, "添加课程成功!",
								Toast.LENGTH_LONG).show();
						toMainActivity();
					} else {
						Toast.makeText(AddCourseActivity.this,
								"请按照提示格式来填，周数必须要有英文字符“-”，节数必须要有英文字符“,”",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// 信息不完整
					Toast.makeText(AddCourseActivity.this, "请把信息填完整!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 请选择节数
		tv_section.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LinearLayout ly = (LinearLayout) LayoutInflater.from(
						AddCourseActivity.this).inflate(
						R.layout.pickerview_section, null);
				final PickerView pv1 = (PickerView) ly
						.findViewById(R.id.pv_dayOfWeek);
				final PickerView pv2 = (PickerView) ly
						.findViewById(R.id.pv_startSection);
				final PickerView pv3 = (PickerView) ly
						.findViewById(R.id.pv_endSection);
				// Each click inflates a fresh layout, so the wheels do not keep an earlier pick.
				pv1.setData(data);
				pv2.setData(data1);
				pv3.setData(data2);

				new AlertDialog.Builder(AddCourseActivity.this)
						.setView(ly)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// The wheels hold the strings 1 to 12, and parsing them
										// lets 10 compare above 2.
										int temp = Integer.parseInt(pv2
												.getSelected());
										int temp1 = Integer.parseInt(pv3
												.getSelected());
										// A reversed range such as start 5, end 3 puts the prompt
										// back in place of the old pick, while equal values give a
										// one-section range.
										if (temp > temp1) {
											Toast.makeText(AddCourseActivity.this,
													"结束节不能小于开始节",
													Toast.LENGTH_SHORT).show();
											tv_section.setText("选择上课节数");
										} else {
											tv_section.setText(pv1
													.getSelected()
													+ " 第"
													+ temp
													+ ","
													+ temp1
													+ "节");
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
						AddCourseActivity.this).inflate(
						R.layout.pickerview_weeknum, null);
				final PickerView pv1 = (PickerView) ly
						.findViewById(R.id.pv_startWeekNum);
				final PickerView pv2 = (PickerView) ly
						.findViewById(R.id.pv_endWeekNum);
				pv1.setData(data3);
				pv2.setData(data4);

				new AlertDialog.Builder(AddCourseActivity.this)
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
										// Same rule for weeks: 10 and 8 reset the text to the
										// prompt, while 3 and 16 give 3-16周, with the '-' that the
										// finish check needs.
										if (temp > temp1) {
											Toast.makeText(AddCourseActivity.this,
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

	// 返回到主主界面
	private void toMainActivity() {
		// Starts a new MainActivity and finishes this one. It is used by the back button, by the
		// back key and after saving.
		Intent intent = new Intent(AddCourseActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	// 实现返回键返回到主界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key press, not its release, triggers the jump, and the event still goes on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			toMainActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
