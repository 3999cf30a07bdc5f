/*
 * Lets GenericsCallback turn a reply body into the requested class by delegating to JsonUtils.
 */
package com.velvinex.eardoctor.utils;

import com.velvinex.eardoctor.utils.okhttp.callback.IGenericsSerializator;

public class JsonGenericsSerializator implements IGenericsSerializator {

	@Override
	public <T> T transform(String response, Class<T> classOfT) {
		return JsonUtils.fromJson(response, classOfT);
	}

}
