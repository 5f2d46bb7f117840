/*
 * Shows an article from the meiriyiwen site in three text views. onCreate shows a progress dialog
 * and calls getArticle on the base page. The two buttons repeat this for the base page or for its
 * random path. getArticle downloads the page on a new thread and posts the HTML to the handler
 * with the request type, or with type 2 on any exception. The handler parses the HTML with Jsoup,
 * fills the views using selectors that depend on the type, and dismisses the shared dialog.
 */
package com.ralmetor.jwxtapp.otherapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmetor.jwxtapp.IOUtils;
import com.ralmetor.jwxtapp.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MeiriyiwenActivity extends Activity {

	private TextView tv_article_title, tv_article_author, tv_article_content;
	private ImageButton btn_random, btn_today;
	/**
	 * These two values also serve as Message.what codes, so the handler knows which page layout it
	 * received.
	 */
	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_RANDOM = 1;
	private ProgressDialog dialog;
	// 每日一文的地址，可由系统属性 meiriyiwen.url 指定
	private static String baseUrl = System.getProperty("meiriyiwen.url", "https://meiriyiwen.com/");

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may safely touch the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Document document = Jsoup.parse(msg.obj.toString());

			// msg.what is the type passed to getArticle. TYPE_NORMAL pages use articleTitle,
			// articleAuthorName and articleContent; TYPE_RANDOM pages use h1, article_author and
			// article_text. Each get(0) throws if its element is missing, and then dismiss below
			// is not reached. msg.what is 2 when the page could not be fetched.
			switch (msg.what) {
			case TYPE_NORMAL:
				Elements title = document.getElementsByClass("articleTitle");
				tv_article_title.setText(title.get(0).text());
				Elements author = document
						.getElementsByClass("articleAuthorName");
				tv_article_author.setText(author.get(0).text());
				Elements content = document.getElementsByClass("articleContent");
				tv_article_content.setText(Html.fromHtml(content.get(0).html()));
				break;
			case TYPE_RANDOM:
				Elements title1 = document.getElementsByTag("h1");
				tv_article_title.setText(title1.get(0).text());
				Elements author1 = document
						.getElementsByClass("article_author");
				tv_article_author.setText(author1.get(0).text());
				Elements content1 = document.getElementsByClass("article_text");
				// Drops the first 142 characters of the content HTML before rendering; a shorter
				// string makes substring throw.
				tv_article_content.setText(Html.fromHtml(content1.get(0).html()
						.substring(142)));
				break;

			case 2:
				Toast.makeText(MeiriyiwenActivity.this, "获取失败，请检查网络", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}

			
			// Reached for every message type, including failures, so each dialog.show before a
			// request is matched here.
			dialog.dismiss();


		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meiriyiwen);
		tv_article_title = (TextView) findViewById(R.id.tv_article_title);
		tv_article_author = (TextView) findViewById(R.id.tv_article_author);
		tv_article_content = (TextView) findViewById(R.id.tv_article_content);
		btn_random = (ImageButton) findViewById(R.id.btn_rondom);
		btn_today = (ImageButton) findViewById(R.id.btn_today);
		dialog = new ProgressDialog(this);
		dialog.setMessage("吃藕小子拼命获取中....");
		dialog.show();
		getArticle(baseUrl, TYPE_NORMAL);
		setListeners();

	}

	private void setListeners() {
		btn_random.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(MeiriyiwenActivity.this, "随机文章", Toast.LENGTH_SHORT).show();
				dialog.show();
				getArticle(baseUrl + "random", TYPE_RANDOM);

			}
		});
		
		btn_today.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(MeiriyiwenActivity.this, "今日文章", Toast.LENGTH_SHORT).show();
				dialog.show();
				getArticle(baseUrl, TYPE_NORMAL);
			}
		});
	}

	/**
	 * Each call starts its own thread, and overlapping calls are not ordered, so the reply that
	 * arrives last decides what the views show.
	 */
	private void getArticle(final String path, final int type) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// 获取链接
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// The whole body is decoded as UTF-8, whatever charset the response declares.
					String content = IOUtils.getHtml(conn.getInputStream(),
							"UTF-8");

					Message m = new Message();
					m.obj = content;
					m.what = type;
					handler.sendMessage(m);

				} catch (Exception e) {
					e.printStackTrace();
					// 获取失败也要通知主线程，关掉进度框
					handler.sendMessage(handler.obtainMessage(2, ""));
				}

			}
		}).start();

	}

}
