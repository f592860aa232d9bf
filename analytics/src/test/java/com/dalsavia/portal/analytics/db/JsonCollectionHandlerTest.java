/*
 * Inserts documents at times 1000, 1500 and 2000 into a freshly dropped collection and checks the
 * bounds of the range queries and of getMaxTime.
 */
package com.dalsavia.portal.analytics.db;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.mongodb.DBCollection;

/** Needs the MongoDB stand-in of stubs/mongodb (README). */
public class JsonCollectionHandlerTest {

	static JsonDbDocument at(long time) {
		JsonDbDocument doc = new JsonDbDocument();
		doc.setTime(time);
		return doc;
	}

	@Test
	public void halfOpenAndClosedRangesAndMaxTime() {
		DBCollection coll = JsonCollectionHandler.getDBCollection("RangeTestDB", "Events");
		coll.getDB().dropDatabase();
		JsonCollectionHandler.insertDocuments(coll, Arrays.asList(at(1000), at(1500), at(2000)));
		// getDocuments leaves out the upper bound (1000 and 1500), while getDocumentsForInterval
		// keeps it (all three). getMaxTime gives the latest time from the given bound on, or -1
		// when no document reaches that bound.
		assertEquals(2, JsonCollectionHandler.getDocuments(coll, 1000L, 2000L).size());
		assertEquals(3, JsonCollectionHandler.getDocumentsForInterval(coll, 1000L, 2000L).size());
		assertEquals(Long.valueOf(2000), JsonCollectionHandler.getMaxTime(coll, 0L));
		assertEquals(Long.valueOf(-1), JsonCollectionHandler.getMaxTime(coll, 2001L));
	}
}
