/*
 * Callback contract that receives one message's topic, tag, id and body, and answers with a
 * boolean.
 */
package cn.zb.commons.mq.api;

public interface Consumer {
    boolean doit(String topic, String tag, String messageId, String body);
}
