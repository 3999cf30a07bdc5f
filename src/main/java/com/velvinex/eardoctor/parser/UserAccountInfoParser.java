/*
 * Converts the response's "data" object into a UserAccount with JsonUtils; a missing or non-object
 * data makes getJSONObject throw, so BaseParser.parse then returns null.
 */
package com.velvinex.eardoctor.parser;

import com.velvinex.eardoctor.model.UserAccount;
import com.velvinex.eardoctor.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountInfoParser extends BaseParser {

	@Override
	protected Object parseDataContent(String jsonString)
			throws JSONException {
		JSONObject obj = new JSONObject(jsonString);
        		JSONObject dataObj = obj.getJSONObject("data");
        	return JsonUtils.fromJson(dataObj.toString(), UserAccount.class);
	}


}
