/*
 * Logs in to a web-based academic system and fetches one semester's grade table, then passes that
 * HTML to ShowScoreActivity. getCode runs getCodeBitmap on a worker thread. That call creates a
 * fresh HttpClient, stores the session cookie and the first __VIEWSTATE, and returns the captcha
 * image. Pressing the query button starts login, which calls loginUser with the same static
 * client, cookie and view state, so a captcha fetch must happen before any login. Worker threads
 * report back only through Handler message codes 1, 2 and 3, which update the views on the UI
 * thread.
 */
package com.ralmetor.jwxtapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class QueryScoreActivity extends Activity
{
	// 学号
	private EditText edit_stuNumber;
	// 密码
	private EditText edit_passWd;
	// 验证码
	private EditText edit_code;
	// 显示验证码的图片
	private ImageView iv_code;
	// 确认查询
	private Button btn_query;
	// 显示时间
	private TextView tv_time;
	// 图片（局部的）
	private Bitmap tempBitmap = null;
	// 学生姓名
	private static String stuName;
	// 验证码
	private static String secret;
	// 时间
	private static String timeXN = "2015-2016";
	/**
	 * Semester number as a one-digit string. It is sent with timeXN as ddlXN/ddlXQ in the grade
	 * POST and is static, so the dialog's choice is still there when loginUser reads it.
	 */
	private static String timeXQ = "2";
	// 教务系统的地址，可由系统属性 jwxt.url 指定
	private static String baseUrl = System.getProperty("jwxt.url", "http://jwxt.gcu.edu.cn/");
	// 验证码url
	private static String secretCodeUrl = baseUrl + "CheckCode.aspx";
	/**
	 * The root page is fetched right after the captcha only to read its __VIEWSTATE.
	 */
	private static String indexUrl = baseUrl;
	// 登录url
	private static String loginUrl = baseUrl + "default2.aspx";
	// 登录后的首页url
	private static String mainUrl = baseUrl + "xs_main.aspx?xh=";
	// 学生身份标志
	private static String identityStu = "学生";    //no"老师"
	// 成绩url
	private static String scoreUrl = baseUrl + "xscjcx.aspx?";
	// 成绩表的html
	private static String scoreTableHtml = "没课表信息";

	/**
	 * Created only when the query button passes validation; cases 2 and 3 dismiss it, so they rely
	 * on a login having been started from that button.
	 */
	ProgressDialog pd;

	/**
	 * Built on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread and is the only place where worker results touch views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:// 获取验证码图片结束

					// tempBitmap is cleared at the start of every fetch, so null here means the
					// latest attempt failed, not that an old image is kept.
					if (tempBitmap != null)
					{
						iv_code.setImageBitmap(tempBitmap);
					}else
					{
						//没有获取成功验证码
						Toast.makeText(QueryScoreActivity.this, "获取验证码失败，请检查网络", Toast.LENGTH_LONG).show();
					}
					break;
				case 2:// 成功获取成绩
					//关闭ProgressDialog
					pd.dismiss();
					Toast.makeText(QueryScoreActivity.this, "获取成功", Toast.LENGTH_LONG).show();
					//跳转到显示页面
					Intent intent = new Intent();
					intent.setClass(QueryScoreActivity.this, ShowScoreActivity.class);
					// The whole grade-page HTML travels as the "KB" extra and is parsed by
					// ShowScoreActivity.
					intent.putExtra("KB", scoreTableHtml);
					//开启关闭当前页面
					startActivity(intent);
					// Removes this screen; ShowScoreActivity starts a new one when Back is
					// pressed.
					finish();
					break;
				case 3:     //获取失败
					//关闭ProgressDialog
					pd.dismiss();
					Toast.makeText(QueryScoreActivity.this, "获取失败", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_score);
		findViews();
		// findViews must run before initData, because initData writes into the edit fields and its
		// captcha result later reaches iv_code.
		initData();
		setListeners();
	}

	private void findViews()
	{
		edit_stuNumber = (EditText) findViewById(R.id.query_score_edit_stuNumber);
		edit_passWd = (EditText) findViewById(R.id.query_score_edit_passWd);
		edit_code = (EditText) findViewById(R.id.query_score_edit_code);
		iv_code = (ImageView) findViewById(R.id.query_score_iv_code);
		btn_query = (Button) findViewById(R.id.query_score_btn_query);
		tv_time = (TextView) findViewById(R.id.query_score_tv_time);

	}

	private void initData()
	{
		//获取上次输入的学号和密码
		SharedPreferences sp = getSharedPreferences("ralmetor.jwxtapp",
				MODE_PRIVATE);
		// Empty defaults leave both fields blank on first launch.
		String stuNumber = sp.getString("STUNUMBER", "");
		String passWd = sp.getString("PASSWD", "");
		edit_stuNumber.setText(stuNumber);  //显示出来
		edit_passWd.setText(passWd);

		//设置默认学年学期
		timeXN = "2015-2016";
		// Resets the semester each time the activity is created, overriding a choice left in the
		// static fields.
		timeXQ = "2";

		// 在子线程中获取验证码图片 （每访问一次验证码都换成新的）
		getCode();
	}

	private void setListeners()
	{
		//点击验证码图片，重新获取验证码
		iv_code.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Each tap replaces the HTTP client, the cookie and the view state, so a code
				// typed for the previous image no longer matches.
				getCode();
			}
		});
		//点击按钮，进行登录
		btn_query.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				//获取验证码 学号 密码
				secret = edit_code.getText().toString();
				// These static fields are written here on the UI thread before login starts, and
				// the worker thread reads them.
				stuNumber = edit_stuNumber.getText().toString();
				passWd = edit_passWd.getText().toString();

				// With any field blank, no dialog is shown and no thread is started.
				if (passWd.equals("") || stuNumber.equals("") || secret.equals(""))
				{
					Toast.makeText(QueryScoreActivity.this, "请填完信息", Toast.LENGTH_LONG).show();
				} else
				{
					// 显示ProgressDialog
					pd = ProgressDialog.show(QueryScoreActivity.this, "", "吃藕小子正在努力加载中...");
					// 在子线程中登录
					login();
				}
			}
		});
		//点击学期，进行学期选择
		tv_time.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				final String[] items = {"2013-2014 第1学期", "2013-2014 第2学期", "2014-2015 第1学期", "2014-2015 第2学期",
						"2015-2016 第1学期", "2015-2016 第2学期", "2016-2017 第1学期", "2016-2017 第2学期",
						"2017-2018 第1学期", "2017-2018 第2学期"};

				new AlertDialog.Builder(QueryScoreActivity.this).setItems(items, new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Example: "2015-2016 第2学期" splits on the space into "2015-2016" and
						// "第2学期"; substring(1, 2) takes the single character after 第, so timeXQ
						// becomes "2". This works because every item has exactly one space and a
						// one-digit semester.
						String[] ss = items[which].split(" ");
						timeXN = ss[0];
						timeXQ = ss[1].substring(1, 2);
						tv_time.setText(timeXN + " " + "第" + timeXQ + "学期");
					}
				}).show();

			}
		});
	}

	private void getCode()
	{
		// 子线程中获取验证码图片
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 没取到新的验证码时不留着旧的
				tempBitmap = null;
				try
				{
					// Any exception leaves tempBitmap null, so the handler shows the failure
					// toast. This includes a network error, or a missing Set-Cookie header, which
					// makes getFirstHeader return null.
					tempBitmap = getCodeBitmap();

				} catch (UnsupportedOperationException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				//发送消息
				Message msg = handler.obtainMessage();
				msg.what = 1;
				// Sent whether or not the fetch succeeded, so the UI always learns the attempt is
				// over.
				handler.sendMessage(msg);

			}
		}).start();
	}

	private void login()
	{
		// 子线程中登陆
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				boolean loginSuccess = false;
				try
				{
					// Protocol and IO exceptions leave loginSuccess false, so network failures end
					// as message 3.
					loginSuccess = loginUser(stuNumber, passWd, secret);
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();

				}
				Message msg = handler.obtainMessage();
				if (loginSuccess)
				{
					msg.what = 2;
				} else
				{
					msg.what = 3;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Latest ASP.NET __VIEWSTATE form token: getCodeBitmap fills it from the root page, and
	 * loginUser replaces it with the grade page's token.
	 */
	private static String viewState;
	/**
	 * Set-Cookie value from the captcha response, sent by hand as the Cookie header on every later
	 * request.
	 */
	private static String Cookie;
	/**
	 * A new client is made on each captcha fetch; loginUser and getViewState use it, so they need
	 * getCodeBitmap to have run first.
	 */
	private static HttpClient client;
	// 用户名（学号）
	private static String stuNumber;
	// 密码
	private static String passWd;

	/**
	 * 获取验证码图片
	 *
	 * @return Bitmap对象
	 * @throws Exception
	 * @throws UnsupportedOperationException
	 */
	public static Bitmap getCodeBitmap() throws UnsupportedOperationException,
			Exception
	{
		// 1.抓取验证码图片的url
		HttpGet secretCodeGet = new HttpGet(secretCodeUrl);
		// 2.生成client（先关掉上一个client的连接）
		if (client != null)
		{
			// Releases the old client's connections before it is replaced.
			client.getConnectionManager().shutdown();
		}
		client = new DefaultHttpClient();
		// 3.执行请求，获得response
		HttpResponse responseSecret = client.execute(secretCodeGet);
		// 4.获得Cookie
		Cookie = responseSecret.getFirstHeader("Set-Cookie").getValue();
		// 5.得到流并将其转换为图片（先读完，再用同一个client发下一个请求）
		InputStream content = responseSecret.getEntity().getContent();
		// Decoding reads the body and closing it frees the connection; DefaultHttpClient's default
		// manager holds a single connection, which getViewState needs on the same client.
		Bitmap bitmap = BitmapFactory.decodeStream(content);
		content.close();
		// 6.获得初始的__VIEWSTATE视图参数
		viewState = getViewState(indexUrl, "", "");
		// BitmapFactory returns null for undecodable data, which the handler reports as a failure.
		return bitmap;
	}

	/**
	 * 登陆教务系统
	 *
	 * @param stusNumber
	 * @param password
	 * @param secret
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static boolean loginUser(String stusNumber, String password,
									String secret) throws ClientProtocolException, IOException
	{

		stuNumber = stusNumber;
		// 1.设置登录post请求url
		HttpPost loginPost = new HttpPost(loginUrl);
		// 2.不自动处理重定向
		loginPost.getParams().setParameter(ClientPNames.HANDLE_REDIRECTS,
				false);
		// 3.设置登录所需的Cookie
		loginPost.setHeader("Cookie", Cookie);
		// 4.参数部分
		List<NameValuePair> nameValuePairLogin = new ArrayList<NameValuePair>();
		// These fields copy the login form; __VIEWSTATE must be the token read with this same
		// client and cookie.
		nameValuePairLogin.add(new BasicNameValuePair("__VIEWSTATE", viewState));
		nameValuePairLogin.add(new BasicNameValuePair("txtUserName", stuNumber));
		nameValuePairLogin.add(new BasicNameValuePair("TextBox2", password));
		nameValuePairLogin.add(new BasicNameValuePair("txtSecretCode", secret));
		nameValuePairLogin
				.add(new BasicNameValuePair("RadioButtonList1", identityStu));
		nameValuePairLogin.add(new BasicNameValuePair("Button1", ""));
		nameValuePairLogin.add(new BasicNameValuePair("lbLanguage", ""));
		nameValuePairLogin.add(new BasicNameValuePair("hidPdrs", ""));
		nameValuePairLogin.add(new BasicNameValuePair("hidsc", ""));
		// GB2312 matches the charset used to read the pages, and Chinese values such as
		// identityStu are encoded with it.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
				nameValuePairLogin, "GB2312");
		loginPost.setEntity(entity);
		// 5.执行登录POST请求
		HttpResponse responseLogin = client.execute(loginPost);
		// 6.302代表成功（重定向）
		if (responseLogin.getStatusLine().getStatusCode() == 302)
		{
			// 6.1在此打印登陆后的首页，可以获得一些必要信息
			HttpGet mainGet = new HttpGet(mainUrl + stuNumber);
			// Redirects are turned off, so the 302 is taken as success and the main page is
			// fetched by hand with the same cookie.
			mainGet.setHeader("Cookie", Cookie);
			mainGet.setHeader("Referer", loginUrl);
			HttpResponse responseMain = client.execute(mainGet);
			InputStream mainStream = responseMain.getEntity().getContent();
			String html = "";
			try
			{
				html = IOUtils.getHtml(mainStream, "GB2312");
				System.out.println(html);

			} catch (Exception e)
			{
				System.out.println("解析html失败！");
				e.printStackTrace();
			}
			// 6.2 获得学生姓名，首页上没有名字就算失败
			Element xhxm = Jsoup.parse(html).getElementById("xhxm");
			// A page without an xhxm element gives a null name and a false result; a read failure
			// leaves html empty, with the same outcome.
			stuName = xhxm == null ? null : xhxm.text();
			System.out.println("登录成功！欢迎您：" + stuName);
			// 7. 获得成绩html
			if (stuName != null)
			{
				// 7.1获得成绩首页
				HttpGet scoreGet = new HttpGet(scoreUrl + "xh=" + stuNumber
						+ "&xm=" + stuName + "&gnmkdm=N121605");
				scoreGet.setHeader("Cookie", Cookie);
				scoreGet.setHeader("Referer", loginUrl);
				// A GET comes first because the grade form carries its own __VIEWSTATE, which must
				// replace the login token before the POST.
				InputStream isScore = client.execute(scoreGet).getEntity()
						.getContent();
				// 解析html中的__VIEWSTATE(同登陆页面，而不是验证码页面)
				String scoreHtml = IOUtils.getHtml(isScore, "GB2312");
				viewState = Jsoup.parse(scoreHtml)
						.select("input[name=__VIEWSTATE]").val();
				// 7.2构造成绩POST请求的url
				HttpPost scorePost = new HttpPost(scoreUrl + "xh=" + stuNumber
						+ "&xm=" + stuName + "&gnmkdm=N121605");
				// 7.3设置请求头
				scorePost.setHeader("Cookie", Cookie);
				scorePost.setHeader("Referer", loginUrl);
				// 7.4设置请求参数
				List<NameValuePair> nameValuePairLogin1 = new ArrayList<NameValuePair>();
				// Replays the grade form; ddlXN/ddlXQ come from the static semester fields, e.g.
				// "2015-2016" and "2".
				nameValuePairLogin1.add(new BasicNameValuePair("__VIEWSTATE",
						viewState));
				nameValuePairLogin1.add(new BasicNameValuePair("__EVENTTARGET",
						""));
				nameValuePairLogin1.add(new BasicNameValuePair(
						"__EVENTARGUMENT", ""));
				nameValuePairLogin1
						.add(new BasicNameValuePair("hidLanguage", ""));
				nameValuePairLogin1.add(new BasicNameValuePair("ddlXN", timeXN));
				nameValuePairLogin1.add(new BasicNameValuePair("ddlXQ", timeXQ));
				nameValuePairLogin1
						.add(new BasicNameValuePair("ddl_kcxz", ""));
				nameValuePairLogin1.add(new BasicNameValuePair("btn_xq",
						"学期成绩"));
				UrlEncodedFormEntity entity1 = new UrlEncodedFormEntity(
						nameValuePairLogin1, "GB2312");
				scorePost.setEntity(entity1);

				// 8.执行post请求并得到成绩html（就是一个table）
				InputStream content = client.execute(scorePost).getEntity()
						.getContent();
				try
				{
					// Only a successful read stores scoreTableHtml; a failure returns false, which
					// becomes message 3.
					scoreTableHtml = IOUtils.getHtml(content, "GB2312");

				} catch (Exception e)
				{
					System.out.println("解析html失败！");
					e.printStackTrace();
					return false;
				}
			}
			// Clears the shared client after a 302 whatever the outcome; the next getCodeBitmap
			// creates a new one.
			client = null;
			// Success depends only on finding a name, e.g. a name found with the grade page read
			// gives true and message 2.
			return stuName != null;
		} else
		{
			System.out.println("登录失败！");
			System.out.println(responseLogin.getStatusLine());
			// Any status other than 302, including 200, counts as a failed login.
			return false;
		}
	}

	/**
	 * 获取初始的__VIEWSTATE视图参数
	 *
	 * @param url
	 * @param cookie
	 * @param referer
	 * @return String的ViewState
	 * @throws ClientProtocolException
	 * @throws UnsupportedOperationException
	 * @throws IOException
	 */
	public static String getViewState(String url, String cookie, String referer)
			throws UnsupportedOperationException, ClientProtocolException,
			IOException
	{
		HttpGet getViewState = new HttpGet(url);
		// getCodeBitmap passes empty strings here, so these headers go out empty.
		getViewState.setHeader("Cookie", cookie);
		getViewState.setHeader("Referer", referer);
		InputStream content = client.execute(getViewState).getEntity()
				.getContent();
		String html = IOUtils.getHtml(content, "GB2312");
		Document document = Jsoup.parse(html);
		// Takes the value of the first input named __VIEWSTATE on the page.
		String viewstate = document.select("input[name=__VIEWSTATE]").val();
		return viewstate;

	}
}
