/*
 * Stand-in for the analytics library's MapBuilder, which no package registry serves: it gathers
 * an event's fields into the map that EasyTracker.send logs. Compiled with the app from stubs/.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
	private Map<String, String> map = new LinkedHashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder b = new MapBuilder();
		b.map.put("category", category);
		b.map.put("action", action);
		b.map.put("label", label);
		b.map.put("value", value == null ? null : String.valueOf(value));
		return b;
	}

	public Map<String, String> build() {
		return map;
	}
}
