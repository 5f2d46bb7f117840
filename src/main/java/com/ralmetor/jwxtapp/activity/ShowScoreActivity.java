/*
 * Shows the grade HTML from the "KB" intent extra as a list: initData selects the rows of the
 * table with class datelist and builds one Score per row for ScoreAdapter. Back starts a fresh
 * QueryScoreActivity and closes this screen.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ralmetor.jwxtapp.R;
import com.ralmetor.jwxtapp.Score;
import com.ralmetor.jwxtapp.ScoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShowScoreActivity extends Activity
{
	private ScoreAdapter adapter;
	// 集合
	private List<Score> scoreList = new ArrayList<Score>();
	// 显示成绩的列表
	private ListView lv_score;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_score);
		findViews();
		initData();
		setListeners();
	}

	private void findViews()
	{
		lv_score = (ListView) findViewById(R.id.show_score_lv_score);
	}

	private void initData()
	{
		String str = getIntent().getStringExtra("KB"); //get from QueryScoreActivity
		Elements trs = Jsoup.parse(str).select("table[class=datelist]")
				.select("tr");
		// 抓取全部信息
		for (Element tr : trs)
		{
			Elements tds = tr.select("td");
			// Uses the text of cells 3, 6 and 12, so every selected row, including the header row,
			// must have at least 13 td cells.
			Score score = new Score(tds.get(3).text(), tds.get(6).text(),
							tds.get(12).text());
			scoreList.add(score);
		}
		//放进适配器，再set到学生成绩列表中
		adapter = new ScoreAdapter(this,
				R.layout.item_score, scoreList);
		lv_score.setAdapter(adapter);
	}

	private void setListeners()
	{

	}

	//点击返回，直接返回到获取页面
	private void toQueryScoreActivity()
	{
		Intent intent = new Intent();
		intent.setClass(this, QueryScoreActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//按键按下并且是返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Starts a new query screen and finishes this one; super.onKeyDown still runs
			// afterwards.
			toQueryScoreActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

}
