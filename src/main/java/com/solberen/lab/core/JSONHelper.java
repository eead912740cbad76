package com.solberen.lab.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

/**
 * Turns objects into JSON by their public fields, nested objects included, and fills objects back
 * from JSON by field name; null fields are left out.
 */
public class JSONHelper {
	private static final Gson gson = new Gson();

	public static String toJSON(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T parseObject(String json, Class<T> cls) throws JSONException {
		try {
			T res = gson.fromJson(json, cls);
			if (res == null) throw new JSONException("empty JSON");
			return res;
		} catch (JsonParseException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
