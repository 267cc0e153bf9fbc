/*
 * Logging contract: events carry key and value string arrays, errors and warnings carry a stack
 * trace and level, and send takes a plain message.
 */
package me.gall.verdandi;

/**
 * 应用记录统计接口
 * 
 */
public interface ILogger {

  void logEvent(String event,
                String[] keys,
                String[] values);

  void logError(String message,
                    String stackTrace,
                    String level);

  void logWarning(String message,
                      String stackTrace,
                      String level);

  void send(String message);
}
