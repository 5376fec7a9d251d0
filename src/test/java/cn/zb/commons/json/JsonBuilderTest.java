/*
 * Checks JsonBuilder's exact output: an empty builder gives {}, strings are quoted with inner
 * double quotes escaped, and appendJsonStr inserts raw JSON without quotes. A nested builder is
 * written as an object whether appended directly, inside a list or inside a map.
 */
package cn.zb.commons.json;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

public class JsonBuilderTest {

    @Test
    public void buildsFlatObjects() {
        assertEquals("{}", new JsonBuilder().toJSON());
        // The exact string also fixes the output order, which is insertion order: a, b, then c.
        assertEquals("{\"a\":1,\"b\":\"x\\\"y\",\"c\":[1,2]}",
                new JsonBuilder().append("a", 1).append("b", "x\"y").appendJsonStr("c", "[1,2]").toJSON());
    }

    @Test
    public void nestedBuilderIsWrittenAsAnObject() {
        JsonBuilder inner = new JsonBuilder("a", 1);
        assertEquals("{\"inner\":{\"a\":1}}", new JsonBuilder().append("inner", inner).toJSON());
        assertEquals("{\"l\":[{\"a\":1}],\"m\":{\"k\":{\"a\":1}}}", new JsonBuilder()
                .append("l", Collections.singletonList(inner))
                .append("m", Collections.singletonMap("k", inner)).toJSON());
    }
}
