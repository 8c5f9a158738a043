/*
 * Logging facade whose methods all discard their input; the two throwable variants return -1
 * without logging anything.
 */
package com.valmevex.yuguolibrary.text;

/**
 * 日志输出已关闭，所有方法均为空实现
 */
public class Logger2 {
    public static void verbose(String tag, String text) {
    }

    public static void info(String tag, String text) {
    }

    public static void debug(String tag, String text) {
    }

    public static void warn(String tag, String text) {
    }

    public static int logThrowableMessage(String tag, String msg, Throwable tr) {
        return -1;
    }

    public static int logThrowable(String tag, Throwable tr) {
        return -1;
    }
}
