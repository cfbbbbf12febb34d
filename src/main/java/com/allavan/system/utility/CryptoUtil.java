/*
 * Encrypts and decrypts configuration passwords with Triple DES under a built-in key and carries
 * the ciphertext as Base64 text. encrypt and decrypt are inverses, so decrypt(encrypt(s)) returns
 * s. Both build a fresh cipher per call through the shared cipher helper.
 */
package com.allavan.system.utility;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 配置文件中口令的3DES加解密；{3DES}前缀由调用者添加和去除。
 */
public class CryptoUtil {

    private static final byte[] KEY = "allavan-config-password-key".getBytes(StandardCharsets.UTF_8);

    private CryptoUtil() {
    }

    /**
     * A new Cipher is built on each call because Cipher instances are not thread-safe.
     * DESedeKeySpec reads only the first 24 bytes of KEY.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY)));
        return cipher;
    }

    public static String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot encrypt", e);
        }
    }

    public static String decrypt(String text) {
        try {
            // Text that is not valid Base64, or whose padding fails to check out after decryption,
            // ends as IllegalArgumentException.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt", e);
        }
    }
}
