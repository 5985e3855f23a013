/*
 * Sends plain HTTP GET requests and UTF-8 form POSTs through HttpURLConnection and returns the
 * response body as a string. Both entry points hand the opened connection to read, which returns
 * null for any status outside 2xx. Any IOException raised along the way also becomes null.
 */
package com.gb.networkpackage.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP 请求：返回应答内容，请求失败时返回 null
 */
public class HttpManager {

	public static String httpGet(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 以 UTF-8 表单方式 POST
	 */
	public static String httpPost(List<NameValuePair> pairs, String url) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Names and values are URL-encoded and joined with '&', so the pairs (a b, x) and
				// (k, 1) give "a+b=x&k=1"; an empty list sends an empty body.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			return null;
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		// Integer division keeps only the status class: 204 / 100 is 2, so the body is read, while
		// 404 / 100 is 4 and returns null without reading the body.
		if (conn.getResponseCode() / 100 != 2) {
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
