/*
 * Wraps one shared Jackson ObjectMapper, configured once in a static block, to turn objects into
 * JSON text and to turn JSON text or trees back into typed objects. Every encode and decode call
 * goes through that mapper and catches its own exceptions. On failure it logs the message and
 * returns an empty string or null instead of throwing, despite the throws clauses.
 */
package com.neusoft.si.base.core.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.SimpleDateFormat;

public class JsonUtil
{
	/**
	 * Public and mutable, so any change a caller makes to it affects every later encode and
	 * decode.
	 */
	public static ObjectMapper om;

	static
	{
		om = new ObjectMapper();

		try
		{
			// Properties whose value is null are left out of encoded JSON.
			om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			om.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);
			om.enable(SerializationFeature.INDENT_OUTPUT);
			om.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL);
			// JSON fields with no matching property are ignored instead of failing the decode, and
			// unrecognised enum names decode as null.
			om.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
			om.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);

			// With timestamps off, Date values are written as text in this pattern and parsed back
			// with the same pattern.
			om.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		}
		catch (Exception ex)
		{
			LogUtil.e(JsonUtil.class.getSimpleName(), ex.getMessage());
		}
	}

	public static String encode(Object obj) throws Exception
	{
		try
		{
			return om.writeValueAsString(obj);
		}
		catch (Exception ex)
		{
			LogUtil.e(JsonUtil.class.getSimpleName(), ex.getMessage());
			// On any serialization error the message is logged and "" is returned in place of
			// JSON.
			return "";
		}
	}

	public static <T> T decode(String jsonString, Class<T> valueType) throws Exception
	{
		try
		{
			return om.readValue(jsonString, valueType);
		}
		catch (Exception ex)
		{
			LogUtil.e(JsonUtil.class.getSimpleName(), ex.getMessage());
			// Malformed or mismatched input yields null, the same result as decoding the JSON
			// literal null.
			return null;
		}
	}

	public static <T> T decode(String jsonString, TypeReference<T> typeReference) throws Exception
	{
		try
		{
			return om.readValue(jsonString, typeReference);
		}
		catch (Exception ex)
		{
			LogUtil.e(JsonUtil.class.getSimpleName(), ex.getMessage());
			return null;
		}
	}

	public static <T> T decode(JsonNode json, Class<T> valueType) throws Exception
	{
		try
		{
			// traverse() turns the tree into a token stream, so the same readValue path is used as
			// for text.
			return om.readValue(json.traverse(), valueType);
		}
		catch (Exception ex)
		{
			LogUtil.e(JsonUtil.class.getSimpleName(), ex.getMessage());
			return null;
		}
	}

	public static <T> T decode(JsonNode json, TypeReference<T> typeReference) throws Exception
	{
		try
		{
			return om.readValue(json.traverse(), typeReference);
		}
		catch (Exception ex)
		{
			LogUtil.e(JsonUtil.class.getSimpleName(), ex.getMessage());
			return null;
		}
	}
}
