package cn.zb.commons.mq.api;

/**
 * The topics a Producer sends to and a ConsumerConfig subscribes to.
 */
public enum Topic {
}
