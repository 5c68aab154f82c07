package com.obnovan.wzt.patient.tool;

import com.google.gson.Gson;

/**
 * Turns a JSON reply into a model. Keys are matched to the model's fields by name (private fields
 * too, getters are not needed); nested objects, lists and non-static inner classes are filled the
 * same way.
 */
public class DataHelper {
	private static DataHelper instance;
	private Gson gson;

	private DataHelper() {
		gson = new Gson();
	}

	public static synchronized DataHelper getInstance() {
		if (instance == null) {
			instance = new DataHelper();
		}
		return instance;
	}

	/**
	 * The json argument is a String or anything whose toString() is the JSON text. Returns null for
	 * null input and for text that does not parse into the class.
	 */
	public <T> T parserJsonToObj(Object json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json.toString(), cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
