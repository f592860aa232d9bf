/*
 * Checks how CircleCatalog maps an msisdn to its circle. A longer series must win over a shorter
 * one. Inputs with the wrong length or country-code form must give null.
 */
package com.dalsavia.portal.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CircleCatalogTest {

  @Test
  public void fiveDigitSeriesBeforeFourDigitSeries() throws Exception {
    CircleCatalog catalog = new CircleCatalog();
    // "919190312345" is expected to resolve to MP and Chattisgarh through its five-digit series.
    assertEquals("MP and Chattisgarh", catalog.getCircleInfObj("919190312345").getCircleName());
    assertEquals("HR", catalog.getCircleInfObj("919812345678").getCircleShortName());
    // With no matching series the result is null, not an exception.
    assertNull(catalog.getCircleInfObj("919999345678"));
  }

  @Test
  public void rejectsWrongLengthAndCountryCode() throws Exception {
    CircleCatalog catalog = new CircleCatalog();
    assertNull(catalog.getCircleInfObj(null));
    assertNull(catalog.getCircleInfObj("919812"));
    assertNull(catalog.getCircleInfObj("9198123456789012"));
    assertNull(catalog.getCircleInfObj("+919812345678"));
    // Seven digits already resolve, while the six-digit "919812" does not.
    assertEquals("IDEA", catalog.getCircleInfObj("9198123").getOperatorName());
  }
}
