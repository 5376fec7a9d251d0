/*
 * Static front over named log4j loggers, one per channel: request, error request, debug, info,
 * warn, error, payment and fire. A shutdown hook registered when the class loads shuts log4j down
 * as the JVM exits. Debug and fire output is written only when the logger level allows it and the
 * loaded config is not a production environment, while the trace methods rely on the log4j level
 * alone. Messages become text through formatMsg, which prints null as "null" and joins a tag and a
 * message with a comma.
 */
package cn.zb.commons.util;

import cn.zb.commons.config.DefaultConfigLoader;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ApiLogger {

  public static long MC_FIRE_TIME = 200;
  public static long DB_FIRE_TIME = 500;
  public static long REDIS_FIRE_TIME = 300;

  private static final Logger REQUEST = Logger.getLogger("request");
  private static final Logger ERROR_REQUEST = Logger
      .getLogger("errorRequest");
  private static final Logger DEBUG = Logger.getLogger("debug");
  private static final Logger INFO = Logger.getLogger("info");
  private static final Logger WARN = Logger.getLogger("warn");
  private static final Logger ERROR = Logger.getLogger("error");

  private static final Logger PAYMENT = Logger.getLogger("payment");

  private static final Logger FIRE = Logger.getLogger("fire");

  static {
    // Registered once per class load; LogManager.shutdown closes the appenders so buffered output
    // is written before the JVM exits.
    Runtime.getRuntime().addShutdownHook(new Thread() {

      @Override
      public void run() {
        LogManager.shutdown();
      }
    });
  }

  private static final Logger prefLogger = Logger.getLogger("perf4j");

  public static boolean isTraceEnabled() {
    // Returns false in production even when the level allows trace, so callers can use it to skip
    // building costly messages.
    return DEBUG.isTraceEnabled() && (!DefaultConfigLoader.getInstance()
        .isProdEnv());
  }

  public static boolean isDebugEnabled() {
    return DEBUG.isDebugEnabled() && (!DefaultConfigLoader.getInstance()
        .isProdEnv());
  }

  public static void trace(Object msg) {
    DEBUG.trace(formatMsg(msg));
  }

  public static void trace(String tag, Object msg) {
    DEBUG.trace(formatMsg(tag, msg));
  }

  public static void debug(Object msg) {
    if(DEBUG.isDebugEnabled() &&
        !DefaultConfigLoader.getInstance().isProdEnv()) {
      DEBUG.debug(formatMsg(msg));
    }
  }

  public static void requset(Object msg) {
    REQUEST.info(msg);
  }

  public static void errorRequset(Object msg) {
    ERROR_REQUEST.info(msg);
  }

  public static void fire(Object msg) {
    if(FIRE.isDebugEnabled() &&
        !DefaultConfigLoader.getInstance().isProdEnv()) {
      FIRE.debug(formatMsg(msg));
    }
  }

  private static String formatMsg(Object msg) {
    return msg == null ? "null" : msg.toString();
  }

  private static String formatMsg(String tag, Object msg) {
    return tag + "," + (msg == null ? "null" : msg.toString());
  }

  public static void debug(String tag, Object msg) {
    // Unlike debug(Object), a null message is dropped here rather than being logged as "null".
    if (msg == null) {
      return;
    }
    if(DEBUG.isDebugEnabled() &&
        !DefaultConfigLoader.getInstance().isProdEnv()) {
      DEBUG.debug(formatMsg(tag, msg));
    }
  }

  public static void info(Object msg) {
    if (msg == null) {
      return;
    }
    if (INFO.isInfoEnabled()) {
      INFO.info(formatMsg(msg));
    }
  }

  public static void payment(Object msg) {
    if (msg == null) {
      return;
    }
    PAYMENT.info(formatMsg(msg));
  }

  public static void info(String tag, Object msg) {
    if (msg == null) {
      return;
    }
    if (INFO.isInfoEnabled()) {
      INFO.info(formatMsg(tag, msg));
    }
  }

  public static void warn(Object msg) {
    WARN.warn(formatMsg(msg));
  }

  public static void warn(Object msg, Throwable e) {
    WARN.warn(formatMsg(msg), e);
  }

  public static void error(Object msg) {
    // A Throwable is logged with its own getMessage text and its stack trace; a null message
    // becomes the text "null".
    if (msg instanceof Throwable) {
      error(formatMsg(((Throwable) msg).getMessage()),
          (Throwable) msg);
    } else {
      ERROR.error(formatMsg(msg));
    }
  }

  public static void error(Object msg, Throwable e) {
    String message = formatMsg(msg);
    ERROR.error(message, e);
  }

}
