/*
 * Groups courses that share a time slot, meaning the same weekday and start section, so one slot
 * can hold several courses. getCourseByWeekNum then picks the one running in a given week.
 */
package com.ralmetor.jwxtapp;

import java.util.ArrayList;
import java.util.List;

public class CourseMap {
	private ArrayList<Course> courseList = new ArrayList<Course>();
	public CourseMap(){}
	public CourseMap(ArrayList<Course> courseList) {
		this.courseList = courseList;
	}
	public ArrayList<Course> getCourseList() {
		return courseList;
	}
	public void setCourseList(ArrayList<Course> courseList) {
		this.courseList = courseList;
	}
	
	/**
	 * Returns the first course in list order whose week list contains weekNum, or null if none
	 * does.
	 */
	public Course getCourseByWeekNum(int weekNum){
		for(Course c : courseList){
			ArrayList<Integer> numList = c.getCourseWeekNumber();
			if(numList.contains(weekNum)){
				return c;
			}
		}
		return null;
	}
	
	public boolean isMulti(){
		return (courseList.size() > 1 ? true : false);
	}
	
	
	/**
	 * Consumes its argument: grouped courses are removed, so the list ends empty and must be
	 * mutable. For example, Monday section 1, Monday section 1 and Tuesday section 3 yield two
	 * maps of sizes 2 and 1, in the order of each group's first course.
	 */
	public static ArrayList<CourseMap> toCourseMapList(List<Course> courseList){
		ArrayList<CourseMap> courseMapList = new ArrayList<CourseMap>();
		int i = 0;
		// 已分组的课程会从列表中移除，所以 i 不需要递增
		while(i<courseList.size()){
			Course course = courseList.get(i);
			System.out.println(course.toString());
			ArrayList<Course> cl = new ArrayList<Course>();
			cl.add(course);
			for(int j=i+1;j<courseList.size();j++){
				Course course2 = courseList.get(j);
				if(course.getDayOfWeek() == course2.getDayOfWeek()
						&& course.getStartSection() == course2.getStartSection()){
					cl.add(course2);
				}
			}
			CourseMap map = new CourseMap(cl);
			courseMapList.add(map);
			for(Course c : cl){
				courseList.remove(c);
			}
		}
		return courseMapList;
	}
}
