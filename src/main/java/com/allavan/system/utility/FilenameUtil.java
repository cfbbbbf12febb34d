/*
 * Converts a class's package into a slash-separated resource path ending in a slash.
 */
package com.allavan.system.utility;

/**
 * 文件名工具。
 */
public class FilenameUtil {

    private FilenameUtil() {
    }

    /**
     * 类所在包的资源路径，如 com/peldelia/common/schedule/impl/ 。
     */
    public static String getPackagePath(Class<?> clazz) {
        String className = clazz.getName();
        // For a class in the default package, lastIndexOf returns -1, so the result is the empty
        // string.
        return className.substring(0, className.lastIndexOf('.') + 1).replace('.', '/');
    }
}
