/*
 * Returns an OrderPay built from "data" when the top-level "result" is true, and otherwise a
 * BaseResponse holding the "message" text and the false result as its code.
 */
package com.velvinex.eardoctor.parser;

import com.velvinex.eardoctor.model.BaseResponse;
import com.velvinex.eardoctor.model.OrderPay;
import com.velvinex.eardoctor.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayInfoParser extends BaseParser {

	@Override
	protected Object parseDataContent(String jsonString)
			throws JSONException {
		JSONObject obj = new JSONObject(jsonString);
        		// data is read before result is checked, so a missing data object throws and makes
        		// parse return null even for a failed result.
        		JSONObject dataObj = obj.getJSONObject("data");
        		boolean resultObj = obj.optBoolean("result");
        		String messageObj = obj.optString("message");
        		Object o;
        		if(resultObj){
                		o = JsonUtils.fromJson(dataObj.toString(), OrderPay.class);

        		}else{
        			BaseResponse response = new BaseResponse();
        			response.setMsg(messageObj);
        			response.setCode(resultObj);
        			o = response;
        		}
        	return o;
	}


}
