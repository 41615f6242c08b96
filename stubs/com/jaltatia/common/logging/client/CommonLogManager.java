// Stand-in for the maker's logging client: keeps one Logger a name, set up by initializeJDO.
package com.jaltatia.common.logging.client;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class CommonLogManager {
  private static final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

  public static void initializeJDO(String loggerName, String hostName, String instanceId, String application,
      TimeZone timeZone, String packageName) {
    loggers.putIfAbsent(loggerName, new Logger(loggerName));
  }

  public static Logger getLogger(String loggerName) {
    return loggers.get(loggerName);
  }
}
