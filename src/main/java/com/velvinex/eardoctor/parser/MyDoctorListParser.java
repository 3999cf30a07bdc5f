/*
 * Parses a response whose "data" field is an array into an ArrayList of MyDoctor, converting each
 * element's text with JsonUtils.
 */
package com.velvinex.eardoctor.parser;

import com.velvinex.eardoctor.model.MyDoctor;
import com.velvinex.eardoctor.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDoctorListParser extends BaseParser {

	@Override
	protected Object parseDataContent(String jsonString)
			throws JSONException {
		JSONObject obj = new JSONObject(jsonString);
        		ArrayList<MyDoctor> DataLists = new ArrayList<MyDoctor>();
            		// A missing or non-array data field yields null here, so an empty list is
            		// returned instead of an error.
            		JSONArray arrayObj = obj.optJSONArray("data");
            if (arrayObj != null) {
                int length = arrayObj.length();
                for ( int i = 0 ; i < length ; i++ ){
                    DataLists.add(JsonUtils.fromJson(arrayObj.getString(i), MyDoctor.class));
                }
            }
        	return DataLists;
	}


}
