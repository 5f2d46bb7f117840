/*
 * Lets a NumberPicker show a list of strings as the values 0 to size-1. Callers set the selection
 * by index and read back the string at the current value.
 */
package com.ralmetor.jwxtapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * 滚动选择器：显示一组字符串，选中项用下标设置，用字符串读取
 */
public class PickerView extends NumberPicker {
	private List<String> data;
	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setData(List<String> data) {
		this.data = data;
		// Clearing the old labels first keeps NumberPicker from using a shorter old array while
		// the range changes. An empty list gives a max of -1, which NumberPicker rejects.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(data.size() - 1);
		setDisplayedValues(data.toArray(new String[0]));
	}
	public String getSelected() {
		return data.get(getValue());
	}
	public void setSelected(int index) {
		setValue(index);
	}
}
