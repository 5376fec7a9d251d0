/*
 * Converts between longitude/latitude, mercator coordinates and the screen pixels of a map view,
 * using polynomial tables chosen by latitude band. pointToPixel wraps and clamps the geographic
 * point, converts it with lngLatToMercator, then offsets it from the mercator center by the zoom
 * scale and half the view size. pixelToPoint runs that offset backwards and finishes with
 * mercatorToLngLat. Both directions choose a table row by absolute latitude and pass it to
 * convertor, which applies the row and restores the signs. Points travel as HashMaps keyed
 * "lng"/"lat" or "x"/"y", and bounds must hold "width" and "height".
 */
package cn.zb.commons.geo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class LLMCConvertor {

    // center is given in mercator coordinates
    public HashMap<String, Double> pixelToPoint(HashMap<String, Double> point, double zoom, HashMap<String, Double> center, HashMap<String, Double> bounds) {
        if (point == null)
            return null;
        // Each zoom step halves the scale: zoom 18 gives 1 mercator unit per pixel, and zoom 16
        // gives 4.
        double zoomUnits = Math.pow(2, 18 - zoom);
        // The pixel offset from the view's middle is scaled and added to the center; at zoom 16, x
        // = width/2 + 10 lands 40 units east of center.
        double mcLng = center.get("lng") + zoomUnits * (point.get("x") - bounds.get("width") / 2);
        // y grows downward, so latitude falls as y grows, the inverse of pointToPixel.
        double mcLat = center.get("lat") - zoomUnits * (point.get("y") - bounds.get("height") / 2);
        HashMap<String, Double> lngLat = new HashMap<String, Double>();
        lngLat.put("lng", mcLng);
        lngLat.put("lat", mcLat);
        // The mercator result is turned back into degrees and rounded to six decimals by
        // convertor.
        return mercatorToLngLat(lngLat);
    }

    public HashMap<String, Double> pointToPixel(HashMap<String, Double> point, double zoom, HashMap<String, Double> center, HashMap<String, Double> bounds) {
        if (point == null)
            return null;
        // lngLatToMercator writes the wrapped and clamped values back into the caller's map before
        // converting it.
        point = lngLatToMercator(point);
        double zoomUnits = Math.pow(2, 18 - zoom);
        // Inverse of pixelToPoint, rounded to whole pixels: at zoom 18, a point 100.4 units east
        // of center in a 400-wide view gives x = round(100.4 + 200) = 300.
        double x = (Math.round((point.get("lng") - center.get("lng")) / zoomUnits + bounds.get("width") / 2));
        double y = (Math.round((center.get("lat") - point.get("lat")) / zoomUnits + bounds.get("height") / 2));
        HashMap<String, Double> xy = new HashMap<String, Double>();
        xy.put("x", x);
        xy.put("y", y);
        return xy;
    }

    /**
     * Mercator thresholds in descending order, matched by index to the MC2LL rows. The first
     * threshold that |lat| reaches picks the row, and the final 0 catches every value left over.
     */
    private double[] MCBAND = { 12890594.86, 8362377.87, 5591021, 3481989.83, 1678043.12, 0 };

    /**
     * Degree thresholds in descending order, matched by index to the LL2MC rows; latitude 40 first
     * reaches 30, so row 3 is used.
     */
    private int[] LLBAND = { 75, 60, 45, 30, 15, 0 };

    /**
     * Each row gives, as convertor reads it, a longitude offset and factor at indexes 0–1, seven
     * latitude polynomial coefficients at indexes 2–8, and the divisor for |lat| at index 9.
     */
    private double[][] MC2LL = { { 1.410526172116255e-8, 0.00000898305509648872, -1.9939833816331, 200.9824383106796, -187.2403703815547, 91.6087516669843, -23.38765649603339, 2.57121317296198, -0.03801003308653, 1.73379812E7 },
            { -7.435856389565537e-9, 0.000008983055097726239, -0.78625201886289, 96.32687599759846, -1.85204757529826, -59.36935905485877, 47.40033549296737, -16.50741931063887, 2.28786674699375, 1.026014486E7 },
            { -3.030883460898826e-8, 0.00000898305509983578, 0.30071316287616, 59.74293618442277, 7.357984074871, -25.38371002664745, 13.45380521110908, -3.29883767235584, 0.32710905363475, 6856817.37 },
            { -1.981981304930552e-8, 0.000008983055099779535, 0.03278182852591, 40.31678527705744, 0.65659298677277, -4.44255534477492,
                    0.85341911805263, 0.12923347998204, -0.04625736007561, 4482777.06 },
            { 3.09191371068437e-9, 0.000008983055096812155, 0.00006995724062, 23.10934304144901, -0.00023663490511, -0.6321817810242, -0.00663494467273, 0.03430082397953, -0.00466043876332, 2555164.4 },
            { 2.890871144776878e-9, 0.000008983055095805407, -3.068298e-8, 7.47137025468032, -0.00000353937994, -0.02145144861037, -0.00001234426596, 0.00010322952773, -0.00000323890364, 826088.5 } };

    /**
     * Same layout as MC2LL, used for the geographic-to-mercator direction.
     */
    private double[][] LL2MC = { { -0.0015702102444, 111320.7020616939, 1704480524535203.0, -10338987376042340.0, 26112667856603880.0, -35149669176653700.0, 26595700718403920.0, -10725012454188240.0, 1800819912950474.0, 82.5 },
            { 0.0008277824516172526, 111320.7020463578, 647795574.6671607, -4082003173.641316, 10774905663.51142, -15171875531.51559, 12053065338.62167, -5124939663.577472, 913311935.9512032, 67.5 },
            { 0.00337398766765, 111320.7020202162, 4481351.045890365, -23393751.19931662, 79682215.47186455, -115964993.2797253, 97236711.15602145, -43661946.33752821, 8477230.501135234, 52.5 },
            { 0.00220636496208, 111320.7020209128, 51751.86112841131, 3796837.749470245, 992013.7397791013, -1221952.21711287, 1340652.697009075, -620943.6990984312, 144416.9293806241, 37.5 },
            { -0.0003441963504368392, 111320.7020576856, 278.2353980772752, 2485758.690035394, 6070.750963243378, 54821.18345352118, 9540.606633304236, -2710.55326746645, 1405.483844121726, 22.5 },
            { -0.0003218135878613132, 111320.7020701615, 0.00369383431289, 823725.6402795718, 0.46104986909093, 2351.343141331292, 1.58060784298199, 8.77738589078284, 0.37238884252424, 7.45 } };

    public HashMap<String, Double> mercatorToLngLat(HashMap<String, Double> point) {
        double[] mc = null;
        HashMap<String, Double> mcXY = new HashMap<String, Double>();
        // The band is chosen from absolute values, so both hemispheres share a row; convertor
        // takes the signs from the original point.
        mcXY.put("lng", Math.abs(point.get("lng")));
        mcXY.put("lat", Math.abs(point.get("lat")));
        // Example: |lat| = 4,000,000 is below the first three thresholds and at least
        // 3,481,989.83, so MC2LL[3] is chosen.
        for (int i = 0; i < MCBAND.length; i++) {
            if (mcXY.get("lat") >= MCBAND[i]) {
                mc = MC2LL[i];
                break;
            }
        }
        if (mc != null)
            return convertor(point, mc);
        else
            return null;
    }

    public HashMap<String, Double> lngLatToMercator(HashMap<String, Double> point) {
        // Longitude wraps with a period of 360, so 190 becomes -170. Latitude is held within
        // [-74, 74], so 80 becomes 74.
        point.put("lng", getLoop(point.get("lng"), -180, 180));
        point.put("lat", getRange(point.get("lat"), -74, 74));
        double[] mc = null;
        for (int i = 0; i < LLBAND.length; i++) {
            // The absolute value picks the row, so south mirrors north as in mercatorToLngLat.
            if (Math.abs(point.get("lat")) >= LLBAND[i]) {
                mc = LL2MC[i];
                break;
            }
        }
        if (mc == null) {
            for (int i = LLBAND.length - 1; i >= 0; i--) {
                if (point.get("lat") <= LLBAND[i]) {
                    mc = LL2MC[i];
                    break;
                }
            }
        }
        // convertor receives the point after wrapping and clamping, so the results always fall
        // inside the tables' latitude range.
        return convertor(point, mc);
    }

    /**
     * Shifts lng by the period b - a until it lies in [a, b]; a value exactly equal to a or b
     * stays as it is.
     */
    private double getLoop(double lng, Integer a, Integer b) {
        while (lng > b) {
            lng -= b - a;
        }
        while (lng < a) {
            lng += b - a;
        }
        return lng;
    }

    /**
     * Clamps lat into [a, b]; a null bound leaves that side open.
     */
    private double getRange(double lat, Integer a, Integer b) {
        if (a != null)
            lat = Math.max(lat, a);
        if (b != null)
            lat = Math.min(lat, b);
        return lat;
    }

    private HashMap<String, Double> convertor(HashMap<String, Double> point, double[] mc) {
        if (point == null || mc == null)
            return null;
        // Longitude is linear in |lng|: mc[0] + mc[1] × |lng|.
        double lng = mc[0] + mc[1] * Math.abs(point.get("lng"));
        // Latitude is a sixth-degree polynomial in c = |lat| / mc[9], with coefficients mc[2]
        // through mc[8].
        double c = Math.abs(point.get("lat")) / mc[9];
        double lat = mc[2] + mc[3] * c + mc[4] * Math.pow(c, 2) + mc[5] * Math.pow(c, 3) + mc[6] * Math.pow(c, 4) + mc[7] * Math.pow(c, 5) + mc[8] * Math.pow(c, 6);

        // The signs are reapplied from the input, so each table row only has to cover non-negative
        // values.
        lng *= (point.get("lng") < 0 ? -1 : 1);
        lat *= (point.get("lat") < 0 ? -1 : 1);

        // Values keep at most six decimals, so 116.4039827 becomes 116.403983.
        // Locale.ROOT writes a '.' whatever the default locale, so parseDouble can read it back.
        DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.ROOT));
        lng = Double.parseDouble(df.format(lng));
        lat = Double.parseDouble(df.format(lat));

        HashMap<String, Double> lngLat = new HashMap<String, Double>();
        lngLat.put("lng", lng);
        lngLat.put("lat", lat);
        return lngLat;
    }
}
