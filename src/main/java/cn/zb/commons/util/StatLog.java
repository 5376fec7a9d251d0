package cn.zb.commons.util;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * Counts calls and their time per name, and watches registered thread pools. Once a minute a
 * daemon timer writes them to the logger "stat" and starts the counts over.
 */
public class StatLog {

  private static final Logger STAT = Logger.getLogger("stat");

  private static final long INTERVAL = 60 * 1000L;

  /**
   * Per name: [count, total time].
   */
  private static final Map<String, AtomicLong[]> counters = new ConcurrentHashMap<String, AtomicLong[]>();

  private static final Map<String, ThreadPoolExecutor> executors = new ConcurrentHashMap<String, ThreadPoolExecutor>();

  static {
    new Timer("stat-log", true).scheduleAtFixedRate(new TimerTask() {

      @Override
      public void run() {
        writeStat();
      }
    }, INTERVAL, INTERVAL);
  }

  public static void registerExecutor(String name, ThreadPoolExecutor executor) {
    executors.put(name, executor);
  }

  public static void inc(String name) {
    incProcessTime(name, 1, 0);
  }

  public static void incProcessTime(String name, long count, long time) {
    AtomicLong[] counter = counters.computeIfAbsent(name, k -> new AtomicLong[] {new AtomicLong(), new AtomicLong()});
    counter[0].addAndGet(count);
    counter[1].addAndGet(time);
  }

  /**
   * What the timer runs: one line per name and per pool, then the counts start over.
   */
  public static void writeStat() {
    for (String name : counters.keySet()) {
      AtomicLong[] counter = counters.remove(name);
      long count = counter[0].get();
      long total = counter[1].get();
      STAT.info(name + " count:" + count + ", total:" + total + ", avg:" + (count == 0 ? 0 : total / count));
    }
    for (Map.Entry<String, ThreadPoolExecutor> entry : executors.entrySet()) {
      ThreadPoolExecutor executor = entry.getValue();
      STAT.info(entry.getKey() + " size:" + executor.getPoolSize() + ", active:" + executor.getActiveCount()
          + ", queued:" + executor.getQueue().size() + ", completed:" + executor.getCompletedTaskCount());
    }
  }
}
