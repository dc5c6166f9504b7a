/*
 * Turns JSON object text into nested HashMaps and ArrayLists by walking the Gson tree recursively.
 */
package meltavex.utils.sdk.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON 转 HashMap：对象为 HashMap，数组为 ArrayList，其余值保留为字符串
 */
public class Hashon {

	public HashMap<String, Object> fromJson(String json) {
		// The top level must be a JSON object; an array or a primitive makes getAsJsonObject
		// throw.
		return toMap(JsonParser.parseString(json).getAsJsonObject());
	}

	private HashMap<String, Object> toMap(JsonObject obj) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
			map.put(e.getKey(), toValue(e.getValue()));
		}
		return map;
	}

	private Object toValue(JsonElement e) {
		if (e.isJsonObject()) {
			return toMap(e.getAsJsonObject());
		}
		// Array items go through toValue as well, so [1,{"a":2}] becomes a list holding "1" and a
		// map of "a" to "2". JSON null becomes Java null.
		if (e.isJsonArray()) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (JsonElement item : (JsonArray) e) {
				list.add(toValue(item));
			}
			return list;
		}
		//数字保持原文，例如 "106"
		return e.isJsonNull() ? null : e.getAsString();
	}
}
