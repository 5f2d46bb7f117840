/*
 * Stand-in for the daily-article site that MeiriyiwenActivity reads, which can't be had here. An
 * HTTP server on 127.0.0.1 serving "/" (today's article, chosen by the date) and "/random" (a
 * random one) from the articles in stubs/meiriyiwen/articles.txt, in UTF-8.
 * Start by hand: java stubs/meiriyiwen/MeiriyiwenServer.java [port] [articles file]
 */
package meiriyiwen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MeiriyiwenServer {
	// 随机文章页的正文前有一段导语，其 html 正好这么长（活动会去掉它）
	private static final int LEAD_LENGTH = 142;
	// 每篇文章：标题、作者、各段
	private final List<List<String>> articles = new ArrayList<List<String>>();
	private final Random random = new Random();
	private HttpServer server;

	public MeiriyiwenServer(File articleFile) throws IOException {
		List<String> article = new ArrayList<String>();
		for (String line : Files.readAllLines(articleFile.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#")) {
				continue;
			}
			if (line.trim().isEmpty()) {
				article = new ArrayList<String>();
			} else {
				if (article.isEmpty()) {
					articles.add(article);
				}
				article.add(line.trim());
			}
		}
	}

	/** 今天的文章：按日期在文章里轮换 */
	public List<String> today() {
		return articles.get((int) (LocalDate.now().toEpochDay() % articles.size()));
	}

	public List<List<String>> articles() {
		return articles;
	}

	/** 在 127.0.0.1 的 port 端口（0 为任一空闲端口）开始服务，返回端口 */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/")) {
				send(exchange, 200, todayPage(today()));
			} else if (path.equals("/random")) {
				send(exchange, 200, randomPage(articles.get(random.nextInt(articles.size()))));
			} else {
				send(exchange, 404, "<html><body>没有这个页面</body></html>");
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	/** 停止服务，之后的请求都连不上 */
	public void stop() {
		server.stop(0);
	}

	private static String paragraphs(List<String> article) {
		StringBuilder p = new StringBuilder();
		for (String paragraph : article.subList(2, article.size())) {
			p.append("<p>").append(paragraph).append("</p>\n");
		}
		return p.toString();
	}

	private static String todayPage(List<String> article) {
		return "<html><head><meta charset=\"utf-8\"><title>每日一文</title></head><body>\n<h1 class=\"articleTitle\">"
				+ article.get(0) + "</h1>\n<p class=\"articleAuthorName\">" + article.get(1)
				+ "</p>\n<div class=\"articleContent\">\n" + paragraphs(article) + "</div>\n</body></html>";
	}

	/** 随机文章页：正文开头是导语段落，它与其后的换行共 LEAD_LENGTH 个字符 */
	private static String randomPage(List<String> article) {
		String open = "<p class=\"article_lead\">";
		StringBuilder lead = new StringBuilder("随机一篇：" + article.get(0) + "，作者" + article.get(1));
		while (open.length() + lead.length() + "</p>\n".length() < LEAD_LENGTH) {
			lead.append('～');
		}
		return "<html><head><meta charset=\"utf-8\"><title>每日一文</title></head><body>\n<h1>" + article.get(0)
				+ "</h1>\n<div class=\"article_author\">" + article.get(1) + "</div>\n<div class=\"article_text\">"
				+ open + lead + "</p>\n" + paragraphs(article) + "</div>\n</body></html>";
	}

	private static void send(HttpExchange exchange, int status, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new MeiriyiwenServer(new File(args.length > 1 ? args[1] : "stubs/meiriyiwen/articles.txt"))
				.start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("每日一文替身: http://127.0.0.1:" + port + "/ (-Dmeiriyiwen.url=http://127.0.0.1:" + port + "/)");
	}
}
