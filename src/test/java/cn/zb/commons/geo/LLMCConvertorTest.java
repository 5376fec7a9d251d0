/*
 * Checks LLMCConvertor's conversion between longitude/latitude and Mercator coordinates. It covers
 * forward values against expected coordinates, round trips back to degrees, symmetry between
 * hemispheres, the limit on latitudes beyond a band, and conversion of a point to screen pixels
 * and back. Points travel as HashMaps keyed "lng"/"lat", pixels as "x"/"y", and bounds as
 * "width"/"height", all built by the map helper. Each test object holds one convertor instance.
 */
package cn.zb.commons.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class LLMCConvertorTest {

    private final LLMCConvertor convertor = new LLMCConvertor();

    /**
     * Builds a two-entry map; if both keys are equal, only the second value is kept.
     */
    private static HashMap<String, Double> map(String k1, double v1, String k2, double v2) {
        HashMap<String, Double> map = new HashMap<String, Double>();
        map.put(k1, v1);
        map.put(k2, v2);
        return map;
    }

    /**
     * Runs the forward and then the inverse conversion, so tests can compare output with input to
     * 1e-5 degrees; precision lost in either direction shows here.
     */
    private HashMap<String, Double> roundTrip(double lng, double lat) {
        return convertor.mercatorToLngLat(convertor.lngLatToMercator(map("lng", lng, "lat", lat)));
    }

    @Test
    public void lngLatToMercatorAndBack() {
        HashMap<String, Double> mc = convertor.lngLatToMercator(map("lng", 116.404, "lat", 39.915));
        // Expected Mercator values are checked with a tolerance of 200 units on each axis.
        assertEquals(12958175, mc.get("lng"), 200);
        assertEquals(4825923, mc.get("lat"), 200);
        HashMap<String, Double> back = roundTrip(116.404, 39.915);
        assertEquals(116.404, back.get("lng"), 1e-5);
        assertEquals(39.915, back.get("lat"), 1e-5);
    }

    @Test
    public void southMirrorsNorth() {
        HashMap<String, Double> north = convertor.lngLatToMercator(map("lng", -70.0, "lat", 50.0));
        HashMap<String, Double> south = convertor.lngLatToMercator(map("lng", -70.0, "lat", -50.0));
        // The same longitude at opposite latitudes must give Mercator latitudes of opposite sign.
        assertEquals(-north.get("lat"), south.get("lat"), 1e-6);
        assertEquals(-50.0, roundTrip(-70.0, -50.0).get("lat"), 1e-5);
    }

    @Test
    public void latitudePastTheBandIsHeldAtItsEdge() {
        HashMap<String, Double> edge = convertor.lngLatToMercator(map("lng", 10.0, "lat", 74.0));
        HashMap<String, Double> past = convertor.lngLatToMercator(map("lng", 10.0, "lat", 80.0));
        assertTrue(past.get("lat") > 0);
        // Latitudes of 74 and 80 must give the same Mercator latitude, so anything past the band
        // is held at its edge; -80 gives the negated edge.
        assertEquals(edge.get("lat"), past.get("lat"), 1e-6);
        assertEquals(-edge.get("lat"), convertor.lngLatToMercator(map("lng", 10.0, "lat", -80.0)).get("lat"), 1e-6);
    }

    @Test
    public void pointToPixelAndBack() {
        HashMap<String, Double> center = convertor.lngLatToMercator(map("lng", 116.40, "lat", 39.91));
        HashMap<String, Double> bounds = map("width", 800.0, "height", 600.0);
        HashMap<String, Double> pixel = convertor.pointToPixel(map("lng", 116.41, "lat", 39.92), 15, center, bounds);
        // The target lies north-east of the center, and the test expects its y above the middle of
        // the 600-high bounds (300), so pixel y grows downward here.
        assertTrue(pixel.get("y") < 300);
        HashMap<String, Double> back = convertor.pixelToPoint(pixel, 15, center, bounds);
        assertEquals(116.41, back.get("lng"), 1e-4);
        assertEquals(39.92, back.get("lat"), 1e-4);
    }
}
