/*
 * Sends a UTF-8 XML body by POST on a new thread, then reports through onSuccess or onFailed on
 * that same thread. After onSuccess the caller reads the reply text with getResContent. The reply
 * is kept in one field, so a second post overwrites the first reply.
 */
package com.lanmerix.wxpay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts XML on a thread of its own and keeps the reply for getResContent. */
public class TenpayHttpClient {
	private String resContent;

	public void callHttpPost(final String url, final String postData, final PostSuccess callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(postData.getBytes("UTF-8"));
					out.close();
					// Any status other than 200 fails without reading the body, and resContent
					// keeps its earlier value.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						callback.onFailed();
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0; ) {
						body.write(buf, 0, n);
					}
					in.close();
					resContent = body.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					callback.onFailed();
					return;
				}
				// Reached only once the body has been read and stored, so onSuccess always follows
				// a stored reply.
				callback.onSuccess();
			}
		}).start();
	}

	public void getResContent(PostSuccess.Response response) {
		// Calls back at once with whatever was stored, which is null if no post has succeeded yet.
		response.responseSuccess(resContent);
	}
}
