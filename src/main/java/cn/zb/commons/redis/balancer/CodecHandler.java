/*
 * Turns values into the bytes stored in redis and back: Strings and Numbers as UTF-8 text,
 * anything else as Java serialization, with decode telling them apart by the serialization header.
 * The toStr and toString helpers render raw bytes as text for messages.
 */
package cn.zb.commons.redis.balancer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import redis.clients.util.SafeEncoder;

/**
 * 值的编码：String和Number存为UTF-8文本（所以incr能读set(String, Number)写入的值），其他对象用java序列化
 */
public class CodecHandler {

    public static byte[] encode(Object value) {
        if (value instanceof String || value instanceof Number) {
            // A Number round-trips as text: Integer 42 is stored as the bytes of "42" and decodes
            // to the String "42", not to an Integer.
            return SafeEncoder.encode(value.toString());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            // Reached for objects that are not Serializable; a null value also takes the
            // serialization path and decodes back to null.
            throw new IllegalArgumentException("can not serialize " + value, e);
        }
        return bytes.toByteArray();
    }

    /**
     * Java serialized bytes give the object back; anything else gives the UTF-8 String.
     */
    public static Object decode(byte[] value) {
        if (value == null) {
            return null;
        }
        // 0xACED is the stream magic that every java serialization starts with
        if (value.length > 1 && value[0] == (byte) 0xAC && value[1] == (byte) 0xED) {
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(value))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // not a serialized object after all
            }
        }
        // Input under two bytes, input without the header, or input failing to deserialize comes
        // back as a UTF-8 String.
        return SafeEncoder.encode(value);
    }

    public static String toStr(byte[] value) {
        return value == null ? null : SafeEncoder.encode(value);
    }

    public static String toString(byte[][] values) {
        return values == null ? null : toString(Arrays.asList(values));
    }

    public static String toString(List<byte[]> values) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("[");
        for (byte[] value : values) {
            // Adds the separator before every value after the first, so a and b give [a, b]; a
            // null element appears as null.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(toStr(value));
        }
        return sb.append("]").toString();
    }
}
