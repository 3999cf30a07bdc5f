/*
 * Builds a GET from the stored url, rewritten by HttpUtil.serverUrl, and runs it on one shared
 * OkHttp client. The outcome is posted to a main-looper Handler; parsing happens on OkHttp's
 * thread before the post.
 */
package com.velvinex.eardoctor.utils.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.velvinex.eardoctor.network.HttpUtil;
import com.velvinex.eardoctor.utils.okhttp.callback.GenericsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttpUtils.get().url(url).build().execute(callback): an asynchronous GET whose result reaches
 * the callback on the main thread.
 */
public class OkHttpUtils {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	private String url;

	public static OkHttpUtils get() {
		return new OkHttpUtils();
	}

	public OkHttpUtils url(String url) {
		this.url = url;
		return this;
	}

	public OkHttpUtils build() {
		return this;
	}

	public <T> void execute(GenericsCallback<T> callback) {
		Handler main = new Handler(Looper.getMainLooper());
		Request request = new Request.Builder().url(HttpUtil.serverUrl(url)).build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				main.post(() -> callback.onError(call, e, 0));
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// A non-2xx status becomes an IOException and goes to onError, like a network
					// failure.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					// The body is read and parsed off the main thread; a parse exception also
					// reaches onError.
					T result = callback.parseNetworkResponse(response, 0);
					main.post(() -> callback.onResponse(result, 0));
				} catch (Exception e) {
					main.post(() -> callback.onError(call, e, 0));
				} finally {
					// Closes the response on every path, after its body has been read.
					response.close();
				}
			}
		});
	}

}
