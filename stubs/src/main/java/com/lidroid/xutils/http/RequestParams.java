// Stand-in for xUtils 2's RequestParams: headers and form fields, sent form-encoded, or as
// multipart/form-data when a file is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects headers and fields; writeBody then sends them URL-encoded as one string or, once any
 * file was added, as multipart parts split by a boundary fixed per process, and closes the stream.
 */
public class RequestParams {

	private static final String BOUNDARY = "----googgossip" + Long.toHexString(System.nanoTime());

	private final List<String[]> headers = new ArrayList<String[]>();
	private final List<Object[]> body = new ArrayList<Object[]>();
	private boolean multipart;

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		body.add(new Object[] { name, file });
		multipart = true;
	}

	public List<String[]> getHeaders() {
		return headers;
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + BOUNDARY
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public void writeBody(OutputStream out) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Object[] field : body) {
			String name = (String) field[0];
			if (!multipart) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(field[1]), "UTF-8"));
			} else if (field[1] instanceof File) {
				File file = (File) field[1];
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				Files.copy(file.toPath(), out);
				write(out, "\r\n");
			} else {
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"\r\n\r\n" + field[1] + "\r\n");
			}
		}
		write(out, multipart ? "--" + BOUNDARY + "--\r\n" : form.toString());
		out.close();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
