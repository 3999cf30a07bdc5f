/*
 * Parses JSON into a given class with one Gson instance shared by all calls.
 */
package com.velvinex.eardoctor.utils;

import com.google.gson.Gson;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	/**
	 * JSON文本转对象
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

}
