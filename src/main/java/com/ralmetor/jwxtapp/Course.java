/*
 * Holds one timetable entry and derives its scheduling numbers from the free-text time string. The
 * constructors that take a time, and setCourseTime, run init, which reads three things: the
 * weekday from the first two characters, the week range from the first "a-b" number pair, and the
 * start section and length from the first "a,b" pair. CourseMap then groups courses by these
 * derived day and section numbers. The static helpers convert between weekday names and the
 * numbers 1 to 7.
 */
package com.ralmetor.jwxtapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Course implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Every week the course runs in, rebuilt from scratch by initCourseWeekNumber;
	 * setCourseWeekNumber replaces it without updating startWeekNum or endWeekNum.
	 */
	private ArrayList<Integer> courseWeekNumber = new ArrayList<Integer>();
	private int id;
	private int dayOfWeek;
	private int sectionNum;
	private int startSection;
	private int startWeekNum;
	private int endWeekNum;
	private String courseName;
	private String courseTime;
	private String teacherName;
	private String courseAddress;
	/**
	 * Runs no parsing, so courseTime stays null and every derived number stays 0 until
	 * setCourseTime is called.
	 */
	public Course(){
		
	}
	public Course(String courseName, String courseTime, String teacherName){
		this.courseName = courseName;
		this.courseTime = courseTime;
		this.teacherName = teacherName;
		// A fixed placeholder address is stored when the caller gives none.
		this.courseAddress = "不知";
		init();
	}
	public Course(String courseName, String courseTime, String teacherName, String courseAddress){
		this.courseName = courseName;
		this.courseTime = courseTime;
		this.teacherName = teacherName;
		this.courseAddress = courseAddress;
		init();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	public String getCourseTime() {
		return courseTime;
	}
	public void setCourseTime(String courseTime) {
		this.courseTime = courseTime;
		// Recomputes the derived fields so they match the new time string.
		init();
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public String getCourseAddress() {
		return courseAddress;
	}
	public void setCourseAddress(String courseAddress) {
		this.courseAddress = courseAddress;
	}
	public ArrayList<Integer> getCourseWeekNumber() {
		// Returns the live list, so a caller's changes affect later getCourseByWeekNum lookups.
		return courseWeekNumber;
	}
	public void setCourseWeekNumber(ArrayList<Integer> courseWeekNumber) {
		this.courseWeekNumber = courseWeekNumber;
	}
	public int getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public int getStartSection() {
		return startSection;
	}
	public void setStartSection(int startSection) {
		this.startSection = startSection;
	}
	public int getSectionNum() {
		return sectionNum;
	}
	public void setSectionNum(int sectionNum) {
		this.sectionNum = sectionNum;
	}
	public int getStartWeekNum() {
		return startWeekNum;
	}
	public void setStartWeekNum(int startWeekNum) {
		this.startWeekNum = startWeekNum;
	}
	public int getEndWeekNum() {
		return endWeekNum;
	}
	public void setEndWeekNum(int endWeekNum) {
		this.endWeekNum = endWeekNum;
	}

	private void init(){
		initDayOfWeek();
		initCourseWeekNumber();
		initTime();
	}
	// 初始化dayOfWeek
	private void initDayOfWeek(){
		// Needs at least two characters, else substring throws; a prefix that matches no weekday
		// leaves dayOfWeek at its previous value, which is 0 for a new object.
		String time = courseTime.substring(0, 2);
		if(time.equals("周一")){
			dayOfWeek = 1;
		}else if(time.equals("周二")){
			dayOfWeek = 2;
		}else if(time.equals("周三")){
			dayOfWeek = 3;
		}else if(time.equals("周四")){
			dayOfWeek = 4;
		}else if(time.equals("周五")){
			dayOfWeek = 5;
		}else if(time.equals("周六")){
			dayOfWeek = 6;
		}else if(time.equals("周日")){
			dayOfWeek = 7;
		}
		
		
	}
	// 初始化courseWeekNumber
	private void initCourseWeekNumber(){
		// 重新设置时间时不保留旧的周数
		courseWeekNumber = new ArrayList<Integer>();
		// Only the first hyphenated pair counts: a time containing "3-16" gives weeks 3 through
		// 16, fourteen entries. A start above the end yields an empty list, and no match leaves
		// the list empty while startWeekNum and endWeekNum keep their old values.
		Pattern pattern = Pattern.compile("(\\d+)-(\\d+)");
		Matcher matcher = pattern.matcher(courseTime);
		String weekNumberstart;
		String weekNumberfinish;
		if (matcher.find()) {
			weekNumberstart = matcher.group(1);
			weekNumberfinish = matcher.group(2);
			startWeekNum = Integer.parseInt(weekNumberstart);
			endWeekNum = Integer.parseInt(weekNumberfinish);
			for(int i=startWeekNum; i<=endWeekNum; i++){
				courseWeekNumber.add(i);
			}
		}
	}
	
	// 初始化startSection sectionNum
	private void initTime(){
		// The first comma pair is read as first and last section, so "1,2" gives startSection 1
		// and sectionNum 2; with no match both fields keep their old values.
		Pattern pattern = Pattern.compile("(\\d+),(\\d+)");
		Matcher matcher = pattern.matcher(courseTime);
		String start;
		String finish;
		Integer finishSection;
		if (matcher.find()) {
			start = matcher.group(1);
			finish = matcher.group(2);
			startSection = Integer.parseInt(start);
			finishSection = Integer.parseInt(finish);
			sectionNum = finishSection - startSection + 1;
		}
	}
	public static int toTimeNumber(String strTime){
		// Unknown names fall back to 7, the same number as the last weekday.
		int num = 7;
		if(strTime.equals("周一")){
			num = 1;
		}else if(strTime.equals("周二")){
			num = 2;
		}else if(strTime.equals("周三")){
			num = 3;
		}else if(strTime.equals("周四")){
			num = 4;
		}else if(strTime.equals("周五")){
			num = 5;
		}else if(strTime.equals("周六")){
			num = 6;
		}else if(strTime.equals("周日")){
			num = 7;
		}
		return num;
	}
	public static String toTimeString(int numTime){
		// Numbers outside 1 to 7 hit the default branch and return this initial value, the name
		// for day 7.
		String str = "周日";
		switch (numTime) {
		case 1:
			str = "周一";
			break;
		case 2:
			str = "周二";
			break;
		case 3:
			str = "周三";
			break;
		case 4:
			str = "周四";
			break;
		case 5:
			str = "周五";
			break;
		case 6:
			str = "周六";
			break;
		case 7:
			str = "周日";
			break;
		default:
			break;
		}
		return str;
		
	}
	@Override
	public String toString() {
		return "Course [courseName=" + courseName + ", courseTime=" + courseTime
				+ ", teacherName=" + teacherName + ", courseAddress="
				+ courseAddress + "]";
	}
}
