package cn.zb.commons.mq.annotation;

import cn.zb.commons.mq.api.Topic;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 一个consumer配置，对应一个待消费的topic。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConsumerConfig {
    /**
     * server配置
     */
    String server() default "";

    /**
     * 消费者的唯一标识
     */
    String consumerName();

    /**
     * 订阅哪个主题
     */
    Topic topic();

    /**
     * 可选：tag过滤
     */
    String tag() default "";
}
