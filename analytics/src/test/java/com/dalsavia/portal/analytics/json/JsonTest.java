/*
 * Checks that Json.getJson writes only its non-null arguments as keys and keeps time a number.
 */
package com.dalsavia.portal.analytics.json;

import static org.junit.Assert.assertEquals;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

public class JsonTest {

	@Test
	public void leavesOutNullFieldsAndKeepsTimeNumeric() {
		String json = Json.getJson(1700000000000L, "10.0.0.1", "200", null, null, null, null, null, null, "uuid1", "4-V-1",
				null, null, null, null, null, null, null, "BSB", "http://example.com/a", null, null, "42", null);
		JSONObject parsed = (JSONObject) JSONValue.parse(json);
		// Eight of the 24 arguments are non-null, giving eight keys; with every argument null the
		// object is empty.
		assertEquals(8, parsed.size());
		// Comparing with a long works because json-simple reads the number back as Long; a quoted
		// time would fail here.
		assertEquals(1700000000000L, parsed.get("time"));
		assertEquals("http://example.com/a", parsed.get("rdUrl"));
		assertEquals("42", parsed.get("rId"));
		assertEquals("{}", Json.getJson(null, null, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, null, null, null, null, null, null));
	}
}
