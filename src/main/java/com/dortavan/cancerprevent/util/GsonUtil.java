package com.dortavan.cancerprevent.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Gson factory for JsonUtils: field names are the JSON keys, no lenient number handling.
 */
public class GsonUtil {
	public static Gson CreateGson() {
		// A default Gson: null fields are left out when serialising.
		return new GsonBuilder().create();
	}
}
