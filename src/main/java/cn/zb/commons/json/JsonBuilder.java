/*
 * Builds a JSON object as text in a buffer that opens with a brace, and each append adds a quoted
 * key, a colon, the value and a trailing comma. toJSON drops the last comma and closes the brace.
 * The static helpers build small fixed objects and arrays without an instance. fastjson serializes
 * an instance through CostomSerializer, which writes this finished text.
 */
package cn.zb.commons.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType(serializer = CostomSerializer.class)
public class JsonBuilder implements Serializable, JsonSerializable {
    private StringBuilder json;

    public JsonBuilder() {
        json = new StringBuilder();
        json.append("{");
    }

    public JsonBuilder(int buffersize) {
        json = new StringBuilder(buffersize);
        json.append("{");
    }

    public JsonBuilder(String key, Object object) {
        this();
        append(key, object);
    }

    /**
     * The value goes through fastjson first, so strings are quoted and objects become nested JSON,
     * whereas appendObject inserts toString() output as it is.
     */
    public JsonBuilder append(String key, Object object) {
        appendKey(json, key).append(JSON.toJSONString(object)).append(",");
        return this;
    }

    public JsonBuilder appendObject(String key, Object object) {
        appendKey(json, key).append(object).append(",");
        return this;
    }

    public JsonBuilder appendJsonStr(String key, String jsonStr) {
        appendKey(json, key).append(jsonStr).append(",");
        return this;
    }


    /**
     * Example: after append("a", 1) the buffer is {"a":1, and trimming the comma gives {"a":1}.
     * With no entries the buffer is just { (length 1), so nothing is trimmed and the result is {}.
     */
    public String toJSON() {
        String s = String.valueOf(json);
        if (1 < s.length()) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "}";
    }

    @Override
    public String toJsonString(int view) {
        return toJSON();
    }

    @Override
    public String toString() {
        return toJSON();
    }


    public static String toJSON(Object json) {
        return JSON.toJSONString(json);
    }


    public static String buildEmptyObj() {
        return "{}";
    }

    public static String buildEmptyObj(String key) {
        StringBuilder json = new StringBuilder("{");
        return String.valueOf(appendKey(json, key).append("{}}"));
    }

    public static String buildEmptyArray() {
        return "[]";
    }

    public static String buildEmptyArray(String key) {
        StringBuilder json = new StringBuilder("{");
        return String.valueOf(appendKey(json, key).append("[]}"));
    }

    private static StringBuilder appendKey(StringBuilder json, String key) {
        return json.append("\"").append(key).append("\"").append(":");
    }

}
