/*
 * Runs small checks on utility classes. NumberUtils compares numbers of different boxed types,
 * UuidSimulator makes ids that UuidHelper decodes back, XMLUtils reads text and ints by XPath, and
 * McClientUtil builds, splits and compares cache keys.
 */
package cn.zb.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.zb.commons.util.id.UuidSimulator;
import cn.zb.commons.util.storage.McClientUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.dom4j.Document;
import org.junit.Test;

public class UtilsTest {

    @Test
    public void comparesNumbersOfMixedTypes() {
        assertEquals(-1, NumberUtils.compare(1, 2L));
        assertEquals(1, NumberUtils.compare(1.5, 1));
        // A BigDecimal of 1.5 compares equal to the int 1 here; the expected 0 fixes this
        // behavior.
        assertEquals(0, NumberUtils.compare(new BigDecimal("1.5"), 1));
        // equals compares by numeric value across types, so 3L equals the short 3.
        assertTrue(NumberUtils.equals(3L, (short) 3));
    }

    @Test
    public void generatedUuidIsReadBack() {
        UuidSimulator simulator = new UuidSimulator(3);
        long time = 1700000000123L;
        long first = simulator.generateId(time, 2);
        long second = simulator.generateId(time, 2);
        // From 1700000000123 ms the id keeps whole seconds, so getTimeFromId gives 1700000000 and
        // getDateFromId loses the 123 ms.
        assertEquals(1700000000L, UuidHelper.getTimeFromId(first));
        assertEquals(1700000000000L, UuidHelper.getDateFromId(first).getTime());
        assertEquals(3, UuidHelper.getIdcIdFromId(first));
        assertEquals(2, UuidHelper.getBizFlag(first));
        assertEquals(1, UuidHelper.getSeqFromId(first));
        // Two ids made with the same time and flag get sequence numbers 1 and then 2.
        assertEquals(2, UuidHelper.getSeqFromId(second));
    }

    @Test
    public void readsXmlByXPath() {
        Document doc = XMLUtils.parse("<a><b>hi</b><n>0x10</n><bad>x</bad></a>");
        assertEquals("hi", XMLUtils.getValueAsText(doc, "/a/b"));
        // The text 0x10 is read as hex, giving 16.
        assertEquals(16, XMLUtils.getValueAsInt(doc, "/a/n", 0));
        assertEquals(7, XMLUtils.getValueAsInt(doc, "/a/missing", 7));
        // Text that cannot be read as an int falls back to the default, just like a missing node.
        assertEquals(7, XMLUtils.getValueAsInt(doc, "/a/bad", 7));
        assertNull(XMLUtils.getValueAsText(doc, "/a/missing"));
        // Malformed XML gives null rather than throwing.
        assertNull(XMLUtils.parse("<a><b></a>"));
    }

    @Test
    public void buildsAndSplitsCacheKeys() {
        String[] keys = McClientUtil.getKeys(new Object[] {1, 2}, ".u");
        assertArrayEquals(new String[] {"1.u", "2.u"}, keys);
        // getRawKeysLong strips the suffix and parses what is left as Long.
        assertArrayEquals(new Long[] {1L, 2L}, McClientUtil.getRawKeysLong(keys));
        assertEquals("1.x.u", McClientUtil.getKey(1, "x", ".u"));
        assertArrayEquals(new String[] {"2.u"}, McClientUtil.getMissingValueKeys(keys, Collections.singletonList("1.u")));
        // getMissingValueKeys returns the keys that have no value, and null rather than an empty
        // array when none are missing.
        assertNull(McClientUtil.getMissingValueKeys(keys, Arrays.asList("1.u", "2.u")));
        // getDiffIds returns the ids absent from the list: from {1, 3} minus [1] it gives {3}.
        assertArrayEquals(new Long[] {3L}, McClientUtil.getDiffIds(new Long[] {1L, 3L}, Collections.singletonList(1L)));
    }
}
