package cn.valmevex.mydoctor.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流操作
 */
public class IoUtils {

    /**
     * Closes the stream, ignoring null and any error on closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // 关闭失败无需处理
        }
    }
}
