/*
 * Reads a whole InputStream into text, logs it and hands it to parseDataContent, which by default
 * converts it with JsonUtils into the class given to the constructor or setClassType. Subclasses
 * override that hook to unwrap a "data" field. Failures end in a null result.
 */
package com.velvinex.eardoctor.parser;

import android.text.TextUtils;

import com.velvinex.eardoctor.network.HttpUtil;
import com.velvinex.eardoctor.utils.JsonUtils;
import com.velvinex.eardoctor.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public class BaseParser implements IParser {

	public static final String TAG = "Parser";

	/** 目标对象转型类 **/
	private Class<?> classType;

	public BaseParser() {
		super();
	}

	/**
	 * 构造
	 * @param clz
	 */
	public BaseParser(Class<?> clz) {
		setClassType(clz);
	}

	/**
	 * 解析
	 * 
	 * @param in
	 */
	@Override
	public Object parse(InputStream in) {
        if (in == null) {
            return null;
        }
        
        try {
            String jsonString = HttpUtil.inputStream2String(in);
            LogUtil.d(TAG, jsonString);
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            // IOException and JSONException are logged and turned into a null result; other
            // exceptions propagate, but the stream is still closed.
            return parseDataContent(jsonString);
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString(), e);
        } finally {
            // The stream is closed here on every path, so callers must not reuse it after parse.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, e.toString(), e);
            }
        }
		return null;
	}

	/**
	 * 
	 * 数据JSON转对象
	 * 
	 * @param jsonString
	 */
	protected Object parseDataContent(String jsonString) throws JSONException{
		return JsonUtils.fromJson(jsonString, getClassType());
	}

	public Class<?> getClassType() {
		return classType;
	}

	/**
	 * @param classType
	 *            the classType to set
	 */
	public void setClassType(Class<?> classType) {
		this.classType = classType;
	}

}
