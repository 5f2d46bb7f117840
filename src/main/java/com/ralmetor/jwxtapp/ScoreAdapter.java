/*
 * Binds Score items to rows inflated from the layout resource passed to the constructor. Each
 * row's name, credits and score text views are filled from the item at that position.
 */
package com.ralmetor.jwxtapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ScoreAdapter extends ArrayAdapter<Score> {
	private int resource;
	public ScoreAdapter(Context context, int resource, List<Score> scoreList) {
		super(context, resource, scoreList);
		this.resource = resource;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is, so all three fields are set below for every position;
		// otherwise text from an earlier item could stay visible.
		if (view == null) {
			// attachToRoot is false because the list adds the row itself.
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Score score = getItem(position);
		((TextView) view.findViewById(R.id.item_score_courseName)).setText(score.getCourseName());
		((TextView) view.findViewById(R.id.item_score_courseCredits)).setText(score.getCourseCredits());
		((TextView) view.findViewById(R.id.item_score_courseScore)).setText(score.getCourseScore());
		return view;
	}
}
