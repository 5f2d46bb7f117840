/*
 * Opens the app's SQLite database file at version 1 and, on first creation, builds one table whose
 * columns mirror Course's name, time, teacher and address, plus an autoincrement id. onUpgrade
 * only prints a line and leaves the table as it is.
 */
package com.ralmetor.jwxtapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper{
	public static final String DATABASE_NAME = "JWXTapp.db";
	public static final String TABLE_COURSEINFO = "course_info";
	public static final int VERSION = 1;

	public MyDBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String str_sql = "CREATE TABLE " + TABLE_COURSEINFO + "("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "courseName VARCHAR," + "courseTime VARCHAR,"
				+ "teacherName VARCHAR," + "courseAddress VARCHAR);";
		db.execSQL(str_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("student_info db onUpgrade");
	}

}
