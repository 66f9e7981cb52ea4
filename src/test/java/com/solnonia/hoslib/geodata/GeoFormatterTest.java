package com.solnonia.hoslib.geodata;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Location text of positions near two places of the built-in tables.
 */
public class GeoFormatterTest {

    @Test
    public void positionSouthOfAnchorage() {
        // Anchorage, AK is at 61.21806, -149.90028; 0.1 degree of latitude is about 6.9 miles.
        assertEquals("7mi S Anchorage, AK", GeoFormatter.formatLocation(61.11806, -149.90028));
    }

    @Test
    public void positionNorthOfReginaNamesTheProvince() {
        // Regina is at 50.45008, -104.61780 in the table, province number 11 (Saskatchewan).
        assertEquals("10mi N Regina, SK", GeoFormatter.formatLocation(50.59500, -104.61780));
    }
}
