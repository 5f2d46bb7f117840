/*
 * Turns the timetable page HTML passed in the "KB" extra into Course objects and replaces the rows
 * of the course_info table with them, then opens MainActivity. onCreate first opens and closes a
 * readable database so that the helper creates it. It then runs initData to fill courseList and
 * insertToDatabase to store the list and navigate away. Parsing depends on the page layout: table
 * rows are counted, header rows and leading label cells are skipped, and the number of
 * space-separated tokens in a cell decides how many courses it holds.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.ralmetor.jwxtapp.Course;
import com.ralmetor.jwxtapp.MyDBHelper;
import com.ralmetor.jwxtapp.R;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class KBActivity extends Activity {
	private MyDBHelper mDbHelper;
	private SQLiteDatabase mdb;
	/**
	 * Filled only by initData and read by insertToDatabase, which runs right after it in onCreate.
	 */
	private List<Course> courseList = new ArrayList<Course>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kb);
		mDbHelper = new MyDBHelper(this);
		//第一次访问数据库，没有则建立
		mdb = mDbHelper.getReadableDatabase();
		mdb.close();
		findViews();
		initData();
		insertToDatabase();
		setListeners();
	}
	private void findViews(){
	}
	private void initData(){
		//将课程页面返回的html进行解析
		Intent intent = getIntent();
		// The caller must supply this extra, because the replace call needs a non-null string.
		String html = intent.getStringExtra("KB");
		// Every &nbsp; entity becomes the marker before parsing, so a blank cell's text is exactly
		// "haha" and can be recognised and skipped below.
		Document document = Jsoup.parse(html.replace("&nbsp;", "haha"));//替换&nbsp;为haha，用来标记空单元格
		Elements tables = document.select("table[class=blacktab]");//直接取到课程表的内容
		Elements trs = tables.select("tr");
		// Rows are counted from 1, so the first row is 1 and the first row holding courses is 3.
		int line_shu = 0;//行数
		int td_delete_num = 1;//每行开头要忽略的单元格数
		for(Element tr : trs){
			line_shu++;
			// Rows 3, 7 and 11 carry one extra leading cell, so two cells are skipped there and
			// one elsewhere; in row 3, cell 3 is the first course cell, and in row 4 it is cell 2.
			if(line_shu == 3 || line_shu == 7 || line_shu == 11)
				td_delete_num = 2;
			else
				td_delete_num = 1;
			//跳过前面两行
			if(line_shu < 3)
				continue;

			//取出td标签的内容，也就是各课内容
			Elements tdss = tr.select("td");
			int td_num = 0;
			for(Element td : tdss){
				td_num++;
				//忽略掉每行开头的单元格
				if(td_num > td_delete_num){
					String text1 = td.text();
					//没内容就跳过
					if(text1.equals("haha"))
						continue;
					Course course;
					// The token count is the only cue for the cell's shape; a count not matched
					// below adds no course.
					String []txt = text1.split(" ");//每门课程的各个要素，以空格分割
					// Three tokens make one course of name, time and teacher; with seven tokens
					// only the first three are used.
					if(txt.length == 3 || txt.length == 7){
						//取3个：课程名字、课时间、老师名字
						course = new Course(txt[0],txt[1],txt[2]);
						courseList.add(course);
						continue;
					}
					// Four tokens use the four-argument constructor, which also takes the fourth
					// token.
					if(txt.length == 4){
						course = new Course(txt[0],txt[1],txt[2],txt[3]);
						courseList.add(course);
						continue;
					}
					// Six tokens are two three-token courses back to back: tokens 0 to 2 and 3 to
					// 5.
					if(txt.length == 6){//两节课连着
						course = new Course(txt[0],txt[1],txt[2]);
						Course course1 = new Course(txt[3],txt[4],txt[5]);
						courseList.add(course);
						courseList.add(course1);
						continue;
					}
					// Eight tokens are two four-token courses: tokens 0 to 3 and 4 to 7.
					if (txt.length == 8) {
						course = new Course(txt[0],txt[1],txt[2],txt[3]);
						Course course1 = new Course(txt[4],txt[5],txt[6],txt[7]);
						courseList.add(course);
						courseList.add(course1);
						continue;
					}
					// Nine tokens are three three-token courses: tokens 0 to 2, 3 to 5 and 6 to 8.
					if (txt.length == 9) {
						course = new Course(txt[0],txt[1],txt[2]);
						Course course1 = new Course(txt[3],txt[4],txt[5]);
						Course course2 = new Course(txt[6],txt[7],txt[8]);
						courseList.add(course);
						courseList.add(course1);
						courseList.add(course2);
						continue;
					}
					// Ten tokens give courses from tokens 0 to 3 and 5 to 8; tokens 4 and 9 are
					// not used.
					if (txt.length == 10) {
						course = new Course(txt[0],txt[1],txt[2],txt[3]);
						Course course1 = new Course(txt[5],txt[6],txt[7],txt[8]);
						courseList.add(course);
						courseList.add(course1);
						continue;
					}
					// Twelve tokens give courses from tokens 0 to 2 and 6 to 8; the other six
					// tokens are not used.
					if (txt.length == 12) {
						course = new Course(txt[0],txt[1],txt[2]);
						Course course1 = new Course(txt[6],txt[7],txt[8]);
						courseList.add(course);
						courseList.add(course1);
						continue;
					}
					// Fourteen tokens give courses from tokens 0 to 3 and 7 to 10.
					if (txt.length == 14) {
						course = new Course(txt[0],txt[1],txt[2],txt[3]);
						Course course1 = new Course(txt[7],txt[8],txt[9],txt[10]);
						courseList.add(course);
						courseList.add(course1);
						continue;
					}
					// Sixteen tokens give courses from tokens 0 to 3 and 8 to 11.
					if (txt.length == 16) {
						course = new Course(txt[0],txt[1],txt[2],txt[3]);
						Course course1 = new Course(txt[8],txt[9],txt[10],txt[11]);
						courseList.add(course);
						courseList.add(course1);
						continue;
					}
					// Eighteen tokens give three courses, starting at tokens 0, 6 and 12, three
					// tokens each.
					if (txt.length == 18) {
						course = new Course(txt[0],txt[1],txt[2]);
						Course course1 = new Course(txt[6],txt[7],txt[8]);
						Course course2 = new Course(txt[12],txt[13],txt[14]);
						courseList.add(course);
						courseList.add(course1);
						courseList.add(course2);
						continue;
					}
				}
			}
		}
	}
	private void insertToDatabase(){
		// When nothing was parsed, the stored timetable is left untouched instead of being wiped.
		if(courseList.size()!=0){
			mdb = mDbHelper.getWritableDatabase();
			// Clearing first keeps a second import from duplicating every course.
			mdb.execSQL("DELETE FROM course_info");//如果已存在，先清空    
			for (Course course : courseList) {
				insert(course);
			}
			mdb.close();
		}
		// MainActivity is opened whether or not anything was stored.
		Intent intent = new Intent();
		intent.setClass(KBActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	private void insert(Course course){
		mdb = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("courseName", course.getCourseName());
		values.put("courseTime", course.getCourseTime());
		values.put("teacherName", course.getTeacherName());
		values.put("courseAddress", course.getCourseAddress());
		// The ContentValues keys are used as the course_info column names.
		mdb.insert("course_info", null, values);
		Log.i("ATUGE", course.toString());
	}
	private void setListeners(){
		
	}
}
