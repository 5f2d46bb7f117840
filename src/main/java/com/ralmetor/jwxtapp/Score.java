/*
 * Holds one row of a score listing. The course name, credits and score are kept as the strings
 * given and returned unchanged.
 */
package com.ralmetor.jwxtapp;

public class Score {
	private String courseName;
	private String courseCredits;
	private String courseScore;
	public Score(String courseName, String courseCredits, String courseScore) {
		this.courseName = courseName;
		this.courseCredits = courseCredits;
		this.courseScore = courseScore;
	}
	public String getCourseName() {
		return courseName;
	}
	public String getCourseCredits() {
		return courseCredits;
	}
	public String getCourseScore() {
		return courseScore;
	}
}
