/*
 * Blocking HTTP helpers over HttpURLConnection: a URL-encoded form POST, a single-file multipart
 * upload, and a network check. Both requests write the whole body first and then share readBody,
 * which reads the full reply as UTF-8 and disconnects. Each call blocks the calling thread until
 * the reply is read.
 */
package com.solrovel.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

//网络访问帮助类
public class InternetHelper {

	//POST表单，返回应答内容
	public static String httpPost(String url, List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			// Pairs are joined as name=value&name=value, with each side URL-encoded in UTF-8. A
			// null value is sent as an empty string.
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	//上传文件(multipart字段Filedata)，返回服务器应答
	public static String uploadFile(String url, String filePath) throws IOException {
		String boundary = "----" + System.currentTimeMillis();
		File file = new File(filePath);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// Part header, blank line, raw file bytes, then the closing boundary, which ends with an
		// extra "--" as multipart requires.
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
		in.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return readBody(conn);
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		// getInputStream throws IOException for error status codes such as 404, so error pages are
		// never returned as text.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) bos.write(buf, 0, len);
		in.close();
		conn.disconnect();
		// The whole body is buffered before decoding, so a multibyte character split across two
		// reads stays intact.
		return bos.toString("UTF-8");
	}

	//判断网络是否可用
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network getActiveNetworkInfo returns null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
