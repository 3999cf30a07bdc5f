/*
 * Converts the response's "data" object into an OnlineconsultingIndex with JsonUtils; a missing or
 * non-object data makes getJSONObject throw, so BaseParser.parse then returns null instead.
 */
package com.velvinex.eardoctor.parser;

import com.velvinex.eardoctor.model.OnlineconsultingIndex;
import com.velvinex.eardoctor.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineconsultingIndexInfoParser extends BaseParser {

	@Override
	protected Object parseDataContent(String jsonString)
			throws JSONException {
		JSONObject obj = new JSONObject(jsonString);
        		JSONObject dataObj = obj.getJSONObject("data");
        	return JsonUtils.fromJson(dataObj.toString(), OnlineconsultingIndex.class);
	}


}
