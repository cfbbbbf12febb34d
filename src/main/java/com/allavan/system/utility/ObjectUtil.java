/*
 * Turns an object into bytes with standard Java serialization.
 */
package com.allavan.system.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 对象序列化工具。
 */
public class ObjectUtil {

    private ObjectUtil() {
    }

    public static byte[] object2Bytes(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing before toByteArray flushes the buffered block data; reading the bytes
            // earlier could yield a truncated stream.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            // A non-serializable object raises NotSerializableException, an IOException, which is
            // reported here as IllegalArgumentException.
            throw new IllegalArgumentException("cannot serialize " + object, e);
        }
    }
}
