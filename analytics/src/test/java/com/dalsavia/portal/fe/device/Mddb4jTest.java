/*
 * Checks that a user-agent string naming a listed handset yields true with its display name and
 * group type 1, while an unrecognised agent yields false, a null name and group type 2, and
 * "smart" maps to 0.
 */
package com.dalsavia.portal.fe.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Mddb4jTest {

	@Test
	public void findsListedDeviceAndGroupsUnknownAsLow() {
		Mddb4j mddb4j = new Mddb4j();
		assertTrue(mddb4j.getDeviceFromUA(null, "NokiaE63/UC Browser7.9.0.102/28/355"));
		assertEquals("Nokia E63", mddb4j.GetName());
		assertEquals(1, Mddb4j.getDeviceGroupType(mddb4j.GetGroup_name()));

		Mddb4j unknown = new Mddb4j();
		assertFalse(unknown.getDeviceFromUA(null, "UnknownPhone/1.0"));
		assertNull(unknown.GetName());
		assertEquals(2, Mddb4j.getDeviceGroupType(unknown.GetGroup_name()));
		assertEquals(0, Mddb4j.getDeviceGroupType("smart"));
	}
}
