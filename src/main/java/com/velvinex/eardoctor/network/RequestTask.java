/*
 * Sends one request on the AsyncTask worker thread, taking URL and method from the first
 * TaskParams and the body from postParams or the multipart entity. It then hands the parser's
 * object in a TaskResult to the listener from onPostExecute. Call the setters before execute,
 * since doInBackground reads those fields. Any exception is logged and leaves retObj null.
 */
package com.velvinex.eardoctor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.velvinex.eardoctor.parser.IParser;
import com.velvinex.eardoctor.utils.LogUtil;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Runs one HTTP request off the main thread ("httpmethod" GET, POST with form fields, or
 * POST_FILE with a multipart body), reads the reply with the parser and hands the result to the
 * listener on the main thread. A failed request or parser gives a result whose retObj is null.
 */
public class RequestTask extends AsyncTask<TaskParams, Void, TaskResult> {

	private static final String TAG = "RequestTask";

	private final Context context;
	private final IParser parser;
	/**
	 * Only read for POST_FILE; the three-argument constructor leaves it null.
	 */
	private MultipartEntity entity;
	private ITaskFinishListener taskFinishListener;
	private List<NameValuePair> postParams;
	private String type;

	public RequestTask(Context context, IParser parser, ITaskFinishListener taskFinishListener) {
		this.context = context;
		this.parser = parser;
		this.taskFinishListener = taskFinishListener;
	}

	public RequestTask(Context context, IParser parser, MultipartEntity entity, ITaskFinishListener taskFinishListener) {
		this(context, parser, taskFinishListener);
		this.entity = entity;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPostParams(List<NameValuePair> postParams) {
		this.postParams = postParams;
	}

	public void setTaskFinishListener(ITaskFinishListener taskFinishListener) {
		this.taskFinishListener = taskFinishListener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		TaskResult result = new TaskResult();
		// The URL is moved onto the server named by the eardoctor.server property when that
		// property is set.
		String url = HttpUtil.serverUrl((String) params[0].get("url"));
		String method = (String) params[0].get("httpmethod");
		LogUtil.d(TAG, method + " " + url + (type == null ? "" : " type=" + type));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting for more than 15 s, or waiting more than 30 s for data, throws, which
			// ends in a null retObj.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if ("POST".equals(method)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder body = new StringBuilder();
				// With no params set, the POST still goes out with an empty body.
				if (postParams != null) {
					for (NameValuePair pair : postParams) {
						if (body.length() > 0) {
							body.append('&');
						}
						// Names and values are URL-encoded in UTF-8 and a null value is sent
						// empty, e.g. ("q", "a b") gives q=a+b, and each later pair is preceded by
						// &.
						body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
					}
				}
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.toString().getBytes("UTF-8"));
				}
			} else if ("POST_FILE".equals(method)) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				try (OutputStream out = conn.getOutputStream()) {
					entity.writeTo(out);
				}
			}
			// Any method other than POST or POST_FILE, null included, is sent as the default GET;
			// getInputStream throws for status codes of 400 and up, so such replies also end with
			// a null retObj.
			InputStream in = conn.getInputStream();
			result.retObj = parser.parse(in);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString(), e);
			result.retObj = null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (taskFinishListener != null) {
			taskFinishListener.onTaskFinished(result);
		}
	}

}
