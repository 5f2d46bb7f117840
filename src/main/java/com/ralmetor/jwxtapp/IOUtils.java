/*
 * Reads an input stream to its end in 4096-byte chunks, closes it, and decodes all the collected
 * bytes at once with the named charset.
 */
package com.ralmetor.jwxtapp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {
	// 读取整个流，按给定编码转成字符串
	public static String getHtml(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString(charset);
	}
}
