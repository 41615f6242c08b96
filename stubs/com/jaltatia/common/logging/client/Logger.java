// Stand-in for the maker's logging client: hands each line on to java.util.logging.
package com.jaltatia.common.logging.client;

import java.util.logging.Level;

public class Logger {
  private final java.util.logging.Logger logger;

  Logger(String name) {
    logger = java.util.logging.Logger.getLogger(name);
  }

  public void info(String message) {
    logger.info(message);
  }

  public void error(String message) {
    logger.severe(message);
  }

  public void error(String message, Throwable t) {
    logger.log(Level.SEVERE, message, t);
  }
}
