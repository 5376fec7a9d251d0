/*
 * Contract for sending a keyed message body to a Topic, with or without a tag.
 */
package cn.zb.commons.mq.api;

public interface Producer {
    boolean send(Topic topic, String key, String body);
    boolean send(Topic topic, String key, String tag, String body);
}
