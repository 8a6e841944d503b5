/*
 * Shares one Gson instance for converting objects to and from JSON.
 */
package com.solrovel.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collection;

//JSON转换帮助类
public class JsonHelper {

	private static final Gson gson = new Gson();

	public static String toJSON(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T parseObject(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	//按集合类型与元素类型解析列表
	public static Collection<?> parseCollection(String json, Class<?> collectionClass, Class<?> elementClass) {
		// Builds the full generic type. For example, ArrayList.class with NewsEntity.class parses
		// into an ArrayList<NewsEntity>.
		return gson.fromJson(json, TypeToken.getParameterized(collectionClass, elementClass).getType());
	}
}
