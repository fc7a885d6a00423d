/*
 * Parses JSON text into a map with json-simple and turns its checked ParseException into an
 * unchecked one.
 */
package com.ixrorio.hsp.util;

import java.util.Map;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class SimpleJsonParser {
	/** Parses a JSON object; text that is no JSON throws IllegalArgumentException. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> json2Map(String json) {
		try {
			return (Map<String, Object>) new JSONParser().parse(json);
		} catch (ParseException e) {
			// The message carries the whole input text for diagnosis.
			throw new IllegalArgumentException("Not JSON: " + json, e);
		}
	}
}
