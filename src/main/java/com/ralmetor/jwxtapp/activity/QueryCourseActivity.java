/*
 * Signs in to the academic system's web pages as the student, fetches the timetable HTML and
 * passes it to KBActivity. Network work runs on background threads, which report to the UI thread
 * through handler with codes 1 (captcha loaded or not), 2 (timetable fetched) and 3 (failure).
 * getCodeBitmap must run before loginUser: it builds the shared static client and stores the
 * session Cookie and the page's __VIEWSTATE, which the login POST sends back. After a 302 reply,
 * loginUser reads the main page for the student's name and then requests the timetable with it.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmetor.jwxtapp.IOUtils;
import com.ralmetor.jwxtapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class QueryCourseActivity extends Activity {
	private EditText edit_code, edit_stuNumber, edit_passWd;
	private ImageView iv_code;
	private Button btn_ok;

	/**
	 * Static; the OK click sets them on the UI thread, and the login thread reads them.
	 */
	private static String secret, stuNumber, passWd;
	// 教务系统的地址，可由系统属性 jwxt.url 指定
	private static String baseUrl = System.getProperty("jwxt.url", "http://jwxt.gcu.edu.cn/");
	/** 获取验证码地址* */
	private static String secretCodeUrl = baseUrl + "CheckCode.aspx";
	private static String indexUrl = baseUrl;
	// 各种请求地址
	private static String loginUrl = baseUrl + "default2.aspx";// 登录地址
	private static String mainUrl = baseUrl + "xs_main.aspx?xh=";// 主页地址
	private static String identityStu = "学生";
	/**
	 * Ends with "?" so that the query parameters can be appended directly.
	 */
	private static String kbUrl = baseUrl + "xskbcx.aspx?";
	// 全局变量
	private static String Cookie, viewState;
	/**
	 * Recreated on every captcha fetch and set to null once a login gets a 302, so another attempt
	 * needs a fresh captcha first.
	 */
	private static HttpClient client;
	private static String stuName;
	/**
	 * Replaced only when the timetable page is read successfully, and that is also the only path
	 * that makes loginUser return true.
	 */
	private static String kbhtml = "没课表信息";
	/**
	 * Written by the captcha thread and read by the UI thread when message 1 arrives.
	 */
	private Bitmap tempBitmap = null;
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs where the views
	 * may be touched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取验证码
			case 1:
				if (tempBitmap != null) {
					iv_code.setImageBitmap(tempBitmap);
				} else {
					Toast.makeText(QueryCourseActivity.this, "获取验证码失败，请检查网络", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// pd is shown by the OK click before login starts, and only the login thread sends
				// codes 2 and 3, so the dialog exists here.
				pd.dismiss();
				Toast.makeText(QueryCourseActivity.this, "获取成功", Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(QueryCourseActivity.this, KBActivity.class);
				// kb是课表缩写，KB是传给下一个Activity的确切值
				intent.putExtra("KB", kbhtml);
				startActivity(intent);
				finish();
				break;
			case 3:
				pd.dismiss();
				Toast.makeText(QueryCourseActivity.this, "获取失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_course);
		findViews();
		initData();
		setListeners();
	}

	private void findViews() {
		iv_code = (ImageView) findViewById(R.id.iv_code);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_stuNumber = (EditText) findViewById(R.id.edit_stuNumber);
		edit_passWd = (EditText) findViewById(R.id.edit_passWd);

		btn_ok = (Button) findViewById(R.id.btn_ok);
	}
	private void initData(){
		SharedPreferences sp = getSharedPreferences("ralmetor.jwxtapp", MODE_PRIVATE);
		String stuNumber = sp.getString("STUNUMBER", "");
		String passWd = sp.getString("PASSWD", "");
		edit_stuNumber.setText(stuNumber);
		edit_passWd.setText(passWd);
		getCode();
	}
	private void setListeners() {
		iv_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getCode();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				secret = edit_code.getText().toString();
				stuNumber = edit_stuNumber.getText().toString();
				passWd = edit_passWd.getText().toString();
				// All three fields must be non-empty before any request is made.
				if (passWd.equals("") || stuNumber.equals("") || secret.equals("")) {
					Toast.makeText(QueryCourseActivity.this, "请填完信息", Toast.LENGTH_LONG).show();
				} else {
					pd = ProgressDialog.show(QueryCourseActivity.this,"","吃藕小哥正在加载中.....");
					login();
				}
			}
		});
	}

	private void login() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays false when an IO or protocol exception is thrown, so those errors are
				// reported as code 3.
				boolean bs = false;
				try {
					bs = loginUser(stuNumber, passWd, secret);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				if (bs) {
					msg.what = 2;
				} else {
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void getCode() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 没取到新的验证码时不留着旧的
				tempBitmap = null;
				try {
					tempBitmap = getCodeBitmap();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 1 is sent on success and on failure; the handler decides by whether
				// tempBitmap is null.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * 此方法只是获取验证码图片
	 * 
	 * @return bitmap：验证码图片
	 * @throws Exception
	 * @throws UnsupportedOperationException
	 */
	public static Bitmap getCodeBitmap() throws UnsupportedOperationException, Exception {
		Bitmap bitmap;
		HttpGet secretCodeGet = new HttpGet(secretCodeUrl);
		// 先关掉上一个client的连接
		if (client != null) {
			// Releases the previous client's connections before replacing it with a fresh session.
			client.getConnectionManager().shutdown();
		}
		client = new DefaultHttpClient();
		// 获取到验证码
		HttpResponse responseSecret = client.execute(secretCodeGet);

		// 得到Cookie
		Cookie = responseSecret.getFirstHeader("Set-Cookie").getValue();

		// 先读完验证码图片，再用同一个client发下一个请求
		InputStream in = responseSecret.getEntity().getContent();
		bitmap = BitmapFactory.decodeStream(in);
		in.close();

		// The index page is read with the same client to obtain the __VIEWSTATE that the login
		// form needs; empty cookie and referer values are sent.
		viewState = getViewState(indexUrl, "", "");
		return bitmap;
	}

	/** 模拟登录操作,成功返回true，失败返回false */
	public static boolean loginUser(String stusNumber, String password, String secret)
			throws ClientProtocolException, IOException {
		boolean bs = false;
		// Kept in the static field as well, because the main-page and timetable URLs are built
		// from it.
		stuNumber = stusNumber;
		HttpPost loginPost = new HttpPost(loginUrl);
		// Redirects are turned off so the 302 reply stays visible as the success signal instead of
		// being followed.
		loginPost.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS, false);

		loginPost.setHeader("Cookie", Cookie);
		List<NameValuePair> nameValuePairLogin = new ArrayList<NameValuePair>();

		// These form fields and values are what the login form is expected to post; the captcha
		// text goes in txtSecretCode.
		nameValuePairLogin.add(new BasicNameValuePair("__VIEWSTATE", viewState));
		nameValuePairLogin.add(new BasicNameValuePair("txtUserName", stuNumber));
		nameValuePairLogin.add(new BasicNameValuePair("TextBox2", password));
		nameValuePairLogin.add(new BasicNameValuePair("txtSecretCode", secret));
		nameValuePairLogin.add(new BasicNameValuePair("RadioButtonList1", identityStu));
		nameValuePairLogin.add(new BasicNameValuePair("Button1", ""));
		nameValuePairLogin.add(new BasicNameValuePair("lbLanguage", ""));
		nameValuePairLogin.add(new BasicNameValuePair("hidPdrs", ""));
		nameValuePairLogin.add(new BasicNameValuePair("hidsc", ""));

		// 将请求的数据放进实体中提交
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairLogin, "GB2312");
		loginPost.setEntity(entity);
		// 执行登录
		HttpResponse responseLogin = client.execute(loginPost);

		// 判断是否登录成功
		// 状态码是302代表登录成功，只是登录成功后会使客户端跳转到学生主页中
		int status = responseLogin.getStatusLine().getStatusCode();
		// Any other status, such as a 200 that shows the login page again, makes the method return
		// false.
		if (status == 302) {
			HttpGet mainGet = new HttpGet(mainUrl + stuNumber);
			mainGet.setHeader("Cookie", Cookie);
			mainGet.setHeader("Referer", loginUrl);
			HttpResponse responseMain = client.execute(mainGet);

			InputStream is = responseMain.getEntity().getContent();
			// Stays empty if reading fails; the parse then finds no xhxm element, stuName becomes
			// null, and the result is false.
			String html = "";
			try {
				html = IOUtils.getHtml(is, "GB2312");
				System.out.println(html);
			} catch (Exception e1) {
				System.out.println("解析html失败！");
				e1.printStackTrace();
			}
			Document doc = Jsoup.parse(html);
			Element temp = doc.getElementById("xhxm");
			// 从学生首页面中解析出学生的名字，首页上没有名字就算失败
			stuName = temp == null ? null : temp.text();
			System.out.println("登录成功！欢迎您：" + stuName);

			// 取得学生名字后再获取课表
			if (stuName != null) {
				// The query carries the student number, the name read from the main page and a
				// fixed gnmkdm value.
				HttpGet kbGet = new HttpGet(kbUrl + "xh=" + stuNumber + "&xm=" + stuName + "&gnmkdm=N121603");
				kbGet.setHeader("Cookie", Cookie);
				kbGet.setHeader("Referer", loginUrl);
				HttpResponse responsekb = client.execute(kbGet);
				InputStream in = responsekb.getEntity().getContent();
				try {
					String html1 = IOUtils.getHtml(in, "GB2312");
					kbhtml = html1;
					// Set only after the timetable text has been read into kbhtml.
					bs = true;
					System.out.println(html1);
				} catch (Exception e1) {
					System.out.println("解析html失败！");
					e1.printStackTrace();
				}
			}
			// Dropped after any 302, whether or not the timetable was read.
			client = null;
		} else {
			System.out.println("登录失败！");
			System.out.println(responseLogin.getStatusLine());
		}
		return bs;
	}

	/** 获取网站当前的视图值 */
	public static String getViewState(String url, String cookie, String referer)
			throws UnsupportedOperationException, ClientProtocolException, IOException {

		HttpGet getViewState = new HttpGet(url);
		getViewState.setHeader("Cookie", cookie);
		getViewState.setHeader("Referer", referer);
		HttpResponse response = client.execute(getViewState);
		InputStream in = response.getEntity().getContent();
		String html = IOUtils.getHtml(in, "GB2312");
		Document doc = Jsoup.parse(html);

		// Takes the value of the first input named __VIEWSTATE, or an empty string if the page has
		// none.
		String viewstate = doc.select("input[name=__VIEWSTATE]").val();
		return viewstate;
	}
	private void toMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Opens MainActivity and finishes on back, then still passes the key to the default
		// handling and returns its result.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			toMainActivity();
		} 
		return super.onKeyDown(keyCode, event);
	}
}
