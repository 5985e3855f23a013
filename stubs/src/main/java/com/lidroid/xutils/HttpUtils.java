// Stand-in for xUtils 2's HTTP part (com.lidroid.xutils), which no registry serves: the members the
// screens call, doing real HTTP with HttpURLConnection on a background thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/**
	 * Calls onStart, sends the request on its own thread, then hands the answer to onSuccess (a
	 * 2xx status) or onFailure (with the HTTP status, 0 when none came) on the main thread.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod(method.name());
					for (String[] header : params.getHeaders()) {
						conn.setRequestProperty(header[0], header[1]);
					}
					if (method == HttpRequest.HttpMethod.POST) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", params.getContentType());
						params.writeBody(conn.getOutputStream());
					}
					code = conn.getResponseCode();
					if (code < 200 || code > 299) {
						throw new IOException("HTTP " + code);
					}
					final ResponseInfo<T> info = new ResponseInfo<T>(read(conn.getInputStream()));
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final IOException e) {
					final int status = code;
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onFailure(new HttpException(status, e.getMessage()), e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString(StandardCharsets.UTF_8.name());
	}
}
