/*
 * Stand-in for the school's academic web system (教务系统), which can't be had here. A small HTTP
 * server on 127.0.0.1 that serves only what QueryCourseActivity and QueryScoreActivity call:
 * CheckCode.aspx, the login page, default2.aspx, xs_main.aspx, xskbcx.aspx and xscjcx.aspx, all in
 * GB2312, computed from the students, courses and scores in stubs/jwxt/data.txt.
 * Start by hand: java stubs/jwxt/JwxtServer.java [port] [data file]
 */
package jwxt;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

public class JwxtServer {
	private static final String CHARSET = "GB2312";
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	// 验证码数字的点阵，每个数字 3x5
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	private final List<String[]> students = new ArrayList<String[]>();
	private final List<String[]> courses = new ArrayList<String[]>();
	private final List<String[]> scores = new ArrayList<String[]>();
	// 会话号 -> 验证码；登录后 会话号 -> 学号
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final Map<String, String> logins = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final String viewState = "dDw" + Long.toHexString(random.nextLong()) + "Ozs+";
	private volatile String lastCode;
	private ServerSocket server;

	public JwxtServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("student")) {
				students.add(f);
			} else if (f[0].equals("course")) {
				courses.add(f);
			} else if (f[0].equals("score")) {
				scores.add(f);
			}
		}
	}

	/** 在 127.0.0.1 的 port 端口（0 为任一空闲端口）开始服务，返回端口 */
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	/** 最近一张验证码图片上的字，供看不到图片的测试使用 */
	public String lastCode() {
		return lastCode;
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			String head = readHead(in);
			String[] requestLine = head.split("\r\n")[0].split(" ");
			String method = requestLine[0];
			String target = requestLine[1];
			int q = target.indexOf('?');
			String path = (q < 0 ? target : target.substring(0, q)).toLowerCase();
			Map<String, String> query = decode(q < 0 ? "" : target.substring(q + 1));
			String session = null;
			int length = 0;
			for (String header : head.split("\r\n")) {
				String lower = header.toLowerCase();
				if (lower.startsWith("cookie:") && header.contains("ASP.NET_SessionId=") && session == null) {
					session = header.substring(header.indexOf("ASP.NET_SessionId=") + 18).split("[;\\s]")[0];
				} else if (lower.startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = in.readNBytes(length);
			Map<String, String> post = decode(new String(body, StandardCharsets.ISO_8859_1));
			String student = session == null ? null : logins.get(session);
			OutputStream out = s.getOutputStream();
			if (path.equals("/checkcode.aspx")) {
				checkCode(out);
			} else if (path.equals("/default2.aspx") && method.equals("POST")) {
				out.write(login(session, post));
			} else if (path.equals("/") || path.equals("/default2.aspx")) {
				out.write(page("200 OK", loginPage("")));
			} else if (student == null || !student.equals(query.get("xh"))) {
				out.write(page("200 OK", loginPage("请先登录")));
			} else if (path.equals("/xs_main.aspx")) {
				String name = student(student)[3];
				out.write(page("200 OK", name.equals("-") ? "<p>请先完成教学评价</p>" : "<span id=\"xhxm\">" + name + "同学</span>"));
			} else if (path.equals("/xskbcx.aspx")) {
				out.write(page("200 OK", timetable(student)));
			} else if (path.equals("/xscjcx.aspx") && method.equals("POST")) {
				out.write(page("200 OK", scoreTable(student, post.get("ddlXN"), post.get("ddlXQ"))));
			} else if (path.equals("/xscjcx.aspx")) {
				out.write(page("200 OK", form("学年学期") + "</form>"));
			} else {
				out.write(page("404 Not Found", "没有这个页面"));
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) {
			head.write(b);
			String text = head.toString(StandardCharsets.ISO_8859_1);
			if (text.endsWith("\r\n\r\n")) {
				return text;
			}
		}
		throw new IOException("请求不完整");
	}

	private static Map<String, String> decode(String encoded) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), CHARSET));
			}
		}
		return values;
	}

	private String[] student(String number) {
		for (String[] s : students) {
			if (s[1].equals(number)) {
				return s;
			}
		}
		return null;
	}

	/** 新的会话和一张写着四位随机数字的 PNG；图片像在真的网络上那样，比响应头晚一点到 */
	private void checkCode(OutputStream out) throws IOException {
		String session = Long.toString(Math.abs(random.nextLong()), 36);
		StringBuilder code = new StringBuilder();
		BufferedImage image = new BufferedImage(72, 27, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 72; x++) {
			for (int y = 0; y < 27; y++) {
				image.setRGB(x, y, 0xEEEEEE);
			}
		}
		for (int i = 0; i < 4; i++) {
			int digit = random.nextInt(10);
			code.append(digit);
			for (int p = 0; p < 15; p++) {
				if (DIGITS[digit].charAt(p) == '1') {
					for (int dx = 0; dx < 4; dx++) {
						for (int dy = 0; dy < 4; dy++) {
							image.setRGB(6 + i * 17 + (p % 3) * 4 + dx, 4 + (p / 3) * 4 + dy, 0x1A237E);
						}
					}
				}
			}
		}
		codes.put(session, code.toString());
		// The drawn digits are also stored in lastCode and printed, so a caller can get the code
		// without seeing the image. A real check-code page gives its code only as the picture.
		lastCode = code.toString();
		System.out.println("CheckCode.aspx: session " + session + ", code " + code);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		out.write(head("200 OK", "image/png", png.size(), "Set-Cookie: ASP.NET_SessionId=" + session + "; path=/\r\n"));
		out.flush();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		png.writeTo(out);
	}

	/** 学号、密码和本会话的验证码都对才 302 */
	private byte[] login(String session, Map<String, String> post) throws IOException {
		String[] s = student(post.get("txtUserName"));
		String code = session == null ? null : codes.remove(session);
		if (!viewState.equals(post.get("__VIEWSTATE")) || s == null || !s[2].equals(post.get("TextBox2"))
				|| code == null || !code.equalsIgnoreCase(post.get("txtSecretCode"))) {
			return page("200 OK", loginPage("验证码、用户名或密码不正确"));
		}
		logins.put(session, s[1]);
		return response("302 Found", "text/html; charset=gb2312", "Location: /xs_main.aspx?xh=" + s[1] + "\r\n",
				html("<a href=\"/xs_main.aspx?xh=" + s[1] + "\">here</a>"));
	}

	private String form(String title) {
		return "<h2>" + title + "</h2><form method=\"post\"><input type=\"hidden\" name=\"__VIEWSTATE\" value=\""
				+ viewState + "\" />";
	}

	private String loginPage(String message) {
		return form("登录") + "<p>" + message + "</p><input name=\"txtUserName\" /><input name=\"TextBox2\" "
				+ "type=\"password\" /><input name=\"txtSecretCode\" /><img src=\"CheckCode.aspx\" /></form>";
	}

	/** 课表：两行表头，第1到12节各一行，第1、5、9节前多一格（上午、下午、晚上） */
	private String timetable(String student) {
		StringBuilder t = new StringBuilder("<table class=\"blacktab\"><tr><td colspan=\"9\">"
				+ student(student)[3] + "的课表</td></tr><tr><td>时间</td><td>节次</td>");
		for (String day : DAYS) {
			t.append("<td>").append(day).append("</td>");
		}
		t.append("</tr>");
		for (int section = 1; section <= 12; section++) {
			t.append("<tr>");
			if (section == 1 || section == 5 || section == 9) {
				t.append("<td rowspan=\"4\">").append(section == 1 ? "上午" : section == 5 ? "下午" : "晚上").append("</td>");
			}
			t.append("<td>第").append(section).append("节</td>");
			for (String day : DAYS) {
				StringBuilder cell = new StringBuilder();
				for (String[] c : courses) {
					if (c[1].equals(student) && c[3].startsWith(day + "第" + section + ",")) {
						cell.append(cell.length() == 0 ? "" : "<br><br>").append(c[2]).append("<br>").append(c[3])
								.append("<br>").append(c[4]).append(c[5].equals("-") ? "" : "<br>" + c[5]);
					}
				}
				t.append("<td>").append(cell.length() == 0 ? "&nbsp;" : cell).append("</td>");
			}
			t.append("</tr>");
		}
		return t.append("</table>").toString();
	}

	/** 某学年某学期的成绩：表头一行，每门课一行，课程名第4格，学分第7格，成绩第13格 */
	private String scoreTable(String student, String year, String term) {
		StringBuilder t = new StringBuilder(form("学年学期") + "</form><table class=\"datelist\"><tr>");
		for (String heading : new String[] { "学年", "学期", "课程代码", "课程名称", "课程性质", "课程归属", "学分", "绩点",
				"平时成绩", "期中成绩", "期末成绩", "实验成绩", "成绩", "辅修标记", "补考成绩" }) {
			t.append("<td>").append(heading).append("</td>");
		}
		t.append("</tr>");
		for (String[] s : scores) {
			if (s[1].equals(student) && s[2].equals(year) && s[3].equals(term)) {
				int score = Integer.parseInt(s[8]);
				String point = score < 60 ? "0" : String.valueOf((score - 50) / 10.0);
				t.append("<tr>");
				for (String cell : new String[] { s[2], s[3], s[4], s[5], s[6], "&nbsp;", s[7], point, "&nbsp;",
						"&nbsp;", "&nbsp;", "&nbsp;", s[8], "0", "&nbsp;" }) {
					t.append("<td>").append(cell).append("</td>");
				}
				t.append("</tr>");
			}
		}
		return t.append("</table>").toString();
	}

	private static byte[] html(String body) throws IOException {
		return ("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" />"
				+ "<title>教务系统</title></head><body>" + body + "</body></html>").getBytes(CHARSET);
	}

	private static byte[] page(String status, String body) throws IOException {
		return response(status, "text/html; charset=gb2312", "", html(body));
	}

	private static byte[] head(String status, String type, int length, String headers) {
		return ("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length + "\r\n"
				+ headers + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] response(String status, String type, String headers, byte[] body) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.write(head(status, type, body.length, headers));
		all.write(body);
		return all.toByteArray();
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = new JwxtServer(new File(args.length > 1 ? args[1] : "stubs/jwxt/data.txt"))
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("教务系统替身: http://127.0.0.1:" + port + "/ (-Djwxt.url=http://127.0.0.1:" + port + "/)");
		Thread.currentThread().join();
	}
}
