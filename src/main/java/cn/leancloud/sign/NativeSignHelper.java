/*
 * Builds a request auth string from a static app key shared by all callers. setAppKey must run
 * first, or generateRequestAuth throws IllegalStateException.
 */
package cn.leancloud.sign;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs requests with the app key: md5 hex of (timestamp + app key), a comma, the timestamp in ms.
 * A release keeps the key in a native library; here the app hands it in through setAppKey.
 */
public class NativeSignHelper {
    /**
     * volatile, so a key set on one thread is seen by a later generateRequestAuth on another.
     */
    private static volatile String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String generateRequestAuth() {
        if (appKey == null) {
            throw new IllegalStateException("no app key set");
        }
        // The same millisecond value goes into the hash and after the comma, so the receiver can
        // recompute the digest from the string alone.
        String timestamp = String.valueOf(System.currentTimeMillis());
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((timestamp + appKey).getBytes(StandardCharsets.UTF_8));
            // BigInteger with sign 1 reads the digest as unsigned, and %032x pads with zeros, so a
            // digest starting with 0x00 still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest)) + "," + timestamp;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
