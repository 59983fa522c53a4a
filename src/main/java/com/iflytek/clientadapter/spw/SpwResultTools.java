/*
 * Converts between a map from integer index to string lists and a JSON array of string arrays,
 * where each position in the array is a map key. hashMapToString writes each list at its key's
 * position, and stringToHashMap reads each inner array back under its position. For example, {0:
 * [a], 2: [b]} becomes [["a"],null,["b"]], and reading that back gives {0: [a], 2: [b]} again,
 * because the null element is skipped.
 */
package com.iflytek.clientadapter.spw;

import android.text.TextUtils;

import com.iflytek.utils.log.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpwResultTools {

	private static final String TAG = "SpwResultTools";

	public static String hashMapToString(
			HashMap<Integer, List<String>> hashMap) throws JSONException {
		String result = null;
		// Null and empty maps both give null rather than an empty JSON array.
		if (hashMap == null) {
			Logging.d("SpwResultTools",
					"hashMapToString:hashmap is null ");
			return result;
		}

		int size = hashMap.size();
		if (size == 0) {
			Logging.d("SpwResultTools",
					"hashMapToString:hashmap size equal 0");
			return result;
		}
		JSONArray array = new JSONArray();
		int poisize = 0;
		for (Integer key : hashMap.keySet()) {
			// Null and negative keys are skipped, so their entries are never written; poisize ends
			// as the largest key plus one.
			if (key != null && key >= poisize) {
				poisize = key + 1;
			}
		}
		// Keys 0 up to the largest key are read. For example, keys {0, 2} read 0, 1 and 2, so the
		// entry under 2 is written.
		for (int i = 0; i < poisize; i++) {
			JSONArray arrayChild = new JSONArray();
			List<String> value = hashMap.get(i);
			// Missing keys are left out; Android's JSONArray.put(index, value) fills skipped
			// positions with null.
			if (value == null) {
				continue;
			}
			for (int j = 0; j < value.size(); j++) {
			
				arrayChild.put(j, value.get(j));
			}
			array.put(i,arrayChild);
		}
		Logging.d(TAG, "array.toString():---"+array.toString());
		result= array.toString();
		return result;
	}

	public static HashMap<Integer, List<String>> stringToHashMap(String poi)
			throws JSONException {
		// Null or empty input returns null; malformed JSON throws JSONException from the JSONArray
		// constructor.
		if (TextUtils.isEmpty(poi)) {
			Logging.d(TAG, "stringToHashMap:String is null");
			return null;
		}
		HashMap<Integer, List<String>> result = new HashMap<Integer, List<String>>();

	 	JSONArray array = new JSONArray(poi);
	 	int size = array.length();
	 	for (int i = 0; i < size ; i++) {
	 		Logging.d("SpwResultTools", "stringToHashMap: "+i);
	 		JSONArray arrayChild = array.optJSONArray(i);
	 		List<String> item = new ArrayList<String>();
	 		// An element that is not an array adds no entry, so every key that is present still
	 		// matches its array position.
	 		if(arrayChild != null ){
	 			int len = arrayChild.length();
	 			for (int j = 0; j < len ; j++) {
	 				String tmp = arrayChild.optString(j);
	 				item.add(tmp);
	 			}
	 			result.put(i, item);
	 			Logging.d(TAG, "result:"+i+"----"+result);
	 		}else {
				Logging.d(TAG, "stringToHashMap:arrayChild is null!");
			}
		}
	 	Logging.d(TAG, "result:---"+result);
	 	return result;
	}

}
