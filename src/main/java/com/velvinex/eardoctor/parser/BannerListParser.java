/*
 * Parses a response whose "data" field is an array into an ArrayList of Banner, converting each
 * element's text with JsonUtils.
 */
package com.velvinex.eardoctor.parser;

import com.velvinex.eardoctor.model.Banner;
import com.velvinex.eardoctor.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerListParser extends BaseParser {

	@Override
	protected Object parseDataContent(String jsonString)
			throws JSONException {
		JSONObject obj = new JSONObject(jsonString);
        		ArrayList<Banner> DataLists = new ArrayList<Banner>();
            		// A missing or non-array data field yields null here, so an empty list is
            		// returned instead of an error.
            		JSONArray arrayObj = obj.optJSONArray("data");
            if (arrayObj != null) {
                int length = arrayObj.length();
                for ( int i = 0 ; i < length ; i++ ){
                    DataLists.add(JsonUtils.fromJson(arrayObj.getString(i), Banner.class));
                }
            }
        	return DataLists;
	}


}
