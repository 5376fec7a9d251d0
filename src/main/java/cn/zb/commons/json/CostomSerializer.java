package cn.zb.commons.json;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;

public class CostomSerializer implements ObjectSerializer {

    @Override
    public void write(JSONSerializer jsonSerializer, Object object, Object fieldName, Type fieldType, int features) throws IOException {
        // Anything that does not implement JsonSerializable writes nothing at all, not even null.
        if (!(object instanceof JsonSerializable)) {
            return;
        }
        JsonSerializable jsonSerializable = (JsonSerializable)object;
        // Always renders with DEFAULT_VIEW. The field name, declared type and feature arguments
        // are ignored. The text is JSON already, so it goes to the writer as it is, unquoted.
        jsonSerializer.getWriter().write(jsonSerializable.toJsonString(JsonSerializable.DEFAULT_VIEW));
    }
}
