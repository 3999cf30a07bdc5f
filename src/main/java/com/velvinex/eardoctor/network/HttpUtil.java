package com.velvinex.eardoctor.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class HttpUtil {

	/** JVM system property naming the server that every request goes to, e.g. http://127.0.0.1:8080 */
	public static final String SERVER_PROPERTY = "eardoctor.server";

	/**
	 * 读取输入流为字符串(UTF-8)
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * The same path and query on the server that the setting names; the url as it is when the
	 * setting is unset.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty() || url == null) {
			return url;
		}
		URI uri = URI.create(url);
		String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
		return server.replaceAll("/+$", "") + uri.getRawPath() + query;
	}

}
