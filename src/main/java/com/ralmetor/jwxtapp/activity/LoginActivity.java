/*
 * Collects the student number and password, checks them, and saves them in the "ralmetor.jwxtapp"
 * preferences, which QueryCourseActivity reads to prefill its form. The "TYPE" extra selects the
 * mode. With "two", the fields are prefilled from those preferences and the screen simply finishes
 * after saving. With "one", MainActivity is started after saving.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralmetor.jwxtapp.R;

public class LoginActivity extends Activity {
	private EditText edit_stuNumber;
	private EditText edit_passWd;
	private Button btn_login;
	private String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViews();
		initData();
		setListeners();
	}
	private void findViews(){
		btn_login = (Button)findViewById(R.id.act_login_btn_login);
		edit_stuNumber = (EditText)findViewById(R.id.act_login_edit_stuNumber);
		edit_passWd = (EditText)findViewById(R.id.act_login_edit_passWd);
	}
	private void initData(){
		// The caller must pass TYPE, since equals is called on it here and again after saving.
		type = getIntent().getStringExtra("TYPE");
		if(type.equals("two")){
			SharedPreferences sp = getSharedPreferences("ralmetor.jwxtapp", MODE_PRIVATE);
			String stuNumber = sp.getString("STUNUMBER", "");
			String passWd = sp.getString("PASSWD", "");
			edit_stuNumber.setText(stuNumber);
			edit_passWd.setText(passWd);
		}
	}
	private void setListeners(){
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String stuNumber = edit_stuNumber.getText().toString();
				String passWd = edit_passWd.getText().toString();
				// The number must be exactly 12 characters long; an 11-character entry only shows
				// the toast, and nothing is saved.
				if(stuNumber.length()!=12){
					Toast.makeText(LoginActivity.this, "学号的长度应该为12位", Toast.LENGTH_SHORT).show();
				}else if(passWd==null||passWd.equals("")){
					Toast.makeText(LoginActivity.this,"密码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					SharedPreferences sp = getSharedPreferences("ralmetor.jwxtapp", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("STUNUMBER", stuNumber);
					editor.putString("PASSWD", passWd);
					editor.commit();
					Toast.makeText(LoginActivity.this, "账号配置成功", Toast.LENGTH_SHORT).show();
					// Any TYPE other than "one" or "two" saves the values and leaves the user on
					// this screen.
					if(type.equals("one")){
						startActivity(new Intent(LoginActivity.this,MainActivity.class));
						finish();
					}else if(type.equals("two")){
						finish();
					}
				}
			}
		});
	}
	
}
