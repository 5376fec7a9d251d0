package cn.zb.commons.util;

public class ApiUtil {

  /**
   * Sleeps for the given milliseconds; an interrupt ends the sleep early and is kept on the thread.
   */
  public static void safeSleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
