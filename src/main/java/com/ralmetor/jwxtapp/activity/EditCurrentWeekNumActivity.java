/*
 * Lets the user choose the current teaching week, from 1 to 25, and stores it in the "jwxt"
 * preferences under "WEEK_NUM". onCreate binds the views, loads the saved week into the label and
 * then wires the listeners. Tapping the row opens a list dialog that changes only weekNum and the
 * label. Only the finish button writes the value back. Finish, the back button and the hardware
 * back key all leave by starting MainActivity and finishing this screen.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetor.jwxtapp.R;

public class EditCurrentWeekNumActivity extends Activity{
	private LinearLayout linearLayout_setWeekNum;
	private TextView tv_weekNum;
	private Button btn_back,btn_finish;
	/**
	 * Entry i shows week i+1, so the position the dialog reports maps straight to a week number:
	 * position 4 shows "第5周" and sets weekNum to 5.
	 */
	private final String[] items = { "第1周", "第2周", "第3周", "第4周", "第5周",
			"第6周", "第7周", "第8周", "第9周", "第10周","第11周","第12周","第13周","第14周",
			"第15周","第16周","第17周","第18周","第19周","第20周","第21周","第22周","第23周",
			"第24周","第25周"};
	/**
	 * Static, so it outlives the activity, but initData overwrites it from preferences on every
	 * onCreate, so a choice that was never saved does not carry over.
	 */
	private static int weekNum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_current_weeknum);
		findViews();
		initData();
		setListeners();
	}
	private void findViews(){
		//找到各控件的id
		btn_back = (Button)findViewById(R.id.edit_current_weeknum_btn_back);
		btn_finish = (Button)findViewById(R.id.edit_current_weeknum_btn_finish);
		tv_weekNum = (TextView)findViewById(R.id.edit_current_weeknum_tv_weekNum);
		linearLayout_setWeekNum = (LinearLayout)findViewById(R.id.edit_current_weeknum_linearLayout_setWeekNum);
	}
	private void initData(){
		SharedPreferences sp = getSharedPreferences("jwxt", MODE_PRIVATE);
		weekNum = sp.getInt("WEEK_NUM", 1);//获得目前已保存的周数，没有则为1
		tv_weekNum.setText("第"+weekNum + "周");
	}
	private void setListeners(){
		linearLayout_setWeekNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(EditCurrentWeekNumActivity.this).setItems(items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Positions start at 0 and weeks at 1, hence the +1.
								weekNum = which+1;
								tv_weekNum.setText(items[which]);
							}
						}).show();
			}
		});
		btn_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SharedPreferences sp = getSharedPreferences("jwxt", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("WEEK_NUM", weekNum);
				// commit writes synchronously, so the new week is already stored when MainActivity
				// is started on the next line.
				editor.commit();
				toMainActivity();
				Toast.makeText(EditCurrentWeekNumActivity.this, "修改完成", Toast.LENGTH_SHORT).show();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toMainActivity();
			}
		});
	}
	/**
	 * Shared exit path for finish, back button and back key: open MainActivity, then close this
	 * screen.
	 */
	private void toMainActivity(){
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		// The back press is consumed by returning true, so the default back handling does not also
		// run; leaving goes through toMainActivity instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			toMainActivity();
			back= true;
		} else {
			back= super.onKeyDown(keyCode, event);
		}
		return back;
	}
}
