/*
 * Serializes Date values as JSON strings produced by DateTools.dateToString; only writing is
 * customized, so reading dates falls back to Gson's default handling.
 */
package com.intel.ctgathering.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonDateTimeTypeAdapter implements JsonSerializer<Date>{

	@Override
	public JsonElement serialize(Date date, Type type,
			JsonSerializationContext ctx) {
		return new JsonPrimitive(DateTools.dateToString(date));

	}

}
