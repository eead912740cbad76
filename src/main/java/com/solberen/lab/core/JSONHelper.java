package com.solberen.lab.core;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Turns objects into JSON by their public fields, nested objects included (null fields are left
 * out), and fills objects from JSON through their setters: setName(v) takes the key "name" or
 * "isName".
 */
public class JSONHelper {
	/**
	 * One shared instance. Gson is thread-safe.
	 */
	private static final Gson gson = new Gson();

	public static String toJSON(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T parseObject(String json, Class<T> cls) throws JSONException {
		JSONObject obj = new JSONObject(json);
		T res;
		try {
			// cls needs an accessible no-argument constructor, or this fails as a JSONException.
			res = cls.newInstance();
			for (Method m : cls.getMethods()) {
				String name = m.getName();
				// Only setters with one parameter and at least one letter after "set" count.
				if (!name.startsWith("set") || name.length() < 4 || m.getParameterTypes().length != 1) continue;
				// For example, setPlayerId looks up "playerId" first and then "isPlayerId".
				String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				if (!obj.has(key)) key = "is" + name.substring(3);
				if (!obj.has(key)) continue;
				Class<?> type = m.getParameterTypes()[0];
				Object value;
				// A value of the wrong JSON type throws JSONException here, which passes through
				// unchanged.
				if (type == int.class) value = obj.getInt(key);
				else if (type == long.class) value = obj.getLong(key);
				else if (type == boolean.class) value = obj.getBoolean(key);
				else if (type == float.class) value = (float) obj.getDouble(key);
				else if (type == double.class) value = obj.getDouble(key);
				else value = obj.getString(key);
				// A parameter type not handled above gets a String, so the invoke fails and is
				// rethrown as a JSONException.
				m.invoke(res, value);
			}
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException(e.toString());
		}
		return res;
	}
}
