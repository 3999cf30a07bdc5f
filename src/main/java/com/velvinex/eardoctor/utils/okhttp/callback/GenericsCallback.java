package com.velvinex.eardoctor.utils.okhttp.callback;

import java.lang.reflect.ParameterizedType;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Reads the reply body as the callback's type argument, e.g. new GenericsCallback&lt;Version&gt;(...) {}
 * gives a Version. onError and onResponse run on the main thread.
 */
public abstract class GenericsCallback<T> {

	private final IGenericsSerializator serializator;

	public GenericsCallback(IGenericsSerializator serializator) {
		this.serializator = serializator;
	}

	@SuppressWarnings("unchecked")
	public T parseNetworkResponse(Response response, int id) throws Exception {
		Class<T> type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		return serializator.transform(response.body().string(), type);
	}

	public abstract void onError(Call call, Exception e, int id);

	public abstract void onResponse(T response, int id);

}
